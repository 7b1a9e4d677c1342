/*
 * Plugs the Supercom W1/2 device into the configuration copy framework as an immediate Declarative
 * Services component registered as a ConfigurationCopyService. After DS injects its mandatory
 * static references, activate passes the data connection, status service and M-Bus data service to
 * the inherited setters of ConfigurationCopyServiceImpl. getRootFilters supplies the top of the
 * SupercomW1ConfigurationFilter tree. getEnabledState and getSelectedState decide the
 * radio-related nodes by comparing the interface type record in the old records with the one read
 * through mbusData. executeCopyConfiguration clones record values through the data connection and
 * keeps that run's errors for getErrors.
 */
package com.prividex.devices.supercomw1.osgi.configuration.copy;

import com.prividex.configuration.copy.api.ConfigurationCopyService;
import com.prividex.configuration.copy.api.ConfigurationCopyServiceImpl;
import com.prividex.configuration.copy.api.ConfigurationFilter;
import com.prividex.devices.supercomw1.osgi.mbusdata.WXDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fxcomponents.NamedContent;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.supercomw1.W1ApplicationReset;
import com.prividex.tasks.supercomw1.W1EncoderConstants;
import com.prividex.tasks.supercomw1.W1RadioType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration Copy for Supercom W1/2 devices
 *
 */
@Component(service = ConfigurationCopyService.class, //
        immediate = true, //
        enabled = true, //
        name = "SupercomW1ConfigurationCopyService")
public class SupercomW1ConfigurationCopyService//
        extends ConfigurationCopyServiceImpl<WXDataConnection, W1ApplicationReset>//
        implements W1EncoderConstants, NamedContent {
    private static final Logger LOG = LoggerFactory.getLogger(SupercomW1ConfigurationCopyService.class);

    /**
     * Static mandatory reference: DS binds it before activate is called, and a change of the bound
     * service deactivates this component instead of rebinding it in place.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private WXDataConnection dataConn;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    MBusDataService mbusData;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    IStatusService statusService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperProgProfessionalLicense prividexLicense;

    /**
     * Errors from the most recent executeCopyConfiguration call; null until the first copy has
     * run.
     */
    private List<? extends TaskError> lastErrors;

    /**
     * Because every reference is static and mandatory, all fields are already injected when DS
     * calls this, so the setters receive non-null services.
     */
    @Activate
    public void activate(ComponentContext context) {
        LOG.info("W2LConfigurationCopyService activated");

        setDataConn(dataConn);
        setStatusService(statusService);
        setMbusData(mbusData);
    }

    /**
     * Returns the application resets which will be available. For more information check the enum.
     */
    @Override
    public List<Integer> getAppResets() {
        // A new list is built on each call holding the three supported reset codes in a fixed
        // order, each converted to its integer form by getValue.
        List<Integer> values = new ArrayList<>();
        values.add(W1ApplicationReset.ALL_FULL.getValue());
        values.add(W1ApplicationReset.CONFIGURATION_FULL.getValue());
        values.add(W1ApplicationReset.STX_CONFIGURATION.getValue());

        return values;
    }

    /**
     * Shows the elements as enabled or disabled in the toolkit dialog.
     */
    @Override
    public Boolean getEnabledState(ConfigurationFilter filter, boolean parentEnabled,
            Map<String, IMbusRecord> allOldRecords) {
        // With no old records there is nothing to compare the current interface type against, so
        // no state (null) is returned for any filter.
        if (allOldRecords == null) {
            LOG.debug("no old records");
            return null;
        }

        // For LORA_RADIO and FRAMES the result can only be true when the interface type record
        // exists in both the old records and the current data, both hold the same integer value,
        // and that value maps to W1RadioType.LORA; parentEnabled is then ANDed in.
        if (SupercomW1ConfigurationFilter.LORA_RADIO.equals(filter)
                || SupercomW1ConfigurationFilter.FRAMES.equals(filter)) {
            IMbusRecord oldProtocol = allOldRecords.get("InterfaceType-0-0-0-0");
            IMbusRecord newProtocol = mbusData.getMBusDataConnection().getRecord("InterfaceType-0-0-0-0");
            LOG.debug("{} : {}, new : {}", filter, oldProtocol != null ? oldProtocol : "null",
                    newProtocol != null ? newProtocol : "null");

            // only in case the protocol was not changed
            if (oldProtocol != null && newProtocol != null
                    && oldProtocol.getValueAsInteger() == newProtocol.getValueAsInteger()) {
                // Example: old and new both hold value v and fromIntegerValue(v) is LORA, so the
                // node is enabled exactly when parentEnabled is true; if v mapped to WMBUS the
                // result would be false whatever the parent says.
                return W1RadioType.LORA.equals(W1RadioType.fromIntegerValue(oldProtocol.getValueAsInteger()))
                        && parentEnabled;
            } else {
                // don't show properties connected to old protocol
                return false;
            }
        } else if (SupercomW1ConfigurationFilter.RADIO.equals(filter)) {
            // Same unchanged-protocol test as above, but RADIO accepts MFD or WMBUS. A LoRa device
            // therefore disables RADIO while enabling LORA_RADIO and FRAMES, and an MFD or WMBUS
            // device does the opposite.
            IMbusRecord oldProtocol = allOldRecords.get("InterfaceType-0-0-0-0");
            IMbusRecord newProtocol = mbusData.getMBusDataConnection().getRecord("InterfaceType-0-0-0-0");
            LOG.debug("{} old : {}, new : {}", filter, oldProtocol != null ? oldProtocol : "null",
                    newProtocol != null ? newProtocol : "null");

            // only in case the protocol was not changed
            if (oldProtocol != null && newProtocol != null
                    && oldProtocol.getValueAsInteger() == newProtocol.getValueAsInteger()) {
                return (W1RadioType.MFD.equals(W1RadioType.fromIntegerValue(oldProtocol.getValueAsInteger()))
                        || W1RadioType.WMBUS.equals(W1RadioType.fromIntegerValue(oldProtocol.getValueAsInteger())))
                        && parentEnabled;
            } else {
                // don't show properties connected to old protocol
                return false;
            }
        }

        // Every other filter, including the VALUES and METERING subtrees and the DEVICE group
        // itself, gets null here.
        return null;
    }

    /**
     * Follows getEnabledState branch for branch, with parentSelected in place of parentEnabled. A
     * radio node is therefore preselected only when its parent is selected and the interface type
     * is unchanged and of the matching kind.
     */
    @Override
    public Boolean getSelectedState(ConfigurationFilter filter, boolean parentSelected,
            Map<String, IMbusRecord> allOldRecords) {
        if (allOldRecords == null) {
            return null;
        }

        if (SupercomW1ConfigurationFilter.LORA_RADIO.equals(filter)
                || SupercomW1ConfigurationFilter.FRAMES.equals(filter)) {
            IMbusRecord oldProtocol = allOldRecords.get("InterfaceType-0-0-0-0");
            IMbusRecord newProtocol = mbusData.getMBusDataConnection().getRecord("InterfaceType-0-0-0-0");
            LOG.debug("{} : {}, new : {}", filter, oldProtocol != null ? oldProtocol : "null",
                    newProtocol != null ? newProtocol : "null");

            // only in case the protocol was not changed
            if (oldProtocol != null && newProtocol != null
                    && oldProtocol.getValueAsInteger() == newProtocol.getValueAsInteger()) {
                return W1RadioType.LORA.equals(W1RadioType.fromIntegerValue(oldProtocol.getValueAsInteger()))
                        && parentSelected;
            } else {
                // don't show properties connected to old protocol
                return false;
            }
        } else if (SupercomW1ConfigurationFilter.RADIO.equals(filter)) {
            IMbusRecord oldProtocol = allOldRecords.get("InterfaceType-0-0-0-0");
            IMbusRecord newProtocol = mbusData.getMBusDataConnection().getRecord("InterfaceType-0-0-0-0");
            LOG.debug("{}  old : {}, new : {}", filter, oldProtocol != null ? oldProtocol : "null",
                    newProtocol != null ? newProtocol : "null");

            // only in case the protocol was not changed
            if (oldProtocol != null && newProtocol != null
                    && oldProtocol.getValueAsInteger() == newProtocol.getValueAsInteger()) {
                return (W1RadioType.MFD.equals(W1RadioType.fromIntegerValue(oldProtocol.getValueAsInteger()))
                        || W1RadioType.WMBUS.equals(W1RadioType.fromIntegerValue(oldProtocol.getValueAsInteger())))
                        && parentSelected;
            } else {
                // don't show properties connected to old protocol
                return false;
            }
        }

        return null;
    }

    /**
     * This method triggers the actual copy
     */
    @Override
    public void executeCopyConfiguration(Collection<IMbusRecord> oldRecords,
            Collection<IMbusRecord> newRecords, Collection<IMbusRecord> allOldRecords,
            Collection<String> recordsToFilter) {
        // The three record collections and the filter keys are passed straight through to the data
        // connection. Its errors are fetched right after, so lastErrors reflects the connection's
        // state after this copy.
        getDataConnection().cloneValues(oldRecords, newRecords, allOldRecords,
                recordsToFilter);

        setErrors(getDataConnection().getLastErrors());
    }

    /**
     * Defines which root filters (tabs) are used to organize the toolkit dialog. Each tab has its own sub folders.
     */
    @Override
    public List<ConfigurationFilter> getRootFilters() {
        // A fresh list of the three constants declared with a null parent; their subfolders are
        // reached through getChildren on each.
        ArrayList<ConfigurationFilter> ret = new ArrayList<>();

        ret.add(SupercomW1ConfigurationFilter.VALUES);
        ret.add(SupercomW1ConfigurationFilter.DEVICE);
        ret.add(SupercomW1ConfigurationFilter.METERING);
        return ret;
    }

    /**
     * Keeps the given list reference and replaces any errors from an earlier copy.
     */
    public void setErrors(List<? extends TaskError> errors) {
        this.lastErrors = errors;
    }

    @Override
    public List<? extends TaskError> getErrors() {
        return lastErrors;
    }

    @Override
    public String getName() {
        return "Supercom W1/2 Configuration Copy";
    }

    @Override
    public Node getContent() {
        return null;
    }

    @Override
    public int getWeight() {
        return 1000;
    }
}
