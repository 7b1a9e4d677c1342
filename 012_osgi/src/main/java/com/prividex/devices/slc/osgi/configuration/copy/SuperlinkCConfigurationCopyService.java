/*
 * Registers a configuration copy service for Superlink C devices that starts as soon as its four
 * mandatory references are bound. On activation it hands the injected data connection, status
 * service and M-Bus data service to the inherited setters, which the rest of the copy code reads
 * through them. A copy goes through the data connection's cloneValues, and that connection's last
 * errors are then stored here for getErrors. The filter tree offered to callers starts from the
 * DEVICE and SECURITY constants of SuperlinkCConfigurationFilter.
 */
package com.prividex.devices.slc.osgi.configuration.copy;

import com.prividex.configuration.copy.api.ConfigurationCopyService;
import com.prividex.configuration.copy.api.ConfigurationCopyServiceImpl;
import com.prividex.configuration.copy.api.ConfigurationFilter;
import com.prividex.devices.slc.osgi.mbusdata.SuperlinkCDataConnection;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fxcomponents.NamedContent;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.superlinkc.SuperlinkCApplicationReset;
import com.prividex.tasks.superlinkc.SuperlinkCEncoderConstants;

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

@Component(service = ConfigurationCopyService.class, immediate = true, enabled = true, name = "SuperlinkCConfigurationCopyService")
public class SuperlinkCConfigurationCopyService extends ConfigurationCopyServiceImpl<SuperlinkCDataConnection,SuperlinkCApplicationReset> implements SuperlinkCEncoderConstants, NamedContent {

  private static final Logger LOG = LoggerFactory.getLogger(SuperlinkCConfigurationCopyService.class);
  /**
   * Static, mandatory references: the component is not activated until all of them are bound, and
   * all are set before activate runs.
   */
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private SuperlinkCDataConnection dataConn;

  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  MBusDataService mbusData;
  
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  IStatusService statusService;
  
  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private SuperProgProfessionalLicense prividexLicense;

  /**
   * Holds the errors of the most recent copy; it is null until the first executeCopyConfiguration
   * or setErrors call.
   */
  private List<? extends TaskError> lastErrors;
  
  @Activate
  public void activate(ComponentContext context) {
    LOG.info("SuperlinkCConfigurationCopyService activated");
    // The references are injected into fields of this class, so they are copied into the
    // superclass here; getDataConnection in executeCopyConfiguration depends on this having run.
    setDataConn(dataConn);
    setStatusService(statusService);
    setMbusData(mbusData);
  }

  @Override
  public List<Integer> getAppResets() {
    List<Integer> values = new ArrayList<>();
    // Only the ALL application reset is offered, so the list always has exactly one entry.
    values.add(Integer.valueOf(SuperlinkCApplicationReset.ALL.getValue()));
    return values;
  }

  @Override
  public Boolean getEnabledState(ConfigurationFilter filter, boolean parentEnabled, Map<String, IMbusRecord> allOldRecords) {
    return null;
  }

  @Override
  public Boolean getSelectedState(ConfigurationFilter filter, boolean parentSelected, Map<String, IMbusRecord> allOldRecords) {
    if (allOldRecords == null) {
      return null;
    }
    return null;
  }

  @Override
  public void executeCopyConfiguration(Collection<IMbusRecord> oldRecords, Collection<IMbusRecord> newRecords,
      Collection<IMbusRecord> allOldRecords , Collection<String> recordsToFilter) {
      // The errors are read after cloneValues returns, so they describe this copy and replace
      // those of any earlier one.
      getDataConnection().cloneValues(oldRecords, newRecords, allOldRecords, recordsToFilter);
      setErrors(getDataConnection().getLastErrors());
  }
  
  @Override
  public List<ConfigurationFilter> getRootFilters() {
    ArrayList<ConfigurationFilter> ret = new ArrayList<>();
    ret.add(SuperlinkCConfigurationFilter.DEVICE);
    ret.add(SuperlinkCConfigurationFilter.SECURITY);
    return ret;
  }
  
  @Override
  public void setErrors(List<? extends TaskError> errors) {
    lastErrors = errors;
  }

  @Override
  public List<? extends TaskError> getErrors() {
    return lastErrors;
  }

  @Override
  public String getName() {
    return "Superlink C Configuration Copy";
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
