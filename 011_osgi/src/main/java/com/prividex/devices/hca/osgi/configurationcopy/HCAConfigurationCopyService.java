/*
 * Registers an HCA-specific configuration copy service on top of the generic copy base class. The
 * component is declared with enabled=false, so it stays inactive until something enables it. On
 * activation it passes its three injected services to the base class. Value copying is delegated
 * to the data connection's cloneValues. Selectable groups come from the two root
 * HCAConfigurationFilter constants, and the reported application reset values are ALL and
 * CONFIGURATION. Task errors are only stored and handed back unchanged.
 */
package com.prividex.devices.hca.osgi.configurationcopy;

import com.prividex.configuration.copy.api.ConfigurationCopyService;
import com.prividex.configuration.copy.api.ConfigurationCopyServiceImpl;
import com.prividex.configuration.copy.api.ConfigurationFilter;
import com.prividex.devices.hca.osgi.mbusdata.HCADataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.install.protocol.model.InstallProtocol;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.hca.HCAApplicationReset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = ConfigurationCopyService.class, immediate = true, enabled = false, name = "HCAConfigurationCopyService")
public class HCAConfigurationCopyService extends ConfigurationCopyServiceImpl<HCADataConnection, HCAApplicationReset> {
	private static final Logger LOG = LoggerFactory.getLogger(HCAConfigurationCopyService.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private HCADataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	MBusDataService mbusData;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	IStatusService statusService;

	/**
	 * Stays null until setErrors is first called, so getErrors can return null.
	 */
	private List<? extends TaskError> lastErrors;

	@Activate
	public void activate(ComponentContext context) {
		LOG.info("HCAConfigurationCopyService activated");
		// Static mandatory references are bound before activate runs, so all three values are
		// non-null when they are handed to the base class setters.
		setDataConn(this.dataConn);
		setStatusService(statusService);
		setMbusData(mbusData);
	}

	@Override
	public List<Integer> getAppResets() {
		List<Integer> values = new ArrayList<>();
		// The reset codes are returned in this order: ALL first, then CONFIGURATION.
		values.add(HCAApplicationReset.ALL.getValue());
		values.add(HCAApplicationReset.CONFIGURATION.getValue());
		return values;
	}

	@Override
	public void executeCopyConfiguration(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> newRecords) {
		getDataConnection().cloneValues(oldRecords, newRecords);
	}

	@Override
	public void preProcess(InstallProtocol protocol) {
		// This can be used for setting any information before we start the copy.
	}

	@Override
	public List<ConfigurationFilter> getRootFilters() {
		// Only the two parentless filters are listed here; every other group is reached through
		// their getChildren lists.
		ArrayList<ConfigurationFilter> ret = new ArrayList<>();
		ret.add(HCAConfigurationFilter.DATA);
		ret.add(HCAConfigurationFilter.CONFIGURATION);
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
	public void executeCopyConfiguration(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> newRecords,
			Collection<IMbusRecord> allOldRecords, Collection<String> recordsToFilter) {
		// The extra allOldRecords and recordsToFilter arguments are ignored, so this overload does
		// exactly what the two-argument version does.
		getDataConnection().cloneValues(oldRecords, newRecords);
	}
}
