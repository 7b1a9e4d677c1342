/*
 * Supplies history data for the 7x9. On activation it registers with the data connection and
 * listens to it. Each time the connection reports a "Records" change, it rebuilds the history sets
 * and fires them to its own listeners as "DataReady". getData looks up records by keys of the form
 * "<kind>-0-<i>-<j>-0" for i of 8 and 9 and j from 1 to 18, and turns each i into an energy series
 * and a volume series that share one time axis. The service is also its own display-data gateway:
 * it formats values as plain strings and parses them back from the "number unit" text that getData
 * writes.
 */
package com.prividex.fuji.osgi.history.impl;

import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.entities.HistoryData;
import com.prividex.fuji.osgi.history.entities.SourceColorData;
import com.prividex.fuji.osgi.history.entityGateway.HistoryDisplayDataGateway;
import com.prividex.fuji.osgi.mbusdata.supercal7x9.Superstatic7x9DataConnection;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.supercal7x9.Supercal7x9ApplicationReset;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = HistoryService.class, //
        immediate = true, //
        enabled = true, //
        name = "Supercal7x9HistoryService")
public class History7x9Service<T, S> extends SourceColorData
        implements HistoryService, HistoryDisplayDataGateway {

    private static final byte VERIFICATION_APP_RESET = (byte) 0x00;

    /**
     * These are the record-name prefixes; toString returns the text, which the key concatenation
     * in getData uses, so DATE with i 8 and j 1 gives "Date-0-8-1-0".
     */
    public enum Strings {
        VOLUME("Volume"), ENERGY("Energy"), DATE("Date"), DATETIME("DateAndTime");
        private final String text;

        Strings(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    protected static final Logger logs = LoggerFactory.getLogger(History7x9Service.class);

    /**
     * Created in activate, so listener calls require activation to have run first.
     */
    private PropertyChangeSupport pcs;
    private List<HistoryDisplayData> data;

    @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
    private Superstatic7x9DataConnection dataConn;

    @Activate
    public void activate(ComponentContext context) {
        dataConn.register(this);
        dataConn.addPropertyChangeListener(this);
        pcs = new PropertyChangeSupport(this);
        logs.debug("data : " + dataConn);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only record refreshes are relayed, and they go out as a "DataReady" event carrying the
        // history sets, as the history screen loads them. The old value is null, so
        // PropertyChangeSupport always fires.
        if (evt.getPropertyName().equals("Records")) {
            pcs.firePropertyChange("DataReady", null, getData());
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        pcs.addPropertyChangeListener(pcl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        pcs.removePropertyChangeListener(pcl);
    }

    /**
     * Rebuilds from the records the connection already holds, without reading from the device.
     */
    @Override
    public List<HistoryDisplayData> fetchData() {
        return getData();
    };

    @Override
    public List<HistoryDisplayData> refresh() {
        // Asks the connection to read a frame with the ALL application reset value, then builds
        // the result from whatever records the connection holds when getData runs.
        dataConn.readFrame(Supercal7x9ApplicationReset.ALL.getValue());
        return getData();
    }

    @Override
    public BooleanProperty getBusyProperty() {
        // The busy flag is the connection's own, so it reflects the connection's activity.
        return dataConn.getBusyProperty();
    }

    /**
     * Builds at most two display sets, one for each i, each pairing the dates found for j 1 to 18
     * with the energy and volume records under the same i and j.
     */
    private List<HistoryDisplayData> getData() {
        List<HistoryDisplayData> historyDataList = new ArrayList<>();
        // i takes only 8 and 9; the descriptor key later turns them into "History 1" and "History
        // 2" through i - 7.
        for (int i = 8; i < 10; i++) {
            HistoryData energyHist = new HistoryData();
            HistoryData volumeHist = new HistoryData();
            List<String> energyValue = new ArrayList<>();
            List<String> volumeValue = new ArrayList<>();
            List<String> dateValue = new ArrayList<>();
            // Reset for each i, so every set's energy series gets color 0 and its volume series
            // color 1.
            int colorIndex = 0;
            for (int j = 1; j <= 18; j++) {
                // A date record is tried first, then a date-and-time record under the same key;
                // with neither, j is skipped, so the date, energy and volume lists always stay the
                // same length.
                IMbusRecord dateRec = dataConn.getRecord(Strings.DATE + "-0-" + i + "-" + j + "-0");
                if (dateRec == null) {
                    dateRec = dataConn.getRecord(Strings.DATETIME + "-0-" + i + "-" + j + "-0");
                    if (dateRec == null) {
                        // no records for this date -> do not add records to
                        // history or table
                        continue;
                    }
                    dateValue.add(dateRec.getValueAsDateTime().toString());
                } else {
                    String dateString = dateRec.getValueAsDate().toString();
                    // Date-only values get "T00:00" appended, so every time entry has the same
                    // date-and-time form as the DateAndTime records.
                    dateString += "T" + "00:00"; // midnight
                    dateValue.add(dateString);
                }

                // Precondition: whenever a date exists for j, the energy and volume records for
                // the same i and j must exist too, because they are used without a null check.
                IMbusRecord energyRec = dataConn.getRecord(Strings.ENERGY + "-0-" + i + "-" + j + "-0");
                // Stored as "number unit" text; getValueAsNumber splits on the first space to
                // recover the number.
                energyValue.add(energyRec.getValueAsString() + " " + energyRec.getUnit());
                // Overwritten on each j, so the series keeps the name and unit of the last entry
                // read.
                energyHist.nameKey = energyRec.getKey().getName();
                energyHist.setPhysicalUnit(energyRec.getUnit());
                IMbusRecord volumeRec = dataConn.getRecord(Strings.VOLUME + "-0-" + i + "-" + j + "-0");
                volumeValue.add(volumeRec.getValueAsString() + " " + volumeRec.getUnit());
                volumeHist.nameKey = volumeRec.getKey().getName();
                volumeHist.setPhysicalUnit(volumeRec.getUnit());
                logs.debug(Strings.DATE + "-0-" + i + "-" + j + "-0 : " + dateRec);
                logs.debug(Strings.ENERGY + "-0-" + i + "-" + j + "-0 : " + energyRec);
                logs.debug(Strings.VOLUME + "-0-" + i + "-" + j + "-0 :" + volumeRec);
            }
            // Energy and volume get separate arrays with the same date contents.
            energyHist.timeEntries = dateValue.stream().toArray(String[]::new);
            energyHist.values = energyValue.stream().toArray(String[]::new);
            energyHist.color = getColors().get(colorIndex++);
            volumeHist.timeEntries = dateValue.stream().toArray(String[]::new);
            volumeHist.values = volumeValue.stream().toArray(String[]::new);
            List<HistoryData> histDataList = new ArrayList<HistoryData>();
            volumeHist.color = getColors().get(colorIndex++);

            if (colorIndex >= getColors().size())
                colorIndex = 0;

            histDataList.add(energyHist);
            histDataList.add(volumeHist);
            // i = 8 gives "History 1" and i = 9 gives "History 2".
            String descriptorKey = "History " + (i-7);
            // A set without any dates is left out, so the result holds zero, one or two sets.
            if (!dateValue.isEmpty()) {
                // Passes this service as the HistoryDisplayDataGateway of the set.
                HistoryDisplayData histData = new HistoryDisplayData(histDataList.stream().toArray(HistoryData[]::new), descriptorKey, this);
                historyDataList.add(histData);
            }
        }
        return historyDataList;

    }

    @Override
    public boolean isSpecialValue(String value) {
        // No value is ever treated as special.
        return false;
    }

    @Override
    public String getValueAsString(String nameKey, Number value) {
        // Uses Number.toString without a unit or rounding, so 12.5 gives "12.5".
        return value.toString();
    }

    /**
     * "12.5 kWh" splits to "12.5" and parses as 12.5; the source is ignored, and text without a
     * number in front throws NumberFormatException.
     */
    @Override
    public Number getValueAsNumber(String source, String value) {
        // the number in front of the unit, as getData writes the values
        return Double.parseDouble(value.split(" ")[0]);
    }

}
