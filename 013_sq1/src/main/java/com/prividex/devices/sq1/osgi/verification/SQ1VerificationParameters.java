/*
 * Provides the "Verification" metrology screen as a JavaFX pane. Activation gets a translator and
 * loads the FXML, and initialize then registers the pane with SQ1DataConnection and ties controls
 * to M-Bus record keys. Access right and flow compensation properties are bound to device records,
 * and one disable binding gates every verification control. The start and stop buttons confirm
 * with a modal dialog before writing a process code, and stop also refreshes records. Export reads
 * current record values into rows, which are written as CSV to a file the user picks.
 */
package com.prividex.devices.sq1.osgi.verification;

import com.prividex.devices.sq1.osgi.info.MetExportCsvSerializer;
import com.prividex.devices.sq1.osgi.info.SQ1SwitchBinder;
import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutRowData;
import com.prividex.fuji.osgi.readout.entities.ReadoutData;
import com.prividex.fuji.osgi.ui.main.api.IMainFrameService;
import com.prividex.fxcomponents.QuantifiedExtendedDouble;
import com.prividex.fxcomponents.QuantifiedInteger;
import com.prividex.fxcomponents.SonToggleSwitch;
import com.prividex.fxcomponents.devices.sq1.MbusFlowmeterModel;
import com.prividex.fxcomponents.dialogs.SonDialogConfirm;
import com.prividex.fxcomponents.dialogs.SonTDialogResult;
import com.prividex.fxcomponents.utils.AbstractCsvSerializer;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.accesslevel.api.AccessLevelProviderService;
import com.prividex.prog000.metrology.screen.MetrologyContent;
import com.prividex.superprog.license.SuperProgPrividexLicense;
import com.prividex.tasks.api.DeviceAccessRights;
import com.prividex.tasks.sq1.SQ1ApplicationReset;

import java.io.File;
import java.io.InputStream;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TranslationKey("com/prividex/devices/sq1/osgi/verification/views/SQ1VerificationParameters.fxml")
@Component(immediate=true, name="Verification")
public class SQ1VerificationParameters extends AnchorPane implements MetrologyContent {

	
	private static final Logger logs = LoggerFactory.getLogger(SQ1VerificationParameters.class);

	
	/**
	 * These keys are passed to translator.getString to build the start and stop confirmation
	 * prompts.
	 */
	@TranslationKey("Start revolution count")
	private static final String START_REVOLUTION_COUNT_STR = "key.startrevolutioncount";
	@TranslationKey("Stop revolution count")
	private static final String STOP_REVOLUTION_COUNT_STR = "key.stoprevolutioncount";
	

	/**
	 * These are the process codes that writeStartProcess sends for the start and stop revolution
	 * count commands.
	 */
	private static final int START_REVOLUTION_COUNT = 0xCA;
	private static final int STOP_REVOLUTION_COUNT = 0xC8;

	private final MetExportCsvSerializer csvSerializer = new MetExportCsvSerializer();

	
	/**
	 * This holds the device access level, bound to DeviceAccessRightLevel in initialize, and stays
	 * 0 until that binding supplies a value.
	 */
	private final IntegerProperty accessRight = new SimpleIntegerProperty(0);
	Translator translator = null;
	
	@Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
	IMainFrameService mainFrameService;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private AccessLevelProviderService accessLevelProviderService;
	
	@Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
	private SuperProgPrividexLicense prividexLicense;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService translatorFactory;
	
	

	@BoundMBusRecord("FlowmeterModel-0-0-0-0")
	@FXML
	private MbusFlowmeterModel qtFlowmeterModel;
	
	@BoundMBusRecord("Volume_PerInputPulseOnChannel0-0-0-0-0")
	@FXML
	private QuantifiedExtendedDouble pulsefactor;
	
	@BoundMBusRecord("Volume-0-0-0-0")
	@FXML
	private QuantifiedExtendedDouble qdVolume;
	
	@BoundMBusRecord("Volume-0-3-0-0")
	@FXML
	private QuantifiedExtendedDouble qdVolumeRemainder;
	
	@BoundMBusRecord("DeviceSpecificDuration2-0-0-0-0")
	@FXML
	private QuantifiedExtendedDouble elapsedtime;
	
	@BoundMBusRecord("DeviceSpecificValue5-0-0-0-0")
	@FXML
	private QuantifiedInteger revolutionCount;
	
	@FXML
	private SonToggleSwitch flowcompensationswitch;
	/**
	 * Mirrors the FlowCompensationMethod record and links it to the toggle switch through
	 * SQ1SwitchBinder.
	 */
	private IntegerProperty flowcompensationprop = new SimpleIntegerProperty(0);

	
	@FXML
	private Button revcountstart;
	@FXML
	private Button revcountstop;
	@FXML
	private Button exportalldata;

	
	@Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
	private SQ1DataConnection myConn;
	private List<ReadoutRowData> dataList;
	/**
	 * This is a plain Boolean that stopRevolutionCount sets and the disable binding's lambda
	 * reads.
	 */
	private Boolean isVerificationUIDisabled = false;
	
	
	public SQ1VerificationParameters() {
	}
	
	@Activate
	public void activate(ComponentContext context) {

		// Gets the translator factory from the bundle's service registry and overwrites the
		// injected reference with it.
		BundleContext bc = FrameworkUtil.getBundle(getClass()).getBundleContext();
		ServiceReference<?> sr = bc.getServiceReference(TranslatorFactoryService.class.getName());
		translatorFactory = (TranslatorFactoryService) bc.getService(sr);
		translator = translatorFactory.getTranslator(SQ1VerificationParameters.class);
		// The translator must be set first, because the FXML is loaded with its current resource
		// bundle.
		FxUtils.loadFxml(this, translator.getCurrentBundle());
	}
	
	@FXML
	public void initialize() {
		// Turns on debug output for the pulse factor and shows it with five decimals.
		pulsefactor.setDebugName("pulsefactor");
		pulsefactor.setDebugActive(true);
		pulsefactor.setFormat("0.00000");
		
		myConn.register(this);
		// The flowmeter model control needs the translator factory to show its text.
		qtFlowmeterModel.setTranslatorFactory(translatorFactory);
		
		// If a bind throws IllegalAccessException, only the stack trace is printed, and the
		// property keeps its initial 0.
		try {
			myConn.bindProperty(flowcompensationprop, this, Arrays.asList("FlowCompensationMethod-0-0-0-0"));
			myConn.bindProperty(accessRight, this, Arrays.asList("DeviceAccessRightLevel-0-0-0-0"));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Verification controls are disabled below verifier access level or while a stop is in progress
		BooleanBinding isntVerifierBinding = accessRight.lessThan(DeviceAccessRights.VERIFIER.getIntegerValue());
		// A control is disabled when either the access check or the flag lambda is true.
		final BooleanBinding verificationUIDisabled = isntVerifierBinding
				.or(Bindings.createBooleanBinding(() -> isVerificationUIDisabled));
		revcountstart.disableProperty().bind(verificationUIDisabled);
		revcountstop.disableProperty().bind(verificationUIDisabled);
		exportalldata.disableProperty().bind(verificationUIDisabled);
		elapsedtime.disableProperty().bind(verificationUIDisabled);
		revolutionCount.disableProperty().bind(verificationUIDisabled);
		flowcompensationswitch.disableProperty().bind(verificationUIDisabled);
		
		// Connects the switch selection to the FlowCompensationMethod record through
		// flowcompensationprop and the connection.
		SQ1SwitchBinder.bindSwitch(flowcompensationswitch.selectedProperty(), "FlowCompensationMethod-0-0-0-0",
				flowcompensationprop, myConn);
	}
	

	@FXML
	private void startRevolutionCount(ActionEvent event) {
		
		// Disables the start button directly for this click, unless it already follows the shared
		// disable binding.
		if (!revcountstart.disableProperty().isBound()) {
			revcountstart.disableProperty().setValue(true);
		}
		// showAndWait blocks until the user answers the confirmation.
		SonDialogConfirm dlg = new SonDialogConfirm(translator.getString(START_REVOLUTION_COUNT_STR), mainFrameService.getParent(), translator.getCurrentBundle());
		SonTDialogResult res = dlg.showAndWait();
		
		// YES.equals also copes with a null result, and any answer other than YES sends no
		// command.
		if (SonTDialogResult.YES.equals(res)) {
			myConn.writeStartProcess("Start revolution count", START_REVOLUTION_COUNT);
		}
		
	}
	
	@FXML
	private void stopRevolutionCount(ActionEvent event) {
		
		// The flag stays set while the modal dialog, the write and the refresh run, and it is
		// cleared after them whether or not the user confirmed.
		isVerificationUIDisabled = true;
		SonDialogConfirm dlg = new SonDialogConfirm(translator.getString(STOP_REVOLUTION_COUNT_STR), mainFrameService.getParent(), translator.getCurrentBundle());
		SonTDialogResult res = dlg.showAndWait();
		if (SonTDialogResult.YES.equals(res)) {
			myConn.writeStartProcess("Stop revolution count", STOP_REVOLUTION_COUNT);
			// After the stop command, asks the connection to refresh the records for these three
			// SQ1ApplicationReset values.
			myConn.refresh(Arrays.asList(SQ1ApplicationReset.CALIBRATION.getValue(), SQ1ApplicationReset.ALL.getValue(), SQ1ApplicationReset.CONFIGURATION.getValue()));
		}
		isVerificationUIDisabled = false;
	}
	
	@FXML
	private void onExportMetDataClicked(ActionEvent event) {
		// The rows must be built before the dialog, because openFileDialog serializes whatever
		// dataList holds.
		setExportDataList();
		openFileDialog(event);
	}
	
	@FXML
    private void openFileDialog(ActionEvent event) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Export Metrology Values");
		fileChooser.setInitialFileName("Metrology Values");

		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("CSV File", "*.csv");
		fileChooser.getExtensionFilters().add(extFilter);

		// With a null owner the dialog has no parent window, and it returns null on cancel, so
		// nothing is written then.
		File saveFile = fileChooser.showSaveDialog(null);

		if (saveFile != null) {
			try {
				// Only a NumberFormatException from serializing is caught and logged.
				InputStream results = csvSerializer.serialize(dataList);
				AbstractCsvSerializer.saveToFilesystem(results, saveFile);
			} catch (NumberFormatException npe) {
				logs.error("error parsing values", npe);
			}
		}
    }
	
	/**
	 * Builds 29 rows, 5 fixed records plus 12 pairs of coefficients, and all rows share one
	 * time-of-day stamp. For example, i=0 adds Coefficient-0-5-0-0 and then Coefficient-0-6-0-0,
	 * and i=11 adds the last pair.
	 */
	private void setExportDataList() {
		
		dataList = new ArrayList<>();
		// Taken once so that every exported row carries the same time, and it holds no date.
		String ts  = LocalTime.now().toString();
		
		dataList.add(addDataRow("Volume_PerInputPulseOnChannel0-0-0-0-0",ts));
		dataList.add(addDataRow("Volume-0-3-0-0",ts));
		dataList.add(addDataRow("Volume-0-0-0-0",ts));
		dataList.add(addDataRow("DeviceSpecificDuration2-0-0-0-0",ts));
		dataList.add(addDataRow("DeviceSpecificValue5-0-0-0-0",ts));
		
		for (int i = 0; i < 12; i++) {
			dataList.add(addDataRow("Coefficient-0-5-"+i+"-0", ts));
			dataList.add(addDataRow("Coefficient-0-6-"+i+"-0", ts));
		}
		
	}
	
	/**
	 * Makes one row whose source and value name are both the record key, with the record's current
	 * value as a string.
	 */
	private ReadoutRowData addDataRow(String key, String timestamp) {
		
		ReadoutRowData data = new ReadoutRowData();
		ReadoutData valueData = new ReadoutData();
		data.source = key;
		valueData.nameKey = key;
		valueData.setValueString(myConn.getRecord(key).getValueAsString());
		valueData.timeStamp = timestamp;
		data.values.add(valueData);

		return data;
	}
	

	@Override
	public String getName() {
		// This matches the component name in the @Component annotation.
		return "Verification";
	}

	@Override
	public Node getContent() {
		return this;
	}

	@Override
	public int getWeight() {
		return 1001;
	}
	
	

}
