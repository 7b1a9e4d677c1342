/*
 * Keeps JavaFX properties and a wrapped MBusDataConnection in step: register scans a target object
 * for BoundMBusRecord fields and binds each one to a single shared property per record key in
 * propMap, while written records whose keys have no property are buffered in newValues. Reads and
 * refreshes go to the wrapped connection; setValues then pushes the connection-side records into
 * the shared properties on the JavaFX thread and, when asked, fires the Records property-change
 * event. getRecord lets a property's value override the connection record, and getRecordsToWrite
 * compares such values with the connection's to decide what writeValues sends before it re-reads
 * the device. bindingsMap remembers which target-side properties hang off each shared property, so
 * unregister can undo those bindings. setDataConnection must be called first, because most
 * delegating methods use the connection without a null check.
 */
package com.prividex.fuji.osgi.mbusdata.api;

import com.prividex.fuji.osgi.mbusdata.impl.AbstractDataConnection;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.fxcomponents.DatePropertyWithUnit;
import com.prividex.fxcomponents.QuantifiedDate;
import com.prividex.fxcomponents.QuantifiedDateTime;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.fxcomponents.QuantifiedIntegerProperty;
import com.prividex.fxcomponents.QuantifiedLongProperty;
import com.prividex.fxcomponents.QuantifiedProperty;
import com.prividex.fxcomponents.SonField;
import com.prividex.fxcomponents.SonSetDayField;
import com.prividex.fxcomponents.StringPropertyWithUnit;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecordFactory;
import com.prividex.mbuscodec.decoding.PhysicalQuantityMbusRecord;
import com.prividex.mbuscodec.encoding.ProfileKeyProvider;
import com.prividex.mbusutils.MbusDate;
import com.prividex.mbusutils.MbusDateTime;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.NamedEnum;
import com.prividex.tasks.api.SimpleTaskError;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.exceptions.ConnectionNotAvailableExecption;
import com.prividex.tasks.mbus.MbusWriteRecords;
import com.prividex.units.conversion.DurationUnit;
import com.prividex.units.conversion.EnergyUnit;
import com.prividex.units.conversion.FlowUnit;
import com.prividex.units.conversion.PhysicalQuantity;
import com.prividex.units.conversion.PowerUnit;
import com.prividex.units.conversion.PressureUnit;
import com.prividex.units.conversion.PulsePerVolumeUnit;
import com.prividex.units.conversion.Temperatures;
import com.prividex.units.conversion.VolumePerPulseUnit;
import com.prividex.units.conversion.Volumes;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WritableValue;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextInputControl;
import javafx.util.StringConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of the MBusDataConnection interface.
 *
 * The implementation works as a buffer and information proxy between the JavaFX UI and the mbus data collection engine.
 *
 */
public class BufferedMBusDataConnection implements MBusDataConnection {
	/**
	 * Name of the property-change event fired after values have been pushed into the properties
	 * with event set to true; its old and new values are both null, so listeners must re-read the
	 * records themselves.
	 */
	public static final String PropertyEventRecords = "Records";
	private final Logger LOG = LoggerFactory.getLogger(BufferedMBusDataConnection.class);
	/**
	 * Results of findFields, keyed by the (class, annotation) pair. It is a plain HashMap, so it
	 * is only touched from the synchronized findFields.
	 */
	private final Map<Tuple<Class<?>, Annotation>, Set<Field>> cache = new HashMap<>();
	/**
	 * One shared property per record key string. The first registration of a key creates the
	 * property, and later registrations of the same key reuse it, so several UI targets can share
	 * one value.
	 */
	private final Map<String, Property<?>> propMap = new ConcurrentHashMap<>();
	/**
	 * Maps a (shared property, target object) pair to the target-side properties bound to that
	 * shared property. unregister walks this map to undo the bindings for one target.
	 */
	private final Map<Tuple<Property, Object>, List<Property>> bindingsMap = new ConcurrentHashMap<>();

	private PropertyChangeSupport support = new PropertyChangeSupport(this);
	
	/**
	 * Wrapped connection that does the actual device reads and writes; null until
	 * setDataConnection is called.
	 */
	protected MBusDataConnection myConn;
	/**
	 * Written records for keys that have no UI property. They shadow the connection's record in
	 * getConnectionRecord, are always included in getRecordsToWrite, and are discarded by each
	 * refresh.
	 */
	private Map<String, IMbusRecord> newValues = new HashMap<>();

	/**
	 * Starts as true so that a buffer without a connection reports busy; setDataConnection later
	 * binds it to the connection's own busy flag.
	 */
	private BooleanProperty busy = new SimpleBooleanProperty(true);
	
	public BufferedMBusDataConnection() {
		super();
		this.busy.addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				LOG.debug("busy = {} ({})", busy.get(), busy.toString());
			}
		});
	}

	/**
	 * Default write task over the given records; subclasses may override this to build a different
	 * task.
	 */
	protected MBusDeviceTask createWriteTask(final Collection<IMbusRecord> recordsToWrite) {
		return new MbusWriteRecords(recordsToWrite);
	}
	/**
	 * Default builds the same task as the one-argument form; subclasses may override it to make
	 * use of accessRecords.
	 */
	protected MBusDeviceTask createWriteTask(final Collection<IMbusRecord> recordsToWrite, final Collection<IMbusRecord> accessRecords) {
		return new MbusWriteRecords(recordsToWrite);
	}

	public void setDataConnection(final MBusDataConnection conn){
		// Unbinding first is needed because JavaFX rejects set on a bound property, and the null
		// branch below calls set(true).
		this.busy.unbind();
		this.myConn = conn;
		if (this.myConn!=null){
			this.busy.bind(this.myConn.getBusyProperty());
			// Passes the end commands on to connections of this type so that they run with each
			// task; the same hand-over is repeated in refreshWithMax and executeMbusTask.
			if (this.myConn instanceof AbstractDataConnection){
				((AbstractDataConnection)this.myConn).setEndCommands(getEndCommands());
			}
		}
		else{
			this.busy.set(true);
		}
	}
	
	public boolean isDirectConnection(){
		return this.myConn instanceof MBusDataConnection.DirectConnection;
	}
	/**
	 * Add a PropertyChangeListener to the listener list.
	 *
	 */
	public void addPropertyChangeListener(final PropertyChangeListener pcl) {
	    support.addPropertyChangeListener(pcl);
	}
	
	/**
	 * Removes a PropertyChangeListener from the listener list. If the
	 * supplied listener is not on the list, no operation results.
	 *
	 */
	public void removePropertyChangeListener(final PropertyChangeListener pcl) {
	    support.removePropertyChangeListener(pcl);
	}

	@Override
	public Map<String, IMbusRecord> getRecords(final Collection<String> keys) {
		// Keys whose getRecord result is null are left out, so the map can be smaller than keys;
		// an empty key collection gives an empty map.
		final Map<String, IMbusRecord> retVal = new HashMap<>();
        for (final String key : keys) {
            final IMbusRecord val = getRecord(key);
            if (val != null) {
                retVal.put(key, val);
            }
        }
        return retVal;
	}

	public Map<String, IMbusRecord> getDeviceRecords(){
		// Passes null as the key collection; the result is whatever the wrapped connection returns
		// for that, with no UI values merged in.
		return this.myConn.getRecords(null);
	}
	public Map<String, IMbusRecord> getConnectionRecords(final Collection<String> keys) {
		// Same loop as getRecords, but it uses getConnectionRecord, so values held in UI
		// properties are ignored and only newValues or connection values are returned.
		final Map<String, IMbusRecord> retVal = new HashMap<>();
        for (final String key : keys) {
            final IMbusRecord val = getConnectionRecord(key);
            if (val != null) {
                retVal.put(key, val);
            }
        }
        return retVal;
	}
	
	public IMbusRecord getConnectionRecord(final IMbusKey key){
		return getConnectionRecord(key.toString());
	}
	
	public IMbusRecord getRecord(final IMbusKey key){
		return getRecord(key.toString());
	}

	@Override
	public IMbusRecord getRecord(final String key) {
		// A key with a UI property takes its value from that property. When a connection-side
		// record exists it serves as a template for MbusRecordFactory.createRecord, so unit and
		// other record data are kept; otherwise a bare MbusRecord carrying only the key is built.
		if (propMap.containsKey(key)){
			IMbusRecord r=null;
			Object o;
			if (this.getConnectionRecord(key)!=null){
				o = MbusRecordFactory.createRecord(this.getConnectionRecord(key), propMap.get(key).getValue());
			}
			else{
				o = new MbusRecord(new MbusKey(key), propMap.get(key).getValue());				
			}
			return (IMbusRecord)o;
		}
		// Keys without a property fall back to newValues, then to the connection.
		return this.getConnectionRecord(key);
	}

	public IMbusRecord getConnectionRecord(final String key) {
		// Without a connection there is nothing to read, so null is returned; getRecord and
		// getOldValue depend on this.
		if (myConn==null){
			return null;
		}
		// A buffered value in newValues takes precedence over the device value for the same key.
		return newValues.containsKey(key)?newValues.get(key):myConn.getRecord(key);
	}

	@Override
	public TaskStatus writeRecords(final Collection<IMbusRecord> records) {
		boolean update = false;
		// Nothing is sent to the device here: keys with a UI property get their property updated,
		// and every other key is buffered in newValues for a later getRecordsToWrite.
		for (final IMbusRecord rec: records) {
			if (propMap.containsKey(rec.getKey().toString())) {
				//UI properties by default are set to have the physical unit of the record
				setValue(rec);
				update=true;
			} else {
				// When the connection already holds a record for the key, that record is the
				// template, so its unit and type survive; otherwise the incoming record itself is
				// the template. This branch dereferences myConn, so it needs a connection.
				if (myConn.getRecord(rec.getKey().toString())==null){
					newValues.put(rec.getKey().toString(), MbusRecordFactory.createRecord(rec, rec.getValueAsObject()));
				}
				else{
					this.newValues.put(rec.getKey().toString(),
							MbusRecordFactory.createRecord(
									this.myConn.getRecord(rec.getKey().toString()),
									rec.getValueAsObject()));
				}
			}
		}
		// Send changes to UI
		if (update) this.setValues(this.newValues, false);
		// Returns DONE in every case, because the work is only buffering.
		return TaskStatus.DONE;
	}

	@Override
	public String getTypeIdStr() {
		return this.myConn.getTypeIdStr();
	}

	
	@Override
	public TaskStatus readFrame(final int appReset) {
		// Reads with a frame count of 255.
		return readFrame(appReset, 255);
	}

	@Override
	public TaskStatus readFrame(final int appReset, final int cnt){
		// Pending changes are captured before the read, because setValues(true) below overwrites
		// the properties with freshly read values. writeRecords then puts the captured values
		// back. For example, if the user typed 42 and the device still holds 40, the read sets the
		// property to 40 and writeRecords restores 42.
		final Collection<IMbusRecord> changed = getRecordsToWrite();
		final TaskStatus status = myConn.readFrame(appReset, cnt);
		// update new values
		this.setValues(true);
		// write modified values after read
		writeRecords(changed);
		return status;
	}
	
	@Override
	public TaskStatus refresh() {
		// Unsent buffered writes for non-UI keys are dropped before reading, so they do not hide
		// the new device values.
		newValues = new HashMap<String, IMbusRecord>();
		final TaskStatus status = myConn.refresh();
		setValues(true);
		return status;
	}
	
	@Override
	public TaskStatus refresh(final int appReset){
		// Reads with no limit on the frame count.
		return refresh(appReset, Integer.MAX_VALUE);
	}
	
	@Override
	public TaskStatus refresh(final int appReset, final int frames){
		newValues = new HashMap<String, IMbusRecord>();
		final TaskStatus status = myConn.refresh(appReset, frames);
		setValues(true);
		return status;
	}
	@Override
	public TaskStatus refresh(final Collection<Integer> frames) {
		// Each frame gets Integer.MAX_VALUE as its limit; for example, frames [0, 128] become [(0,
		// MAX), (128, MAX)].
		final List<Tuple<Integer,Integer>> list = new ArrayList<>(frames.size());
		for (final Integer i:frames){
			list.add(new Tuple<>(i,Integer.MAX_VALUE));
		}
		return refreshWithMax(list);
	}
	
	@Override
	public TaskStatus refreshWithMax(final Collection<Tuple<Integer,Integer>> frames){
		// Opens the adapter explicitly for this kind of connection. If the connection is not
		// available, ERROR is returned before newValues is cleared, so buffered edits survive a
		// failed refresh.
		if (myConn instanceof AbstractDataConnection){
			try {
				((AbstractDataConnection)myConn).getConnectionAdapter().open(null);
				((AbstractDataConnection)myConn).setEndCommands(getEndCommands());
			} catch (final ConnectionNotAvailableExecption e) {
				LOG.debug("Communication Error", e);
				return TaskStatus.ERROR;
			}
		}
		// Cleared only after the connection has opened, then the device is read and the adapter is
		// closed before the UI is updated.
		newValues = new HashMap<String, IMbusRecord>();
		final TaskStatus status = myConn.refreshWithMax(frames);
		if (myConn instanceof AbstractDataConnection){
			((AbstractDataConnection)myConn).getConnectionAdapter().close();
		}
		setValues(true);
		return status;
	}

	/**
	 * Hook for commands that the connection runs at the end of its tasks; the default null adds
	 * none.
	 */
	protected Collection<MBusCommand> getEndCommands() {
		return null;
	}
	
	@Override
	public Tuple<TaskStatus, Map<String, IMbusRecord>> addNewData(final Collection<Tuple<Integer,Integer>> frames) {
		// Same as the two-argument form with no extra keys to refresh in the UI.
		return addNewData(frames, new ArrayList<>());
	}
	@Override
	public Tuple<TaskStatus, Map<String, IMbusRecord>> addNewData(
			final Collection<Tuple<Integer, Integer>> frames,
			final Collection<String> update) {
		// The UI is only updated when the connection reports DONE; other statuses return the
		// result without touching the properties.
		final Tuple<TaskStatus, Map<String, IMbusRecord>> res = myConn.addNewData(frames, update);
		if (TaskStatus.DONE.equals(res.getLeft())){
			final Map<String, IMbusRecord> records = new HashMap<>(res.getRight());
			// Keys listed in update are re-read through getConnectionRecord and overwrite the
			// returned records, so a buffered newValues entry wins over the record the task
			// returned for that key.
			for (final String key: update){
				if (getConnectionRecord(key)!=null){
					records.put(key, getConnectionRecord(key));
				}
			}
			setValues(records, true);
		}
		return res;
	}
	
	public void bindFields(final Object containerClass){
	}

	/**
	 * Collects property keys whose value differs from the connection's (see needWrite), then adds
	 * every newValues entry without any comparison, then adds the profile companions of the
	 * changed keys.
	 */
	public Collection<IMbusRecord> getRecordsToWrite() {
		final List<IMbusRecord> retVal = new ArrayList<>();
		final Set<String> keysToWrite = new HashSet<>();
		// Each getRecord call builds a new record object from the property value, so the record
		// added to the list is a fresh one.
		for (final String k : this.propMap.keySet()) {
			LOG.debug("Looking property " + k + " old = " + getOldValue(k) + " new = " + getRecord(k));
			if (needWrite(k)) {
			    LOG.debug("Add to write records : " + getRecord(k));
				retVal.add(getRecord(k));
				keysToWrite.add(k);
			}
		}
		retVal.addAll(this.newValues.values());
		addCompactProfileValues(retVal, keysToWrite);
		return retVal;
	}

	/**
	 * Profile keys from the connection are regular expressions. When a changed key matches one,
	 * every other property key matching the same pattern is also added, so the whole group is
	 * written together. For example, with pattern "P-.*" and changed key "P-1", properties "P-2"
	 * and "P-3" are added too.
	 */
	protected void addCompactProfileValues(final Collection<IMbusRecord> retVal, final Set<String> keysToWrite) {
		final List<String> multiKeys = new ArrayList<>();
		if (myConn instanceof ProfileKeyProvider){
			multiKeys.addAll(((ProfileKeyProvider)myConn).getProfileKeys());
		}
		// A companion key is added once for each changed key and pattern that match it, so two
		// changed keys in the same group add the other keys twice.
		for (final String s: keysToWrite){
			for (final String mk : multiKeys){
				if (s.matches(mk)){
					for (final String k : this.propMap.keySet()) {
						if (!keysToWrite.contains(k) && k.matches(mk)){
							LOG.debug("Add to write records : " + getRecord(k));
							retVal.add(getRecord(k));
						}
					}
				}
			}
		}
	}
	
	/**
	 * True when the current value for the key (property or buffered) differs from the connection's
	 * own record. The comparison method depends on the property type, and both records must exist
	 * unless the key is in getWriteWithoutPrevious.
	 */
	public boolean needWrite(final String key){
		if ((getRecord(key) != null) && (getOldValue(key)!=null)){
			if (propMap.containsKey(key)){
				// Integer values are compared with equals on the boxed values.
				if (propMap.get(key) instanceof IntegerProperty){
					return !getRecord(key).getValueAsInteger().equals(getOldValue(key).getValueAsInteger());
				}
				else if (propMap.get(key) instanceof DoubleProperty) {
					// Both values are narrowed to float first, so differences below float
					// precision do not trigger a write; for example 1.0000000001 and 1.0 give the
					// same float, and the result is false.
					return ((float)(getRecord(key).getValueAsDouble()))!=((float)(getOldValue(key).getValueAsDouble()));
				}
				else if (propMap.get(key) instanceof LongProperty) {
                    return getRecord(key).getValueAsLong()!=getOldValue(key).getValueAsLong();
                }
				else if (propMap.get(key) instanceof DatePropertyWithUnit) {
					LOG.debug("Compare date+time");
					return !getRecord(key).getValueAsDateTime().equals(getOldValue(key).getValueAsDateTime());
				}

				else if(propMap.get(key) instanceof ObjectProperty)
				{
					LOG.debug("Compare objects " + key + " old = " +  getOldValue(key).getValueAsObject() + " new = " + getRecord(key).getValueAsObject());
					// A null new object never triggers a write, even when the old value was not
					// null.
					if (getRecord(key)!=null && getRecord(key).getValueAsObject()!=null){
						return !getRecord(key).getValueAsObject().equals(getOldValue(key).getValueAsObject());
					}
					return false;
				}
				else{
					// Any other property type, such as a string property, is compared by string
					// value.
					return !getRecord(key).getValueAsString().equals(getOldValue(key).getValueAsString());
				}
			}
			else{ // if not registered in the UI we still check string values, to avoid writing the same into the meter on every reading.
				if (!getRecord(key).getValueAsString().equals(getOldValue(key).getValueAsString())){
					LOG.debug("Compare strings ");
					return true;
				}
			}
		}
		// Keys in this list are written even when the device holds no previous value, which the
		// comparisons above cannot detect.
		if (getWriteWithoutPrevious().contains(key) && getOldValue(key)==null) return true;
		return false;
	}


	/**
	 * Keys written even without a previous device value; subclasses can override this list.
	 */
	protected Collection<String> getWriteWithoutPrevious() {
		final String[] writeWithoutPreviousValue = {"AccessCodeOperator-0-0-1-0", "SecurityKey-0-0-0-0"};
		return Arrays.asList(writeWithoutPreviousValue);
	}
	
	public IMbusRecord getOldValue(final IMbusKey key) {
		return this.getOldValue(key.toString());
	}

	/**
	 * Reads the connection's own record, bypassing both UI properties and newValues; this is the
	 * baseline against which needWrite compares.
	 */
	public IMbusRecord getOldValue(final String key) {
		if (myConn==null){
			return null;
		}
		return myConn.getRecords(Arrays.asList(key)).get(key);
	}

	public void resetValue(final IMbusKey key) {
		// Dropping the buffered value and pushing the connection value back into the property
		// discards the user's edit. When the connection has no value, setValue ignores the null
		// and the property keeps its current value.
		this.newValues.remove(key.toString());
		this.setValue(getOldValue(key));
	}

	public void resetValue(final String key) {
		this.newValues.remove(key);
		this.setValue(getOldValue(key));
	}
	

	/**
	 * Default has no status service, so writeValues reports no progress.
	 */
	public IStatusService getStatusService() {
		return null;
	}


	/**
	 * Hook run at the start of writeValues, before the records to write are collected; the default
	 * does nothing.
	 */
	protected void fixAccessRight() {
	}

	/**
	 * Fallback used when no translator factory is available: it returns keys and enum names
	 * unchanged, so status texts show the raw key.
	 */
	private static Translator myPrivateTranslator = new Translator() {
		public List<Locale> getAvailableLocales() {
			return null;
		}
		public Locale getCurrentLocale() {
			return null;
		}

		@Override
		public <T extends java.lang.Enum<T>> String getString(final T enumeration){
			return enumeration.name();
		}
		
		@Override
		public String getString(final String key){
			return key;
		}
		
		public ResourceBundle getCurrentBundle() {
			return null;
		}
	};
	
	protected TranslatorFactoryService getTranslatorFactory(){
		return null;
	}
	
	private Translator translator = null;

	/**
	 * The translator from the factory is cached after the first successful lookup; while the
	 * factory returns null, each call tries again and hands out the fallback.
	 */
	protected Translator getTranslator(){
		if ((this.translator==null) && (this.getTranslatorFactory() != null)){
			this.translator = this.getTranslatorFactory().getTranslator(this.getClass());
		}
		if (this.translator!=null){
			return this.translator;
		}
		return myPrivateTranslator;
	}

	/**
	 * Keys passed to getTranslator().getString for the status and error texts in writeValues.
	 */
	@TranslationKey("Write failed with exception")
	private final static String KEY_WRITE_FAILED_WITH_EXCEPTION="key.writefailedwithexception";
	@TranslationKey("Write to device")
	private final static String KEY_WRITE_TO_DEVICE="key.writetodevice";
	@TranslationKey("Re-read device")
	private final static String KEY_RE_READ_DEVICE="key.rereaddevice";
	/**
	 * Null until the first writeValues; each run replaces it with a new list.
	 */
	protected List<? super TaskError> lastErrors;
	
	
	/**
	 * Frame pairs re-read by writeValues after a write, in this order, passed to refreshWithMax.
	 */
	protected List<Tuple<Integer,Integer>> getRefreshAfterWriteList(){
		return Arrays.asList(new Tuple<>(128, 255),
				new Tuple<>(0, 255));
	}
	
	/**
	 * Progress moves through three steps: 1/3 before the write, 2/3 after it, 3/3 after the
	 * re-read, then back to 0. The re-read makes the connection's old values match the device, so
	 * the written keys no longer count as changed.
	 */
	public void writeValues() {
		this.lastErrors = null;
		this.fixAccessRight();
		double totalSteps = 3.0;
		double currentStep = 1.0;
		final IStatusService statusService = this.getStatusService();
		LOG.debug("Start write, status service is " + statusService);
		if (statusService!=null){
			statusService.setTransientStatus(this.getTranslator().getString(KEY_WRITE_TO_DEVICE));
			statusService.setMainProgress(currentStep/totalSteps);
		}
		// Collecting the records and building the task happen outside the try block, so exceptions
		// thrown here propagate to the caller instead of ending up in lastErrors.
		final MBusDeviceTask writeTask = this.createWriteTask(this.getRecordsToWrite());
		try {
			final Map<String, IMbusRecord> ret = executeMbusTask(writeTask).getRight();
            currentStep = currentStep + 1.0;
            if (statusService!=null) statusService.setMainProgress(currentStep/totalSteps);
			LOG.debug("Start refreshing values");
            if (statusService!=null) statusService.setTransientStatus(this.getTranslator().getString(KEY_RE_READ_DEVICE));
            // The re-read runs even when the write task recorded errors; those errors are
            // collected afterwards.
            this.refreshWithMax(getRefreshAfterWriteList());
            currentStep = currentStep + 1.0;
            if (statusService!=null) statusService.setMainProgress(currentStep/totalSteps);
            // Handle Errors
            lastErrors = new ArrayList<>();
            lastErrors.addAll(writeTask.getErrors());
            if (statusService!=null) statusService.setMainProgress(0.0);
            LOG.debug("Write done");
		} catch (final Exception e) {
			// Any exception during the write or re-read is reported as a single SimpleTaskError
			// with the write-failed key.
			if (statusService!=null) statusService.setMainProgress(0.0);
			lastErrors = new ArrayList<>();
			lastErrors.add(new SimpleTaskError(e,KEY_WRITE_FAILED_WITH_EXCEPTION));
		}
	}
	
	
	public List<? extends TaskError> getLastErrors(){
		// Before the first writeValues this is an empty list rather than null.
		return (lastErrors != null)?(List<? extends TaskError>)lastErrors:new ArrayList<>(0);
	}

	/**
	 * This method executes every record immediately. It should only be used if there is a valid connection available.
	 */
	@Override
	public TaskStatus writeDirect(final Collection<IMbusRecord> records) {
		return this.writeDirect(records, null);
	}
	/**
	 * Sends the records through executeMbusTask at once, bypassing the buffer and the UI
	 * properties; the result is the task's own status.
	 */
	public TaskStatus writeDirect(final Collection<IMbusRecord> records, final Collection<IMbusRecord> accessRecords) {
		LOG.debug("writeDirect {} records", records.size());
		final MBusDeviceTask task = this.createWriteTask(records, accessRecords);
		final Map<String, IMbusRecord> retVal = executeMbusTask(task).getRight();
		return task.getStatus();
	}
	
	public boolean hasRecordsToWrite(){
		// Runs the full getRecordsToWrite comparison, so it is as costly as collecting the
		// records, and it is true whenever newValues holds anything.
		return !getRecordsToWrite().isEmpty(); 
	}
	
	/**
	 * Walks the class and all its superclasses up to Object and collects every declared field that
	 * carries the annotation, including private ones, which are made accessible. The set stored in
	 * the cache is returned to each caller for the same pair.
	 */
	public synchronized Set<Field> findFields(final Class<?> clazz, final Class<? extends Annotation> ann) {
		final Tuple<Class<?>, Annotation> tuple = new Tuple(clazz, ann);
		if (this.cache.containsKey(tuple)) {
			return this.cache.get(tuple);
		}

		final Set<Field> fields = new HashSet<>();

		Class<?> loopClass = clazz;
		while (loopClass != null) {
			for (final Field field : loopClass.getDeclaredFields()) {
				if (field.getAnnotationsByType(ann).length > 0) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
			loopClass = loopClass.getSuperclass();
		}
		this.cache.put(tuple, fields);
		return fields;
	}
/**
 * Upper-cases only the first character, for example "meterId" becomes "MeterId"; it is used to
 * build setter names such as "setMeterId". Null and empty strings are returned unchanged.
 */
private String capitalizeFirstLetter(final String original) {
	if (original == null || original.isEmpty()) {
		return original;
}
	return original.substring(0, 1).toUpperCase() + original.substring(1);
}

	public void register(final Object target){
		// Binds every annotated field of the target, then pushes current connection values into
		// all shared properties without firing the Records event.
		final Class<?> clazz = target.getClass();
        //ReadOnly
		registerReadOnly(target, clazz);
		//set controls to match current states 
		setValues(false);
	}
	
	//Sets values of bound controls based on the properties attached to the BufferedMBusDataConnection
	private void setValues(boolean event) {
		// Covers every registered key but reads only connection-side values (newValues or device),
		// so any value a user typed into a property is overwritten.
		final Map<String, IMbusRecord> records = getConnectionRecords(this.propMap.keySet());
		setValues(records, event);
	}

	//Sets values of bound controls based on the records (non null) in the records map attached.
	private void setValues(final Map<String, IMbusRecord> records, boolean event) {
		
		// On the JavaFX thread the values are set immediately; from any other thread they are
		// queued with runLater, so the caller returns before the properties change.
		if (Platform.isFxApplicationThread()){
			setValuesUiThread(records, event);
		}
		else
		{
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					setValuesUiThread(records, event);
				}
			});
		}
	}

	private void setValuesUiThread(final Map<String, IMbusRecord> records, boolean event) {
		// Set Values iterating over property map
		for (final Entry<String, Property<?>> e: this.propMap.entrySet()) {
			LOG.trace("Set value of " + e.getKey() + "  " + e.getValue());
			final String key = e.getKey();
			// Keys missing from records leave their property unchanged.
			if (records.containsKey(key)) {
				final IMbusRecord rec = records.get(key);
				final Property<?> p = e.getValue();
				setPropertyValue(rec, p);
			}
		}
		// A key that now has a property no longer needs its buffered newValues copy, because
		// getRecord reads the property first; dropping it stops getRecordsToWrite from sending it
		// unconditionally.
		for (final String key: this.propMap.keySet()) {
			if (this.newValues.containsKey(key)){
				LOG.trace("Remove duplicate new value for " + key + "  " + this.newValues.get(key));
				this.newValues.remove(key);
			}
		}
		// The event is fired after all properties have been set, so listeners see the new values.
		if (event) firePCEvent(PropertyEventRecords);
	}

	protected void firePCEvent(String event) {
		// On the JavaFX thread exceptions thrown by listeners are logged and swallowed; the queued
		// variant below has no such catch.
		if (Platform.isFxApplicationThread()){
			try{
				support.firePropertyChange(event, null, null);
			}
			catch (final Exception e)
			{
				LOG.debug("Exception during firePropertyChange for Records", e);
			}
		}
		else
		{
			Platform.runLater(() -> support.firePropertyChange(event, null, null));
		}
	}

	//Sets value of bound controls based on records value and the specific record key
	private void setValue(final IMbusRecord record) {
		// A null record is ignored, which happens for example when resetValue finds no connection
		// value.
		if (record==null){
			return;
		}
		if (Platform.isFxApplicationThread()){
			setValueUiThread(record);
		}
		else
		{
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					setValueUiThread(record);
				}
			});
		}
	}

	private void setValueUiThread(final IMbusRecord rec) {
		// Records for keys without a UI property are ignored here.
		if (rec!=null && propMap.containsKey(rec.getKey().toString())){
			setPropertyValue(rec, propMap.get(rec.getKey().toString()));
		}
	}

	/**
	 * For a QuantifiedProperty the unit string is set first, then the physical unit: the record
	 * itself when it is a PhysicalQuantityMbusRecord, otherwise the first unit family whose
	 * fromUnitString recognises the string. If none does, the physical unit stays as it was. The
	 * value is then set according to the property type.
	 */
	private void setPropertyValue(final IMbusRecord rec, final Property<?> p) {
		if (p instanceof QuantifiedProperty){
			final String unit = rec.getUnit();
			LOG.trace("Set unit of key:" + rec.getKey() + " property: " + p + " to: " + unit);
			((QuantifiedProperty) p).setUnit(unit);
			if (rec instanceof PhysicalQuantityMbusRecord){
				setPhysicalUnit(rec, p, (PhysicalQuantity<?>)(PhysicalQuantityMbusRecord)rec);
			}
			else{
				// The families are tried in this order and the first match wins, so a unit string
				// accepted by two families is treated as the earlier one.
				if (EnergyUnit.fromUnitString(unit)!=null){
					setPhysicalUnit(rec, p, EnergyUnit.fromUnitString(unit));
				}
				else if (Temperatures.fromUnitString(unit)!=null){
					setPhysicalUnit(rec, p, Temperatures.fromUnitString(unit));
				}
				else if (Volumes.fromUnitString(unit)!=null){
					setPhysicalUnit(rec, p, Volumes.fromUnitString(unit));
				}
				else if (FlowUnit.fromUnitString(unit)!=null){
					setPhysicalUnit(rec, p, FlowUnit.fromUnitString(unit));
				}
				else if (PowerUnit.fromUnitString(unit)!=null){
					setPhysicalUnit(rec, p, PowerUnit.fromUnitString(unit));
				}
				else if (VolumePerPulseUnit.fromUnitString(unit)!=null){
					setPhysicalUnit(rec, p, VolumePerPulseUnit.fromUnitString(unit));
				}
				else if (PulsePerVolumeUnit.fromUnitString(unit)!=null){
					setPhysicalUnit(rec, p, PulsePerVolumeUnit.fromUnitString(unit));
				}
				else if (PressureUnit.fromUnitString(unit)!=null){
					setPhysicalUnit(rec, p, PressureUnit.fromUnitString(unit));
				}
				else if (DurationUnit.fromUnitString(unit)!=null){
					setPhysicalUnit(rec, p, DurationUnit.fromUnitString(unit));
				}
			}
		}
		// Checked before the StringProperty and ObjectProperty branches so that date properties
		// are set as dates.
		if (p instanceof DatePropertyWithUnit)
		{
			Object o = null;
			// The date-time value replaces the date value when it parses; if getValueAsDateTime
			// throws DateTimeParseException, o keeps the date-only value.
			try {
				o = rec.getValueAsDate();
				o = rec.getValueAsDateTime();
			} catch (final DateTimeParseException e) {
				LOG.debug("Parse exception ignored", e);
			}
			// If nothing parsed but the record has non-empty text, the property keeps its previous
			// date; an empty or null text clears the property to null.
			if (o==null && rec.getValueAsString()!=null && !rec.getValueAsString().isEmpty()){
				LOG.trace("Not possible to set value of key: {} property: {} to: ", rec.getKey(), p, (o!=null)?o:"null");
			}
			else{
				LOG.trace("Set value of key: {} property: {} to: ", rec.getKey(), p, (o!=null)?o:"null");
				((DatePropertyWithUnit)p).set((Date) o);
			}
		}
		else if (p instanceof StringProperty) {
			String s = null;
			s = rec.getValueAsString();
			LOG.trace("Set value of key:" + rec.getKey() + " property: " + p + " to: " + s);
			((StringProperty) p).set(s);
		}
		else if (p instanceof IntegerProperty) {
			Integer i = null;
			i = rec.getValueAsInteger();
			LOG.trace("Set value of key:" + rec.getKey() + " property: " + p + " to: " + i);
			((IntegerProperty) p).set(i);
		}
		else if (p instanceof LongProperty) {
            Long i = null;
            i = rec.getValueAsLong();
            LOG.trace("Set value of key:" + rec.getKey() + " property: " + p + " to: " + i);
            ((LongProperty) p).set(i);
        }
		else if (p instanceof DoubleProperty) {
			LOG.trace("Set value of key:" + rec.getKey() + " property: " + p + " to: " + rec.getValueAsDouble());
			((DoubleProperty) p).set(rec.getValueAsDouble());
		}
		else if (p instanceof IMbusRecordProperty) {
			LOG.trace("Set value of key:" + rec.getKey() + " property: " + p + " to: " + rec);
			((IMbusRecordProperty) p).set(rec);
		}
		else if(p instanceof ObjectProperty)
		{
			// Only a differing value is set, so an equal value causes no change event; the
			// property gets a copy built by makeClone instead of the record's own object.
			if (p.getValue() == null || !p.getValue().equals(rec.getValueAsObject())) {
				LOG.trace("Set value of key:" + rec.getKey() + " property: " + p + " to: " + rec.getValueAsObject());
				((ObjectProperty) p).set(makeClone(rec.getValueAsObject()));
			}
		}
	}

	private void setPhysicalUnit(final IMbusRecord rec, final Property<?> p, final PhysicalQuantity<?> unit) {
		LOG.trace("Set physical unit of key:" + rec.getKey() + " property: " + p);
		((QuantifiedProperty) p).setPhysicalUnit(unit);
	}

	/**
	 * Scan the given target class for fields annotated with BoundMBusRecord.
	 * Records will be chained togheter to the IMbusRecord instance of BufferedMBusDataConnection, so as long
	 * as the user sets the value of the UI control, the value of the underlying MbusRecords instance is
	 * set accordingly.
	 */
	private void registerReadOnly(final Object target, final Class<?> clazz) {
		// Each field may carry several BoundMBusRecord annotations, giving one key per annotation;
		// the accessors flag is read from the first annotation only.
		final Set<Field> readOnly = findFields(clazz, BoundMBusRecord.class);
		LOG.debug("Read only fields:");
		for (final Field f : readOnly){
			final List<String> keys = new ArrayList<>();
			LOG.debug(f.getName() + " : " + f.getType().getName());
			final BoundMBusRecord[] annotations = f.getAnnotationsByType(BoundMBusRecord.class);
			if (annotations != null && annotations.length > 0) {
				final boolean useAccessors = annotations[0].accessors();
				final List<String> allKeys = new ArrayList<>();
				for (final BoundMBusRecord k : annotations) {
					allKeys.add(k.value());
				}
				keys.addAll(allKeys);
				// The fetched records are used only for the trace output below; the properties get
				// their values from createProperty and the later setValues call.
				final Map<String, IMbusRecord> ret = getRecords(keys);
				Object tf = null;
				try {
					// The field value read here is only logged; each branch below reads the field
					// again.
					tf = f.get(target);
				} catch (final IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (final IllegalAccessException e1) {
					e1.printStackTrace();
				}
				LOG.trace("Field is : " + tf);
				if (ret != null) {
					for (final String k : allKeys) {
						IMbusRecord rec = null;
						rec = ret.get(k);
						if (rec != null) {
							LOG.trace(k + " : " + rec.getValueAsString());
						}
						else{
							LOG.trace(k + " : no value found");
						}
					}
					// Accessor fields are not bound directly; their setter is called through a
					// private property instead, and the type dispatch below is skipped.
					if (useAccessors){
						registerAccessorMethod(target, clazz, f, allKeys);
						continue;
					}
					// The first matching type wins, so the order of these branches decides which
					// binding a field gets; for example, a quantified integer property is caught
					// by the IntegerProperty branch before the QuantifiedProperty branch.
					if (LongProperty.class.isAssignableFrom(f.getType())){
						LOG.trace("LongProperty isAssignableFrom " + f.getType());
						try
						{
							final LongProperty prop = (LongProperty)(f.get(target));
							// A failure in one field is printed and registration goes on with the
							// next field.
							bindProperty(prop, target, allKeys);
						} catch (IllegalArgumentException | IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					
					else if (IntegerProperty.class.isAssignableFrom(f.getType())){
						LOG.trace("IntegerProperty isAssignableFrom " + f.getType());
						try
						{
							final IntegerProperty prop = (IntegerProperty)(f.get(target));
							bindProperty(prop, target, allKeys);
						} catch (IllegalArgumentException | IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					
					else if (StringProperty.class.isAssignableFrom(f.getType())){
						LOG.trace("StringProperty isAssignableFrom " + f.getType());
						try
						{
							final StringProperty prop = (StringProperty)(f.get(target));
							bindProperty(prop, target, allKeys);
						} catch (IllegalArgumentException | IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					else if (SonSetDayField.class.isAssignableFrom(f.getType())){
						LOG.trace("SonSetDayField "+f.getName()+" isAssignableFrom " + f.getType());
						try
						{
							@SuppressWarnings("unchecked")
							final Property<Date> prop = (Property<Date>)(SonSetDayField)(f.get(target));
							bindDateProperty(prop, target, allKeys);
						} catch (IllegalArgumentException | IllegalAccessException e) {
							e.printStackTrace();
						}
					}

					else if (QuantifiedDate.class.isAssignableFrom(f.getType())){
						LOG.trace("QuantifiedDate isAssignableFrom " + f.getType());
						try
						{
							@SuppressWarnings("unchecked")
							final Property<Date> prop = (Property<Date>)(QuantifiedDate)(f.get(target));
							bindDateProperty(prop, target, allKeys);
						} catch (IllegalArgumentException | IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					else if (QuantifiedDateTime.class.isAssignableFrom(f.getType())){
						LOG.trace("QuantifiedDateTime isAssignableFrom " + f.getType());
						try
						{
							@SuppressWarnings("unchecked")
							final Property<Date> prop = (Property<Date>)(QuantifiedDateTime)(f.get(target));
							bindDateTimeProperty(prop, target, allKeys);
						} catch (IllegalArgumentException | IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					else if (ObjectProperty.class.isAssignableFrom(f.getType())){
						LOG.trace("ObjectProperty isAssignableFrom " + f.getType());

						try
						{
							final ObjectProperty prop = (ObjectProperty)(f.get(target));
							bindProperty(prop, target, allKeys);
						} catch (IllegalArgumentException | IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					else if (ChoiceBox.class.isAssignableFrom(f.getType())){
						LOG.trace("ChoiseBox isAssignableFrom " + f.getType());

						try
						{
							// Only a ChoiceBox whose type argument is an enum is bound: its items
							// are set to all the enum constants, labels come from getConverter,
							// and the selected value maps to the record's integer value. Other
							// ChoiceBox fields are left unbound without a log entry.
							final ObjectProperty prop = ((ChoiceBox)(f.get(target))).valueProperty();
							final Type genType = f.getGenericType();
							if (genType instanceof ParameterizedType) {
								final Type t = ((ParameterizedType) genType).getActualTypeArguments()[0];
								LOG.info("ChoiseBox is ParameterizedType " + t.getTypeName());
								if (((Class)t).isEnum()){
									((ChoiceBox)(f.get(target))).setConverter(getConverter((Class)t));
									((ChoiceBox)(f.get(target))).getItems().setAll(((Class)t).getEnumConstants());
									bindEnumProperty(prop, target, allKeys, (Class)t);
								}
							}


						} catch (IllegalArgumentException | IllegalAccessException e) {
							e.printStackTrace();
						}
					}

					else if (SonField.class.isAssignableFrom(f.getType())){
						LOG.trace("SonField "+f.getName()+" isAssignableFrom " + f.getType());
						try
						{
							// The field's value property is bound according to its own type in
							// bindPropertyInternal.
							final SonField prop = (SonField)(f.get(target));
							@SuppressWarnings("rawtypes")
							final
							Property val = prop.valueProperty();
							LOG.info(" Value property : " + val);
							bindPropertyInternal(val, target, allKeys);
						} catch (IllegalArgumentException | IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					else if (QuantifiedProperty.class.isAssignableFrom(f.getType())){
						LOG.trace("QuantifiedProperty "+f.getName()+" isAssignableFrom " + f.getType());
						try
						{
							final QuantifiedProperty prop = (QuantifiedProperty)(f.get(target));
							@SuppressWarnings("rawtypes")
							final
							Property val = (Property) prop;
							LOG.info(" Value property : " + val);
							bindPropertyInternal(val, target, allKeys);
						} catch (IllegalArgumentException | IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					else if (TextInputControl.class.isAssignableFrom(f.getType())){
						LOG.trace("TextInputControl isAssignableFrom " + f.getType());
						try
						{
							// Text controls bind their text property as a string.
							final StringProperty prop = ((TextInputControl)(f.get(target))).textProperty();
							bindProperty(prop, target, allKeys);
						} catch (IllegalArgumentException | IllegalAccessException e) {
							e.printStackTrace();
						}
					}
					else {
						// Fields of any other type stay unbound and are only logged.
						LOG.error("Unsupportted field type " + f.getType());
					}
				}
			}
		}
	}

	/**
	 * Looks up a declared setter named "set" plus the capitalised field name on the class that
	 * declares the field, which may be a superclass of the target. Field types that are not listed
	 * are ignored.
	 */
	private void registerAccessorMethod(final Object target, final Class<?> clazz, final Field f, final List<String> allKeys) {
		// The setter must be declared on the field's declaring class with a single IMbusRecord
		// parameter; the listener then hands each new record to it.
		if (IMbusRecordProperty.class.isAssignableFrom(f.getType())){
			try {
				final Method m = f.getDeclaringClass().getDeclaredMethod("set" + capitalizeFirstLetter(f.getName()), IMbusRecord.class);
				m.setAccessible(true);
				final IMbusRecordProperty op = new IMbusRecordProperty();
				LOG.trace("Add listener");
				op.addListener(new ChangeListener<IMbusRecord>() {
					private Object myTgt;
					private Method myMethod;

					@Override
					public void changed(final ObservableValue<? extends IMbusRecord> observable, final IMbusRecord oldValue,
							final IMbusRecord newValue) {
						try {
							// The anonymous class receives target and method through its set
							// method, which returns the listener itself so it can be passed
							// straight to addListener.
							myMethod.invoke(myTgt, newValue);
						} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
							e.printStackTrace();
						}
					}

					public ChangeListener<IMbusRecord> set(final Object target, final Method m){
						myTgt = target;
						myMethod = m;
						return this;
					}
				}.set(target, m));

				bindAccessorProperty(op, target, allKeys);
			} catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException e1) {
				e1.printStackTrace();
			}
		}
		else if (IntegerValueEnum.class.isAssignableFrom(f.getType())) {
				try {
					// For enum fields the setter takes the field's own type, and the record
					// travels as a string. That string is matched against each constant's integer
					// value, for example "3" selects the constant whose getIntegerValue is 3.
					final Method m = f.getDeclaringClass().getDeclaredMethod("set" + capitalizeFirstLetter(f.getName()),
							f.getType());
					m.setAccessible(true);
					final StringProperty op = new SimpleStringProperty();
					LOG.trace("Add listener");
					op.addListener(new ChangeListener<String>() {
						private Object myTgt;
						private Method myMethod;
						private Class<IntegerValueEnum> myEnum;

						@SuppressWarnings("unchecked")
						@Override
						public void changed(final ObservableValue<? extends String> observable, final String oldValue,
								final String newValue) {
							try {
								for (final IntegerValueEnum e : myEnum.getEnumConstants()) {
									if (e.getIntegerValue().toString().equals(newValue)) {
										myMethod.invoke(myTgt, e);
										return;
									}
								}
								// A string matching no constant calls the setter with null.
								myMethod.invoke(myTgt, (IntegerValueEnum) null);
							} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
								e.printStackTrace();
							}
						}

						public ChangeListener<String> set(final Object target, final Method m,
								final Class<IntegerValueEnum> eClass) {
							myTgt = target;
							myMethod = m;
							myEnum = eClass;
							return this;
						}
					}.set(target, m, (Class<IntegerValueEnum>) f.getType()));

					bindAccessorProperty(op, target, allKeys);
				} catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException e1) {
					e1.printStackTrace();
				}

		}
		else if (IntegerProperty.class.isAssignableFrom(f.getType())) {
				try {
					// Numeric accessor fields use a setter that takes an IMbusRecord, and the
					// number is wrapped into a record for the first key only (see
					// addNumberRecordListener).
					final Method m = f.getDeclaringClass().getDeclaredMethod("set" + capitalizeFirstLetter(f.getName()), IMbusRecord.class);
					m.setAccessible(true);
					// Starts at -1 instead of 0.
					final IntegerProperty op = new QuantifiedIntegerProperty(-1);
					addNumberRecordListener(target, m, op, allKeys.get(0));

					bindAccessorProperty(op, target, allKeys);
				} catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException e1) {
					e1.printStackTrace();
				}
			}
			else if (LongProperty.class.isAssignableFrom(f.getType())) {
				try {
					final Method m = f.getDeclaringClass().getDeclaredMethod("set" + capitalizeFirstLetter(f.getName()), IMbusRecord.class);
					m.setAccessible(true);
					final LongProperty op = new SimpleLongProperty();
					addNumberRecordListener(target, m, op, allKeys.get(0));

					bindAccessorProperty(op, target, allKeys);
				} catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException e1) {
					e1.printStackTrace();
				}
			}
			else if (DoubleProperty.class.isAssignableFrom(f.getType())) {
				try {
					final Method m = f.getDeclaringClass().getDeclaredMethod("set" + capitalizeFirstLetter(f.getName()), IMbusRecord.class);
					m.setAccessible(true);
					final DoubleProperty op = new SimpleDoubleProperty();
					addNumberRecordListener(target, m, op, allKeys.get(0));

					bindAccessorProperty(op, target, allKeys);
				} catch (NoSuchMethodException | SecurityException | IllegalArgumentException | IllegalAccessException e1) {
					e1.printStackTrace();
				}
			}
	}

	/**
	 * Forwards each new number unchanged to the setter, so the setter must accept the property's
	 * Number value.
	 */
	private void addNumberListener(final Object target, final Method m, final Property<Number> op) {
		LOG.trace("Add listener");
		op.addListener(new ChangeListener<Number>() {
			private Object myTgt;
			private Method myMethod;

			@Override
			public void changed(final ObservableValue<? extends Number> observable, final Number oldValue,
					final Number newValue) {
				try {
					myMethod.invoke(myTgt, newValue);
				} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
					e.printStackTrace();
				}
			}

			public ChangeListener<Number> set(final Object target, final Method m){
				myTgt = target;
				myMethod = m;
				return this;
			}
		}.set(target, m));
	}
	
	/**
	 * Wraps each new number into a record before calling the setter. When the connection has a
	 * record for the key, it serves as the template, keeping unit and type; otherwise a bare
	 * MbusRecord holding only the key and the number is built.
	 */
	private void addNumberRecordListener(final Object target, final Method m, final Property<Number> op, final String key) {
		LOG.trace("Add listener");
		op.addListener((observable, oldValue, newValue) -> {
			try {
				final IMbusRecord tpl = getConnectionRecord(key);
				final Object rec = (tpl != null) ? MbusRecordFactory.createRecord(tpl, newValue) : new MbusRecord(new MbusKey(key), newValue);
				m.invoke(target, rec);
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Only string, integer, long and double properties are bound; any other property type is
	 * ignored. A type conflict on a key is printed, not thrown.
	 */
	private void bindPropertyInternal(final Property<?> val, final Object target, final List<String> allKeys) {
		try {
			if (val instanceof StringProperty) bindProperty((StringProperty) val, target, allKeys);
			else if (val instanceof IntegerProperty) bindProperty((IntegerProperty) val, target, allKeys);
			else if (val instanceof LongProperty) bindProperty((LongProperty) val, target, allKeys);
			else if (val instanceof DoubleProperty) bindProperty((DoubleProperty) val, target, allKeys);
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds both lookups once, at construction. The label is the translation when the constant is
	 * an ITranslateableEnum and a translator factory exists, otherwise its NamedEnum name,
	 * otherwise its constant name. Two constants with the same label leave fromString returning
	 * the later one.
	 */
	private <T extends Enum<T>> StringConverter<T> getConverter(final Class<T> aEnum) {
		return new  StringConverter<T>() {
			private Map<T, String> string2EnumMap = new HashMap<>();
			private Map<String, T> enum2StringMap = new HashMap<>();
			{
				Translator tr = null;
				for (final T e : aEnum.getEnumConstants()){
					if (((e instanceof ITranslateableEnum)) && (getTranslatorFactory()!=null)){
						// The translator is looked up once, from the class of the first
						// translatable constant, and then reused for the rest.
						if (tr==null) tr = getTranslatorFactory().getTranslator(e.getClass());
						final String translated = tr.getString(e);
						this.string2EnumMap.put(e, translated);
						this.enum2StringMap.put(translated, e);
					}
					else if (e instanceof NamedEnum)
					{
						this.string2EnumMap.put(e, ((NamedEnum)e).getName());
						this.enum2StringMap.put(((NamedEnum)e).getName(), e);
					}
					else{
						this.string2EnumMap.put(e, e.name());
						this.enum2StringMap.put(e.name(), e);
					}
				}
			}
			@Override
			public String toString(final T object) {
				return this.string2EnumMap.get(object);
			}

			@Override
			public T fromString(final String string) {
				// Text that matches no label gives null.
				return this.enum2StringMap.get(string);
			}
		};
	}

	public void bindProperty(final StringProperty prop, final Object target, final Collection<String> allKeys) throws IllegalAccessException {
		// The shared property comes from createProperty, either new and seeded from the record or
		// reused from an earlier registration of the same key. The target property is then bound
		// to it both ways, units too when the target is quantified, and recorded in bindingsMap
		// for unregister.
		final StringPropertyWithUnit localProp = (StringPropertyWithUnit)createProperty((p) -> new StringPropertyWithUnit(p.getValueAsString()), target, allKeys);
		localProp.bindBidirectional(prop);
		if (prop instanceof QuantifiedProperty) {
			((QuantifiedProperty) prop).getUnitProperty().bindBidirectional(localProp.getUnitProperty());
			((QuantifiedProperty) prop).getPhysicalUnitProperty().bindBidirectional(localProp.getPhysicalUnitProperty());
		}
		// createProperty always creates the bindingsMap entry for this pair when it returns a
		// property, so the get here finds a list.
		bindingsMap.get(new Tuple<Property, Object>(localProp, target)).add(prop);
	}

	public void bindProperty(final IntegerProperty prop, final Object target, final Collection<String> allKeys) throws IllegalAccessException {
		final QuantifiedIntegerProperty localProp = (QuantifiedIntegerProperty)createProperty((p) -> new QuantifiedIntegerProperty(p.getValueAsInteger()), target, allKeys);
		localProp.bindBidirectional(prop);
		if (prop instanceof QuantifiedProperty) {
			((QuantifiedProperty) prop).getUnitProperty().bindBidirectional(localProp.getUnitProperty());
			((QuantifiedProperty) prop).getPhysicalUnitProperty().bindBidirectional(localProp.getPhysicalUnitProperty());
		}
		bindingsMap.get(new Tuple<Property, Object>(localProp, target)).add(prop);
	}

	public void bindProperty(final LongProperty prop, final Object target, final Collection<String> allKeys) throws IllegalAccessException {
		final QuantifiedLongProperty localProp = (QuantifiedLongProperty) createProperty(
				(p) -> new QuantifiedLongProperty(p.getValueAsLong()), target, allKeys);

		localProp.bindBidirectional(prop);
		
		if (prop instanceof QuantifiedProperty) {
			((QuantifiedProperty) prop).getUnitProperty().bindBidirectional(localProp.getUnitProperty());
			((QuantifiedProperty) prop).getPhysicalUnitProperty().bindBidirectional(localProp.getPhysicalUnitProperty());
		}
		bindingsMap.get(new Tuple<Property, Object>(localProp, target)).add(prop);
	}

	public void bindProperty(final DoubleProperty prop, final Object target, final Collection<String> allKeys) throws IllegalAccessException {
		final QuantifiedDoubleProperty localProp = (QuantifiedDoubleProperty)createProperty((p) -> new QuantifiedDoubleProperty(p.getValueAsDouble()), target, allKeys);
		localProp.bindBidirectional(prop);
		if (prop instanceof QuantifiedProperty) {
			((QuantifiedProperty) prop).getUnitProperty().bindBidirectional(localProp.getUnitProperty());
			((QuantifiedProperty) prop).getPhysicalUnitProperty().bindBidirectional(localProp.getPhysicalUnitProperty());
		}
		bindingsMap.get(new Tuple<Property, Object>(localProp, target)).add(prop);
	}

	public <T> void bindProperty(final ObjectProperty<T> prop, final Object target, final Collection<String> allKeys) throws IllegalAccessException {
		// The shared object property is seeded with a copy of the record's object, made by
		// makeClone.
		final ObjectProperty<T> localProp = (ObjectProperty<T>) createProperty((p) -> new SimpleObjectProperty(makeClone(p.getValueAsObject())), target, allKeys);
		localProp.bindBidirectional(prop);
		bindingsMap.get(new Tuple<Property, Object>(localProp, target)).add(prop);
	}

	public void bindDateProperty(final Property<Date> prop, final Object target, final Collection<String> allKeys) throws IllegalAccessException {
		// Seeded from the record's date-only value.
		final ObjectProperty<Date> localProp = (ObjectProperty<Date>)createProperty((p) -> new DatePropertyWithUnit((Date) makeClone(p.getValueAsDate())), target, allKeys);
		localProp.bindBidirectional(prop);
		bindingsMap.get(new Tuple<Property, Object>(localProp, target)).add(prop);
	}

	public void bindDateTimeProperty(final Property<Date> prop, final Object target, final Collection<String> allKeys) throws IllegalAccessException {
		// Seeded from the record's date-time value rather than the date-only value.
		final Property<Date> localProp = createProperty((p) -> new DatePropertyWithUnit((Date)makeClone(p.getValueAsDateTime())), target, allKeys);
		localProp.bindBidirectional(prop);
		bindingsMap.get(new Tuple<Property, Object>(localProp, target)).add(prop);
    }

	/**
	 * Tries a copy constructor taking the value's own class first, then a constructor taking a
	 * String fed with toString(). For example, an Integer 5 has no Integer(Integer) constructor,
	 * so it becomes new Integer("5"). If neither works, or the input is null, the result is null.
	 */
	private Object makeClone(final Object valueAsObject) {
		if (valueAsObject!=null){
			try {
				final Constructor<? extends Object> c = valueAsObject.getClass().getConstructor(valueAsObject.getClass());
				return c.newInstance(valueAsObject);
			} catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				try {
					final Constructor<? extends Object> c = valueAsObject.getClass().getConstructor(String.class);
					return c.newInstance(valueAsObject.toString());
				} catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException
						| IllegalArgumentException | InvocationTargetException e2) {
					e2.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Bidirectional binding between properties of different types, built from two one-way change
	 * listeners with a converter function in each direction.
	 */
	public static class CustomBinding {

	    public static <A, B> void bindBidirectional(final Property<A> propertyA, final Property<B> propertyB, final Function<A, B> updateB, final Function<B, A> updateA) {
	        addFlaggedChangeListener(propertyA, propertyB, updateB);
	        addFlaggedChangeListener(propertyB, propertyA, updateA);
	    }

	    public static <A, B> void bind(final Property<A> propertyA, final Property<B> propertyB, final Function<A, B> updateB) {
	        addFlaggedChangeListener(propertyA, propertyB, updateB);
	    }

	    /**
	     * While a listener is writing to the other property, its flag makes it ignore changes that
	     * echo back to its own property, so a conversion round trip cannot loop. Only later
	     * changes are forwarded: adding the listener does not copy the current value across.
	     */
	    private static <X, Y> void addFlaggedChangeListener(final ObservableValue<X> propertyX, final WritableValue<Y> propertyY, final Function<X, Y> updateY) {
	        propertyX.addListener(new ChangeListener<X>() {

	            private boolean alreadyCalled = false;

	            @Override
	            public void changed(final ObservableValue<? extends X> observable, final X oldValue, final X newValue) {
	                if (alreadyCalled)
	                    return;
	                try {
	                    this.alreadyCalled = true;
	                    propertyY.setValue(updateY.apply(newValue));
	                } finally {
	                    this.alreadyCalled = false;
	                }
	            }
	        });
	    }
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T extends Enum & IntegerValueEnum> void bindEnumProperty(final ObjectProperty<T> prop, final Object target, final Collection<String> allKeys, final Class<?> clazz) throws IllegalAccessException {
		// Maps each constant's integer value to the constant.
		final Map<Number, T> int2enum = new HashMap<>(clazz.getEnumConstants().length);
		for (final Object e : clazz.getEnumConstants()){
			int2enum.put(((IntegerValueEnum)e).getIntegerValue(), (T) e);
		}
		final Property<Number> localProp = createProperty((p) -> new QuantifiedIntegerProperty(p.getValueAsInteger()), target, allKeys);
    	// A null number selects the constant whose integer value is 0, and a null enum writes 0.
    	// For example, with constants A(0) and B(1), a record value of 1 selects B, choosing A
    	// writes 0, and a value of 7 selects null.
    	CustomBinding.bindBidirectional(localProp, prop, newInt->newInt!=null?int2enum.get(newInt.intValue()):int2enum.get(0), newEnum->newEnum!=null?newEnum.getIntegerValue().intValue():0);
		bindingsMap.get(new Tuple<Property, Object>(localProp, target)).add(prop);
    }

	private void bindAccessorProperty(final IMbusRecordProperty prop, final Object target, final Collection<String> allKeys) throws IllegalAccessException {
		// Accessor properties start from a fixed default instead of the record's value; the record
		// reaches them through setValues.
		final IMbusRecordProperty localProp = (IMbusRecordProperty)createProperty((p) -> new IMbusRecordProperty(), target, allKeys);
		localProp.bindBidirectional(prop);
		bindingsMap.get(new Tuple<Property, Object>(localProp, target)).add(prop);
    }

	private void bindAccessorProperty(final IntegerProperty prop, final Object target, final Collection<String> allKeys) throws IllegalAccessException {
		final IntegerProperty localProp = (IntegerProperty)createProperty((p) -> new QuantifiedIntegerProperty(0), target, allKeys);
		localProp.bindBidirectional(prop);
		bindingsMap.get(new Tuple<Property, Object>(localProp, target)).add(prop);
    }

	private void bindAccessorProperty(final LongProperty prop, final Object target, final Collection<String> allKeys) throws IllegalAccessException {
		final LongProperty localProp = (LongProperty)createProperty((p) -> new SimpleLongProperty(), target, allKeys);
		localProp.bindBidirectional(prop);
		bindingsMap.get(new Tuple<Property, Object>(localProp, target)).add(prop);
	}

	private void bindAccessorProperty(final DoubleProperty prop, final Object target, final Collection<String> allKeys) throws IllegalAccessException {
		final DoubleProperty localProp = (DoubleProperty)createProperty((p) -> new SimpleDoubleProperty(), target, allKeys);
		localProp.bindBidirectional(prop);
		bindingsMap.get(new Tuple<Property, Object>(localProp, target)).add(prop);
	}

	private void bindAccessorProperty(final StringProperty prop, final Object target, final Collection<String> allKeys) throws IllegalAccessException {
		final StringProperty localProp = (StringProperty)createProperty((p) -> new SimpleStringProperty(), target, allKeys);
		localProp.bindBidirectional(prop);
		bindingsMap.get(new Tuple<Property, Object>(localProp, target)).add(prop);
	}


	/**
	 * With one key the shared per-key property is returned. With several keys a fresh property is
	 * created, bound both ways to each key's shared property, units included, and given its own
	 * bindingsMap entry so the caller's add succeeds. With no keys the result is null.
	 */
	private <T> Property<T> createProperty(final Function<IMbusRecord, Property<T>> p, final Object target, final Collection<String> allKeys) throws IllegalAccessException {
		if (allKeys.size() == 1) {
			final String k = allKeys.iterator().next();
			return createProperty(k, p.apply(getRecordOrEmpty(k)), target);
		}
		else if (allKeys.size() > 1) {
			// The combined property is not stored in propMap; only the per-key properties are.
			final Property<T> localProp = p.apply(new EmptyMbusRecord());
			bindingsMap.put(new Tuple(localProp, target), new ArrayList<>());
			for (final String k : allKeys) {
				final Property<T> pro = createProperty(k, p.apply(getRecordOrEmpty(k)), target);
				localProp.bindBidirectional(pro);
				if (pro instanceof QuantifiedProperty){
					((QuantifiedProperty) localProp).getUnitProperty().bindBidirectional(((QuantifiedProperty) pro).getUnitProperty());
					((QuantifiedProperty) localProp).getPhysicalUnitProperty().bindBidirectional(((QuantifiedProperty) pro).getPhysicalUnitProperty());
				}
			}
			return localProp;
		}
		return null;
	}

	private IMbusRecord getRecordOrEmpty(final String k) {
		// An empty record gives "" as text, 0 for numbers and null for dates and objects, so a key
		// the device has not reported yet still gets a property.
		IMbusRecord r = getRecords(Arrays.asList(k)).get(k);
		if (r == null) r = new EmptyMbusRecord().setKey(k);
		return r;
	}

	private <T extends Property<?>> T createProperty(final String key, final T p, final Object target) throws IllegalAccessException {
		LOG.trace("createProperty for " + key);
		// A later registration of the same key discards the freshly built p and reuses the stored
		// property, provided its class is the same as or a subclass of p's class. For example, a
		// key first registered as a string property and later as an integer property throws
		// IllegalAccessException.
		final Property<?> keyProp = propMap.get(key);
		T localProp = null;
		if (keyProp == null) {
			localProp = p;
			propMap.put(key, localProp);
			bindingsMap.put(new Tuple(localProp, target), new ArrayList<>());
		} else {
			if (!p.getClass().isAssignableFrom(keyProp.getClass())) {
				throw new IllegalAccessException("Key " + key + ", wrong type " + p.getClass() + " not assignable from " + keyProp.getClass());
			} else {
				localProp = (T) keyProp;
				// An existing list for this pair is kept, so registering the same target twice
				// adds to its bound properties rather than losing them.
				if (bindingsMap.get(new Tuple(localProp, target)) == null) {
					bindingsMap.put(new Tuple(localProp, target), new ArrayList<>());
				}
			}
		}
		return localProp;
	
	}
	
	public Property<?> getBoundPropertyIfPresent(final String key){
		return propMap.get(key);
	}
	
	public void unregisterAll() {
		// Targets are gathered first so that unregister can remove entries while the outer map is
		// no longer being walked.
		final Set<Object> allTargets = new HashSet<>();
		for (final Entry<Tuple<Property, Object>, List<Property>> e : this.bindingsMap.entrySet()) {
			allTargets.add(e.getKey().getRight());
		}
		for (final Object target: allTargets){
			unregister(target);
		}
	}

	public void unregister(final Object target) {
		// Removing entries from a ConcurrentHashMap while iterating its entry set is allowed.
		// propMap keeps its entries, so the keys still count as UI keys in writeRecords and
		// getRecordsToWrite after unregistering.
		for (final Entry<Tuple<Property, Object>, List<Property>> e : this.bindingsMap.entrySet()) {
			if (e.getKey().getRight().equals(target)){
				final Property localProperty = e.getKey().getLeft();
				LOG.trace("Remove binding from {} for {}", target, localProperty);
				for (final Property p : e.getValue()){
					// Clearing and unbinding are queued to the JavaFX thread while the map entries
					// are removed right away. Because the clear runs before unbinding, the cleared
					// value also reaches p and any other property still bound to the shared one.
					Platform.runLater(() -> {
						clearValue(localProperty);
						localProperty.unbindBidirectional(p);
						if ((p instanceof QuantifiedProperty) && (localProperty instanceof QuantifiedProperty)){
							((QuantifiedProperty)localProperty).getUnitProperty().unbindBidirectional(((QuantifiedProperty)p).getUnitProperty());
							((QuantifiedProperty)localProperty).getPhysicalUnitProperty().unbindBidirectional(((QuantifiedProperty)p).getPhysicalUnitProperty());
						}
					});
				}
				// Clearing the list does not affect the queued tasks, each of which has already
				// captured its own p.
				e.getValue().clear();
				bindingsMap.remove(e.getKey());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void clearValue(final Property localProperty) {
		LOG.trace("Clear value of "+localProperty);
		if (localProperty instanceof StringProperty) {
			String s = null;
			((StringProperty) localProperty).set(s);
		}
		else if (localProperty instanceof IntegerProperty) {
			((IntegerProperty) localProperty).set(0);
		}
		else if (localProperty instanceof DoubleProperty) {
			((DoubleProperty) localProperty).set(0.0);
		}
		else if (localProperty instanceof IMbusRecordProperty) {
			LOG.trace("Set initial value of IMbusRecordProperty");
			((IMbusRecordProperty) localProperty).set(new EmptyMbusRecord());
		}
		else if (localProperty instanceof ObjectProperty) {
			LOG.trace("Set initial value of ObjectProperty");
			((ObjectProperty) localProperty).set(null);
		}
	}

	/**
	 * Record with neutral values used to seed properties for keys that have no record; its key is
	 * null unless setKey is called.
	 */
	private static final class EmptyMbusRecord implements IMbusRecord {
		IMbusKey key=null;

		@Override
		public String getValueAsString() {
			return "";
		}

		public IMbusRecord setKey(final String key) {
			this.key = new MbusKey(key);
			return this;
		}

		@Override
		public Object getValueAsObject() {
			return null;
		}

		@Override
		public long getValueAsLong() {
			return 0;
		}

		@Override
		public Integer getValueAsInteger() {
			return 0;
		}

		@Override
		public double getValueAsDouble() {
			return 0;
		}

		@Override
		public MbusDateTime getValueAsDateTime() {
			return null;
		}

		@Override
		public MbusDate getValueAsDate() {
			return null;
		}

		@Override
		public String getUnit() {
			return null;
		}

		@Override
		public IMbusKey getKey() {
			return key;
		}
	}

	@Override
	public void setAccessRight(final Collection<IMbusRecord> records) {
		// Passed straight to the connection, without touching the buffer.
		myConn.setAccessRight(records);
	}

	@Override
	public Tuple<TaskStatus, Map<String, IMbusRecord>> readDirect(final int appReset) {
		// Direct reads bypass the buffer: no properties are updated and no event is fired.
		return myConn.readDirect(appReset);
	}
	@Override
	public Tuple<TaskStatus, Map<String, IMbusRecord>> readDirect(final int appReset,
			final int maxFrames) {
		return myConn.readDirect(appReset, maxFrames);
	}

	@Override
	public Tuple<TaskStatus, Map<String, IMbusRecord>> executeMbusTask(final MBusDeviceTask task) {
		// End commands are handed over again before every task, so a subclass that changes
		// getEndCommands takes effect on the next task.
		if (this.myConn instanceof AbstractDataConnection){
			((AbstractDataConnection) this.myConn).setEndCommands(getEndCommands());
		}
		return this.myConn.executeMbusTask(task);
	}

	/**
	 * Default offers no write options, so there is nothing for processWriteOptions to act on.
	 */
	public List<String> getWriteOptions(){
		return null;
	}
	
	public void processWriteOptions(final List<Property<Boolean>> ovals){
	}
	
	@Override
	public BooleanProperty getBusyProperty() {
		return this.busy;
	}
}
