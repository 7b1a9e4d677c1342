package com.prividex.fuji.osgi.history.api;

import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.entities.HistoryData;
import com.prividex.fuji.osgi.history.entities.SourceColorData;
import com.prividex.fuji.osgi.history.entityGateway.HistoryDisplayDataGateway;
import com.prividex.fuji.osgi.mbusdata.api.BufferedMBusDataConnection;
import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fxcomponents.QuantifiedDoubleProperty;
import com.prividex.fxcomponents.QuantifiedProperty;
import com.prividex.fxcomponents.utils.converter.FxUnitService;
import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.api.DataLogSeriesEnum;
import com.prividex.tasks.api.DataLogStorageEnum;
import com.prividex.units.conversion.Dimensionless;
import com.prividex.units.conversion.FixedDecimalUnit;
import com.prividex.units.conversion.PhysicalQuantity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.scene.paint.Color;

import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class that implements basic functionality for retrieving data, creating the history objects and helps with
 * providing de UI strings for each element in the history.
 * <p>
 * Is not mandatory to extend this class, but it might help to jump start the process of creating a new history
 * implementation for a device.
 */
public abstract class AbstractDeviceHistoryService<T extends Enum<T> & DataLogEnum<T>> extends SourceColorData
        implements HistoryService<T>, HistoryDisplayDataGateway<T> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractDeviceHistoryService.class);

    /**
     * Set in activate; every data method reads it, so none may run before activate.
     */
    private BufferedMBusDataConnection dataConnection;
    private FxUnitService unitService;
    private TranslatorFactoryService translatorFactory;
    public PropertyChangeSupport pcs;

    protected Set<?> datalogList = new HashSet<>();
    private ProgressService progressService;

    public abstract int[] getAppResets();

    public abstract Set<DataLogSeriesEnum<?>> getDatalogSeries();

    public abstract List<T> getDatalogValues();

    public void activate(ComponentContext context, BufferedMBusDataConnection dataConn, FxUnitService unitService,
            TranslatorFactoryService translatorFactory, ProgressService progressService) {
        this.dataConnection = dataConn;
        this.translatorFactory = translatorFactory;
        this.unitService = unitService;
        this.progressService = progressService;
        // Created before subscribing to the connection, because propertyChange fires through pcs
        // and would fail on a null pcs if an event came first.
        pcs = new PropertyChangeSupport(this);
        dataConnection.addPropertyChangeListener(this);
    }

    /**
     * Calls to @see mapDatalogToHistory() in order to get all the corresponding history values for this device
     * 
     * @return list of HistoryDisplayData<T> values
     * 
     */
    @Override
    public List<HistoryDisplayData<T>> fetchData() {
        return mapDatalogToHistory();
    }

    /**
     * Sends the required read message to refresh data for this device and it calls @see mapDatalogToHistory() in order
     * to get all the corresponding history values for this device
     * 
     * @return list of HistoryDisplayData<T> with refreshed values
     * 
     */
    @Override
    public List<HistoryDisplayData<T>> refresh() {
        // Progress covers the whole batch: one estimated sub-task per application reset,
        // unregistered once every readFrame call has returned.
        BaseMbusTask mainTask = new BaseMbusTask("Refresh Data");
        mainTask.setEstimatedTasksNumber(getAppResets().length);
        progressService.registerMainTask(mainTask);
        // getAppResets is called again here, so an implementation must return the same values on
        // each call or the estimate will not match the reads.
        for (int appReset : getAppResets()) {
            dataConnection.readFrame(appReset);
        }
        progressService.unregisterTask(mainTask);
        return mapDatalogToHistory();
    }

    /**
     * This method does all the data manipulation necessary to retrieve the proper DataLog information based on each
     * child belonging to this parent.
     * 
     * For every datalog and series, the records of each storage range are read together with their Date or
     * DateAndTime record and packed into HistoryData entries.
     * 
     * @return list of HistoryDisplayData<T>
     * 
     */
    public List<HistoryDisplayData<T>> mapDatalogToHistory() {
        List<HistoryDisplayData<T>> historyDisplayDataList = new ArrayList<>();
        Map<String, Color> sourceColorMap = new HashMap<>();
        int colorIndex = 0;
        for (DataLogEnum<?> dl : getDatalogValues()) {
            List<HistoryData<?>> histDataList = new ArrayList<>();
            for (DataLogSeriesEnum<?> s : getDatalogSeries()) {
                HistoryData<T> data = new HistoryData<>();
                data.nameKey = getUiString(s);

                Collection<IMbusKey> keyTemplates = s.getRecordKeyTemplates();
                List<String> values = new ArrayList<>();
                List<String> dates = new ArrayList<>();
                for (IMbusKey keyTemplate : keyTemplates) {

                    /*
                     * Get the dynamic historical value. Since we have different history ranges to
                     * get the values for each record based on the history (Ex: One year of daily
                     * info, One day of minute info, etc.) we need to parse it according to the
                     * history that is being fetched.
                     */
                    int storageStart = 0;
                    // A datalog that is not a DataLogStorageEnum leaves start and limit at 0, so
                    // exactly storage 0 is read for each key template.
                    int storageLimit = 0;
                    if (dl instanceof DataLogStorageEnum) {
                        storageStart = ((DataLogStorageEnum) dl).getFirstStorage();
                        storageLimit = ((DataLogStorageEnum) dl).getLastStorage();
                    }
                    // Inclusive bounds: first storage 1 and last storage 12 give 12 reads per key
                    // template.
                    for (int i = storageStart; i <= storageLimit; i++) {
                        IMbusKey key = new MbusKey(keyTemplate.getName(), keyTemplate.getSubunit(),
                                keyTemplate.getTariff(), i, keyTemplate.getFunction());
                        // Storages with no record are skipped, so values and dates only hold
                        // entries for records that exist.
                        IMbusRecord record = dataConnection.getRecord(key);
                        if (record != null) {
                            // Only quantities with a real unit go through unit conversion and
                            // rounding; Dimensionless and other records use their raw string.
                            if ((record instanceof PhysicalQuantity) && !(record instanceof Dimensionless)) {
                                @SuppressWarnings("unchecked")
                                PhysicalQuantity<PhysicalQuantity<?>> pq = (PhysicalQuantity<PhysicalQuantity<?>>) record;
                                QuantifiedProperty<Number> quantifiedValue = (QuantifiedProperty) new QuantifiedDoubleProperty(
                                        getFormattedValue(record, pq));
                                quantifiedValue.setPhysicalUnit(pq);
                                quantifiedValue.setUnit(unitService.getUnit(pq).getUnit());
                                // Fixed display width for converted quantities, reset on each
                                // record of the series.
                                data.setNumDigits(9);
                                data.setPhysicalUnit(unitService.getUnit(pq).getUnit());
                                data.addQuantifiedProperty((QuantifiedProperty<T>) (QuantifiedProperty) quantifiedValue,
                                        unitService);

                                /*
                                 * decreased precision. Will add the unit also and send it to UI to be
                                 * displayed
                                 */
                                if (unitService.getUnit(pq) instanceof FixedDecimalUnit) {
                                    int numDecimals = ((FixedDecimalUnit) unitService.getUnit(pq)).getNumDecimals();
                                    String fmt = "%." + numDecimals + "f";
                                    // The value is rounded once in getFormattedValue and then
                                    // printed with the unit's decimal count, e.g. 12.3456 with 2
                                    // decimals gives "12.35 kWh".
                                    values.add("" + String.format(Locale.ROOT, fmt, getFormattedValue(record, pq)) + " "
                                            + data.getPhysicalUnit());
                                } else {
                                    // Units without a fixed decimal count are printed with 3
                                    // decimals, although getFormattedValue has already rounded to
                                    // 2.
                                    String fmt = "%." + 3 + "f";
                                    values.add("" + String.format(Locale.ROOT, fmt, getFormattedValue(record, pq)) + " "
                                            + data.getPhysicalUnit());
                                }

                            } else {
                                // Without a unit the value is still followed by a space, so the
                                // text becomes "5 ", which getValueAsNumber still splits
                                // correctly.
                                data.setPhysicalUnit(record.getUnit() != null ? record.getUnit() : "");
                                if (record.getValueAsString() != null) {
                                    if (isSpecialValue(data.nameKey)) {
                                        values.add(getValueAsString(data.nameKey, record.getValueAsInteger()));
                                    } else {
                                        values.add(
                                                record.getValueAsString() + " " + data.getPhysicalUnit());
                                    }
                                }
                            }

                            // The date record shares subunit, tariff, storage and function with
                            // the value record, so the two pair up by storage index.
                            IMbusRecord dateRec = dataConnection.getRecord("Date" + "-" + key.getSubunit() + "-"
                                    + key.getTariff() + "-" + key.getStorage() + "-" + key.getFunction());

                            if (dateRec == null) {
                                // DateAndTime is tried only when there is no plain Date record; a
                                // record with neither has its value dropped below.
                                dateRec = dataConnection.getRecord(
                                        "DateAndTime" + "-" + key.getSubunit() + "-" + key.getTariff() + "-"
                                                + key.getStorage() + "-" + key.getFunction());

                                if (dateRec != null) {

                                    dates.add(dateRec.getValueAsDateTime().toString());
                                }
                            } else {
                                String dateString = dateRec.getValueAsDate().toString();
                                // Date-only entries get a midnight time so they have the same
                                // shape as DateAndTime strings.
                                dateString += "T00:00";

                                dates.add(dateString);
                            }
                            // A value without a date, or a date without a value, is dropped so
                            // both lists stay paired.
                            if (values.size() > dates.size()) {
                                values.remove(values.size() - 1);
                            } else if (dates.size() > values.size()) {
                                dates.remove(dates.size() - 1);
                            }
                        }
                    }

                }
                // Series with no readable value are dropped and take no colour.
                if (!values.isEmpty()) {
                    data.values = values.stream().toArray(String[]::new);
                    data.timeEntries = dates.stream().toArray(String[]::new);
                    // A nameKey keeps its first colour for the whole call, and colours wrap when
                    // the palette is used up, e.g. with 4 colours the fifth new series gets the
                    // first colour again.
                    if (!sourceColorMap.containsKey(data.nameKey)) {
                        sourceColorMap.put(data.nameKey, getColors().get(colorIndex++));
                    }
                    data.color = sourceColorMap.get(data.nameKey);
                    if (colorIndex >= getColors().size()) {
                        colorIndex = 0;
                    }
                    histDataList.add(data);
                }
            }
            // A datalog whose built rows are empty is left out of the result completely.
            Translator t = translatorFactory.getTranslator(dl.getClass());
            HistoryDisplayData<T> historyDisplayData = new HistoryDisplayData<>(histDataList.toArray(new HistoryData[0]),
                    t.getString((T) dl), this);
            if (!historyDisplayData.getRowDataList().isEmpty()) {
                historyDisplayDataList.add(historyDisplayData);
            }
        }

        return historyDisplayDataList;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // This branch calls mapDatalogToHistory without using the result, so each "Records" event
        // with an empty datalogList builds the history twice.
        if (evt.getPropertyName().equals("Records") && datalogList.isEmpty()) {
            mapDatalogToHistory();
        }
        // Runs on every event from the connection, whatever its name, and sends the freshly built
        // list as the new value.
        pcs.firePropertyChange("DataReady", null, mapDatalogToHistory());
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        pcs.addPropertyChangeListener(pcl);

    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        pcs.removePropertyChangeListener(pcl);
    }

    @Override
    public String getValueAsString(String nameKey, Number value) {
        return value.toString();
    }

    @Override
    public boolean isSpecialValue(String value) {
        return false;
    }

    @Override
    public Number getValueAsNumber(String source, String value) {
        // Expects the text layout made in mapDatalogToHistory: the number first, then a space and
        // the unit.
        return Double.parseDouble(value.split(" ")[0]);
    }

    @Override
    public BooleanProperty getBusyProperty() {
        return dataConnection.getBusyProperty();
    }

    protected Double getFormattedValue(IMbusRecord record, PhysicalQuantity<PhysicalQuantity<?>> pq) {
        // The raw value is first converted to the unit the unit service picks for pq.
        double value = unitService.getValue(record.getValueAsDouble(), pq);
        if (unitService.getUnit(pq) instanceof FixedDecimalUnit) {
            int ndecimals = ((FixedDecimalUnit) unitService.getUnit(pq)).getNumDecimals();
            // Rounds to the unit's decimal places: 2 decimals gives mul 0.01, so 3.14159 becomes
            // 3.14; floating point can leave small tails such as 3.1400000000000001.
            double mul = Math.pow(0.1, ndecimals);
            return Math.round(value / mul) * mul;
        } else {
            // Units without a fixed decimal count are rounded to 2 places.
            return Math.round(value / 0.01) * 0.01;
        }
    }

    protected String getUiString(Object record) {
        if (record == null) {
            return "<null value>";
        }
        String ret = record.toString();
        // Only translatable enums are looked up under their canonical class name plus constant
        // name; everything else uses toString as is.
        if (ITranslateableEnum.class.isAssignableFrom(record.getClass())) {
            Translator t = translatorFactory.getTranslator(record.getClass());
            ret = t.getString(record.getClass().getCanonicalName() + "." + record.toString());
        }
        return ret;
    }
}
