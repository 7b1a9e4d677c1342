/*
 * Exposes a Supercal 731 device's deviation curve and flow meter settings as JavaFX properties
 * that a UI can bind to, and moves curves between those properties, the device's coefficient
 * records and curve files. Each annotated field carries the key of one device record, and activate
 * registers the component with the data connection before reading any of them. Selecting, updating
 * or loading a curve writes its flow/error pairs as records and sets the scalar properties, with
 * identification set last. A change of identification reloads the stored curve from the records,
 * and editing any data point writes every point back and switches to a custom identification. The
 * identification packs id, version and revision as id*1000000 + version*1000 + revision, and the
 * preventLoad flag suppresses reloads while a loaded file is being written.
 */
package com.prividex.fuji.osgi.deviation_curves.impl;

import com.prividex.deviationcurves.api.DeviationCurveUtils;
import com.prividex.deviationcurves.api.IDeviationCurve;
import com.prividex.deviationcurves.api.IFlowError;
import com.prividex.deviationcurves.api.IFlowMeterInfo;
import com.prividex.deviationcurves.api.SimpleDeviationCurve;
import com.prividex.deviationcurves.api.SimpleFlowError;
import com.prividex.deviationcurves.api.SimpleFlowMeterInfo;
import com.prividex.fuji.osgi.Sc5DeviceStateService;
import com.prividex.fuji.osgi.deviationcurves.api.DataPoint;
import com.prividex.fuji.osgi.deviationcurves.api.DeviationCurvesService;
import com.prividex.fuji.osgi.mbusdata.api.BoundMBusRecord;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.fuji.osgi.storage.api.CurveStorageService;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.superprog.license.SuperProgProfessionalLicense;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.supercal5.Supercal5FlowCompensationMethod;
import com.prividex.tasks.supercal5.Supercal5FlowMeterMode;
import com.prividex.units.conversion.FlowUnit;
import com.prividex.units.conversion.PulsePerVolumeUnit;
import com.prividex.units.conversion.UnitConverter;
import com.prividex.units.conversion.VolumePerPulseUnit;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ChoiceBox;
import javafx.util.StringConverter;

import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class Supercal731DeviationCurveService implements DeviationCurvesService {

	/**
	 * Name used when storage has no curve matching the identification, and as the prefix of curves
	 * read from a file.
	 */
	private static final String CUSTOM_CURVE_NAME = "CUSTOM";
	/**
	 * Coefficient keys are this base plus an index 0..31 plus "-0": even indices hold flows and
	 * odd indices hold errors, giving 16 flow/error pairs.
	 */
	private static final String DEVIATION_REC_BASE = "Coefficient-0-60-";
	private static final Logger LOG = LoggerFactory.getLogger(Supercal731DeviationCurveService.class);

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private Supercal731DataConnection dataConn;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	TranslatorFactoryService translatorFactory;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	CurveStorageService storageService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private SuperProgProfessionalLicense myLicense;

	/**
	 * Null until loadStoredCurve meets a custom identification or a file is loaded;
	 * saveCustomCurveTo dereferences it, so it must be set before saving.
	 */
	private IDeviationCurve customCurve;

	/**
	 * Created at the end of activate, so the sealed, standalone and selectable bindings can only
	 * be built after activation.
	 */
	private Sc5DeviceStateService stateService;

	/**
	 * Replaced by a new list on every loadStoredCurve rather than refilled, so a caller must fetch
	 * getDataPoints again after a reload to see the current points.
	 */
	private ObservableList<DataPoint> dataPoints = FXCollections.observableArrayList();
	private final StringProperty identificationString = new SimpleStringProperty();
	/**
	 * Starts empty so the first getStoredCurve looks the name up from storage.
	 */
	private final StringProperty nameString = new SimpleStringProperty("");
	/**
	 * Only ever pulsed true then false by toggleModified, so listeners, not readers of its value,
	 * learn of a change.
	 */
	private final BooleanProperty modified = new SimpleBooleanProperty(false);

	/**
	 * Shares its record key with compensationMethodValue; activate keeps this selection following
	 * that numeric value.
	 */
	@BoundMBusRecord("FlowCompensationMethod-0-0-0-0")
	private final ChoiceBox<Supercal5FlowCompensationMethod> compensationMethod = new ChoiceBox<>();

	@BoundMBusRecord("FlowCompensationMethod-0-0-0-0")
	private final IntegerProperty compensationMethodValue = new SimpleIntegerProperty(-1);

	/**
	 * Packed id/version/revision of the curve on the device; -1 until the record supplies a value,
	 * and every change triggers loadStoredCurve.
	 */
	@BoundMBusRecord("DeviceSpecificValue13-0-0-0-0")
	private final LongProperty identification = new SimpleLongProperty(-1);

	@BoundMBusRecord("FlowTemperature-0-60-0-0")
	private final QuantifiedDoubleProperty refTemperature = new QuantifiedDoubleProperty(new Double(0));

	/**
	 * Held in cubic metres per pulse, the unit getStoredCurve converts from and updateMBusRecords
	 * converts to.
	 */
	@BoundMBusRecord("Volume_PerInputPulseOnChannel0-0-0-0-0")
	private final QuantifiedDoubleProperty pulseFactor = new QuantifiedDoubleProperty(new Double(0));

	@BoundMBusRecord("VolumeFlow_LowerLimitOf-0-0-0-0")
	private final QuantifiedDoubleProperty flowCutoff = new QuantifiedDoubleProperty(new Double(0));

	@BoundMBusRecord("VolumeFlow_UpperLimitOf-0-0-0-0")
	private final QuantifiedDoubleProperty flowSaturation = new QuantifiedDoubleProperty(new Double(0));

	/**
	 * Selection is derived from the flow meter's maximum frequency in setFlowMeterRecords and
	 * turned back into 200 or 5 in updateFlowmeterInformation.
	 */
	@BoundMBusRecord("DeviceSpecificValue12-0-0-0-0")
	private ChoiceBox<Supercal5FlowMeterMode> flowMeterFrequency = new ChoiceBox<>();

	@BoundMBusRecord("DeviceSpecificValue11-0-0-0-0")
	private StringProperty flowmeterType = new SimpleStringProperty("");

	@BoundMBusRecord("VolumeFlow-0-54-0-2")
	private QuantifiedDoubleProperty flowmeterQi = new QuantifiedDoubleProperty(new Double(0));

	@BoundMBusRecord("VolumeFlow-0-54-0-0")
	private QuantifiedDoubleProperty flowmeterQp = new QuantifiedDoubleProperty(new Double(0));

	@BoundMBusRecord("VolumeFlow-0-54-0-1")
	private QuantifiedDoubleProperty flowmeterQs = new QuantifiedDoubleProperty(new Double(0));

	@BoundMBusRecord("DeviceSpecificValue8-0-0-0-0")
	private QuantifiedIntegerProperty flowmeterClass = new QuantifiedIntegerProperty(0);

	@BoundMBusRecord("Pressure-0-54-0-1")
	private QuantifiedIntegerProperty flowmeterPS = new QuantifiedIntegerProperty(0);

	@BoundMBusRecord("Pressure-0-54-0-0")
	private QuantifiedIntegerProperty flowmeterPN = new QuantifiedIntegerProperty(0);

	@BoundMBusRecord("DeviceSpecificTemperature1-0-0-0-2")
	private QuantifiedIntegerProperty flowmeterThetaQmin = new QuantifiedIntegerProperty(0);

	@BoundMBusRecord("DeviceSpecificTemperature1-0-0-0-1")
	private QuantifiedIntegerProperty flowmeterThetaQmax = new QuantifiedIntegerProperty(0);

	@BoundMBusRecord("DeviceSpecificValue9-0-0-0-0")
	private QuantifiedIntegerProperty flowmeterDN = new QuantifiedIntegerProperty(0);

	/**
	 * Set only while loadCustomCurveFrom writes a new curve, making loadStoredCurve return at
	 * once.
	 */
	private boolean preventLoad = false;

	@Activate
	public void activate(ComponentContext ctx) {

		LOG.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
		dataConn.register(this);

		// set compensation method according to numeric value
		Supercal5FlowCompensationMethod currentCompensationValue = Supercal5FlowCompensationMethod
				.fromIntegerValue(compensationMethodValue.get());
		// Sets the initial selection; the listener below only reacts to later changes of the
		// numeric value.
		compensationMethod.getSelectionModel().select(currentCompensationValue);
		compensationMethodValue.addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				Supercal5FlowCompensationMethod currentCompensationValue = Supercal5FlowCompensationMethod
						.fromIntegerValue(newValue.intValue());
				compensationMethod.getSelectionModel().select(currentCompensationValue);
			}
		});

		// load identification from storage if the id changes
		loadStoredCurve();
		// Registered after the initial load, so each later identification change rebuilds the data
		// points and identification string.
		identification.addListener((obs, oldVal, newVal) -> loadStoredCurve());
		// signal a modification if the flow meter PN changes
		flowmeterPN.addListener((obs, oldVal, newVal) -> toggleModified());
		stateService = new Sc5DeviceStateService(dataConn, myLicense);
	}

	@Override
	public ReadOnlyBooleanProperty curveModifiedProperty() {
		return modified;
	}

	@Override
	public QuantifiedDoubleProperty temperatureProperty() {
		return refTemperature;
	}

	@Override
	public QuantifiedDoubleProperty pulseFactorProperty() {
		return pulseFactor;
	}

	@Override
	public StringProperty identificationStringProperty() {
		return identificationString;
	}

	@Override
	public QuantifiedDoubleProperty flowCutoffProperty() {
		return flowCutoff;
	}

	@Override
	public QuantifiedDoubleProperty flowSaturationProperty() {
		return flowSaturation;
	}

	@Override
	public LongProperty identificationProperty() {
		return identification;
	}

	@Override
	public StringProperty flowmeterTypeProperty() {
		return flowmeterType;
	}

	@Override
	public IntegerProperty flowmeterPnProperty() {
		return flowmeterPN;
	}

	@Override
	public BooleanBinding isDeviceSealed() {
		return stateService.getIsSealed();
	}

	@Override
	public BooleanBinding isCurveSelectable() {
		// A curve can be chosen only when the device is not sealed and is either standalone or
		// commissioned; each call builds a new binding.
		return stateService.getIsSealed().not()
				.and(stateService.getIsStandalone().or(stateService.getIsCommissioned()));
	}

	@Override
	public BooleanBinding isCurveEditable() {
		// Editing is allowed exactly when selecting is.
		return isCurveSelectable();
	}

	@Override
	public BooleanBinding isDeviceStandalone() {
		return stateService.getIsStandalone();
	}

	@Override
	public BooleanBinding isCompensationOn() {
		// A new binding per call, recomputed whenever the selected compensation method changes.
		return Bindings.createBooleanBinding(
				() -> compensationMethod.getValue() == Supercal5FlowCompensationMethod.COMPENSATION_ON,
				compensationMethod.valueProperty());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void bindCompensationMethod(ChoiceBox<IntegerValueEnum> cbCompensationMethod) {
		// The choice box is selected to the current value before binding because bindBidirectional
		// first copies the box's value into compensationMethod; selecting first makes that copy a
		// no-op.
		cbCompensationMethod.getItems().setAll(Supercal5FlowCompensationMethod.values());
		cbCompensationMethod.setConverter(createEnumConverter(Supercal5FlowCompensationMethod.class));
		cbCompensationMethod.getSelectionModel().select(compensationMethod.getValue());
		// The box holds IntegerValueEnum items, so values coming back from it are cast to the
		// compensation method type.
		bindBidirectional(compensationMethod.valueProperty(), cbCompensationMethod.valueProperty(), a -> a,
				b -> (Supercal5FlowCompensationMethod) b);
		LOG.debug("Compensation method initialized to: {}", compensationMethod.getValue());
	}

	@SuppressWarnings("unchecked")
	public void bindFlowMeterFrequency(ChoiceBox<IntegerValueEnum> cbFlowMeterFrequency) {
		cbFlowMeterFrequency.getItems().setAll(Supercal5FlowMeterMode.values());
		cbFlowMeterFrequency.setConverter(createEnumConverter(Supercal5FlowMeterMode.class));
		bindBidirectional(flowMeterFrequency.valueProperty(), cbFlowMeterFrequency.valueProperty(), a -> a,
				b -> (Supercal5FlowMeterMode) b);
	}

	@Override
	public void select(IDeviationCurve selected, String fm) {
		LOG.debug("New curve selected " + selected.getName() + " version: " + selected.getVersion());
		LOG.debug("New fm " + ((fm != null)?fm:"null") + " fmi: " + selected.getFlowMeterInformation(fm));
		nameString.set(selected.getName());

		// Compared with the record's old value as kept by the data connection, so re-choosing the
		// device's own flow meter type for a non-custom curve resets its records instead of
		// writing them.
		String flowMeterType = dataConn.getOldValue("DeviceSpecificValue11-0-0-0-0").getValueAsString();
		if (fm != null) {
			if (fm.equals(flowMeterType) && !isCustomCurve(selected.getIdentification())) {
				resetFlowMeterRecords();
			} else {
				setFlowMeterRecords(selected.getFlowMeterInformation(fm));
			}
		}

		long deviceCurveId = dataConn.getOldValue("DeviceSpecificValue13-0-0-0-0").getValueAsLong();
		// Matching id and version with the device's old identification resets the curve records
		// rather than rewriting them; custom curves are always written.
		if (isSameCurve(deviceCurveId, selected.getIdentification()) && !isCustomCurve(selected.getIdentification())) {
			LOG.debug("Reset records");
			resetMBusRecords();
		} else {
			LOG.debug("Update records");
			updateMBusRecords(selected);
			if (!isCustomCurve(selected.getIdentification())) {
				//trigger the modified flag for the newly selected curve
				toggleModified();
			}
		}
	}

	@Override
	public void update(IDeviationCurve selected) {
		// Writes the curve without the flow meter handling or modified pulse that select performs.
		updateMBusRecords(selected);
	}

	/**
	 * Indices follow the order of the curve's flow errors, and getDataPoints and createFlowErrors
	 * sort on them to restore that order.
	 */
	private ObservableList<DataPoint> createNewObservableDataPoints(IDeviationCurve selected) {
		ObservableList<DataPoint> data = FXCollections.observableArrayList();
		int index = 0;
		for (IFlowError p : selected.getFlowError()) {
			DataPoint dataPoint = new SimpleDataPoint(index, p.getFlow(), p.getError());
			// Every point's listener captures the same list, so a change to any flow or error
			// writes the whole curve.
			ChangeListener<? super Number> changeListener = curveModified(data);
			dataPoint.errorProperty().addListener(changeListener);
			dataPoint.flowProperty().addListener(changeListener);
			index++;
			data.add(dataPoint);
		}
		return data;
	}

	public ChangeListener<? super Number> curveModified(ObservableList<DataPoint> data) {
		// After writing all points, a non-custom identification is set to 0, whose listener runs
		// loadStoredCurve; an already custom one does not change, so the reload is called
		// directly; either way the points are rebuilt from the records.
		return (obs, oldError, newError) -> {
			updateMBusErrors(createFlowErrors(data));
			Boolean switchToCustom = !isCustomCurve(identification.get());
			if (switchToCustom) {
				identification.set(0);
			} else {
				loadStoredCurve(); // reset
			}
		};
	}

	private Collection<IFlowError> createFlowErrors(ObservableList<DataPoint> data) {
		// Sorts the list in place so records are written in index order whatever order the list
		// has been put in.
		data.sort((a, b) -> Integer.compare(a.getIndex(), b.getIndex()));
		Collection<IFlowError> errs = new ArrayList<>(data.size());
		for (DataPoint dp : data) {
			errs.add(new SimpleFlowError(dp.getFlow(), dp.getError()));
		}
		return errs;
	}

	private SimpleDeviationCurve createDeviationCurve(String name, Collection<IFlowError> errs, double referenceTemp,
			long identification, IFlowMeterInfo flowMeterInfo) {
		// Unpacks the identification, e.g. 12003004 gives id 12, version 12003 % 1000 = 3 and
		// revision 4.
		int id = (int) (identification / 1000000);
		int version = (int) ((identification / 1000) % 1000);
		int revision = (int) (identification % 1000);
		SimpleDeviationCurve curve = new SimpleDeviationCurve(name, errs, referenceTemp, true, id, version, revision);
		// The flow meter info is filed under the current flowmeterType value.
		curve.addFlowMeter(flowmeterType.get(), flowMeterInfo);
		return curve;
	}

	@Override
	public ObservableList<DataPoint> getDataPoints() {
		// Sorts the shared list in place before returning it.
		dataPoints.sort((a, b) -> Integer.compare(a.getIndex(), b.getIndex()));
		return dataPoints;
	}

	private void loadStoredCurve() {
		//needed as loadCustomCurveFrom evaluates the listener too early on the new set identification value
		if (preventLoad) {
			return;
		}
		IDeviationCurve curve = getStoredCurve();
		// A non-custom curve leaves customCurve unchanged.
		if (isCustomCurve(curve.getIdentification())) {
			customCurve = curve;
		}
		dataPoints = createNewObservableDataPoints(curve);
		setIdentificationStringProperty(curve);
		toggleModified();
	}

	private void toggleModified() {
		/*
		 * set to opposite boolean, because if we add the same value, no event will fire and
		 * the ui accordingly won't be updated
		 */
		modified.set(true);
		// Ending on false leaves the property false after every pulse.
		modified.set(false);
	}

	/**
	 * Rebuilds a curve from the current property values and coefficient records rather than from
	 * storage; only the name comes from storage.
	 */
	private IDeviationCurve getStoredCurve() {
		long curveId = identification.get();
		String name = nameString.get();
		// A name already set is kept for a non-custom curve; otherwise the stored curve with the
		// same id and version supplies it, falling back to CUSTOM.
		if (name.isEmpty() || isCustomCurve(curveId)) {
			name = getCurveName(curveId).orElse(CUSTOM_CURVE_NAME);
		}
		nameString.set(name);

		double referenceTemp = refTemperature.getValue();
		IFlowMeterInfo flowMeterInfo = new SimpleFlowMeterInfo();
		updateFlowmeterInformation(flowMeterInfo);
		Collection<IFlowError> errs = getStoredErrors();
		SimpleDeviationCurve newCurve = createDeviationCurve(name, errs, referenceTemp, curveId, flowMeterInfo);
		newCurve.setFlowCutoff(flowCutoff.get());
		newCurve.setFlowSaturation(flowSaturation.get());
		// Converts the device's cubic metres per pulse to pulses per litre, e.g. 0.0001 m³/pulse
		// is 0.1 L/pulse, giving 10 pulses per litre.
		newCurve.setPulseFactor(UnitConverter.convert(BigDecimal.valueOf(pulseFactor.get()),
				VolumePerPulseUnit.M3_PER_PULSE, PulsePerVolumeUnit.PULSE_PER_LITRE).doubleValue());
		
		return newCurve;
	}

	private Optional<String> getCurveName(long identification) {
		// Returns the first stored curve whose id and version match, ignoring revision.
		return storageService.getDeviationCurves().stream()
				.filter(curve -> isSameCurve(identification, curve.getIdentification())).map(curve -> curve.getName())
				.findFirst();
	}

	/**
	 * An identification belongs to a custom curve if its id and version parts are zero;
	 * the revision part is ignored.
	 * @param identification curve identification to check
	 * @return True if identification belongs to a custom curve
	 */
	private Boolean isCustomCurve(long identification) {
		// Any identification from -999 to 999 counts as custom because integer division truncates
		// toward zero, e.g. 5 is custom while 1005 has version 1 and is not.
		return isSameCurve(identification, 0);
	}

	/**
	 * @return True if both identifications have the same id and version; the revision is ignored
	 */
	private Boolean isSameCurve(long identification1, long identification2) {
		int id1 = (int) (identification1 / 1000000);
		int version1 = (int) ((identification1 / 1000) % 1000);
		int id2 = (int) (identification2 / 1000000);
		int version2 = (int) ((identification2 / 1000) % 1000);
		return id1 == id2 && version1 == version2;
	}

	/**
	 * Requests all 32 coefficient records in one call, then pairs them up.
	 */
	private Collection<IFlowError> getStoredErrors() {
		Collection<String> coeffKeys = new ArrayList<>(32);
		LOG.debug("getStoredErrors");
		for (int i = 0; i < 32; i++) {
			LOG.debug(DEVIATION_REC_BASE + i + "-0");
			coeffKeys.add(DEVIATION_REC_BASE + i + "-0");
		}
		Map<String, IMbusRecord> coefficients = dataConn.getRecords(coeffKeys);
		Collection<IFlowError> errs = new ArrayList<>(16);
		for (int i = 0; i < 32; i += 2) {
			// A missing or empty record reads as 0, so the result always holds 16 pairs.
			double flow = tryGetAsDouble(coefficients.get(DEVIATION_REC_BASE + i + "-0"));
			// round to 4 decimals okay
			double error = Math.round(10000 * tryGetAsDouble(coefficients.get(DEVIATION_REC_BASE + (i + 1) + "-0")))
					/ 100.0;
			errs.add(new SimpleFlowError(flow, error));
		}
		return errs;
	}

	private double tryGetAsDouble(IMbusRecord record) {
		// Falls back to 0 when the record is absent or its text is null or empty, so
		// getValueAsDouble is never asked to parse nothing.
		return (record != null && record.getValueAsString() != null && !record.getValueAsString().isEmpty())
				? record.getValueAsDouble()
				: 0;
	}

	@Override
	public IDeviationCurve getCustomCurve() {
		return customCurve;
	}

	@Override
	public void saveCustomCurveTo(File path) {
		updateFlowmeterInformation(customCurve.getFlowMeterInformation(flowmeterType.get()));
		if (customCurve instanceof SimpleDeviationCurve) {
			SimpleDeviationCurve sdc = (SimpleDeviationCurve) customCurve;
			sdc.setFlowError(getStoredErrors());
			sdc.setPulseFactor(UnitConverter
					.convert(BigDecimal.valueOf(pulseFactor.get()),
							VolumePerPulseUnit.fromUnitString(pulseFactor.getUnit()),
							PulsePerVolumeUnit.PULSE_PER_LITRE)
					.doubleValue());
			sdc.setFlowCutoff(UnitConverter
					.convert(BigDecimal.valueOf(flowCutoff.get()), FlowUnit.fromUnitString(flowCutoff.getUnit()),
							FlowUnit.M3_HOUR)
					.doubleValue());
			sdc.setFlowSaturation(UnitConverter
					.convert(BigDecimal.valueOf(flowSaturation.get()),
							FlowUnit.fromUnitString(flowSaturation.getUnit()), FlowUnit.M3_HOUR)
					.doubleValue());
		}
		DeviationCurveUtils.writeDeviationCurve(path.toString(), customCurve);
	}

	@Override
	public void loadCustomCurveFrom(File path) {
		IDeviationCurve loadedCurve = DeviationCurveUtils.readDeviationCurve(path.toString());
		if (loadedCurve != null) {
			LOG.debug("loaded deviation curve from {} with {} points", path.toString(),
					loadedCurve.getFlowError().size());
			String name = String.format("%s (%s)", CUSTOM_CURVE_NAME, loadedCurve.getName());
			Collection<IFlowError> errs = loadedCurve.getFlowError();
			double referenceTemp = loadedCurve.getReferenceTemperature();
			// always 0 for loaded curve until set otherwise, because it is custom
			long identification = 0;
			// Expects the loaded curve to list at least one article; the flow meter info of the
			// first one is used.
			IFlowMeterInfo flowMeterInfo = loadedCurve.getFlowMeterInformation(loadedCurve.getArticles().iterator().next());
			// Passing 0 gives id 0, version 0 and revision 0, so the new curve is custom.
			SimpleDeviationCurve newCustomCurve = createDeviationCurve(name, errs, referenceTemp, 0, flowMeterInfo);
			LOG.debug("Set default values to pf:{} cut:{} sat:{}",
					loadedCurve.getPulseFactor(),
					loadedCurve.getFlowCutoff(),
					loadedCurve.getFlowSaturation());
			newCustomCurve.setPulseFactor(loadedCurve.getPulseFactor());
			newCustomCurve.setFlowCutoff(loadedCurve.getFlowCutoff());
			newCustomCurve.setFlowSaturation(loadedCurve.getFlowSaturation());
			this.customCurve = newCustomCurve;
			// updateMBusRecords sets identification while the new curve is being written; without
			// this flag its listener would call loadStoredCurve and rebuild the curve from records
			// that are only partly updated.
			preventLoad = true;
			// Flow meter records are written before the curve so they are in place when
			// identification changes.
			setFlowMeterRecords(flowMeterInfo);
			updateMBusRecords(newCustomCurve);
			// Cleared before identification is set, so its listener reloads the data points and
			// identification string from the now complete records.
			preventLoad = false;
			identificationProperty().set(customCurve.getIdentification());
			toggleModified();
		} else {
			LOG.error("failed to load deviation curve from " + path.toString());
		}
	}

	/**
	 * Resets the eleven flow meter keys, the same keys the flow meter fields are bound to,
	 * including type and frequency mode.
	 */
	private void resetFlowMeterRecords() {
		dataConn.resetValue("VolumeFlow-0-54-0-2");
		dataConn.resetValue("VolumeFlow-0-54-0-0");
		dataConn.resetValue("VolumeFlow-0-54-0-1");
		dataConn.resetValue("DeviceSpecificValue8-0-0-0-0");
		dataConn.resetValue("Pressure-0-54-0-1");
		dataConn.resetValue("Pressure-0-54-0-0");
		dataConn.resetValue("DeviceSpecificTemperature1-0-0-0-2");
		dataConn.resetValue("DeviceSpecificTemperature1-0-0-0-1");
		dataConn.resetValue("DeviceSpecificValue9-0-0-0-0");
		dataConn.resetValue("DeviceSpecificValue11-0-0-0-0");
		dataConn.resetValue("DeviceSpecificValue12-0-0-0-0");
	}

	private void updateFlowmeterInformation(IFlowMeterInfo flowMeterInformation) {
		// Null or other implementations are ignored, as only SimpleFlowMeterInfo has setters.
		if (flowMeterInformation != null && flowMeterInformation instanceof SimpleFlowMeterInfo) {

			SimpleFlowMeterInfo sfi = (SimpleFlowMeterInfo) flowMeterInformation;

			sfi.setDeviceClass(flowmeterClass.getValue());
			sfi.setDN(flowmeterDN.getValue());
			sfi.setPN(flowmeterPN.getValue());
			sfi.setPS(flowmeterPS.getValue());
			sfi.setQi(flowmeterQi.getValue().floatValue());
			sfi.setQp(flowmeterQp.getValue().floatValue());
			sfi.setQs(flowmeterQs.getValue().floatValue());
			sfi.setThetaQmax(flowmeterThetaQmax.getValue());
			sfi.setThetaQmin(flowmeterThetaQmin.getValue());
			sfi.setArticle(flowmeterType.get());
			sfi.setMaximumFrequency(
					Supercal5FlowMeterMode.PULSE_INPUT_FAST.equals(flowMeterFrequency.valueProperty().get()) ? 200 : 5);
		}
	}

	/**
	 * Inverse of updateFlowmeterInformation; null info leaves every property unchanged.
	 */
	private void setFlowMeterRecords(IFlowMeterInfo flowMeterInformation) {
		if (flowMeterInformation != null) {
			LOG.error("update flow meter info for {}", flowMeterInformation.getArticle());
			flowmeterClass.setValue(flowMeterInformation.getDeviceClass());
			flowmeterDN.setValue(flowMeterInformation.getDN());
			flowmeterPN.setValue(flowMeterInformation.getPN());
			flowmeterPS.setValue(flowMeterInformation.getPS());
			flowmeterQi.setValue(flowMeterInformation.getQi());
			flowmeterQp.setValue(flowMeterInformation.getQp());
			flowmeterQs.setValue(flowMeterInformation.getQs());
			flowmeterThetaQmax.setValue(flowMeterInformation.getThetaQmax());
			flowmeterThetaQmin.setValue(flowMeterInformation.getThetaQmin());
			flowmeterType.set(flowMeterInformation.getArticle());
			// A maximum frequency of 1 to 5 selects slow pulse input, while 0 or anything above 5
			// selects fast, e.g. 200 is fast and 5 is slow, so values from
			// updateFlowmeterInformation round-trip.
			flowMeterFrequency.valueProperty().set((flowMeterInformation.getMaximumFrequency() <= 5
					&& flowMeterInformation.getMaximumFrequency() != 0) ? Supercal5FlowMeterMode.PULSE_INPUT_SLOW
							: Supercal5FlowMeterMode.PULSE_INPUT_FAST);
		}
	}

	/**
	 * Resets all 32 coefficient keys plus reference temperature, identification, pulse factor,
	 * cutoff and saturation, the records updateMBusRecords writes.
	 */
	private void resetMBusRecords() {
		LOG.error("reset curve");
		Collection<String> coeffKeys = new ArrayList<>(32);
		for (int i = 0; i < 32; i++) {
			LOG.debug(DEVIATION_REC_BASE + i + "-0");
			coeffKeys.add(DEVIATION_REC_BASE + i + "-0");
		}
		for (String coeff : coeffKeys) {
			dataConn.resetValue(coeff);
		}
		dataConn.resetValue("FlowTemperature-0-60-0-0");
		dataConn.resetValue("DeviceSpecificValue13-0-0-0-0");
		dataConn.resetValue("Volume_PerInputPulseOnChannel0-0-0-0-0");
		dataConn.resetValue("VolumeFlow_LowerLimitOf-0-0-0-0");
		dataConn.resetValue("VolumeFlow_UpperLimitOf-0-0-0-0");
	}

	private void updateMBusRecords(IDeviationCurve curve) {
		LOG.error("updateMBusRecords to {} with {} points", curve.getName(), curve.getFlowError().size());
		// Errors go first and identification last, so the reload triggered by identification's
		// listener sees the other values already set.
		updateMBusErrors(curve.getFlowError());
		LOG.debug("Set values to pf:{} cut:{} sat:{}",
				curve.getPulseFactor(),
				curve.getFlowCutoff(),
				curve.getFlowSaturation());
		flowCutoffProperty().set(curve.getFlowCutoff());
		flowSaturationProperty().set(curve.getFlowSaturation());
		// Converts pulses per litre back to cubic metres per pulse, e.g. 10 pulses per litre
		// becomes 0.0001 m³/pulse.
		pulseFactorProperty().set(UnitConverter
				.convert(BigDecimal.valueOf(curve.getPulseFactor()), PulsePerVolumeUnit.PULSE_PER_LITRE,
						VolumePerPulseUnit.M3_PER_PULSE)
				.doubleValue());
		refTemperature.setValue(curve.getReferenceTemperature());
		long curveId = curve.getIdentification();
		if (curveId < 0 ) {
			curveId = 1; // negative ids are replaced by 1
		}
		// A custom id is bumped so it always differs from the current identification and the set
		// fires the listener, e.g. id 0 with current 5 becomes 1, and id 0 with current 1 becomes
		// 1 then 2.
		if (isCustomCurve(curveId) && (curveId == 0 || curveId == identification.get())) {
			//overwrite set identification with valid value
			curveId = curveId + 1;
			if (curveId == identification.get()) {
				//if there is still a conflict just add one more
				curveId = curveId + 1;
			}
		}
		identification.set(curveId);
		LOG.debug("updateMBusRecords finished, id is {}", curveId);
	}

	/**
	 * Writes flow and error of the k-th entry at indices 2k and 2k+1 in one writeRecords call;
	 * fewer than 16 entries leave the higher records untouched.
	 */
	private void updateMBusErrors(Collection<IFlowError> errors) {
		Collection<IMbusRecord> curveParams = new ArrayList<IMbusRecord>();
		int i = 0;
		for (IFlowError error : errors) {
			curveParams.add(record(DEVIATION_REC_BASE + i + "-0", error.getFlow()));
			i++;
			//round to 4 decimals okay
			curveParams.add(record(DEVIATION_REC_BASE + i + "-0", Math.round(100 * error.getError())/10000.0));
			i++;
			LOG.debug("update rec flow:{} = {}, err:{} = {}", i-2, error.getFlow(), i-1, error.getError());
		}
		dataConn.writeRecords(curveParams);
	}

	private IMbusRecord record(String mbusRecordName, Object value) {
		return new MbusRecord(new MbusKey(mbusRecordName), value);
	}

	private void setIdentificationStringProperty(IDeviationCurve curve) {
		// Renders the parts dotted, e.g. id 12, version 3, revision 4 as "12.3.4".
		String id = String.format("%d.%d.%d", curve.getIdNumber(), curve.getVersionNumber(),
				curve.getRevisionNumber());
		identificationStringProperty().set(id);
	}

	private <T1, T2> void bindBidirectional(ObjectProperty<T1> p1, ObjectProperty<T2> p2,
			Function<T1, T2> converter1, Function<T2, T1> converter2) {
		// p1 takes p2's value first and p2 is then set back to it, so p2's initial value wins.
		p1.set(converter2.apply(p2.get()));
		p2.set(converter1.apply(p1.get()));
		// Each listener copies into the other property; setting a value it already holds fires no
		// change, which ends the echo.
		p1.addListener((ChangeListener<T1>) (obs, oldVal, newVal) -> p2.set(converter1.apply(newVal)));
		p2.addListener((ChangeListener<T2>) (obs, oldVal, newVal) -> p1.set(converter2.apply(newVal)));
	}

	/**
	 * Adapts the typed translating converter to the IntegerValueEnum items the choice boxes hold;
	 * toString casts each item to T, so only values of that enum may be shown.
	 */
	private <T extends Enum<?> & ITranslateableEnum & IntegerValueEnum> StringConverter<IntegerValueEnum> createEnumConverter(
			Class<T> clazz) {
		StringConverter<T> converter = EnumUtils.getConverter(translatorFactory, clazz);
		return new StringConverter<IntegerValueEnum>() {
			@Override
			public String toString(IntegerValueEnum object) {
				return converter.toString((T) object);
			}

			@Override
			public IntegerValueEnum fromString(String string) {
				return converter.fromString(string);
			}
		};
	}
}
