/*
 * Adapts the generic configuration-copy service to the SQ1 device as an immediate OSGi component.
 * On activation, the injected data connection, status service and M-Bus data service are passed to
 * the inherited setters. getRootFilters exposes the SQ1 filter tree, and getEnabledState and
 * getSelectedState decide each filter's state. Both state methods compare the interface type
 * recorded on the source device with the one read live from the current connection, so the radio,
 * LoRa and frame groups are offered only when both devices report the same suitable radio.
 * executeCopyConfiguration delegates the cloning to the data connection and keeps its errors for
 * getErrors.
 */
package com.prividex.devices.sq1.osgi.configuration.copy;

import com.prividex.configuration.copy.api.ConfigurationCopyService;
import com.prividex.configuration.copy.api.ConfigurationCopyServiceImpl;
import com.prividex.configuration.copy.api.ConfigurationFilter;
import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fxcomponents.NamedContent;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.sq1.SQ1ApplicationReset;
import com.prividex.tasks.sq1.SQ1EncoderConstants;
import com.prividex.tasks.sq1.SQ1RadioType;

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

@Component(name = "SQ1ConfigurationCopyService", service = { ConfigurationCopyService.class }, enabled = true,
        immediate = true)
public class SQ1ConfigurationCopyService extends ConfigurationCopyServiceImpl<SQ1DataConnection, SQ1ApplicationReset>
        implements SQ1EncoderConstants, NamedContent {

    private static final Logger LOG = LoggerFactory.getLogger(SQ1ConfigurationCopyService.class);

    // Mandatory static references: Declarative Services binds them before activate runs and
    // deactivates the component if one goes away, so these fields are set whenever the methods
    // below run.
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SQ1DataConnection dataConn;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    MBusDataService mbusData;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    IStatusService statusService;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperProgProfessionalLicense prividexLicense;

    // Errors reported by the data connection after the most recent executeCopyConfiguration; null
    // until the first copy has run.
    private List<? extends TaskError> lastErrors;

    // Forwards the injected references to the inherited setters; the context argument is not read.
    @Activate
    public void activate(ComponentContext context) {
        LOG.info("SQ1ConfigurationCopyService activated");
        setDataConn(dataConn);
        setStatusService(statusService);
        setMbusData(mbusData);

    }

    // Builds a new list on every call, holding the ALL, CONFIGURATION and CALIBRATION reset codes
    // in that order.
    @Override
    public List<Integer> getAppResets() {
        List<Integer> values = new ArrayList<>();
         values.add(SQ1ApplicationReset.ALL.getValue());
         values.add(SQ1ApplicationReset.CONFIGURATION.getValue());
         values.add(SQ1ApplicationReset.CALIBRATION.getValue());
        return values;
    }

    // Decides the enabled state only for LORA, FRAMES and RADIO; any other filter, or a call
    // without old records, yields null. For those three filters, the source device's InterfaceType
    // record is compared with the current device's, and a mismatch disables the filter whatever
    // the parent's state.
    @Override
    public Boolean getEnabledState(ConfigurationFilter filter, boolean parentEnabled,
            Map<String, IMbusRecord> allOldRecords) {
        if (allOldRecords == null) {
            LOG.debug("no old records");
            return null;
        }
        // LoRa and frame settings are only copied between devices that both use a LoRa radio
        if (SQ1ConfigurationFilter.LORA.equals(filter) || SQ1ConfigurationFilter.FRAMES.equals(filter)) {
            // The old value comes from the snapshot map passed in and the new value from the live
            // M-Bus connection, both under the same record key.
            IMbusRecord radioType = allOldRecords.get("InterfaceType-0-0-0-0");
            IMbusRecord newRadioType = mbusData.getMBusDataConnection().getRecord("InterfaceType-0-0-0-0");
            LOG.debug("Lora old : {}, new : {}", radioType, newRadioType);
            // If source and target report different interface types, these settings are not
            // offered for copying.
            if (radioType.getValueAsInteger() != newRadioType.getValueAsInteger()) {
                return false;
            }
            // Example: both devices report LORA and the parent is enabled, giving true; if both
            // report MFD, the result is false even though the types match.
            return (SQ1RadioType.LORA
                    .equals(SQ1RadioType.fromIntegerValue(radioType.getValueAsInteger())) && parentEnabled);
        }
        // RADIO covers the non-LoRa radios: it is enabled only when both devices report MFD or
        // WMBUS.
        if (SQ1ConfigurationFilter.RADIO.equals(filter)) {
            IMbusRecord radioType = allOldRecords.get("InterfaceType-0-0-0-0");
            IMbusRecord newRadioType = mbusData.getMBusDataConnection().getRecord("InterfaceType-0-0-0-0");
            LOG.debug("STX/OMS old : {}, new : {}", radioType, newRadioType);
            if (radioType.getValueAsInteger() != newRadioType.getValueAsInteger()) {
                return false;
            }
            // Example: both devices report WMBUS but parentEnabled is false, giving false, because
            // the parent state is ANDed in.
            return ((SQ1RadioType.MFD.equals(SQ1RadioType.fromIntegerValue(radioType.getValueAsInteger()))
                    || SQ1RadioType.WMBUS.equals(
                            SQ1RadioType.fromIntegerValue(radioType.getValueAsInteger())))
                    && parentEnabled);
        }
        return null;
    }

    // Mirrors getEnabledState branch for branch but combines the result with the parent's selected
    // state, so a filter is pre-selected only when its parent is.
    @Override
    public Boolean getSelectedState(ConfigurationFilter filter, boolean parentSelected,
            Map<String, IMbusRecord> allOldRecords) {
        if (allOldRecords == null) {
            return null;
        }
        if (SQ1ConfigurationFilter.LORA.equals(filter) || SQ1ConfigurationFilter.FRAMES.equals(filter)) {
            IMbusRecord radioType = allOldRecords.get("InterfaceType-0-0-0-0");
            IMbusRecord newRadioType = mbusData.getMBusDataConnection().getRecord("InterfaceType-0-0-0-0");
            LOG.debug("Lora old : {}, new : {}", radioType, newRadioType);
            if (radioType.getValueAsInteger() != newRadioType.getValueAsInteger()) {
                return false;
            }
            return (SQ1RadioType.LORA
                    .equals(SQ1RadioType.fromIntegerValue(radioType.getValueAsInteger())) && parentSelected);
        }
        if (SQ1ConfigurationFilter.RADIO.equals(filter)) {
            IMbusRecord radioType = allOldRecords.get("InterfaceType-0-0-0-0");
            IMbusRecord newRadioType = mbusData.getMBusDataConnection().getRecord("InterfaceType-0-0-0-0");
            LOG.debug("STX/OMS old : {}, new : {}", radioType, newRadioType);
            if (radioType.getValueAsInteger() != newRadioType.getValueAsInteger()) {
                return false;
            }
            return ((SQ1RadioType.MFD.equals(SQ1RadioType.fromIntegerValue(radioType.getValueAsInteger()))
                    || SQ1RadioType.WMBUS.equals(
                            SQ1RadioType.fromIntegerValue(radioType.getValueAsInteger())))
                    && parentSelected);
        }
        return null;
    }

    // Clones the chosen values through the data connection, then stores that connection's last
    // errors, so getErrors reflects this copy rather than an earlier one.
    @Override
    public void executeCopyConfiguration(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> newRecords,
            Collection<IMbusRecord> allOldRecords, Collection<String> recordsToFilter) {
        getDataConnection().cloneValues(oldRecords, newRecords, allOldRecords,
                recordsToFilter);
        setErrors(getDataConnection().getLastErrors());
    }

    // Keeps the filters with no parent, which gives DEVICE and METERING in enum declaration order;
    // their subgroups are reached through getChildren.
    @Override
    public List<ConfigurationFilter> getRootFilters() {
        ArrayList<ConfigurationFilter> ret = new ArrayList<ConfigurationFilter>();
        for (SQ1ConfigurationFilter cf : SQ1ConfigurationFilter.values()) {
            if (cf.getParent() == null) {
                ret.add(cf);
            }
        }
        return ret;
    }

    // Replaces the stored error list; executeCopyConfiguration calls it after every copy.
    public void setErrors(List<? extends TaskError> errors) {
        this.lastErrors = errors;
    }

    public List<? extends TaskError> getErrors() {
        return this.lastErrors;
    }

    @Override
    public String getName() {
        return "SQ1 Configuration Copy";
    }

    // Provides no JavaFX content, so callers receive null.
    @Override
    public Node getContent() {
        return null;
    }

    @Override
    public int getWeight() {
        return 1000;
    }

}
