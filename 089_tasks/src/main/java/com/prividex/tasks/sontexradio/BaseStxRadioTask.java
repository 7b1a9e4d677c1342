/*
 * Runs a list of per-device M-Bus radio tasks over one connection supplied by the caller, reading
 * from or writing to each device in turn. execute walks taskList in order, sending write tasks to
 * doWrite and all others to doRead. Both build a session for the device's radio address; on a
 * session failure they mark the device task ERROR and call fail, which sets the overall status to
 * ERROR. The loop stops on cancellation, on that overall error, or once the connection is no
 * longer open. Listeners get progress counts after each task that lets the loop continue, and a
 * status change at the end.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecManufacturer;
import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusFrame;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbuscomm.DeviceIdentification;
import com.prividex.mbuscomm.ModelIdentification;
import com.prividex.mbuscomm.network.GatewayException;
import com.prividex.mbuscomm.network.NetworkException;
import com.prividex.mbuscomm.session.ReadonlySession;
import com.prividex.mbuscomm.session.exceptions.BadPasswordException;
import com.prividex.mbuscomm.session.exceptions.SessionException;
import com.prividex.mbuscomm.session.exceptions.UnsupportedDeviceException;
import com.prividex.tasks.api.ExecutableTask;
import com.prividex.tasks.api.MBusDevice;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.MbusRawTarget;
import com.prividex.tasks.api.ParametrizedWriteTask;
import com.prividex.tasks.api.TaskContext;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.api.TaskTimeListener;
import com.prividex.tasks.api.TaskTimeProvider;
import com.prividex.tasks.mbus.RawFrameConsumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a wrapper class for multiple mbus devices. The connection is given by the caller.
 * The task stops read/write task execution if:
 * <ul>
 * <li>User cancels the execution by calling execution context.</li>
 * <li>Connection is closed (read/write exception or other errors occur)</li>
 * </ul>
 */
public class BaseStxRadioTask implements ExecutableTask<PrividexRadioConnection>, TaskStatusProvider, TaskTimeProvider {
    private static final int SHORT_SLEEP_IN_MS = 250;
    private static final int READ_TIMEOUT = 10000;
    private static final int DEFAULT_TIMEOUT = 10000;
    private static final Logger LOG = LoggerFactory.getLogger(BaseStxRadioTask.class);
    /**
     * Run in insertion order. Tasks keep their status between execute calls, so DONE tasks are run
     * again but are only counted in doneCnt up front.
     */
    protected List<PrividexRadioDeviceTask> taskList = new ArrayList<>();
    /**
     * Defaults to 10000 ms; setTimeout replaces it.
     */
    protected long maxListeningTimeInMillis = DEFAULT_TIMEOUT;
    /**
     * Set by cancel() or from the context's cancellable and read between tasks. execute clears it
     * again once it reports CANCELLED.
     */
    protected boolean cancelled = false;
    /**
     * Overall status across all tasks, separate from each device task's own status. Only fail sets
     * it to ERROR.
     */
    protected TaskStatus status = TaskStatus.UNDONE;
    /**
     * Number of DONE tasks. It is recomputed at the start of each execute and raised as tasks
     * finish.
     */
    protected int doneCnt;
    private ArrayList<TaskStatusListener> listeners = new ArrayList<>();
    private ArrayList<TaskTimeListener> timeListeners = new ArrayList<>();
    /**
     * Last exception passed to fail. A later successful execute does not clear it.
     */
    private Exception exception;

    /**
     * Reads one device once per application-reset entry, pairing getApplicationReset()[ix] with
     * getFrames()[ix], so the frames array needs at least as many entries. Decoded records from
     * all resets collect into one collection. Blocks that could not be decoded are stored by their
     * frame's access number, so a later frame with the same access number replaces an earlier one.
     */
    public void doRead(final PrividexRadioDeviceTask task,
                       PrividexRadioConnection connection,
                       final TaskContext ctx) {
        // create the transport layer facade for this call
        byte[] identificationNumber =
                new CodecA().code(String.valueOf(task.getDevice().getRadioAddress()),4);
        // The radio address, encoded by CodecA into a 4-byte identification number, identifies the
        // target device for the session together with the device's model.
        ReadonlySession session = new ReadonlySession(connection.getTransport(), new DeviceIdentification(getModel(task), identificationNumber));

        try {
            Collection<IMbusRecord> records = new ArrayList<>();
            Map<Integer,byte[]> encryptedBlocks = new HashMap<>();
            // invoke the session API with all the supplied SDUs
            for (int ix = 0; ix < task.getApplicationReset().length; ix++) {
                LOG.info("Call session read with app reset " + task.getApplicationReset()[ix]);
                Iterable<byte[]> result = session.read(true, task.getApplicationReset()[ix],
                        task.getFrames()[ix], false);
                // wrap the result in the codec API
                MbusFrame frame = new MbusFrame(ctx.getKeySupplier());
                // decode the result and print the obtained records
                // save the encrypted blocks from each result frame to the corresponding device task
                // in order to be able to decrypt them with the local key
                for (byte[] pdu : result) {
                    final DecodingResult decodingResult = frame.yieldResult(pdu);
                    for (final IMbusRecord record : decodingResult.getDecoded()) {
                        LOG.info("Decoded record: " + record);
                        records.add(record);
                    }
                    RecordHashSet recordHashSet = new RecordHashSet(decodingResult.getDecoded());

                    // The access number comes from the header metadata of the same PDU and serves
                    // as the key for that PDU's undecoded block.
                    IMbusRecord accessNumberRecord = recordHashSet.getFirst(MetadataRecord.HEADER_ACCESS_NUMBER.getKey());
                    // this is needed when the supplied key is unable to decrypt the block in MbusFrame
                    if (decodingResult.getNonDecoded().length != 0) {
                        encryptedBlocks.put((int) accessNumberRecord.getValueAsLong(), decodingResult.getNonDecoded());
                    }
                }
                
                // Raw data is forwarded once per reset. A task that is both a RawFrameConsumer and
                // an MbusRawTarget only gets the RawFrameConsumer call.
                if (task instanceof RawFrameConsumer ) {
                    ((RawFrameConsumer )task).addRawFrameData(task.getApplicationReset()[ix], result);
                }
                else if (task instanceof MbusRawTarget) {
                	((MbusRawTarget)task).addRawResults(result);

                }
                // Records and blocks gathered so far are set after every application reset, so the
                // task holds the results of all readouts.
                task.setMbusRecords(records, null);
                task.setEncryptedBlocks(encryptedBlocks, null);
            }
        }
        catch (SessionException e) {
        	// Any session failure ends the read for this device. The remaining resets are skipped,
        	// and records stored by earlier resets stay on the task.
        	task.setStatus(TaskStatus.ERROR);
            e.printStackTrace();
            if (e.hasCauseInstanceOf(NetworkException.class)) {
                LOG.error("Error between 636 <-> device", e);
            }
            else if (e.hasCauseInstanceOf(GatewayException.class) || e.hasCauseInstanceOf(IOException.class)) {
                LOG.error("Error between PC <-> 636", e);
                // Only a gateway or I/O cause closes the shared connection. Device-side, password
                // and model errors leave it open.
                connection.close();

            }
            else if (e.hasCauseInstanceOf(BadPasswordException.class)) {
                LOG.error("Bad password", e);
            }
            else if (e.hasCauseInstanceOf(UnsupportedDeviceException.class)) {
                LOG.error("The device is not of the expected model", e);
            }
            else {
                LOG.error("Unexpected error", e);
            }
            // Raises the overall status to ERROR, which execute checks right after this returns
            // and then stops its loop.
            fail(e);

        }

    }

    /**
     * The method stops if the user cancels or if the connection is closed/broken. 
     */
    public void execute(PrividexRadioConnection connection, TaskContext ctx) {
                    long startTime = System.currentTimeMillis();
                    // Reset to UNDONE so that the CANCELLED or ERROR outcome of a previous run
                    // does not carry into this one.
                    status = TaskStatus.UNDONE;
                    long doneTime = startTime + maxListeningTimeInMillis;
                    // Starts from tasks that are already DONE. For example, two of five finished
                    // earlier gives 2 before the loop.
                    doneCnt = 0;
                    for (MBusDeviceTask task : taskList) {
                        if (task.getStatus().equals(TaskStatus.DONE)) {
                            doneCnt++;
                        }
                    }
                    LOG.info("Execution called, entering loop....");
                    for (PrividexRadioDeviceTask task : taskList) {
                        LOG.info("Executing task : "+task);
                        // if user wants to cancel the task break the execution loop
                        if (cancelled || (ctx != null && ctx.getCancellable() != null && ctx.getCancellable().isCancelled())) {
                            LOG.info("User canceled execution. Shut down immediatley... ");
                            cancelled = true;
                            break;
                        }
                        // Tasks that failed in an earlier run are reset so they are retried and
                        // can become DONE.
                        if (task.getStatus().equals(TaskStatus.ERROR)) {
                        	task.setStatus(TaskStatus.UNDONE);
                        }
                        if (task instanceof ParametrizedWriteTask) {
                        	doWrite(task, connection, ctx);
                        }
                        else {
                        	doRead(task, connection, ctx);
                        }
                        // A task still UNDONE after the call counts as a success. A failed call
                        // leaves it ERROR, and a task that was already DONE is not counted twice.
                        if (TaskStatus.UNDONE.equals(task.getStatus())) {
                            task.setStatus(TaskStatus.DONE);
                            doneCnt++;
                        }
                        //break if the connection is closed, since with no connection there is no 
                        //point to continue..
                        if (TaskStatus.ERROR.equals(status) || !connection.isOpen()) {
                            // Example: with tasks A, B and C where B fails on a device-side error,
                            // fail sets status ERROR and the loop breaks before fireProgress. C is
                            // not run, and the final status stays ERROR.
                            break;
                        }
                        //Notify listener for progress
                        fireProgress();

                    }//end task loop

                    // cancelled is also set by cancel(), which is checked between tasks as well.
                    if (cancelled) {
                        status = TaskStatus.CANCELLED;
                        cancelled = false;
                    }
                    // not cancelled and no error
                    else if (TaskStatus.UNDONE.equals(status)) {
                        status = TaskStatus.DONE;
                    }
                    // Listeners get the final status once per execute, plus once for each fail
                    // call made during the run.
                    fireStatusChange();
                    LOG.info("Execution finished with status " + status);

                }
    
       



    /**
     * Builds two raw SDU sequences from the same data to write, one from getEncoder and one from
     * getFinalEncoder, each over its own RecordHashSet, and passes both to the session's write.
     * Unlike doRead, codec errors and any other exception are also caught; each marks the task
     * ERROR and calls fail.
     */
    private void doWrite(PrividexRadioDeviceTask aTask, PrividexRadioConnection aConnection, TaskContext ctx) {
        if (aTask instanceof ParametrizedWriteTask) {
            ParametrizedWriteTask task = (ParametrizedWriteTask) aTask;
            try {
                byte[] identificationNumber =
                        new CodecA().code(String.valueOf(aTask.getDevice().getRadioAddress()),4);

                RecordHashSet rhashset=new RecordHashSet (task.getDataToWrite());
                final Iterable<byte[]> sdu = task.getEncoder().yieldRaws(rhashset);
                final Iterable<byte[]> finalSdu = task.getFinalEncoder().yieldRaws(new RecordHashSet( task.getDataToWrite()));

                // The session comes from the write task itself, given the connection's transport
                // and the 4-byte identification number encoded from the radio address.
                task.getSession(aConnection.getTransport(),identificationNumber).write(sdu, finalSdu);
            }
            catch (SessionException e) {
            	aTask.setStatus(TaskStatus.ERROR);
                e.printStackTrace();

                if (e.hasCauseInstanceOf(NetworkException.class)) {
                    LOG.error("Error between 636 <-> device", e);
                }
                else if (e.hasCauseInstanceOf(GatewayException.class) || e.hasCauseInstanceOf(IOException.class)) {
                    LOG.error("Error between PC <-> 636", e);
                    // As in doRead, only a gateway or I/O cause closes the connection.
                    aConnection.close();
                }
                else if (e.hasCauseInstanceOf(BadPasswordException.class)) {
                    LOG.error("Bad password", e);
                }
                else if (e.hasCauseInstanceOf(UnsupportedDeviceException.class)) {
                    LOG.error("The device is not of the expected model", e);
                }
                else {
                    LOG.error("Unexpected error", e);
                }
                fail(e);
            }catch (CodecException e){
            	aTask.setStatus(TaskStatus.ERROR);
                e.printStackTrace();
                LOG.error("Codec error", e);
                fail(e);
            }catch (Exception e){
            	aTask.setStatus(TaskStatus.ERROR);
                e.printStackTrace();
                LOG.error("Unexpected error", e);
                fail(e);
            }

        }
    }



    static CodecManufacturer codecMfg = new CodecManufacturer();


    /**
     * Supplies the model that, together with the encoded radio address, builds the read session's
     * DeviceIdentification. Subclasses may override it.
     */
    protected ModelIdentification getModel(PrividexRadioDeviceTask task) {
        MBusDevice dev = task.getDevice();
        return dev.getModel();
    }

    protected void fireStatusChange() {
        for (TaskStatusListener l : listeners) {
            l.updateStatus(status, null);
        }
    }


    /**
     * Counts every task in the list, not only those run in this call. Any status other than DONE
     * or UNDONE counts as an error. Example: DONE, ERROR, UNDONE and CANCELLED give done 1, error
     * 2, pending 1.
     */
    protected void fireProgress() {
        int done = 0;
        int error = 0;
        int pending = 0;
        for (MBusDeviceTask t : taskList) {
            if (TaskStatus.DONE.equals(t.getStatus())) {
                done++;
            }
            else if (TaskStatus.UNDONE.equals(t.getStatus())) {
                pending++;
            }
            else {
                error++;
            }
        }
        for (TaskStatusListener l : listeners) {
            l.updateProgress(done, error, pending);
        }
    }
    
    private void fireTimeChange(long remainingTime) {
        for (TaskTimeListener l : timeListeners) {
            l.updateRemainingTime(remainingTime);
        }
    }
    
    /**
     * Takes effect at the next task boundary in execute.
     */
    public final void cancel(){
    	cancelled = true;
    }

    public final void setTimeout(long timeoutInMillis) {
        this.maxListeningTimeInMillis = timeoutInMillis;
    }

    public int getTotalTasks() {
        return taskList.size();
    }

    /**
     * Appends to the end of the run order. Duplicates are allowed and are run twice.
     */
    public final void addTask(PrividexRadioDeviceTask task) {
        LOG.info("Add task with idStr : " + task.getDeviceIdentification());
        taskList.add(task);
    }

    /**
     * Returns the live list, not a copy.
     */
    protected final Collection<PrividexRadioDeviceTask> getTasks() {
        return taskList;
    }

    public final TaskStatus getStatus() {
        return status;
    }

    
    /**
     * Listeners are held in a list, so one added twice is notified twice.
     */
    public final void addTaskListener(TaskStatusListener l) {
        listeners.add(l);
    }

    public final void removeTaskListener(TaskStatusListener l) {
        listeners.remove(l);
    }
    
    public final void addTaskTimeListener(TaskTimeListener l) {
        timeListeners.add(l);
    }
    
    public final void removeTaskTimeListener(TaskTimeListener l) {
        timeListeners.remove(l);
    }

    /**
     * Records the exception, sets the overall status to ERROR and notifies listeners at once.
     * execute then stops at its next check.
     */
    public void fail(Exception e) {
        setException(e);
        status = TaskStatus.ERROR;
        fireStatusChange();
    }

    private void setException(Exception e) {
        this.exception = e;
    }

    public Exception getException() {
        return exception;
    }
    
    /**
     * Names the connection class that execute expects.
     */
    public Class<PrividexRadioConnection> getConnectionType() {
        return PrividexRadioConnection.class;
    }

}
