/*
 * Validates, activates, stores and reloads product licenses through the License4J library, with
 * storage and hardware identification handled by a platform delegate chosen once at class load. A
 * new key goes through activateKey, which validates it offline or online, activates it on the
 * licensing server if needed and reads the server's per-hardware tag. validateKey then asks the
 * user to confirm and calls saveLicense, which marks this hardware as activated on the server and
 * writes the license file. getLicense later rereads that file, or the release's default license,
 * and validates it against the release version, with selectVersion and versionStr2Long turning
 * version strings into comparable numbers.
 */
package com.prividex.license.impl;

import com.license4j.FloatingLicenseCheckTimerHandler;
import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;
import com.prividex.license.ConfirmationCallback;
import com.prividex.license.ConfirmationKey;
import com.prividex.license.ConfirmationType;
import com.prividex.license.ISonProduct;
import com.prividex.license.ISonProductRelease;
import com.prividex.license.LicenseUtilPlatformDelegate;
import com.prividex.license.SonActivationResult;
import com.prividex.license.SonActivationStatus;
import com.prividex.license.SonEdition;
import com.prividex.license.SonFeature;
import com.prividex.license.SonLicense;
import com.prividex.license.SonProduct;
import com.prividex.license.SonProductFeature;
import com.prividex.license.SonProductRelease;
import com.prividex.license.license4j.License4jAdapter;
import com.prividex.license.win.WinLicensePlatformDelegate;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseUtil {
    /**
     * Timeout passed to the server calls that query or update license use-tracking info in
     * saveLicense and activateKey.
     */
    private static final int INFO_TIMEOUT = 5000;
    /**
     * Tag value that saveLicense stores on the server under this machine's hardware ID and that
     * activateKey looks for to tell a repeat activation from a first one; both methods use an
     * equal literal.
     */
    private static final String ACTIVATED_TAG = "activated";
    private static final Logger LOG = LoggerFactory.getLogger(LicenseUtil.class);
    private static final String AUTOACTIVATE_SERVER = "https://licensing.vendor.example/algas";
    private static final int VERSIONMULTIPLIER = 10000;
    /**
     * File names for stored licenses; writeLicense and deleteLicense(ISonProduct) get the actual
     * name from SonProduct.getLicenseFileName rather than from these constants.
     */
    public static final String LICENSE_FILE_NAME = "ToolsSupercom.lic";
    public static final String MODULARIS_LICENSE_FILE_NAME = "ModularisTools.lic";
    public static final String SP_LICENSE_FILE_NAME = "SuperProc.lic";
    public static final String SC5IC_LICENSE_FILE_NAME = "SC5-install.lic";
    public static final String WEPROG_LICENSE_FILE_NAME = "WEPROG.lic";
    public static final String EXCHANGE_LICENSE_FILE_NAME = "OMS-File-Converter.lic";
    /**
     * Set once by the static initializer; every read, write, delete and hardware-ID lookup here
     * goes through it.
     */
    private static LicenseUtilPlatformDelegate platformDelegate = null;
    /**
     * Online validation results keyed by the license text, written by getOnLineLicense on each
     * call.
     */
    private static Map<String, License> onLineLicenses = null;

    static {
        // The presence of an Android class decides the platform. The class is only looked up,
        // never used, so any other runtime falls back to the Windows delegate. The Android
        // delegate is built for Android only, so it is loaded by name.
        try {
            Class.forName("android.app.Activity");
            platformDelegate = (LicenseUtilPlatformDelegate)Class.forName("com.prividex.license.android.AndroidLicensePlatformDelegate").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            platformDelegate = (LicenseUtilPlatformDelegate)new WinLicensePlatformDelegate();
        } 
        onLineLicenses = new HashMap<String, License>();
    }

    public static LicenseUtilPlatformDelegate getPlatformDelegate() {
        return platformDelegate;
    }

    /**
     * This value is used for activation, validation, tracking-info keys and the manual activation
     * message, so all of them must see the same ID.
     */
    public static String getHardwareID() {
        return platformDelegate.getHardwareID();
    }

    /**
     * Runs activateKey and turns each failure status into a message through confirm, returning
     * null. Only ACTIVATION_IN_PROGRESS moves on to a yes/no question showing product name,
     * edition, version and expiry ("---" when none). On YES the license is saved and, on
     * ACTIVATION_COMPLETE, the release edition is filled from it; any other answer is rolled back
     * through deactivate.
     */
    public static SonLicense validateKey(String licenseStr, String company, String customer, SonProductRelease release, ConfirmationCallback confirm) {
        SonActivationResult res = activateKey(licenseStr, customer, company, release);
        // SAVE_FAILED, ACTIVATION_COMPLETE and ACTIVATION_INITIATED are not returned by
        // activateKey, so reaching them here is reported as an activation failure.
        switch (res.getActivationStatus()) {
            case SAVE_FAILED:
            case ACTIVATION_COMPLETE:
            case ACTIVATION_INITIATED:
                LOG.info("Unexpected activation status, going to fail");
                confirm.confirm(ConfirmationType.OK, "com.prividex.license.MsgActivationFailed", new String[] { res.getMessage() });
                return null;
            case INVALID_KEY:
                confirm.confirm(ConfirmationType.OK, "com.prividex.license.MsgInvalidKey", new String[0]);
                return null;
            case ACTIVATION_FAILED:
                confirm.confirm(ConfirmationType.OK, "com.prividex.license.MsgActivationFailed", new String[] { res.getMessage() });
                return null;
            case VALIDATE_FAILED:
                confirm.confirm(ConfirmationType.OK, "com.prividex.license.MsgValidateFailed", new String[] { res.getMessage() });
                return null;
            case SERVER_CONN_FAILED:
                // Only the server-connection case uses OK_WITH_SELECT; its message carries the
                // manual activation details from getManualActivationRequestString.
                confirm.confirm(ConfirmationType.OK_WITH_SELECT, "com.prividex.license.MsgServerConnectionFailed", new String[] { res.getMessage() });
                return null;
            default:
                LOG.info("Unexpected activation status, going to fail");
                return null;
            // The only status that continues to the save question; its place after default does
            // not change how the switch matches.
            case ACTIVATION_IN_PROGRESS:
                break;
        } 
        // Without a callback the new license is saved without asking.
        ConfirmationKey key = ConfirmationKey.YES;
        if (confirm != null) {
            LOG.debug("Get user confirmation");
            key = confirm.confirm(ConfirmationType.YES_NO, "com.prividex.license.MsgSaveNew", new String[] {
                        res.getLicense().getProduct().getProductName(), res
                        .getLicense().getEdition().name(), res.getLicense().getProductVersion(), (res
                        .getLicense().getExpireDate() != null) ? res.getLicense().getExpireDate().toString() : "---" });
        } 
        if (key != ConfirmationKey.YES) {
            // Declining frees the server activation only when this was the first activation of
            // this hardware; see deactivate.
            deactivate(res);
        } else {
            // The key string is passed so that keys with a use count can be written; saveLicense
            // throws if it is null in that case.
            res = saveLicense(res, licenseStr);
            // Only ACTIVATION_COMPLETE returns a license; SAVE_FAILED and the unexpected statuses
            // fall through to the save-failed message below.
            switch (res.getActivationStatus()) {
                case ACTIVATION_COMPLETE:
                    updateReleaseEdition(release, res.getLicense());
                    return res.getLicense();
                case SAVE_FAILED:
                    break;
                case ACTIVATION_INITIATED:
                case ACTIVATION_FAILED:
                case ACTIVATION_IN_PROGRESS:
                case INVALID_KEY:
                case SERVER_CONN_FAILED:
                case VALIDATE_FAILED:
                    LOG.info("Unexpected activation status after save, going to fail");
                    break;
                default:
                    return null;
            } 
            key = confirm.confirm(ConfirmationType.OK, "com.prividex.license.MsgSaveFailed", (String[])null);
        } 
        return null;
    }

    /**
     * Fills the release edition only when it has none, so an edition already set is never
     * overwritten.
     */
    public static void updateReleaseEdition(SonProductRelease release, SonLicense lic) {
        if (release.getEdition() == null && lic.getEdition() != null)
            release.setEdition(lic.getEdition()); 
    }

    /**
     * Same rule for a raw License4J license, taking the edition name from the license text.
     */
    private static void updateReleaseEdition(SonProductRelease release, License lic) {
        if (release.getEdition() == null && lic.getLicenseText() != null) {
            LOG.info("Update release edition from License4J license");
            release.setEdition(SonEdition.fromString(lic.getLicenseText().getLicenseValidProductEdition()));
            LOG.info("Edition resolved to : " + release.getEdition());
        } 
    }

    /**
     * Reverts an activation the user declined. The server deactivation runs only for a first
     * activation of this hardware that is still in progress with a License4J license, so a machine
     * that was already activated keeps its server record. The status is reset to
     * ACTIVATION_INITIATED in every case.
     */
    public static void deactivate(SonActivationResult activation) {
        if (activation.isFirstActivation() && 
                SonActivationStatus.ACTIVATION_IN_PROGRESS.equals(activation.getActivationStatus()) && activation
                .getLicense() instanceof License4jAdapter) {
            LOG.info("Deactivate on License4J server");
            LicenseValidator.autoDeactivate(((License4jAdapter)activation
                    .getLicense()).getLicense4Jlicense(), "https://licensing.vendor.example/algas");
        } 
        activation.setActivationStatus(SonActivationStatus.ACTIVATION_INITIATED);
    }

    /**
     * With a null key, a License4J license with a use count above zero makes the two-argument form
     * throw IllegalArgumentException.
     */
    public static SonActivationResult saveLicense(SonActivationResult activation) {
        return saveLicense(activation, null);
    }

    /**
     * Builds a new result around the given license instead of changing the one passed in. For a
     * License4J license with no use count it stores the "activated" tag for this hardware ID on
     * the server and, when that returns 1, writes the license string. With a use count it writes
     * the given key instead. Other license types are reported complete without writing; write or
     * update failures give SAVE_FAILED with no license.
     */
    public static SonActivationResult saveLicense(SonActivationResult activation, String licenseKey) {
        SonActivationResult result = new SonActivationResult();
        result.setLicense(activation.getLicense());
        result.setActivationStatus(SonActivationStatus.ACTIVATION_IN_PROGRESS);
        result.setMessage((String)null);
        result.setFirstActivation(false);
        HashMap<String, String> map = new HashMap<String, String>();
        map.clear();
        // activateKey later reads this tag back to tell a repeat activation from a first one.
        map.put(getHardwareID(), "activated");
        if (activation.getLicense() instanceof License4jAdapter) {
            LOG.info("Save License4J license");
            License keyLic = ((License4jAdapter)activation.getLicense())
                    .getLicense4Jlicense();
            if (keyLic.getUseCountAllowed() == 0) {
                if (1 == LicenseValidator.updateLicenseUseTrackingInfo(keyLic
                        .getPublicKey(), keyLic, map, "https://licensing.vendor.example/algas", INFO_TIMEOUT)) {
                    LOG.debug("Call write");
                    // On this path the license's own string is written, not the key the user
                    // entered.
                    if (!writeLicense(keyLic, keyLic.getLicenseString())) {
                        LOG.error("Write failed");
                        result.setActivationStatus(SonActivationStatus.SAVE_FAILED);
                        result.setLicense((SonLicense)null);
                        return result;
                    } 
                } else {
                    LOG.error("Could not update activation information");
                    result.setActivationStatus(SonActivationStatus.SAVE_FAILED);
                    result.setLicense((SonLicense)null);
                    return result;
                } 
            } else {
                if (licenseKey == null)
                    throw new IllegalArgumentException("License key cannot be null"); 
                LOG.debug("Call write");
                if (!writeLicense(keyLic, licenseKey)) {
                    LOG.error("Write failed");
                    result.setActivationStatus(SonActivationStatus.SAVE_FAILED);
                    result.setLicense((SonLicense)null);
                    return result;
                } 
            } 
        } 
        result.setActivationStatus(SonActivationStatus.ACTIVATION_COMPLETE);
        return result;
    }

    @Deprecated
    public static SonActivationResult activateKey(String licenseStr, SonProductRelease release) {
        return activateKey(licenseStr, null, null, release);
    }

    /**
     * Validates and, if needed, activates a key for the release without saving it. The key is
     * validated offline, then online if that fails, and activated on the server with this hardware
     * ID when required. Keys with a use count return at once. Others are revalidated for this
     * hardware, product, edition and the version from selectVersion, and the server tracking info
     * sets firstActivation. Success is always ACTIVATION_IN_PROGRESS with a License4jAdapter
     * attached.
     */
    public static SonActivationResult activateKey(String licenseStr, String customer, String company, SonProductRelease release) {
        SonActivationResult result = new SonActivationResult();
        result.setLicense((SonLicense)null);
        result.setActivationStatus(SonActivationStatus.ACTIVATION_INITIATED);
        result.setMessage((String)null);
        result.setFirstActivation(false);
        License keyLic = null;
        LOG.info("Validating key");
        keyLic = LicenseValidator.validate(licenseStr, release
                .getProduct().getPublicKey(), release.getProduct().getInternalString(), 
                null, null, 0);
        if (keyLic.getValidationStatus() != ValidationStatus.LICENSE_VALID) {
            // A key that fails offline validation may be an online license key, so the same string
            // is tried through getOnLineLicense before it is declared invalid.
            License floating = getOnLineLicense(release, licenseStr);
            if (ValidationStatus.LICENSE_VALID.equals(floating.getValidationStatus()))
                keyLic = floating; 
        } 
        if (keyLic.getValidationStatus() != ValidationStatus.LICENSE_VALID) {
            LOG.info("Validating key failed");
            result.setActivationStatus(SonActivationStatus.INVALID_KEY);
            return result;
        } 
        if (keyLic.isActivationRequired()) {
            LOG.info("Activating key");
            // Customer and company go with the activation only when at least one is given;
            // otherwise the short form sends just the hardware ID.
            if (customer != null || company != null) {
                keyLic = LicenseValidator.autoActivateWithCustomHardwareID(keyLic, "https://licensing.vendor.example/algas", getHardwareID(), false, customer, null, null, company, null, null, null, null, null, null);
            } else {
                keyLic = LicenseValidator.autoActivateWithCustomHardwareID(keyLic, "https://licensing.vendor.example/algas", getHardwareID());
            } 
        } 
        // Only a connection error gets SERVER_CONN_FAILED plus the key, hardware ID and host name
        // for manual activation; every other incomplete activation becomes ACTIVATION_FAILED with
        // its status in the message.
        if (keyLic.isActivationRequired() && !keyLic.isActivationCompleted()) {
            LOG.info("Activation Status : " + keyLic.getActivationStatus());
            String additionalMessage = "Activation Status : " + keyLic.getActivationStatus();
            result.setActivationStatus(SonActivationStatus.ACTIVATION_FAILED);
            switch (keyLic.getActivationStatus()) {
                case ACTIVATION_SERVER_CONNECTION_ERROR:
                    additionalMessage = additionalMessage.concat(getManualActivationRequestString(keyLic));
                    result.setActivationStatus(SonActivationStatus.SERVER_CONN_FAILED);
                    break;
                default:
                    break;
            } 
            result.setMessage(additionalMessage);
            return result;
        } 
        result.setFirstActivation(false);
        LOG.debug("getLicenseValidProductVersion : " + keyLic
                .getLicenseText().getLicenseValidProductVersion());
        LOG.debug("release.getVersion : " + release.getVersion());
        License lic = null;
        // Keys with a use count skip the hardware-bound revalidation and the first-activation
        // query; saveLicense later writes these as the raw key.
        if (keyLic.getUseCountAllowed() > 0) {
            lic = keyLic;
            if (!lic.getValidationStatus().equals(ValidationStatus.LICENSE_VALID)) {
                String additionalMessage = "Validation Status : " + lic.getValidationStatus();
                result.setActivationStatus(SonActivationStatus.VALIDATE_FAILED);
                result.setMessage(additionalMessage);
                return result;
            } 
            result.setActivationStatus(SonActivationStatus.ACTIVATION_IN_PROGRESS);
            result.setLicense((SonLicense)new License4jAdapter(lic));
            result.setMessage((String)null);
            return result;
        } 
        // The version comes from selectVersion, so a license whose range covers the release
        // version is checked against its own version string.
        lic = LicenseValidator.validateWithCustomHardwareID(keyLic
                .getLicenseString(), release
                .getProduct().getPublicKey(), release.getProduct().getProductId(), (release.getEdition() == null) ? null : release.getEdition().getName(), 
                selectVersion(release, keyLic), 
                getHardwareID(), null, null);
        if (!lic.getValidationStatus().equals(ValidationStatus.LICENSE_VALID)) {
            LOG.info("ValidationStatus : " + lic.getValidationStatus());
            String additionalMessage = "Validation Status : " + lic.getValidationStatus();
            switch (lic.getValidationStatus()) {
                case FLOATING_LICENSE_ALLOWED_USE_COUNT_REACHED:
                case FLOATING_LICENSE_ALLOWED_USE_TIME_REACHED:
                case FLOATING_LICENSE_CLIENT_REJECTED:
                case FLOATING_LICENSE_NOT_AVAILABLE_ALL_IN_USE:
                case FLOATING_LICENSE_NOT_FOUND:
                case FLOATING_LICENSE_OVERUSED:
                case FLOATING_LICENSE_SERVER_NOT_AVAILABLE:
                case VALIDATION_REJECTED_FEATURE_DISABLED:
                case VALIDATION_REJECTED_IP_BLOCK_RESTRICTION:
                    LOG.error("Unexpected ValidationStatus : " + lic.getValidationStatus());
                    break;
                default:
                    break;
            } 
            result.setActivationStatus(SonActivationStatus.VALIDATE_FAILED);
            result.setMessage(additionalMessage);
            return result;
        } 
        result.setLicense((SonLicense)new License4jAdapter(lic));
        LOG.debug("Valid license, check if first activation");
        // The map goes out with a null value for this hardware ID and comes back holding the tag
        // stored on the server, if any.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(getHardwareID(), null);
        int qStatus = LicenseValidator.queryLicenseUseTrackingInfo(lic
                .getPublicKey(), lic, map, "https://licensing.vendor.example/algas", INFO_TIMEOUT);
        // A return value of 1 means the query worked; any tag other than "activated", including
        // none, marks this as the first activation on this hardware.
        if (qStatus == 1) {
            if (!"activated".equals(map.get(getHardwareID()))) {
                LOG.info("Activation tag on server for :" + map.get(getHardwareID()));
                result.setFirstActivation(true);
            } 
            result.setActivationStatus(SonActivationStatus.ACTIVATION_IN_PROGRESS);
            result.setMessage((String)null);
            return result;
        } 
        String msg = "Info return value = " + qStatus;
        // A return value of -1 is reported as a lost server connection and any other value as a
        // generic failure; both end as ACTIVATION_FAILED.
        if (qStatus == -1) {
            String message = "Could not read first time activation information, connection to server failed. Return value = " + qStatus;
            LOG.error(message);
            msg = msg.concat("\nConnection to the server has been lost");
        } else {
            LOG.error("Could not read activation information. Return value = " + qStatus);
        } 
        result.setActivationStatus(SonActivationStatus.ACTIVATION_FAILED);
        result.setMessage(msg);
        return result;
    }

    /**
     * Builds text appended to an activation message so the user can request manual activation; the
     * host name stays empty when the local host cannot be resolved.
     */
    private static String getManualActivationRequestString(License keyLic) {
        String hostname = "";
        try {
          InetAddress addr;
          addr = InetAddress.getLocalHost();
          hostname = addr.getHostName();
        } catch (UnknownHostException e) {}
        String msg = "\nLicense key : " + keyLic.getLicenseKey().getTheKey() + "\nHardware ID : " + getHardwareID() + "\n   Hostname : " + hostname;
        return msg;
    }

    /**
     * Wraps the raw license in an adapter so the same range check applies to it.
     */
    public static String selectVersion(ISonProductRelease release, License keyLic) {
        return selectVersion(release, (SonLicense)new License4jAdapter(keyLic));
    }

    /**
     * Returns the license's version string when the release version lies between the VALID_FROM
     * feature (0 when absent) and the license version (missing parts read as 9999), otherwise the
     * release version. Example: license "2.5" gives 200059999, release "2.3" gives 200030000,
     * which is in range, so "2.5" is returned; release "3.0" gives 300000000 and "3.0" is
     * returned.
     */
    public static String selectVersion(ISonProductRelease release, SonLicense lic) {
        LOG.debug("Release Version : " + release.getVersion());
        if (lic.getProductVersion() == null) {
            LOG.debug("No license version available");
            return release.getVersion();
        } 
        LOG.debug("License Version : " + lic.getProductVersion());
        long licenseVersion = versionStr2Long(lic.getProductVersion(), true);
        String validFromStr = null;
        SonProductFeature validFromFeature = lic.getFeature(SonFeature.VALID_FROM);
        if (validFromFeature != null)
            validFromStr = (String)validFromFeature.getValue(); 
        long validFrom = versionStr2Long(validFromStr, false);
        LOG.debug("Compare : " + validFrom + " <= " + versionStr2Long(release.getVersion(), false) + " <= " + licenseVersion);
        if (versionStr2Long(release.getVersion(), false) >= validFrom && 
                versionStr2Long(release.getVersion(), false) <= licenseVersion) {
            LOG.debug("Return lic : " + lic.getProductVersion());
            return lic.getProductVersion();
        } 
        LOG.debug("Return rel : " + release.getVersion());
        return release.getVersion();
    }

    /**
     * Packs up to three version parts as major*100000000 + minor*10000 + patch so the longs
     * compare like versions. Commas count as dots and each part uses its first run of digits; null
     * gives 0. Example: "1,2" with upper true gives 1, 2, 9999, which is 100029999; "1.2.3b" gives
     * 100020003.
     */
    public static long versionStr2Long(String aVersionStr, boolean upper) {
        Pattern p = Pattern.compile("\\d+");
        int[] vnum = new int[3];
        if (aVersionStr == null)
            return 0L; 
        String versionStr = aVersionStr.replace(",", ".");
        String[] numbers = versionStr.split("\\.");
        for (int i = 0; i < vnum.length; i++) {
            // The default is set first, so a missing part or one without digits keeps the bound
            // value.
            vnum[i] = upper ? 9999 : 0;
            if (i < numbers.length) {
                Matcher m = p.matcher(numbers[i]);
                if (m.find())
                    vnum[i] = Integer.parseInt(m.group()); 
            } 
        } 
        LOG.debug("Input : " + versionStr + " Output : " + vnum[0] + "." + vnum[1] + "." + vnum[2] + ", Long :" + (100000000L * vnum[0] + 10000L * vnum[1] + vnum[2]));
        return (100000000L * vnum[0] + 10000L * vnum[1] + vnum[2]);
    }

    /**
     * Passed to each online validation in getOnLineLicense as its floating-license check handler.
     */
    public static class MyHandler extends FloatingLicenseCheckTimerHandler {
        public void run() {
            // Floating license status changes are not acted upon
            switch (getLicense().getValidationStatus()) {
                default:
                    return;
            } 
        }
    }

    /**
     * The target file name comes from the product ID in the license text through SonProduct, not
     * from a release. Returns the delegate's write result.
     */
    private static boolean writeLicense(License lic, String key) {
        LOG.info("Calling platform write");
        LOG.info("1: " + (key == null ? "null" : "[hidden]"));
        LOG.info("2: " + lic.getLicenseText().getLicenseProductName());
        LOG.info("3: " + SonProduct.fromString(lic.getLicenseText()
                .getLicenseValidProductID()));
        return platformDelegate.writeLicense(key, SonProduct.fromString(lic
                .getLicenseText().getLicenseValidProductID()).getLicenseFileName());
    }

    /**
     * Reads the product's license file, falling back to the release's default license, and returns
     * an adapter around null when neither exists. Texts of 100 or more characters, or 10 or fewer,
     * are validated offline against this hardware. Texts of 11 to 99 characters are treated as
     * online license keys and go through getOnLineLicense.
     */
    public static SonLicense getLicense(ISonProductRelease release) {
        String licenseTextString = null;
        licenseTextString = readLicenseFile(release.getProduct().getLicenseFileName());
        if (licenseTextString == null)
            licenseTextString = release.getDefaultLicense(); 
        if (licenseTextString == null) {
            LOG.info("No license found ");
            return (SonLicense)new License4jAdapter(null);
        } 
        if (licenseTextString.length() >= 100 || licenseTextString.length() <= 10) {
            License license4j;
            LOG.info("Validating license");
            LOG.info("Validating getProductId : " + release.getProduct().getProductId());
            LOG.info("Validating getVersion : " + release.getVersion());
            LOG.info("Validating getHardwareID : " + getHardwareID());
            // The default license is validated with a fixed hardware ID string instead of this
            // machine's, so its result does not depend on the machine.
            if ((license4j = LicenseValidator.validateWithCustomHardwareID(licenseTextString, release
                    .getProduct().getPublicKey(), release.getProduct().getProductId(), (release.getEdition() == null) ? null : release.getEdition().getName(), release.getVersion(), licenseTextString
                    .equals(release.getDefaultLicense()) ? "LIXcI4wQlqnI7lY3zTTcSI9ql4PVtsOe" : getHardwareID(), null, null))
                    .getValidationStatus().equals(ValidationStatus.MISMATCH_PRODUCT_VERSION)) {
                // On a version mismatch the check is repeated once with the version selectVersion
                // picks from the first result.
                LOG.info("Version mismatch, recheck with version : " + selectVersion(release, license4j));
                license4j = LicenseValidator.validateWithCustomHardwareID(licenseTextString, release
                        .getProduct().getPublicKey(), release.getProduct().getProductId(), (release
                        .getEdition() == null) ? null : release.getEdition().getName(), 
                        selectVersion(release, license4j), licenseTextString
                        .equals(release.getDefaultLicense()) ? "LIXcI4wQlqnI7lY3zTTcSI9ql4PVtsOe" : getHardwareID(), null, null);
            } 
            return (SonLicense)new License4jAdapter(license4j);
        } 
        License lic = getOnLineLicense(release, licenseTextString);
        return (SonLicense)new License4jAdapter(lic);
    }

    /**
     * Validates an online license key on the licensing server for the release's product, edition
     * and version. On a version mismatch it retries once with the version from selectVersion. The
     * final result is stored in onLineLicenses under the key text, replacing any earlier entry.
     */
    protected static License getOnLineLicense(ISonProductRelease release, String licenseTextString) {
        if (onLineLicenses.containsKey(licenseTextString))
            onLineLicenses.get(licenseTextString); 
        MyHandler handler = new MyHandler();
        License lic = LicenseValidator.validateOnlineLicenseKey(licenseTextString, release
                .getProduct().getPublicKey(), release.getProduct().getProductId(), (release
                .getEdition() == null) ? null : release.getEdition().getName(), release.getVersion(), "https://licensing.vendor.example/algas", handler);
        if (lic.getValidationStatus().equals(ValidationStatus.MISMATCH_PRODUCT_VERSION)) {
            LOG.info("Version mismatch, recheck with version : " + selectVersion(release, lic));
            lic = LicenseValidator.validateOnlineLicenseKey(licenseTextString, release
                    .getProduct().getPublicKey(), release.getProduct().getProductId(), (release
                    .getEdition() == null) ? null : release.getEdition().getName(), 
                    selectVersion(release, lic), "https://licensing.vendor.example/algas", handler);
        } 
        onLineLicenses.put(licenseTextString, lic);
        return lic;
    }

    private static String readLicenseFile(String fileName) {
        return platformDelegate.readLicense(fileName);
    }

    @Deprecated
    public static String deleteLicense() {
        return platformDelegate.deleteLicense();
    }

    /**
     * The file name comes from the product ID through SonProduct, the same lookup writeLicense
     * uses.
     */
    public static String deleteLicense(ISonProduct prod) {
        return platformDelegate.deleteLicense(SonProduct.fromString(prod.getProductId()).getLicenseFileName());
    }

    /**
     * Reads the DEVICE_RESTRICTION feature; a license without it allows every device.
     */
    public static boolean isSufficientLicensePresent(SonLicense license, String deviceName) {
        SonProductFeature feature = license.getFeature(SonFeature.DEVICE_RESTRICTION);
        String deviceRestriction = (feature != null) ? feature.getValue().toString() : null;
        return checkDeviceRestriction(deviceName, deviceRestriction);
    }

    /**
     * A restriction starting with the word "all" allows every device not named in it as a whole
     * word. One starting with "none" allows only the devices it names. Any other text allows none,
     * and null allows all. Case and surrounding spaces are ignored; example: "All except X100"
     * gives false for device "x100" and true for "x200".
     */
    public static boolean checkDeviceRestriction(String deviceName, String aDeviceRestriction) {
        if (aDeviceRestriction != null) {
            String deviceRestriction = aDeviceRestriction.trim().toLowerCase();
            if (deviceRestriction.matches("^all\\b.*"))
                return !deviceRestriction.matches(".*\\b" + Pattern.quote(deviceName.toLowerCase()) + "\\b.*"); 
            if (deviceRestriction.matches("^none\\b.*"))
                return deviceRestriction.matches(".*\\b" + Pattern.quote(deviceName.toLowerCase()) + "\\b.*"); 
            return false;
        } 
        return true;
    }
}
