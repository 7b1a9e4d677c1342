/*
 * Adds a License menu to the application's Options menu, with one install item for each bound
 * product definition and one item that lists the installed licenses. Product definition services
 * arrive through setProductDefinition and leave through unsetProductDefinition. These add and
 * remove their install items on the shared toplevel menu. Installing reads a key in a dialog and
 * validates it through LicenseUtil, using a callback that shows confirmation dialogs. It then
 * registers the license on the definition and refreshes it in licenseService. The translator and
 * the menu are created by whichever of activate or setProductDefinition runs first, and the
 * callback is assigned in activate.
 */
package com.prividex.osgi.license.impl;

import com.prividex.fuji.osgi.license.api.LicenseService;
import com.prividex.fuji.osgi.license.api.SonProductDefinition;
import com.prividex.fuji.osgi.ui.launcher.StageService;
import com.prividex.fuji.osgi.ui.main.AppMenu;
import com.prividex.fuji.osgi.ui.main.AppMenuBarContent;
import com.prividex.fuji.osgi.ui.main.MenuLocation;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fxcomponents.dialogs.SonDialogConfirm;
import com.prividex.fxcomponents.dialogs.SonDialogInfo;
import com.prividex.fxcomponents.dialogs.SonDialogReadLicenseKey;
import com.prividex.fxcomponents.dialogs.SonDialogWarn;
import com.prividex.fxcomponents.dialogs.SonTDialogResult;
import com.prividex.fxcomponents.utils.SonKeyCombination;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.license.ConfirmationCallback;
import com.prividex.license.ConfirmationKey;
import com.prividex.license.ConfirmationType;
import com.prividex.license.SonLicense;
import com.prividex.license.SonLicenseStatus;
import com.prividex.license.SonProductRelease;
import com.prividex.license.impl.LicenseUtil;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Immediate, so the component is activated as soon as its four mandatory references are satisfied,
 * not when another service first asks for it.
 */
@Component(immediate = true)
public class InstallLicenseMenuBarItem implements AppMenu, AppMenuBarContent{

	private static final Logger LOG = LoggerFactory.getLogger(InstallLicenseMenuBarItem.class);

	/**
	 * The single License menu returned by getContent. activate and setProductDefinition each
	 * create it only when it is null, so later calls add items to the same menu.
	 */
	Menu toplevel;

	/**
	 * Filled lazily by getMenuBarItems, with this component as its only entry.
	 */
	protected final ObservableList<AppMenuBarContent> menuBarItems = FXCollections.observableArrayList();

	/**
	 * Mandatory static references: the component activates only after all four are bound, and a
	 * change to any of them deactivates it.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	LicenseService licenseService;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	StageService stageService;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	IMainFrameService mainFrameService;

	/**
	 * Obtained from translatorFactory on first use. Every menu label, dialog bundle and callback
	 * message is resolved through it.
	 */
	private Translator translator;

	@TranslationKey("License")
	public final String KEY_LICENSE = "key.license";
	@TranslationKey("Install new license")
	public final String KEY_INSTALL_LICENSE = "key.installlicense";
	@TranslationKey("New Superprog license key")
	public final String KEY_NEW_KEY = "key.newkey";
	@TranslationKey("View licenses")
	public final String KEY_VIEW_LICENSE = "key.viewlicense";
	@TranslationKey("Customer name must have at least 2 characters\nand company name at least 3 characters")
	public final String KEY_NAME_WARNING = "key.nameWarning";

	@TranslationKey("License Key need to be activated, do you want to start the activation now?")
	public final String KEY_NEED_ACTIVATION = "com.prividex.license.MsgNeedActivation";
	@TranslationKey("Activation of the license failed with message:\n\n%1$s")
	public final String KEY_ACTIVATION_FAILED = "com.prividex.license.MsgActivationFailed";
	@TranslationKey("Do you want to save the license?\n\nLicense information:\nProduct: %1$s\nEdition: %2$s\nVersion: %3$s\nExpire date: %4$s")
	public final String KEY_SAVE_NEW = "com.prividex.license.MsgSaveNew";
	@TranslationKey("Could not save the license, failed with message:\n\n%1$s")
	public final String KEY_SAVE_FAILED = "com.prividex.license.MsgSaveFailed";
	@TranslationKey("Could not validate the license, failed with message:\n\n%1$s")
	public final String KEY_VALIDATE_FAILED = "com.prividex.license.MsgValidateFailed";
	@TranslationKey("The provided license key is invalid")
	public final String KEY_INVALID_KEY = "com.prividex.license.MsgInvalidKey";
	@TranslationKey("Failed to connect to the license activation server\n\nManual activation info to be send to Meterworks :")
	public final String KEY_CONNECTION_FAILED = "com.prividex.license.MsgServerConnectionFailed";

	@TranslationKey("You are using default license that\nhas expired on %s\n\nPlease contact your representative to obtain\nindividual license to continue using the Superprog")
	public final String KEY_DEFAULT_LICENSE_EXPIRED = "DefaultLicenseExpired";
	@TranslationKey("You are using default license that\nwill expire on %s\n\nPlease contact your representative to obtain\nindividual license to continue using the Superprog\nafter the expiry date")
	public final String KEY_DEFAULT_LICENSE_WILL_EXPIRE = "DefaultLicenseWillExpire";

	/**
	 * Builds the callback handed to LicenseUtil.validateKey. Each prompt is shown modally with
	 * showAndWait, so confirm returns only after the user closes the dialog.
	 */
	private ConfirmationCallback asynchtestcb() {
		return new ConfirmationCallback () {

			@Override
			public ConfirmationKey confirm(ConfirmationType ct, String messsage, String... additionalMessage) {

				switch (ct) {

				// When additional messages are supplied, the first one becomes the warning's
				// detail text. Otherwise the one-element default array supplies the detail, so
				// index 0 always exists.
				case OK: {
						String msgStr = "";
						String[] msgTxtArr = {""};
						if (additionalMessage != null && additionalMessage.length != 0) {
							msgTxtArr = additionalMessage;
						}
						SonDialogWarn wdlg = new SonDialogWarn(String.format(translator.getString(messsage),msgStr),
								msgTxtArr[0], mainFrameService.getParent(), false, translator.getCurrentBundle());

						wdlg.showAndWait();

						return ConfirmationKey.OK;
					}
				case OK_WITH_SELECT: {
						SonDialogWarn wsdlg = new SonDialogWarn(translator.getString(messsage),
							additionalMessage[0], mainFrameService.getParent(), false, translator.getCurrentBundle());
						wsdlg.showAndWait();

						return ConfirmationKey.OK;
					}
				// The additional messages fill the %1$s, %2$s and further placeholders of the
				// translated text. Any dialog result other than YES is answered with NO.
				case YES_NO: {
						SonDialogConfirm cdlg = new SonDialogConfirm(String.format(translator.getString(messsage),(Object[])additionalMessage),
								false, mainFrameService.getParent(), false, translator.getCurrentBundle());

						cdlg.showAndWait();
						if (cdlg.getResult().equals(SonTDialogResult.YES)) {
							return ConfirmationKey.YES;
						} else {
							return ConfirmationKey.NO;
						}
					}
				// YES_NO_CANCEL and INFO show no dialog and fall through to return null.
				case YES_NO_CANCEL:
					break;
				case INFO:
					break;
				}
				return null;
			}
		};
	}

	/**
	 * Assigned in activate and read by each install action at the moment it runs.
	 */
	private ConfirmationCallback cb;

	/**
	 * Ensures the translator and the menu exist, then adds an install item for every definition
	 * that licenseService already lists. This covers binds that setProductDefinition skipped while
	 * translatorFactory was still null.
	 */
	@Activate
	public void activate(ComponentContext context) {

		if (translator == null) {
			translator = translatorFactory.getTranslator(InstallLicenseMenuBarItem.class);
		}

		if (toplevel == null) {
			LOG.info("Add menu");
			toplevel = new Menu(translator.getString(KEY_LICENSE));
			LOG.info("Added menu " + toplevel);
		}
		this.cb = asynchtestcb();

		for (SonProductDefinition desc : licenseService.getRegisteredProductDefinitions()) {
			setProductDefinition(desc);
		}

		LOG.info("Adding menu item " + translator.getString(KEY_VIEW_LICENSE));
		MenuItem viewLicense = new MenuItem(translator.getString(KEY_VIEW_LICENSE));
		// The report is rebuilt on each click, so it includes licenses installed after activation.
		// Each definition's stored license is looked up from a release built from its version,
		// trial key and default license. A null result or NOT_FOUND status gives a "No license"
		// line, and a missing product or edition prints ---.
		viewLicense.setOnAction(event -> {
			String msg = "";
			for (SonProductDefinition desc : licenseService.getRegisteredProductDefinitions()) {

				SonProductRelease rel = new SonProductRelease(desc.getProduct(),
                        null, desc.getVersion(), desc.getTrialKey(), desc.getDefaultLicense());

				SonLicense lic = LicenseUtil.getLicense(rel);
				if (lic != null && !lic.getStatus().equals(SonLicenseStatus.NOT_FOUND)) {
					msg = msg.concat("Licensed product : " + (lic.getProduct() != null ? lic.getProduct().getProductName() : "---") + "\n" +
							"Version : " + lic.getProductVersion() + "\n" +
							"Edition : " + (lic.getEdition() != null ? lic.getEdition().getName() : "---") + "\n" +
							"Expiry date : " + lic.getExpireDate() + "\n" +
							"Days remaining : " + lic.getExpireDaysRemaining() + "\n" +
							"Status : " + lic.getStatus() + "\n\n");
				} else {
					msg = msg.concat("No license for product : " + desc.getProduct().getProductName() + "\n\n");
				}
			}
			SonDialogInfo licenseInfoDialog = new SonDialogInfo("Installed licenses", msg, mainFrameService.getParent(), false, translator.getCurrentBundle());
			// Applies the application's stylesheets so the dialog is styled like the main window.
			licenseInfoDialog.getScene().getStylesheets().addAll(stageService.getStylesheets());
			licenseInfoDialog.showAndWait();
		});
		LOG.info("Add viewLicense " + viewLicense);
		toplevel.getItems().add(viewLicense);
		// Ctrl+Shift+V triggers the same view item through stageService.
		KeyCombination kc = new SonKeyCombination(translator.getString(KEY_VIEW_LICENSE), KeyCode.V, KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN);
		stageService.registerShortcut(kc , viewLicense);
	}

	/**
	 * Called for each SonProductDefinition service as it appears. It is synchronized with
	 * unsetProductDefinition, so menu edits from a bind and an unbind never interleave.
	 */
	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	public synchronized void setProductDefinition(
			SonProductDefinition desc) {

		// Without translatorFactory no translator can be made, so nothing is added here.
		// activate's loop adds the item instead.
		if (translatorFactory == null) {
			return;
		}
		if (translator == null) {
			translator = translatorFactory.getTranslator(InstallLicenseMenuBarItem.class);
		}

		if (toplevel == null) {
			LOG.info("Add menu");
			toplevel = new Menu(translator.getString(KEY_LICENSE));
			LOG.info("Added menu " + toplevel);
		}

		// One buffer belongs to this menu item. The key dialog fills it, and its text is passed to
		// validateKey after the dialog closes.
		StringBuffer buf = new StringBuffer(65);
		LOG.info("KEY_INSTALL_LICENSE :" + translator.getString(KEY_INSTALL_LICENSE));
		LOG.info("desc :" + desc);
		LOG.info("desc.getProduct() :" + desc.getProduct());
		LOG.info("desc.getProduct().getProductName() :" + desc.getProduct().getProductName());

		// The label is the translated install text plus the product name. unsetProductDefinition
		// rebuilds this exact string to find the item, so the two must stay in step.
		MenuItem installLicense = new MenuItem(translator.getString(KEY_INSTALL_LICENSE) + " " + desc.getProduct().getProductName());
		installLicense.setOnAction(event -> {
			SonDialogReadLicenseKey ld = new SonDialogReadLicenseKey(buf,translator.getCurrentBundle(), mainFrameService.getParent(), true, desc.getProduct().getInternalString() != null);
			ld.getScene().getStylesheets().addAll(stageService.getStylesheets());
			ld.showAndWait();

			// Only an OK result goes on to validation. validateKey may ask the user questions
			// through cb, and a null license means nothing is registered or refreshed.
			if (ld.getResult().equals(SonTDialogResult.OK)) {
				SonProductRelease rel = new SonProductRelease(desc.getProduct(),
						desc.getVersion());
				SonLicense lic = LicenseUtil.validateKey(buf.toString(), ld.getCompanyName(), ld.getCustomerName(), rel,cb);

				if (lic != null) {
					// The license is registered on its definition, which publishes its services,
					// before licenseService is asked to refresh the same release.
					desc.registerLicense(lic);
					licenseService.refreshLicense(rel);
				}
			}
		});
		toplevel.getItems().add(installLicense);
	}

	/**
	 * Finds the item by rebuilding the label setProductDefinition gave it. Every menu item with
	 * that exact text is removed.
	 */
	public synchronized void unsetProductDefinition(SonProductDefinition prod) {

		String itemText = translator.getString(KEY_INSTALL_LICENSE) + " " + prod.getProduct().getProductName();
		toplevel.getItems().removeIf(mi -> itemText.equals(mi.getText()));
	}

	@Override
	public String getName() {
		return "License";
	}

	@Override
	public MenuLocation getLocation() {
		return MenuLocation.Options;
	}

	@Override
	public MenuItem getContent() {
		return toplevel;
	}

	@Override
	public int getWeight() {
		return 2000;
	}

	/**
	 * The first call adds this component as the only entry. Later calls return the same list
	 * unchanged.
	 */
	@Override
    public ObservableList<AppMenuBarContent> getMenuBarItems() {

    	if (menuBarItems.isEmpty()) {
    		menuBarItems.add(this);
    	}
    	LOG.info("Returned items count = " + menuBarItems.size());
    	return menuBarItems;
    }
}
