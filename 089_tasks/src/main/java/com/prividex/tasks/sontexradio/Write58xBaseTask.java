/*
 * Base write task for 58x devices. It holds four editable parameters (medium, operating mode,
 * initial totalizer value and clock adjustment) and converts them to and from M-Bus records.
 * getDataToWrite adds a record only for parameters that differ from their unset defaults, and
 * setDataToWrite parses records with the same keys back into the fields. Property-change listeners
 * are told whether the reset-monthly controls should be shown, which depends on whether an initial
 * value is set. Encoding uses the 58x_2 encoder pair, a single frame and a one-byte zero
 * application reset.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.encoder.Encoder58x_2;
import com.prividex.mbuscodec.encoding.encoder.Encoder58x_2Final;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.mbuscodec.encoding.metadata.Medium;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscodec.encoding.metadata.Mode;
import com.prividex.mbuscodec.encoding.metadata.Unit541;
import com.prividex.tasks.api.ParametrizedWriteTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Write58xBaseTask extends AbstractPrividexRadioDeviceTask implements ParametrizedWriteTask, PropertyChangeProvider {

	/**
	 * Name of the event whose new value is a Boolean. It is true when an initial totalizer value
	 * is set, so the UI shows the reset-monthly controls.
	 */
	protected static final String TOTALIZER_CHANGED_EVENT = "ShowResetMonthlyValues";

	protected final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	/**
	 * The subset of Medium values offered in the UI. UNCHANGED wraps Medium.UNCHANGED and adds no
	 * medium record on write.
	 */
	public static enum SelectMedium implements MbusEnum {

		@TranslationKey("<Unchanged>")
		UNCHANGED(Medium.UNCHANGED),

		@TranslationKey("Water")
		WATER(Medium.WATER),

		@TranslationKey("Warm water")
		WARM_WATER(Medium.WARM_WATER),

		;

		private Medium value;

		private SelectMedium(Medium value) {
			this.value = value;
		}

		public String getId() {
			return value.getId();
		}

		@Override
		public long getValue() {
			return value.getValue();
		}

		public Medium getDeviceType() {
			return this.value;
		}
	}

	private static final Logger LOG = LoggerFactory.getLogger(Write58xBaseTask.class);

	/**
	 * getApplicationReset and getFrames return these same static array instances to every caller,
	 * not copies.
	 */
	static final byte[] appReset = { 0 };
	static final int[] frames = { 1 };

	protected SelectMedium medium = SelectMedium.UNCHANGED;
	protected Mode operatingMode = Mode.UNCHANGED;
	/**
	 * NaN marks an unset initial value. isTotalizerChanged and getDataToWrite treat null and NaN
	 * alike as unset.
	 */
	protected Double initialValue = Double.NaN;
	protected Boolean adjustClock = false;

	public Write58xBaseTask(Date lastAction, TaskStatus status) {
		this.status = status;
		setDateOfLastUpdate(lastAction);
	}

	public void setDevice(PrividexRadioDevice dev) {
		device = dev;
	}

	@Override
	public byte[] getApplicationReset() {
		return appReset;
	}

	@Override
	public int[] getFrames() {
		return frames;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
		// The new listener is called directly with the current show/hide state and a null old
		// value, so it starts in the right state without waiting for a change.
		Boolean show = isTotalizerChanged();
		LOG.debug("Inform the new listener that reset monthly values will be {}", show?"shown":"hidden");
		listener.propertyChange(new PropertyChangeEvent(this, TOTALIZER_CHANGED_EVENT, null, show));
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);

	}

	@TaskParam(header = "key.input", value = "key.medium", section = 200, hpos = 0)
	public void setMedium(@UiControl(type = UiType.ENUM) SelectMedium medium) {
		this.medium = medium;
	}

	public SelectMedium getMedium() {
		return medium;
	}

	@TaskParam(value = "key.initialvalue", section = 201, hpos = 0)
	public void setInitialValue(@UiControl(type = UiType.DOUBLE, stepValue = "0.001", formatPattern = "0.000", minValue = "0", maxValue = "99999.999", unit = "m3") Double initialValue) {
		this.initialValue = initialValue;

	}

	public Double getInitialValue() {
		return this.initialValue;
	}

	// custom update from ui controller
	public void uiInitialValue(Double initialValue) {
		this.initialValue = initialValue;
		Boolean show = isTotalizerChanged();
		LOG.info("Initial value has changed: '{}'. Reset monthly will be {}", initialValue != null ? initialValue : null, show ? "shown" : "hidden");
		// With a null old value, PropertyChangeSupport fires to every registered listener even
		// when the state has not changed. setInitialValue, by contrast, fires nothing.
		pcs.firePropertyChange(TOTALIZER_CHANGED_EVENT, null, show);
	}


	Boolean isTotalizerChanged() {
		return initialValue != null && !Double.isNaN(initialValue);
	}


	@TaskParam(value = "key.adjustdeviceclock", section = 200, hpos = 10)
	public void setAdjustClock(@UiControl(type = UiType.BOOLEAN) Boolean adjustClock) {
		this.adjustClock = adjustClock;
	}

	public Boolean getAdjustClock() {
		return this.adjustClock;
	}

	@TaskParam(value = "key.mode", section = 201, hpos = 10)
	public void setOperatingMode(@UiControl(type = UiType.ENUM) Mode operatingMode) {
		this.operatingMode = operatingMode;
	}

	public Mode getOperatingMode() {
		return this.operatingMode;
	}

	@Override
	public Collection<IMbusRecord> getDataToWrite() {
		List<IMbusRecord> ret = new ArrayList<IMbusRecord>();

		// Example: medium WATER, adjustClock true, initialValue 12.5 and mode UNCHANGED give three
		// records: the medium value, a clock record and the totalizer "12.500" with unit
		// UC_001_M3.
		if (medium != null && medium != SelectMedium.UNCHANGED) {
			ret.add(new MbusRecord(MetadataRecord.MEDIUM_58x.getKey(), medium.getValue()));
		}

		if (adjustClock != null && adjustClock) {
			// The clock record is a flag. Its presence requests the adjustment, and its value is
			// empty.
			ret.add(new MbusRecord(MetadataRecord.ADJUST_CLOCK_58x.getKey(), ""));
		}

		if (initialValue != null && !Double.isNaN(initialValue)) {
			// Uses the number format of the default locale, so the decimal separator follows the
			// JVM locale, for example "12,500" under a comma locale. The pattern gives three
			// decimals (0 becomes "0.000"), and DecimalFormat rounds half-even.
			DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance();
			df.applyPattern("0.000");
			ret.add(new MbusRecord(MetadataRecord.TOTALIZER_58x.getKey(), df.format(initialValue), Unit541.UC_001_M3.getUnit()));
		}
		if (operatingMode != null && operatingMode != Mode.UNCHANGED) {
			ret.add(new MbusRecord(MetadataRecord.OPERATING_MODE_58x.getKey(), operatingMode.getValue()));
		}
		return ret;
	}

	public void setDataToWrite(Collection<IMbusRecord> dataToWrite) {

		// Only fields whose key appears are changed, and the others keep their values. When a key
		// repeats, the later record wins.
		for (IMbusRecord record : dataToWrite) {
			if (record.getKey().equals(MetadataRecord.MEDIUM_58x.getKey())) {
				// Falls back to UNCHANGED when the decoded medium is not one of the choices
				// offered in SelectMedium.
				medium = SelectMedium.UNCHANGED;
				Medium mediumCandidate = Medium.fromValue(record.getValueAsLong());
				for (SelectMedium m : SelectMedium.values()) {
					if (m.value.equals(mediumCandidate)) {
						medium = m;
						break;
					}
				}
			} else if (record.getKey().equals(MetadataRecord.ADJUST_CLOCK_58x.getKey())) {
				// The key's presence alone sets the flag. Its absence does not clear it.
				adjustClock = true;
			} else if (record.getKey().equals(MetadataRecord.TOTALIZER_58x.getKey())) {
				try {
					initialValue = record.getValueAsDouble();
				} catch (NumberFormatException e) {
					// An unparsable totalizer value clears the initial value to NaN instead of
					// propagating the exception.
					initialValue = Double.NaN;
				}
			} else if (record.getKey().equals(MetadataRecord.OPERATING_MODE_58x.getKey())) {
				operatingMode = Mode.fromValue(record.getValueAsLong());
			}
		}

	}

	@Override
	public Encodable getEncoder() {
		// Each call returns a new encoder instance. getFinalEncoder does the same with the final
		// variant.
		return new Encoder58x_2();
	}

	@Override
	public Encodable getFinalEncoder() {
		return new Encoder58x_2Final();
	}
}
