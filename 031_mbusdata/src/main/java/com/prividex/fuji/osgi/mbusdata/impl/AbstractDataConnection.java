/*
 * Runs M-Bus device tasks over a connection adapter that the subclass supplies, and caches what
 * they return. Every read, write and refresh method builds a task from the tasks library and
 * passes it to executeMbusTask. That method turns the task into an executable, opens the adapter
 * if it is closed, runs the executable, closes the adapter only if it opened it, and then collects
 * the decoded records and raw frames. The state shared between calls is the record cache myData,
 * rawDataMap (keyed by appReset), the detected myTypeId, the baseStatus prefix and the busy flag.
 * refreshWithMax or getTypeIdStr must create myData before readFrame, readAllFrames, getRecords or
 * getRecord are used.
 */
package com.prividex.fuji.osgi.mbusdata.impl;

import com.prividex.fuji.osgi.mbusdata.api.EncodableConsumer;
import com.prividex.fuji.osgi.mbusdata.api.MBusDataConnection;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.status.api.IStatusService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecordFactory;
import com.prividex.mbuscodec.decoding.body.encryption.KeySupplier;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.ProfileKeyProvider;
import com.prividex.mbuscomm.datalink.Datalink;
import com.prividex.tasks.api.AbstractTaskError;
import com.prividex.tasks.api.Cancellable;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusDataSource;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.mbus.MbusReadAllFrames;
import com.prividex.tasks.mbus.MbusReadAnyDevice;
import com.prividex.tasks.mbus.MbusWriteRecords;
import com.prividex.tasks.mbus.RawFrameProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the generic parts of a {@link MBusDataConnection} and can be used as a base class for more specific
 * implementations of this interface. The class delegates the physical communication to the class belonging to the type
 * parameter R. The communication is modeled using {@link ExecutableTask}. A concrete sub class needs to override the
 * methods:
 * <ul>
 * <li>{@link #getConnectionAdapter()}: Returns an implementation of {@link MBusConnection} (which is in most cases the
 * same instance).</li>
 * <li>{@link #getExecutable(MBusDeviceTask, TaskContext)}: Within the implementation MBusDeviceTask should be converted
 * to the corresponding ExecutableTask for R.</li>
 * <li>{@link #getConnectionError(Exception)}: Creates the appropriate task error for the thrown exception.</li>
 * </ul>
 *
 *
 *
 * @param <R>
 *            concrete implementation of MBusConnection
 * @see ExecutableTask
 * @see MbusReadAllFrames
 * @see MbusWriteRecords
 * @see MbusReadAnyDevice
 *
 */
public abstract class AbstractDataConnection<R extends MBusConnection> implements MBusDataConnection, EncodableConsumer,
                ProfileKeyProvider, RawFrameProvider {

        protected static final Logger LOG = LoggerFactory.getLogger(AbstractDataConnection.class);

        /**
         * Record cache keyed by each record key's toString(). It stays null until refreshWithMax
         * or getTypeIdStr creates it, and the read methods call putAll on it without checking for
         * null.
         */
        protected HashMap<String, IMbusRecord> myData;
        /**
         * An empty or blank value counts as unknown, so needUpdateTypeId returns true and reads
         * pass null instead of an expected type id.
         */
        protected String myTypeId = "";
        protected Datalink datalink = null;
        /**
         * Access-right records handed to MbusReadAllFrames and to writeRecords; null until
         * setAccessRight is called.
         */
        protected Collection<IMbusRecord> myAccessRightRecord;
        protected Encodable myEncoder;
        protected IStatusService statusBar;
        /**
         * Set to a prefix such as "read:3:" while a read or write runs and reset to null
         * afterwards.
         */
        protected String baseStatus = null;
        /**
         * Maps an appReset value to the raw frames read for it. refreshWithMax replaces the whole
         * instance, and getRawFrameData hands out this live map.
         */
        protected Map<Integer, List<byte[]>> rawDataMap = new HashMap<>();
        /**
         * True only while executeMbusTask runs; its finally block resets it even when the task
         * throws.
         */
        protected BooleanProperty busy = new SimpleBooleanProperty(false);
        protected ProgressService progressService;

        /**
         * Commands given to the last read of a refresh and to readAllFrames(appReset, max); null
         * means no end commands are set.
         */
        private Collection<MBusCommand> endCommands;
        private boolean allowIdChange;

        /**
         * Returns a task error for the given exception. This error is added to the executed task.
         *
         * @param error
         * @return error
         */
        public abstract AbstractTaskError getConnectionError(Exception error);

        /**
         * Depending on MBusDeviceTask the appropriate ExecutableTask should be returned.
         *
         * @param task
         * @param ctx
         * @return
         */
        public abstract ExecutableTask<R> getExecutable(MBusDeviceTask task, TaskContext ctx);

        /**
         * The specific implementation of {@link MBusConnection}. Used for execution of {@link ExecutableTask}.
         *
         * @return the implementation instance
         */
        public abstract R getConnectionAdapter();

        /**
         * A failed run does not propagate: any Exception is turned into a task error on the task,
         * and the returned status becomes ERROR. The returned map holds new record copies, keyed
         * by the record key string. A later record with the same key replaces an earlier one.
         */
        @Override
        public Tuple<TaskStatus, Map<String, IMbusRecord>> executeMbusTask(MBusDeviceTask task) {

                LOG.debug("Execute task : " + task);

                // Tracks whether this call opened the adapter, so that only a connection opened
                // here is closed again and an already open one stays open.
                boolean needClose = false;

                TaskContext ctx = getTaskContext();

                Map<String, IMbusRecord> retVal = new HashMap<>();
                TaskStatus retStatus = TaskStatus.UNDONE;

                ExecutableTask<R> executable = getExecutable(task, ctx);

                R adapter = getConnectionAdapter();

                // Only executables that report their own status are shown in progress;
                // progressService must already be set at this point.
                if (executable instanceof TaskStatusProvider) {
                        progressService.registerTask((TaskStatusProvider)executable);
                }

                busy.set(true);

                try {
                        /*
                         * Open communication
                         */
                        if (!adapter.isOpen()) {
                                Optional.ofNullable(statusBar).ifPresent(s -> s.setTransientStatus("Open Connection"));
                                // Opened with a null argument; the adapter implementation decides
                                // what that means.
                                adapter.open(null);
                                needClose = true;
                        }

                        /*
                         * Execute task
                         */
                        Optional.ofNullable(statusBar).ifPresent(s -> s.setTransientStatus("Communicate"));
                        executable.execute(adapter, ctx);

                        /*
                         * Close communication
                         */
                        if (!TaskStatus.DONE.equals(executable.getStatus())) {
                                LOG.debug("EXECUTION FAILED");
                        }

                        // The adapter is closed before the results are collected, and needClose is
                        // cleared so that the catch block does not close it a second time if
                        // collecting throws.
                        if (needClose) {
                                Optional.ofNullable(statusBar).ifPresent(s -> s.setTransientStatus("Close connection"));
                                adapter.close();
                                needClose = false;
                        }

                        retStatus = executable.getStatus();

                        // Each record is rebuilt through MbusRecordFactory from its current value,
                        // so the returned map does not hold the task's own record objects.
                        if (task instanceof MBusDataSource) {
                                if (((MBusDataSource)task).getMbusRecords() != null) {
                                        for (IMbusRecord rec : ((MBusDataSource)task).getMbusRecords()) {
                                                retVal.put(rec.getKey().toString(),
                                                                MbusRecordFactory.createRecord(rec,
                                                                                rec.getValueAsObject()));
                                                LOG.debug("Read : " + retVal.get(rec.getKey().toString()));
                                        }
                                } else {
                                        LOG.debug("Read returns null collection for getMbusRecords");
                                }
                        }

                        // Each frame array is copied, so the task's arrays and rawDataMap do not
                        // share storage. An entry for an appReset key that is already present
                        // replaces the earlier list.
                        if (task instanceof RawFrameProvider) {
                                LOG.debug("Task is RawFrameProvider");
                                for (Map.Entry<Integer, List<byte[]>> fde : ((RawFrameProvider)task).getRawFrameData()
                                                .entrySet()) {
                                        List<byte[]> list = new ArrayList<>(fde.getValue().size());
                                        for (byte[] ba : fde.getValue()) {
                                                list.add(Arrays.copyOf(ba, ba.length));
                                        }
                                        rawDataMap.put(fde.getKey(), list);
                                        LOG.debug("Add {} frames for key {}", fde.getValue().size(), fde.getKey());
                                }
                                for (Map.Entry<Integer, List<byte[]>> e : rawDataMap.entrySet()) {
                                        LOG.debug("rawDataMap has {} frames for key {}", e.getValue().size(),
                                                        e.getKey());
                                }
                        }

                } catch (Exception e) {
                        // A null status bar is allowed here, as in the Optional checks above.
                        if (statusBar != null) {
                                statusBar.setTransientStatus("Communication Error");
                        }
                        LOG.debug("Communication Error", e);
                        // Records collected before the exception stay in retVal, so an ERROR
                        // result can come with a partly filled map.
                        task.addError(getConnectionError(e));
                        retStatus = TaskStatus.ERROR;
                        // The adapter is closed only when this call opened it and had not yet
                        // closed it, and a failure while closing is only logged.
                        if (needClose) {
                                try {
                                        adapter.close();
                                } catch (Exception ce) {
                                        LOG.debug("Close connection failed", ce);
                                }
                        }
                } finally {
                        busy.set(false);
                }
                return new Tuple<TaskStatus, Map<String, IMbusRecord>>(retStatus, retVal);
        }

        /**
         * Writes using the current access rights. Unless setEncodable has supplied an encoder,
         * getEncoder throws IllegalAccessError before any task is built.
         */
        @Override
        public TaskStatus writeRecords(Collection<IMbusRecord> records) {

                MbusWriteRecords task = new MbusWriteRecords(getEncoder(), records, myAccessRightRecord);

                Map<String, IMbusRecord> ret = executeMbusTask(task).getRight();

                // Looks up the cached values for the returned keys just for logging; it needs
                // myData to be non-null.
                for (IMbusRecord rec : ret.values()) {
                        LOG.debug("Read : " + myData.get(rec.getKey().toString()));
                }

                // Returns the write task's own status rather than the status computed by
                // executeMbusTask.
                return task.getStatus();
        }

        /**
         * Writes without access-right records and discards the returned record map.
         */
        @Override
        public TaskStatus writeDirect(Collection<IMbusRecord> rec) {

                LOG.debug("writeDirect {} records", rec.size());

                baseStatus = "write:";

                MbusWriteRecords task = new MbusWriteRecords(getEncoder(), rec);

                @SuppressWarnings("unused")
                Map<String, IMbusRecord> retVal = executeMbusTask(task).getRight();

                baseStatus = null;
                return task.getStatus();
        }

        @Override
        public TaskStatus refresh() {
                // Reads appReset 0 with no frame limit, as the last and only read of a refresh.
                return refresh(Arrays.asList(0));
        }

        @Override
        public TaskStatus refresh(int appReset) {
                return refresh(Arrays.asList(appReset));
        }

        @Override
        public TaskStatus refresh(int appReset, int frames) {
                return refresh(Arrays.asList(appReset));
        }

        /**
         * Pairs each appReset with Integer.MAX_VALUE as the frame limit. For example, [0, 3]
         * becomes [(0, MAX), (3, MAX)].
         */
        @Override
        public TaskStatus refresh(Collection<Integer> frames) {
                List<Tuple<Integer, Integer>> list = new ArrayList<>(frames.size());
                for (Integer i : frames) {
                        list.add(new Tuple<>(i, Integer.MAX_VALUE));
                }
                return refreshWithMax(list);
        }

        /**
         * Both caches are cleared first, so an empty collection returns UNDONE and leaves empty
         * caches. The reads run in iteration order and stop at the first status other than DONE.
         */
        @Override
        public TaskStatus refreshWithMax(Collection<Tuple<Integer, Integer>> frames) {
                LOG.debug("Start refresh, status service is " + statusBar);
                TaskStatus status = TaskStatus.UNDONE;
                myData = new HashMap<>();
                rawDataMap = new HashMap<>();
                int ix = 0;
                for (Tuple<Integer, Integer> frame : frames) {
                        ix++;
                        // True only for the last element, so only the final read sends the end
                        // commands. With three entries, ix is 1 and 2 for plain reads and 3 (equal
                        // to size) for the read with end commands.
                        if (ix >= frames.size()) {
                                status = readFrameInternal(frame.getLeft(), frame.getRight(), getEndCommands());
                        } else {
                                status = readFrameInternal(frame.getLeft(), frame.getRight());
                        }
                        LOG.debug("status is " + status);
                        if (!TaskStatus.DONE.equals(status)) {
                                break;
                        }
                }
                return status;
        }

        public Collection<MBusCommand> getEndCommands() {
                return endCommands;
        }

        public void setEndCommands(Collection<MBusCommand> cmds) {
                LOG.debug("setEndCommands called, size: " + (cmds != null ? cmds.size() : "null"));
                this.endCommands = cmds;
        }

        /**
         * Returns true when no type id is known yet, or when id changes are allowed even though
         * one is known.
         */
        protected boolean needUpdateTypeId() {
                return myTypeId == null || myTypeId.trim().length() == 0 || isAllowIdChange();
        }

        @Override
        public void setAllowIdChange(boolean allow) {
                allowIdChange = allow;
        }

        @Override
        public boolean isAllowIdChange() {
                return allowIdChange;
        }

        /**
         * Unlike readAllFrames, it sets no end commands and does not store task.getRawResults() in
         * rawDataMap.
         */
        @Override
        public TaskStatus readFrame(int appReset, int max) {

                logAccessRights();

                baseStatus = "read:" + appReset + ":";
                // Passes the known type id only when it may not change; otherwise it passes null
                // and re-extracts the id afterwards.
                MbusReadAllFrames task = new MbusReadAllFrames(appReset, myAccessRightRecord, max,
                                !needUpdateTypeId() ? myTypeId : null);
                myData.putAll(executeMbusTask(task).getRight());

                if (needUpdateTypeId()) {
                        myTypeId = DataSrvImpl.extractTypeId("MBUS", myData);
                }

                baseStatus = null;

                return task.getStatus();
        }

        @Override
        public TaskStatus readFrame(int appReset) {
                // Delegates with no frame limit and with the configured end commands.
                return readAllFrames(appReset);
        }

        private TaskStatus readFrameInternal(int appReset, int frames) {
                return readAllFrames(appReset, frames, null);
        }

        private TaskStatus readFrameInternal(int appReset, int frames, Collection<MBusCommand> endCommands) {
                return readAllFrames(appReset, frames, endCommands);
        }

        /**
         * The result is returned without being merged into myData, and the type id is neither
         * passed nor updated.
         */
        @Override
        public Tuple<TaskStatus, Map<String, IMbusRecord>> readDirect(int appReset, int maxFrames) {
                logAccessRights();
                baseStatus = "read:" + appReset + ":";
                MbusReadAllFrames task = new MbusReadAllFrames(appReset, myAccessRightRecord, maxFrames);
                Map<String, IMbusRecord> retVal = executeMbusTask(task).getRight();
                baseStatus = null;

                return new Tuple<>(task.getStatus(), retVal);
        }

        @Override
        public Tuple<TaskStatus, Map<String, IMbusRecord>> readDirect(int appReset) {
                return readDirect(appReset, Integer.MAX_VALUE);
        }

        /**
         * Reads through MbusReadAnyDevice instead of MbusReadAllFrames, merges the result into the
         * cache and refreshes the type id if allowed.
         */
        private void readSingleFrame(int appReset) {
                baseStatus = "read:" + appReset + ":";
                myData.putAll(executeMbusTask(new MbusReadAnyDevice(appReset)).getRight());
                baseStatus = null;
                if (needUpdateTypeId()) {
                        myTypeId = DataSrvImpl.extractTypeId("MBUS", myData);
                }
        }

        private TaskStatus readAllFrames(int appReset) {
                return readAllFrames(appReset, Integer.MAX_VALUE);
        }

        protected TaskStatus readAllFrames(int appReset, int max) {
                return readAllFrames(appReset, max, getEndCommands());
        }

        /**
         * The common read path behind refresh. It merges the records into myData, stores the raw
         * frames for appReset and may update the type id.
         */
        protected TaskStatus readAllFrames(int appReset, int max, Collection<MBusCommand> endCommands) {

                logAccessRights();

                LOG.debug("readAllFrames called, size: " + (endCommands != null ? endCommands.size() : "null"));

                baseStatus = "read:" + appReset + ":";

                MbusReadAllFrames task = new MbusReadAllFrames(appReset, myAccessRightRecord, max,
                                !needUpdateTypeId() ? myTypeId : null);

                // A null argument keeps the task's own end-command setting instead of clearing it.
                if (endCommands != null) {
                        task.setEndCommands(endCommands);
                }

                Tuple<TaskStatus, Map<String, IMbusRecord>> res = executeMbusTask(task);

                myData.putAll(res.getRight());
                // Runs after executeMbusTask, so this list replaces any entry that executeMbusTask
                // copied for the same appReset.
                rawDataMap.put(Integer.valueOf(appReset), task.getRawResults());

                // The id is extracted from the whole cache, including records read earlier in the
                // same refresh, not only from this read.
                if (needUpdateTypeId()) {
                        myTypeId = DataSrvImpl.extractTypeId("MBUS", myData);
                }

                baseStatus = null;

                LOG.debug("status: {}, task status {}", res.getLeft(), task.getStatus());

                return task.getStatus();
        }

        protected void logAccessRights() {
                if (myAccessRightRecord != null) {
                        for (IMbusRecord rec : myAccessRightRecord) {
                                LOG.debug("read using myAccessRightRecord : " + rec.getKey().toString() + " = "
                                                + rec.getValueAsObject());
                        }
                }
        }

        /**
         * Builds a new context for every task. Its locale, key supplier and cancellable are null,
         * setCancellable has no effect, and each getOptions call returns a new empty map.
         */
        protected TaskContext getTaskContext() {
                TaskContext ctx = new TaskContext() {

                        @Override
                        public Locale getLocale() {
                                return null;
                        }

                        @Override
                        public KeySupplier getKeySupplier() {
                                return null;
                        }

                        @Override
                        public Cancellable getCancellable() {
                                return null;
                        }

                        @Override
                        public void setCancellable(Cancellable cancellable) {

                        }

                        @Override
                        public Map<String, DeviceOption<?>> getOptions(DeviceTask task) {
                                return new HashMap<>();
                        }
                };
                return ctx;
        }

        @Override
        public Map<String, IMbusRecord> getRecords(Collection<String> keys) {

                Map<String, IMbusRecord> ret;

                // A null key collection selects every cached key. Keys with no cached record are
                // left out of the new map.
                if (keys == null) {
                        keys = myData.keySet();
                }

                ret = new HashMap<>(keys.size());
                IMbusRecord record;
                for (String key : keys) {
                        record = myData.get(key);
                        if (record != null) {
                                ret.put(key, record);
                        }
                }

                return ret;
        }

        @Override
        public IMbusRecord getRecord(String key) {
                return myData.get(key);
        }

        /**
         * @return encoder to encode the records
         */
        private Encodable getEncoder() {

                // Resolution goes through getTypeIdStr, which may read the device when the cache
                // is empty. resolveEncoder yields null, so only an encoder given through
                // setEncodable avoids the IllegalAccessError below.
                if (myEncoder == null) {
                        setEncodable(resolveEncoder());
                }
                if (myEncoder == null) {
                        throw new IllegalAccessError();
                }
                return myEncoder;
        }

        private Encodable resolveEncoder() {
                getTypeIdStr();
                return null;
        }

        @Override
        public void setEncodable(Encodable e) {
                myEncoder = e;
        }

        /**
         * The device is read, with MbusReadAnyDevice and appReset 0, only when the cache is empty.
         * The type id is always re-extracted from the cache, whatever allowIdChange says.
         */
        @Override
        public String getTypeIdStr() {

                if (myData == null) {
                        myData = new HashMap<>();
                }

                baseStatus = "read typeid";
                // A main progress task is created only if none exists, so a nested call does not
                // replace the caller's; the finally block unregisters only the one created here.
                DetectDeviceTask mt = progressService.hasMainTask() ? null : new DetectDeviceTask("Read device type");
                try {
                        if (mt != null) {
                                progressService.registerMainTask(mt);
                        }
                        if (myData.isEmpty()) {
                                Map<String, IMbusRecord> idData = executeMbusTask(new MbusReadAnyDevice(0)).getRight();
                                myData.putAll(idData);
                        }
                        myTypeId = DataSrvImpl.extractTypeId("MBUS", myData);
                        baseStatus = null;
                } finally {
                        if (mt != null) {
                                progressService.unregisterTask(mt);
                        }
                }
                return myTypeId;
        }

        @Override
        public void setAccessRight(Collection<IMbusRecord> r) {
                LOG.debug("Set access rights to " + r);
                myAccessRightRecord = r;
        }

        @Override
        public Collection<String> getProfileKeys() {
                // Does not start encoder resolution: with no encoder set, or one that is not a
                // ProfileKeyProvider, it returns a new empty list.
                if (myEncoder instanceof ProfileKeyProvider) {
                        return ((ProfileKeyProvider)myEncoder).getProfileKeys();
                } else {
                        return new ArrayList<>();
                }
        }

        @Override
        public Map<Integer, List<byte[]>> getRawFrameData() {
                // Returns the live map, not a copy. After refreshWithMax replaces it, an earlier
                // caller keeps a reference to the old map.
                return rawDataMap;
        }

        @Override
        public BooleanProperty getBusyProperty() {
                return busy;
        }
}
