/*
 * Registers an OSGi component that copies configuration between W2L meter record sets. On
 * activation, the injected data connection, status service and M-Bus data service are handed to
 * the base class setters. A copy call passes the old, new and filtered records to the data
 * connection's cloneValues, then stores that connection's last errors for getErrors. The filter
 * tree offered to callers starts from three root groups of SupercomW2LConfigurationFilter, and the
 * class also supplies a name and weight as NamedContent.
 */
package com.prividex.devices.w2l.osgi.configuration.copy;

import com.prividex.configuration.copy.api.ConfigurationCopyService;
import com.prividex.configuration.copy.api.ConfigurationCopyServiceImpl;
import com.prividex.configuration.copy.api.ConfigurationFilter;
import com.prividex.devices.w2l.osgi.mbusdata.SupercomWXLDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fxcomponents.NamedContent;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.supercomw1.W1ApplicationReset;
import com.prividex.tasks.w2l.SupercomW2LEncoderConstants;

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
 * With immediate set, the component activates as soon as all four mandatory references are bound,
 * instead of waiting for a consumer to request it.
 */
@Component(service = ConfigurationCopyService.class, immediate = true, enabled = true, name = "SupercomW2LConfigurationCopyService")
public class SupercomW2LConfigurationCopyService
		extends ConfigurationCopyServiceImpl<SupercomWXLDataConnection, W1ApplicationReset> implements SupercomW2LEncoderConstants, NamedContent {
	private static final Logger LOG = LoggerFactory.getLogger(SupercomW2LConfigurationCopyService.class);

	/**
	 * Static mandatory references mean activation waits for each service, and losing one
	 * deactivates the component rather than swapping the service in place.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SupercomWXLDataConnection dataConn;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	MBusDataService mbusData;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	IStatusService statusService;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgProfessionalLicense prividexLicense;
	/**
	 * Errors reported by the latest copy; null until executeCopyConfiguration or setErrors runs.
	 */
	private List<? extends TaskError> lastErrors;

	@Activate
	public void activate(ComponentContext context) {
		LOG.info("SupercomW2LConfigurationCopyService activated");
		// Declarative Services injects the reference fields before calling this method, so the
		// values passed to the base class are already bound.
		setDataConn(dataConn);
		setStatusService(statusService);
		setMbusData(mbusData);
	}

	@Override
	public List<Integer> getAppResets() {
		// Only one reset is requested, the value of W1ApplicationReset.ALL, so the list always has
		// exactly one element.
		List<Integer> values = new ArrayList<>();
		values.add(W1ApplicationReset.ALL.getValue());
		return values;
	}

	@Override
	public Boolean getEnabledState(ConfigurationFilter filter, boolean parentEnabled,
			Map<String, IMbusRecord> allOldRecords) {
		return null;
	}

	@Override
	public Boolean getSelectedState(ConfigurationFilter filter, boolean parentSelected,
			Map<String, IMbusRecord> allOldRecords) {
		if (allOldRecords == null)
			return null;

		return null;
	}

	@Override
	public void executeCopyConfiguration(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> newRecords,
			Collection<IMbusRecord> allOldRecords, Collection<String> recordsToFilter) {
		// Delegates the actual copy to the connection returned by getDataConnection, passing all
		// four collections unchanged.
		getDataConnection().cloneValues(oldRecords, newRecords,allOldRecords,recordsToFilter);
		// The errors are read right after the clone, so getErrors reflects only this call; each
		// copy overwrites the previous result.
		setErrors(getDataConnection().getLastErrors());
	}

	@Override
	public List<ConfigurationFilter> getRootFilters() {
		// Returns the three parentless constants in this order; their subgroups are reached
		// through getChildren rather than listed here.
		ArrayList<ConfigurationFilter> ret = new ArrayList<>();
		ret.add(SupercomW2LConfigurationFilter.VALUES);
		ret.add(SupercomW2LConfigurationFilter.DEVICE);
		ret.add(SupercomW2LConfigurationFilter.METERING);
		return ret;
	}

	public void setErrors(List<? extends TaskError> errors) {
		this.lastErrors = errors;
	}

	public List<? extends TaskError> getErrors() {
		return this.lastErrors;
	}

	@Override
	public String getName() {
		return "W2L Configuration Copy";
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
