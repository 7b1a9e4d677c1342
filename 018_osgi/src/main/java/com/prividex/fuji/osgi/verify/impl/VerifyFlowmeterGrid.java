/*
 * Builds a JavaFX grid, loaded from its FXML, that reads one batch of meter records on demand and
 * shows them. readValues runs on a background thread: it registers a progress task and calls
 * readDirect on the data connection. When the status is DONE it hands the record map to the FX
 * thread, where applyValue copies each keyed record into a text field or quantified property. The
 * task is unregistered after the read, whether or not it was DONE. Five displayed totals are not
 * filled directly: the constructor binds each to the sum of a Totalizer and a Reminder property,
 * with the unit taken from the Totalizer.
 */
package com.prividex.fuji.osgi.verify.impl;

import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fxcomponents.BaseGrid;
import com.prividex.fxcomponents.QuantifiedDouble;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.fxcomponents.QuantifiedProperty;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.PhysicalQuantityMbusRecord;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.Tuple;
import com.prividex.units.conversion.EnergyUnit;
import com.prividex.units.conversion.FlowUnit;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.PowerUnit;
import com.prividex.units.conversion.PressureUnit;
import com.prividex.units.conversion.PulsePerVolumeUnit;
import com.prividex.units.conversion.Temperatures;
import com.prividex.units.conversion.VolumePerPulseUnit;
import com.prividex.units.conversion.Volumes;

import java.util.Map;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey(value = "com/prividex/fuji/osgi/verify/impl/views/VerifyFlowmeterGrid.fxml")
public class VerifyFlowmeterGrid extends BaseGrid {
  private static final Logger LOG = LoggerFactory.getLogger(VerifyFlowmeterGrid.class);

  
  /**
   * Both services come from the constructor and are used by the background read.
   */
  private Supercal731DataConnection dataConn;
  private ProgressService progressService;
  
  @FXML
  private TextField tfFabNumber; 
  @FXML 
  private QuantifiedDouble qtHighTemperature;
  @FXML
  private QuantifiedDouble qtLowTemperature;
  @FXML
  private QuantifiedDouble qtTemperatureDifference;
  @FXML
  private QuantifiedDouble qtFlow;
  @FXML 
  private QuantifiedDouble qtPower;
  @FXML
  private QuantifiedDouble qtVolume;
  @FXML
  private QuantifiedDouble qtEnergy0;
  @FXML
  private QuantifiedDouble qtVolume0;
  @FXML
  private QuantifiedDouble qtEnergy1;
  @FXML
  private QuantifiedDouble qtVolume1;

  /**
   * FXML action handler; the work is wrapped in a Task so that the FX thread is not blocked by the
   * device read.
   */
  @FXML private void readValues(ActionEvent event) {
   
    Task<TaskStatus> taskStatus = new Task<TaskStatus>() {
      @Override
      protected TaskStatus call() throws Exception {
        
        BaseMbusTask mainTask = new BaseMbusTask("Read flowmeter values");
        // A single step is estimated, matching the one readDirect call below.
        mainTask.setEstimatedTasksNumber(1);
        progressService.registerMainTask(mainTask);
        
        // Blocking read on the worker thread; the left of the tuple is the status and the right is
        // a map of records keyed by strings such as Volume-0-0-0-0.
        Tuple<TaskStatus, Map<String, IMbusRecord>> statusTuple = dataConn.readDirect(-112);
        // Only a DONE status updates the view; any other status leaves the previous values on
        // screen.
        if(TaskStatus.DONE.equals(statusTuple.getLeft())){

          // Controls and the properties bound to them must be changed on the FX thread, so the
          // update is posted; it may run after unregisterTask and the return below.
          Platform.runLater(()->{
            Map<String, IMbusRecord> values = statusTuple.getRight();
            
            applyValue(values, "FabricationNumber-0-0-0-0", tfFabNumber);
            applyValue(values, "FlowTemperature-0-0-0-0", qtHighTemperature);
            applyValue(values, "ReturnTemperature-0-0-0-0", qtLowTemperature);
            applyValue(values, "TemperatureDifference-0-0-0-0", qtTemperatureDifference);
            applyValue(values, "VolumeFlow-0-0-0-0", qtFlow);
            applyValue(values, "Power-0-0-0-0", qtPower);
            // From here the Volume and Energy keys fill hidden Totalizer and Reminder properties,
            // not the visible fields. Example: a Totalizer of 12.5 and a Reminder of 0.000000125
            // show in qtVolume as 12.500000125 with the nine-decimal format set in the
            // constructor.
            applyValue(values, "Volume-0-8-0-0", qtVolumeTotalizer);
            applyValue(values, "Volume-0-12-0-0", qtVolumeReminder);
            applyValue(values, "Energy-0-0-0-0", qtEnergy0Totalizer);
            applyValue(values, "Energy-0-4-0-0", qtEnergy0Reminder);
            applyValue(values, "Volume-0-0-0-0", qtVolume0Totalizer);
            applyValue(values, "Volume-0-4-0-0", qtVolume0Reminder);
            applyValue(values, "Energy-0-1-0-0", qtEnergy1Totalizer);
            applyValue(values, "Energy-0-5-0-0", qtEnergy1Reminder);
            applyValue(values, "Volume-0-1-0-0", qtVolume1Totalizer);
            applyValue(values, "Volume-0-5-0-0", qtVolume1Reminder);
          });
        }
        
        progressService.unregisterTask(mainTask);
        
        // The status becomes the Task's value; nothing shown here reads it.
        return statusTuple.getLeft();
      }
    };
    // The task runs on a new thread, so the click handler returns at once.
    new Thread(taskStatus).start();
  }

  private QuantifiedDoubleProperty qtVolumeTotalizer = new QuantifiedDoubleProperty(0.0);
  private QuantifiedDoubleProperty qtVolumeReminder = new QuantifiedDoubleProperty(0.0);
  
  private QuantifiedDoubleProperty qtEnergy0Totalizer = new QuantifiedDoubleProperty(0.0);
  private QuantifiedDoubleProperty qtEnergy0Reminder = new QuantifiedDoubleProperty(0.0);
  
  private QuantifiedDoubleProperty qtVolume0Totalizer = new QuantifiedDoubleProperty(0.0);
  private QuantifiedDoubleProperty qtVolume0Reminder = new QuantifiedDoubleProperty(0.0);
  
  private QuantifiedDoubleProperty qtEnergy1Totalizer = new QuantifiedDoubleProperty(0.0);
  private QuantifiedDoubleProperty qtEnergy1Reminder = new QuantifiedDoubleProperty(0.0);
  
  private QuantifiedDoubleProperty qtVolume1Totalizer = new QuantifiedDoubleProperty(0.0);
  private QuantifiedDoubleProperty qtVolume1Reminder = new QuantifiedDoubleProperty(0.0);
  
  /**
   * Wires the FXML view, the sum bindings, the unit services and the number formats, in that
   * order.
   */
  public VerifyFlowmeterGrid(TranslatorFactoryService translatorFactory, FxUnitService unitService, Supercal731DataConnection dataConn, ProgressService progressService){
    this.dataConn = dataConn;
    this.progressService = progressService;
    Translator t = translatorFactory.getTranslator(VerifyFlowmeterGrid.class);
    
    // Must run before the bindings below, because they use @FXML fields that this load fills and
    // that are null before it.
    FxUtils.loadFxml(this, t.getCurrentBundle());

    //volume bindings
    qtVolume.bind(Bindings.createDoubleBinding(
        () -> qtVolumeTotalizer.getValue() + qtVolumeReminder.getValue(),
        qtVolumeTotalizer, qtVolumeReminder));
    // The sum takes the Totalizer's unit only, so both parts are assumed to arrive in the same
    // unit.
    qtVolume.getPhysicalUnitProperty().bind(qtVolumeTotalizer.getPhysicalUnitProperty());
    
    //energy0 bindings
    qtEnergy0.bind(Bindings.createDoubleBinding(
        () -> qtEnergy0Totalizer.getValue() + qtEnergy0Reminder.getValue(),
        qtEnergy0Totalizer, qtEnergy0Reminder));
    // Same pattern as volume: value is Totalizer plus Reminder, unit from the Totalizer.
    qtEnergy0.getPhysicalUnitProperty().bind(qtEnergy0Totalizer.getPhysicalUnitProperty());
    //volume 0 bindings
    qtVolume0.bind(Bindings.createDoubleBinding(
        () -> qtVolume0Totalizer.getValue() + qtVolume0Reminder.getValue(),
        qtVolume0Totalizer, qtVolume0Reminder));
    qtVolume0.getPhysicalUnitProperty().bind(qtVolume0Totalizer.getPhysicalUnitProperty());
    
    //energy1 bindings
    qtEnergy1.bind(Bindings.createDoubleBinding(
        () -> qtEnergy1Totalizer.getValue() + qtEnergy1Reminder.getValue(),
        qtEnergy1Totalizer, qtEnergy1Reminder));
    qtEnergy1.getPhysicalUnitProperty().bind(qtEnergy1Totalizer.getPhysicalUnitProperty());
    //volume 1 bindings
    qtVolume1.bind(Bindings.createDoubleBinding(
        () -> qtVolume1Totalizer.getValue() + qtVolume1Reminder.getValue(),
        qtVolume1Totalizer, qtVolume1Reminder));
    qtVolume1.getPhysicalUnitProperty().bind(qtVolume1Totalizer.getPhysicalUnitProperty());
    
    // Only the two temperatures accept negative input.
    qtHighTemperature.setEnableNegativeNumbers(true);
    qtLowTemperature.setEnableNegativeNumbers(true);
    qtHighTemperature.setUnitService(unitService);
    qtLowTemperature.setUnitService(unitService);
    qtTemperatureDifference.setUnitService(unitService);
    qtFlow.setUnitService(unitService);
    qtPower.setUnitService(unitService);
    qtVolume.setUnitService(unitService);
    
    qtEnergy0.setUnitService(unitService);
    qtEnergy1.setUnitService(unitService);    
    
    qtLowTemperature.setFormat("0.000");
    qtHighTemperature.setFormat("0.000");
    qtTemperatureDifference.setFormat("0.000");
    // Nine decimals keep a small Reminder part visible in the summed total.
    qtVolume.setFormat("0.000000000");
    
    qtEnergy0.setFormat("0.000000000");
    qtEnergy1.setFormat("0.000000000");
    qtVolume0.setFormat("0.000000000");
    qtVolume1.setFormat("0.000000000");
  }
  
  /**
   * Text overload, used for the fabrication number; a missing key clears the field to empty text.
   */
  private void applyValue(final Map<String, IMbusRecord> values, final String key, final TextField field) {
    IMbusRecord record = values.get(key);
    field.setText(record != null ? record.getValueAsString() : "");
  }
  
  /**
   * A missing record sets the value to 0.0, and its unit lookup then runs on an empty string.
   */
  private void applyValue(final Map<String, IMbusRecord> values, final String key, final QuantifiedProperty<Number> field) {
    IMbusRecord record = values.get(key);
    field.setValue(record != null ? record.getValueAsDouble() : 0.0);
    String unit = (record != null ? record.getUnit() : "");
    // A PhysicalQuantityMbusRecord is itself used as the unit, so no parsing of the unit string is
    // needed.
    if(record instanceof PhysicalQuantityMbusRecord){
      field.setPhysicalUnit((PhysicalQuantity) (PhysicalQuantityMbusRecord) record);
    } else {
      // Otherwise the unit string is tried against each unit family in this fixed order and the
      // first non-null result wins; if none match, the field keeps its previous unit.
      if (EnergyUnit.fromUnitString(unit) != null) {
        field.setPhysicalUnit((PhysicalQuantity) EnergyUnit.fromUnitString(unit));
      } else if (Temperatures.fromUnitString(unit) != null) {
        field.setPhysicalUnit((PhysicalQuantity) Temperatures.fromUnitString(unit));
      } else if (Volumes.fromUnitString(unit) != null) {
        field.setPhysicalUnit((PhysicalQuantity) Volumes.fromUnitString(unit));
      } else if (FlowUnit.fromUnitString(unit) != null) {
        field.setPhysicalUnit((PhysicalQuantity) FlowUnit.fromUnitString(unit));
      } else if (PowerUnit.fromUnitString(unit) != null) {
        field.setPhysicalUnit((PhysicalQuantity) PowerUnit.fromUnitString(unit));
      } else if (VolumePerPulseUnit.fromUnitString(unit) != null) {
        field.setPhysicalUnit((PhysicalQuantity) VolumePerPulseUnit.fromUnitString(unit));
      } else if (PulsePerVolumeUnit.fromUnitString(unit) != null) {
        field.setPhysicalUnit((PhysicalQuantity) PulsePerVolumeUnit.fromUnitString(unit));
      } else if (PressureUnit.fromUnitString(unit) != null) {
        field.setPhysicalUnit((PhysicalQuantity) PressureUnit.fromUnitString(unit));
      }
    }
  }
}
