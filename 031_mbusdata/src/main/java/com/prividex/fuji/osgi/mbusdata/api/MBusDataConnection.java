package com.prividex.fuji.osgi.mbusdata.api;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;

public interface MBusDataConnection {
    /**
     * 
     * Getting the records.
     *
     * @param ids
     * @return a map with mapping
     */
    public Map<String, IMbusRecord> getRecords(Collection<String> ids);

    /**
     * Getting single record
     *
     * @param id
     * @return the wanted record or null if not found
     */
    public IMbusRecord getRecord(String id);

    /**
     * Writes the given records.
     *
     * @param records
     * @return the status of the write task
     */
    public TaskStatus writeRecords(Collection<IMbusRecord> records);

    /**
     * Unless overridden, a direct write is the same as writeRecords.
     */
    public default TaskStatus writeDirect(final Collection<IMbusRecord> records){
        return writeRecords(records);
    }

    /**
     * Does nothing unless an implementation buffers writes.
     */
    public default void flush(){};

    public BooleanProperty getBusyProperty();

    /**
     * Indicates the client type of the connected device.
     * This string should have language id from id-mapping and "-"
     * pre id.
     *
     * @return the indicater of the device as string
     */
    public String getTypeIdStr();

    /**
     *
     * Write full frame and clear Cache from requested frame number on
     * Asynchronous usage<br>
     *
     * @param frameNo
     */
    public TaskStatus readFrame(int frameNo);

    /**
     * Same as readFrame(int) but for the given sensor sub-unit.
     */
    public TaskStatus readFrame(int frameNo, int sensorsubUnit);

    /**
     * Blocking form that returns the task status together with the records that were read.
     */
    public Tuple<TaskStatus, Map<String, IMbusRecord>>  readDirect(int frameNo);

    public Tuple<TaskStatus, Map<String, IMbusRecord>> readDirect(int frameNo, int sensorUnit);

    /**
     *
     * Refresh - Write full frame and clear Cache of 1 (=Meter Id) <br>
     * Asynchronous usage<br>
     *
     */
    public TaskStatus refresh();

    /**
     * The overloads narrow the refresh to a sensor, a sensor and frame, or a set of frames.
     */
    public TaskStatus refresh(int sensorNo);

    public TaskStatus refresh(int sensorNo, int frameNo);

    public TaskStatus refresh(Collection<Integer> frameNo);

    /**
     * Each tuple pairs a frame number with the most frames to read from it.
     */
    public TaskStatus refreshWithMax(Collection<Tuple<Integer, Integer>> frameCountToRead);

    /**
     * write access rights for all given records
     *
     * @param recs the records which has modified access rights
     */
    public void setAccessRight(Collection<IMbusRecord> recs);

    /**
     * Check if ID written is allowed. <br>
     * Usually this should be done by setting ID property which will check if ID is already in<br>
     * use if not same as current connected device ID.
     *
     * @param allow
     */
    public default void setAllowIdChange(boolean allow){};

    /**
     * Returns the allow ID change property value.
     *
     * @return true if allow, othrwise false
     */
    public default boolean isAllowIdChange(){
        // Unless overridden, ID changes are never allowed, and setAllowIdChange ignores its
        // argument.
        return false;
    };

    /**
     * Execute given task<br>
     *
     *
     * @param task the task to perform on the mbus device level
     * @return Collection with old records and result status
     */
    public Tuple<TaskStatus, Map<String, IMbusRecord>> executeMbusTask(MBusDeviceTask task);

    /**
     * Adding new IMbusRecords coming as push messages from the remote communication service
     * by calling the remote backend with a status topic. (TxStatusNOK)
     * @param frames list of tuples with frame number and sub frame number indicator. Extra space after indicator includes
     *        also following frames (as long no other frame follows) or to covered frame addresses or
     *        No extra space indicates single frame read
     */
    public default Tuple<TaskStatus, Map<String, IMbusRecord>> addNewData(Collection<Tuple<Integer, Integer>> frames){
        // Passes an empty update list, so no ids are reported as updates.
        return addNewData(frames, new ArrayList<String>());
    }

    /**
     * Adding new IMbusRecords coming as push messages from the remote communication service
     * by calling the remote backend with a status topic. (TxStatusNOK)
     * @param frames list of tuples with frame number and sub frame number indicator. Extra space after indicator includes
     *        also following frames (as long no other frame follows) or to covered frame addresses or
     *        No extra space indicates single frame read
     * @param update list with ids which are used from fuji as update notification
     */
    public default Tuple<TaskStatus, Map<String, IMbusRecord>> addNewData(Collection<Tuple<Integer, Integer>> frames, Collection<String> update){
        // Unless overridden, new data is accepted as done with an empty, mutable result map.
        return new Tuple<>(TaskStatus.DONE, new HashMap<>());
    }

    /**
     * Property name used for identification events.
     */
    public static final String PropertyEventIdentification = "Identification";

    /**
     * Marker interface with no members; implementations tag themselves with it.
     */
    public static interface DirectConnection {

    }
}
