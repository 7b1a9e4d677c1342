package com.prividex.devices.sq1.osgi.deviation_curves.impl;

import com.prividex.deviationcurves.api.IDeviationCurve;
import com.prividex.deviationcurves.api.IFlowError;
import com.prividex.deviationcurves.api.IFlowMeterInfo;
import com.prividex.deviationcurves.api.SimpleDeviationCurve;
import com.prividex.deviationcurves.api.SimpleFlowError;
import com.prividex.devices.sq1.osgi.mbusdata.SQ1DataConnection;
import com.prividex.fuji.osgi.deviationcurves.api.BasicDeviationCurvesService;
import com.prividex.fuji.osgi.deviationcurves.api.DataPoint;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.fxcomponents.utils.EnumUtils;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.superprog.license.SuperProgPrividexLicense;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.StringConverter;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the electronic meters deviation curves logic and communication
 */

@Component(immediate = true)
public class SQ1DeviationCurveService implements BasicDeviationCurvesService {

	private static final String FLOW_REC_BASE = "Coefficient-0-5-";
	private static final String DEVIATION_REC_BASE = "Coefficient-0-6-";
	// Number of flow/error pairs stored in the device.
	private static final int MAX_POINTS = 12;

	private static final Logger LOG = LoggerFactory.getLogger(SQ1DeviationCurveService.class);

	@Reference
	private SQ1DataConnection dataConn;
	@Reference
	TranslatorFactoryService translatorFactory;
	@Reference
	SuperProgPrividexLicense prividexLicense;

	private final QuantifiedDoubleProperty refTemperature = new QuantifiedDoubleProperty(Double.valueOf(0.));
	private ObservableList<DataPoint> dataPoints = FXCollections.<DataPoint>observableArrayList();
	private final StringProperty identificationString = new SimpleStringProperty();
	/**
	 * This is the name of the selected custom curve. For the predefined or generic
	 * curves this will always be an empty string.
	 */
	private final StringProperty nameString = new SimpleStringProperty("");

	private final BooleanProperty modified = new SimpleBooleanProperty(false);
	private final DoubleProperty firstCoeff = new SimpleDoubleProperty();
	private final IntegerProperty compensationOn = new SimpleIntegerProperty();
	private IDeviationCurve customCurve;
	private BooleanBinding compensationOnBinding;

	@Activate
	public void activate(ComponentContext ctx) {
		LOG.info("Activated component " + ctx.getProperties().get("component.id"));

		// Register this DeviationCurves component to the Mbus record data connection component.
		dataConn.register(this);

		// Bind the compensation and first coefficient properties to their Mbus records
		try {
			IMbusRecord rec = dataConn.getRecord("FlowCompensationMethod-0-0-0-0");
			if (rec != null) {
				compensationOn.set(rec.getValueAsInteger());
			}
			dataConn.bindProperty(compensationOn, this, Arrays.asList("FlowCompensationMethod-0-0-0-0"));
			// Compensation counts as on for any non-zero method value.
			compensationOnBinding = Bindings.createBooleanBinding(() -> compensationOn.get() != 0, compensationOn);
			// The first flow coefficient serves as a change signal: a new value means the stored
			// curve was read again.
			dataConn.bindProperty(firstCoeff, this, Arrays.asList(FLOW_REC_BASE + "0-0"));
			firstCoeff.addListener(new ChangeListener<Number>() {
				@Override
				public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
					LOG.info("");
					// Refills dataPoints in place, so callers holding the list from
					// getDataPoints() see the reload.
					loadStoredCurve();
					// Any change of the first coefficient marks the curve as modified, including
					// the first load from the device.
					modified.set(true);
				}
			});

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public ReadOnlyBooleanProperty curveModifiedProperty() {
		return modified;
	}

	/**
	 * Creates a new observable list of data points from the provided deviation
	 * curve.
	 * 
	 * @param selected
	 * @return
	 */
	private ObservableList<DataPoint> createNewObservableDataPoints(IDeviationCurve selected) {
		final ObservableList<DataPoint> data;
		data = FXCollections.<DataPoint>observableArrayList();
		int index = 0;
		for (IFlowError p : selected.getFlowError()) {
			DataPoint dataPoint = new SimpleDataPoint(index, p.getFlow(), p.getError());
			++index;
			data.add(dataPoint);
		}
		return data;
	}

	/**
	 * Creates a collection of {@link com.prividex.deviationcurves.api.IFlowError
	 * IFlowError} from the provided observable list of {@link DataPoint}s.
	 *
	 * @param data An observable list of {@link DataPoint}s provided by the
	 *             {@link #getDataPoints()} method of this service.
	 * @return
	 */
	private Collection<IFlowError> createFlowErrors(ObservableList<DataPoint> data) {
		// Sorts the caller's list in place by index, so the flow/error pairs come out in point
		// order.
		data.sort((a, b) -> Integer.compare(a.getIndex(), b.getIndex()));
		Collection<IFlowError> errs = new ArrayList<>(data.size());
		for (DataPoint dp : data) {
			errs.add(new SimpleFlowError(dp.getFlow(), dp.getError()));
		}
		return errs;
	}

	private SimpleDeviationCurve createDeviationCurve(String name, Collection<IFlowError> errs, double referenceTemp, long identification, IFlowMeterInfo flowMeterInfo) {
		// Identification is split as id, version, revision with three decimal digits each, e.g.
		// 12034005 gives id 12, version 34, revision 5.
		int id = (int) (identification / 1000000L);
		int version = (int) ((identification / 1000L) % 1000L);
		int revision = (int) (identification % 1000L);
		// The curve is always built with the flag true, and flowMeterInfo is not passed on.
		return new SimpleDeviationCurve(name, errs, referenceTemp, true, id, version, revision);
	}

	public ObservableList<DataPoint> getDataPoints() {
		// Sorted on every call because editing may reorder the points.
		dataPoints.sort((a, b) -> Integer.compare(a.getIndex(), b.getIndex()));
		return dataPoints;
	}

	private void loadStoredCurve() {
		LOG.debug("Load stored curve");
		IDeviationCurve curve = getStoredCurve();
		// Only a curve whose id and version are both 0 is kept as the custom curve.
		if (isCustomCurve(curve.getIdentification()).booleanValue()) {
			customCurve = curve;
		}
		dataPoints.setAll(createNewObservableDataPoints(curve));
		setIdentificationStringProperty(curve);
		LOG.debug("End of Load stored curve");
	}

	/**
	 * Builds the deviation curve currently stored in the device from its
	 * coefficient records, using identification 0.
	 *
	 * @return The deviation curve stored in the device.
	 */

	private IDeviationCurve getStoredCurve() {
		// The stored curve is always treated as identification 0, so it always counts as the
		// custom curve.
		long curveId = 0L;

		String name = nameString.get();
		if (!name.isEmpty() && isCustomCurve(curveId).booleanValue()) {
		}
		// An empty name stays empty; a name set earlier is kept.
		nameString.set(name);

		double referenceTemp = refTemperature.getValue();
		IFlowMeterInfo flowMeterInfo = null;

		Collection<IFlowError> errs = getStoredErrors();

		return createDeviationCurve(name, errs, referenceTemp, curveId, flowMeterInfo);
	}

	/**
	 * Determines if the provided identification matches the custom curve (ID: 0)
	 * without regarding the revision.
	 *
	 * @param identification
	 * @return
	 */
	private Boolean isCustomCurve(long identification) {
		return Boolean.valueOf(isSameCurve(Long.valueOf(identification), Long.valueOf(0)).booleanValue());
	}

	private Boolean isSameCurve(long identification1, long identification2) {
		int id1 = (int) (identification1 / 1000000L);
		// The revision is ignored, so 5006001 and 5006009 count as the same curve.
		int version1 = (int) ((identification1 / 1000L) % 1000L);

		int id2 = (int) (identification2 / 1000000L);
		int version2 = (int) ((identification2 / 1000L) % 1000L);

		return Boolean.valueOf(id1 == id2 && version1 == version2);
	}

	/**
	 * Retrieves the stored deviation curve flow/flow-rate error information from
	 * the device. This indicates to the device the correction factor that needs to
	 * be applied when the measured flow reaches the reported flow points
	 *
	 * @return A collection with one flow/flow-rate error pair per stored point;
	 *         missing or empty records are read as 0.
	 */

	private Collection<IFlowError> getStoredErrors() {
		// Get a collection of all the coefficients to look up. Each point has two
		// associated records, one for the flow and one for the error.
		Collection<String> coeffKeys = new ArrayList<>(2 * MAX_POINTS);
		for (int i = 0; i < MAX_POINTS; i++) {
			LOG.debug(FLOW_REC_BASE + i + "-" + 0);
			coeffKeys.add(FLOW_REC_BASE + i + "-" + 0);
			LOG.debug(DEVIATION_REC_BASE + i + "-" + 0);
			coeffKeys.add(DEVIATION_REC_BASE + i + "-" + 0);
		}
		// Fetched in one call; keys not present give null and are read as 0 below.
		Map<String, IMbusRecord> coefficients = dataConn.getRecords(coeffKeys);

		// Now put everything together.
		Collection<IFlowError> errs = new ArrayList<>(MAX_POINTS);

		for (int i = 0; i < MAX_POINTS; i++) {
			double flow = tryGetAsDouble(coefficients.get(FLOW_REC_BASE + i + "-" + 0));
			// The stored error is a fraction and is shown in percent rounded to two decimals, e.g.
			// 0.012345 gives 1.23.
			double error = Math.round(10000 * tryGetAsDouble(coefficients.get(DEVIATION_REC_BASE + i + "-" + 0))) / 100.0;
			errs.add(new SimpleFlowError(flow, error));
			LOG.debug("getStoredErrors Flow: " + flow + " --- error: " + error);
		}

		return errs;
	}

	private double tryGetAsDouble(IMbusRecord record) {
		// A null record, a null value or an empty value reads as 0 instead of being parsed.
		return (record == null || record.getValueAsString() == null || record.getValueAsString().isEmpty()) ? 0. : record.getValueAsDouble();
	}

	private void resetMBusRecords() {
		Collection<String> coeffKeys = new ArrayList<>(2 * MAX_POINTS);
		for (int i = 0; i < MAX_POINTS; i++) {
			LOG.debug(FLOW_REC_BASE + i + "-" + 0);
			coeffKeys.add(FLOW_REC_BASE + i + "-" + 0);
			LOG.debug(DEVIATION_REC_BASE + i + "-" + 0);
			coeffKeys.add(DEVIATION_REC_BASE + i + "-" + 0);
		}
		// Resets all 24 flow and error records, whatever the current curve holds.
		for (String coeff : coeffKeys) {
			dataConn.resetValue(coeff);
		}
	}

	/**
	 * Updates all the deviation curve {@link IMbusRecord}. The Mbus records for
	 * flow points and errors are written to the device and the reference
	 * temperature is set to 20.
	 */
	private void updateMBusRecords(IDeviationCurve curve) {
		updateMBusErrors(curve.getFlowError());
		// The reference temperature is set to 20 after every write, whatever the curve carries.
		refTemperature.setValue(20);
		LOG.debug("updateMBusRecords finished");
	}

	/**
	 * Updates the Mbus records with the provided collection of
	 * {@link IFlowError}s
	 * 
	 * @param errors
	 */
	private void updateMBusErrors(Collection<IFlowError> errors) {

		Collection<IMbusRecord> curveParams = new ArrayList<>();

		int i = 0;
		// Writes one flow/error pair per point from index 0; more than MAX_POINTS entries would
		// give keys beyond the 12 stored pairs.
		for (IFlowError error : errors) {
			curveParams.add(record(FLOW_REC_BASE + i + "-" + 0, error.getFlow()));
			// Converts percent back to a fraction rounded to four decimals, e.g. 1.234 becomes
			// 0.0123, the inverse of the read scaling.
			curveParams.add(record(DEVIATION_REC_BASE + i + "-" + 0, Math.round(100 * error.getError()) / 10000.0));
			++i;
		}
		dataConn.writeRecords(curveParams);
	}

	/**
	 * Creates a new {@link IMbusRecord} with the provided parameters. This method
	 * is just a short hand for creating records.
	 *
	 * @param mbusRecordName
	 * @param value
	 * @return
	 */
	private IMbusRecord record(String mbusRecordName, Object value) {
		return new MbusRecord(new MbusKey(mbusRecordName), value);
	}

	/**
	 * Formats the identification of the provided curve as "id.version.revision".
	 * The formatted string is not stored.
	 * 
	 * @param curve
	 */
	private void setIdentificationStringProperty(IDeviationCurve curve) {
		String discovered = String.format("%d.%d.%d", curve.getIdNumber(), curve.getVersionNumber(), curve.getRevisionNumber());

	}

	/*
	 * ------------------ Private utility methods -----------------------
	 */

	private <T1, T2> void bindBidirectional(ObjectProperty<T1> p1, ObjectProperty<T2> p2, Function<T1, T2> converter1, Function<T2, T1> converter2) {
		// p1 first takes the converted value of p2, then p2 is reset from p1, so both start
		// consistent before the listeners are attached.
		p1.set(converter2.apply(p2.get()));
		p2.set(converter1.apply(p1.get()));
		// Each listener sets the other property; a round trip stops when the converted value
		// equals the current one, since the property then raises no change.
		p1.addListener((obs, oldVal, newVal) -> p2.set(converter1.apply(newVal)));
		p2.addListener((obs, oldVal, newVal) -> p1.set(converter2.apply(newVal)));
	}

	private <T extends Enum<T> & ITranslateableEnum & IntegerValueEnum> StringConverter<IntegerValueEnum> createEnumConverter(Class<T> clazz) {
		StringConverter<T> converter = EnumUtils.getConverter(translatorFactory, clazz);
		return new StringConverter<IntegerValueEnum>() {
			@Override
			public String toString(IntegerValueEnum object) {
				// The cast is unchecked; an IntegerValueEnum of another enum class fails at call
				// time.
				return converter.toString((T) object);
			}

			@Override
			public IntegerValueEnum fromString(String string) {
				return (IntegerValueEnum) converter.fromString(string);
			}
		};
	}

	public BooleanBinding isCompensationOn() {
		return compensationOnBinding;
	}

	public LongProperty identificationProperty() {
		// A new property with 0 is returned on every call, so listeners on one instance never see
		// later changes.
		return new SimpleLongProperty(0L);
	}

	@Override
	public StringProperty identificationStringProperty() {
		return new SimpleStringProperty("");
	}

}
