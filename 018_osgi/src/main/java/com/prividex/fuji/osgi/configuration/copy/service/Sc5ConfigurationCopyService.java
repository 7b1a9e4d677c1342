/*
 * Supplies the device-specific side of configuration copying: which reset values apply, which root
 * filter groups exist, how the input, output and tariff filters follow their parent's selection,
 * and the copy itself. Declarative Services injects five mandatory references and then calls
 * activate, which passes the data connection, status service and M-Bus data service to the
 * inherited setters. A copy delegates to the data connection's cloneValues along with the I/O
 * lines from the I/O line service, and the connection's errors are then kept for getErrors.
 */
package com.prividex.fuji.osgi.configuration.copy.service;

import com.prividex.configuration.copy.api.ConfigurationCopyService;
import com.prividex.configuration.copy.api.ConfigurationCopyServiceImpl;
import com.prividex.configuration.copy.api.ConfigurationFilter;
import com.prividex.fuji.osgi.ioline.supercal5.IoLineServiceSc5;
import com.prividex.fuji.osgi.ioline.supercal5.Sc5IoLine;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fxcomponents.NamedContent;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.ioline.api.IoLineService;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.supercal5.Supercal5ApplicationReset;
import com.prividex.tasks.supercal5.Supercal5EncoderConstants;
import com.prividex.tasks.supercal5.Supercal5Module;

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

@Component(service = ConfigurationCopyService.class, immediate = true, enabled = true, name = "Sc5ConfigurationCopyService")
public class Sc5ConfigurationCopyService extends ConfigurationCopyServiceImpl<Supercal731DataConnection, Supercal5ApplicationReset> implements Supercal5EncoderConstants, NamedContent {
    private static final Logger LOG = LoggerFactory.getLogger(Sc5ConfigurationCopyService.class);
    
    /**
     * Because these references are static and mandatory, the component activates only once all
     * five services are bound, and it is restarted if one of them is replaced.
     */
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private Supercal731DataConnection dataConn;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    MBusDataService mbusData;    
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    IStatusService statusService;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    IoLineService ioLineService;
    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private SuperProgProfessionalLicense prividexLicense;
    
    /**
     * Null until the first executeCopyConfiguration call stores the connection's errors.
     */
    private List<? extends TaskError> lastErrors;

    /**
     * Runs after the references are injected, so the fields passed to the setters are already set;
     * ioLineService is instead read from its field during a copy.
     */
    @Activate
    public void activate(ComponentContext context) {
        LOG.info("Sc5ConfigurationCopyService activated");
        setDataConn(dataConn);
        setStatusService(statusService);
        setMbusData(mbusData);
    }

    @Override
    public List<Integer> getAppResets() {
        // Builds a new list on each call holding the billing, configuration and modules reset
        // values, in that order.
        List<Integer> values = new ArrayList<>();
        values.add(Supercal5ApplicationReset.BILLING.getValue());
        values.add(Supercal5ApplicationReset.CONFIGURAATION.getValue());
        values.add(Supercal5ApplicationReset.MODULES.getValue());
        return values;
    }

    @Override
    public Boolean getEnabledState(ConfigurationFilter filter, boolean parentEnabled, Map<String, IMbusRecord> allOldRecords) {
        // Returns null for every filter and record set, whatever the parent state.
        return null;
    }

    @Override
    public Boolean getSelectedState(ConfigurationFilter filter, boolean parentSelected, Map<String, IMbusRecord> allOldRecords) {
        // Without old records no module type is known, so no filter gets a value.
        if (allOldRecords == null) {
            return null;
        }        
        // Input/output filters depend on the module type fitted in the matching slot
        if (Sc5ConfigurationFilter.INPUT_3_4.equals(filter)) {
            // The type record decides the result: with a relay in slot 3, INPUT_3_4 gives FALSE
            // even when the parent is selected, while OUTPUT_3_4 follows parentSelected.
            IMbusRecord moduleType = allOldRecords.get("InterfaceType-3-0-0-0");
            return getInputSelectedReturnValue(moduleType, parentSelected);
        } else if (Sc5ConfigurationFilter.INPUT_5_6.equals(filter)) {
            IMbusRecord moduleType = allOldRecords.get("InterfaceType-5-0-0-0");
            return getInputSelectedReturnValue(moduleType, parentSelected);            
        } else if (Sc5ConfigurationFilter.OUTPUT_3_4.equals(filter)) {
            IMbusRecord moduleType = allOldRecords.get("InterfaceType-3-0-0-0");
            return getOutputSelectedReturnValue(moduleType, parentSelected);            
        } else if (Sc5ConfigurationFilter.OUTPUT_5_6.equals(filter)) {
            IMbusRecord moduleType = allOldRecords.get("InterfaceType-5-0-0-0");
            return getOutputSelectedReturnValue(moduleType, parentSelected);              
        } else if (Sc5ConfigurationFilter.TARIFF_1_2_CRITERIA.equals(filter)) {
            // Tariff criteria mirror the parent's selection, and any filter not named above yields
            // null.
            return parentSelected;
        }
        return null;
    }

    /**
     * Null when the slot's type record is missing; otherwise the parent's selection passes through
     * only for an INPUT module, and any other module forces FALSE.
     */
    private Boolean getInputSelectedReturnValue(IMbusRecord moduleType, boolean parentSelected) {
        if (moduleType == null) {
            return null;
        }
        if (Supercal5Module.INPUT.equals(Supercal5Module.fromIntegerValue(moduleType.getValueAsInteger()))) {
            return parentSelected ? Boolean.TRUE : Boolean.FALSE;
        } else {
            return Boolean.FALSE;
        } 
    }
    
    /**
     * Same rule as the input helper, except that only a RELAY module lets the parent's selection
     * through.
     */
    private Boolean getOutputSelectedReturnValue(IMbusRecord moduleType, boolean parentSelected) {
        if (moduleType == null) {
            return null;
        }
        if (Supercal5Module.RELAY.equals(Supercal5Module.fromIntegerValue(moduleType.getValueAsInteger()))) {
            return parentSelected ? Boolean.TRUE : Boolean.FALSE;
        } else {
            return Boolean.FALSE;
        } 
    }    
    
    @Override
    public void executeCopyConfiguration(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> newRecords, Collection<IMbusRecord> allOldRecords, Collection<String> recordsToFilter) {
        // The cast requires the injected IoLineService to be an IoLineServiceSc5; any other
        // implementation throws ClassCastException here, before any value is copied.
        List<DetailsItem<Sc5IoLine>> lines = ((IoLineServiceSc5)ioLineService).getItems();
        getDataConnection().cloneValues(oldRecords, newRecords, allOldRecords, recordsToFilter, lines);
        // Errors are read after cloneValues returns, so getErrors reports this copy alone and
        // replaces the errors of any earlier one.
        setErrors(getDataConnection().getLastErrors());
    }

    @Override
    public List<ConfigurationFilter> getRootFilters() {
        // Builds a new list on each call with the three root filters VALUES, DEVICE and METROLOGY,
        // in that order.
        ArrayList<ConfigurationFilter> ret = new ArrayList<>();
        ret.add(Sc5ConfigurationFilter.VALUES);
        ret.add(Sc5ConfigurationFilter.DEVICE);
        ret.add(Sc5ConfigurationFilter.METROLOGY);
        return ret;
    }

    @Override
    public void setErrors(List<? extends TaskError> errors) {
        this.lastErrors = errors;
    }

    @Override
    public List<? extends TaskError> getErrors() {
        return lastErrors;
    }

    @Override
    public String getName() {
        return "SC-5 Configuration Copy";
    }

    @Override
    public Node getContent() {
        // No JavaFX node is supplied; only the name and the weight describe this content.
        return null;
    }

    @Override
    public int getWeight() {
        return 1000;
    }

}
