/*
 * Writes a set of records to an M-Bus device as a queue of bus commands. initMBusCommands turns
 * the records and optional access rights into an application reset, then user-data PDUs split at a
 * 200-byte limit, with optional user-data requests between and after them. getNextBusCommand hands
 * out commands while the status is UNDONE or IN_PROGRESS; getMBusCommands hands over the whole
 * queue. acceptResult merges the answers, copies header fields to the device, and on the last
 * answer queues a link reset and sets DONE or ERROR. Subclasses supply the encoder, the records
 * and the access rights.
 */
package com.prividex.tasks.mbus;

import com.prividex.mbus.core.api.en13757.EN13757_ApplicationReset;
import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.FeedbackConsumer;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.impl.AbstractMBusDeviceTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMbusWriteRecords extends AbstractMBusDeviceTask {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractMbusWriteRecords.class);

    /**
     * Subclasses fill this list; getConnectionTypes returns it as is, so it stays null unless a
     * subclass sets it.
     */
    protected List<Class<? extends DeviceConnection>> supportedConnList;

    private TaskStatus status = TaskStatus.UNDONE;
    
    private ArrayList<TaskStatusListener> listeners = new ArrayList<TaskStatusListener>();
    
    /**
     * Null until the first answer; the decoded records of later answers are added into this first
     * result's collection.
     */
    private DecodingResult readResults = null;

    /**
     * getMBusCommands replaces this list with a new empty one, so commands appended afterwards,
     * such as the link reset, land in the new list.
     */
    private List<MBusCommand> commands = new ArrayList<>();
    
    /**
     * Must be set before initMBusCommands runs, because that method reads its size without a null
     * check.
     */
    protected RecordHashSet myRecords;
    
            
    protected Encodable myEncoder;
    /**
     * Position of the next command that getNextBusCommand hands out; only undoWork resets it.
     */
    private int index = 0;
    /**
     * When false, no user-data requests are queued, so the commands built here never trigger
     * acceptResult, a link reset or a final status.
     */
    protected boolean checkErrorRecords = true;
    
    /**
     * When non-null, its records open the first PDU, and the records from dropAccessRights are
     * appended after the write records.
     */
    protected Collection<IMbusRecord> myAccessRight;
    
    /**
     * @return list of connections that are supported for communication with the device
     */
    public final List<Class<? extends DeviceConnection>> getConnectionTypes() {
        return this.supportedConnList;
    }
    

    @Override
    public void undoWork() {
      // The queue is rebuilt from scratch and index starts again at the first command.
      super.undoWork();
      // Resetting the status matters because getNextBusCommand only hands out commands in UNDONE
      // or IN_PROGRESS.
      this.status = TaskStatus.UNDONE;
      commands.clear();
      this.index = 0;
      initMBusCommands();
    }    
    /**
     * @param options map of options
     * @return list of warning relevant to the task
     */
    @Override
    public final List<TaskWarning> getWarnings(Map<String, DeviceOption<?>> options) {
        return new ArrayList<TaskWarning>();
    }

    /**
     * @return order in which the task has to be processed with regards to other
     *         tasks
     */
    public final int getSearchOrder() {
        return 0;
    }

    @Override
    public final String toString() {
        return this.getClass().getName();
    }

    /**
     * @param deviceIdentification device identification
     * @return flag indicating if device identification is relevant to the task
     */
    public final boolean isValidDeviceIdentification(String deviceIdentification) {
        
        // Accepts every identification.
        return true;
    }

    /**
     * @return known device the device should identify itself with or
     *         {@link KnownDevice#UNKNOWN} if not applicable
     */
    @Override
    public final KnownDevice getKnownDevice() {
        return KnownDevice.UNKNOWN.instance;
    }

    public final String getAgent() {
        return null;
    }



    @Override
    public final String getDeviceIdentification() {
        return null;
    }


    /**
     * Accepts the result as last result
     * 
     * @param result the result
     */
    protected final void acceptResult(DecodingResult result) {
        acceptResult(result,true);
    }
    
    
    /**
     * Accepts the result
     * 
     * @param result the result
     * @param last is it the last result
     */
    protected final void acceptResult(DecodingResult result,boolean last) {
        LOG.debug("Got results "+result);
        
        // The first result object is kept and later records are added into it, so getResults and
        // getMbusRecords see all frames together.
        if (this.readResults == null) {
            this.readResults = result;
        } else {
            this.readResults.getDecoded().addAll(result.getDecoded());
        }

        // Header records update the device's manufacturer, radio address, version and type; if a
        // result holds several matching records, the last one wins.
        if (getDevice() != null) {
            for (IMbusRecord record : result.getDecoded()) {
                if (MetadataRecord.HEADER_MANUFACTURER_ID.getKey().equals(record.getKey())) {
                    getDevice().setManufacturerId(record.getValueAsString());
                } else if (MetadataRecord.HEADER_IDENTIFICATION_NUMBER.getKey().equals(record.getKey())) {
                    getDevice().setRadioAddress(record.getValueAsLong());
                } else if (MetadataRecord.HEADER_VERSION.getKey().equals(record.getKey())) {
                    getDevice().setVersion(record.getValueAsInteger());
                } else if (MetadataRecord.HEADER_DEVICE_TYPE.getKey().equals(record.getKey())) {
                    getDevice().setDeviceType(record.getValueAsInteger());
                }
            }
        }  
        
        
        // Only the last answer queues the link reset and settles DONE or ERROR; an earlier answer
        // only switches to ERROR when errors exist, which stops getNextBusCommand from handing out
        // more commands.
        if (last) {
            this.endMBusCommands();
            if (getErrors().isEmpty()) {
                this.setStatus(TaskStatus.DONE);
            } else {
                printErrors(this.getErrors());
                this.setStatus(TaskStatus.ERROR);
            }  
        } else {
            if (!getErrors().isEmpty()) {
                printErrors(this.getErrors());
                this.setStatus(TaskStatus.ERROR);
            }
        }
    }
    
    
    private void printErrors(List<TaskError> errors) {
        LOG.debug("Found {} errors",errors.size());
        for (TaskError err : errors) {
            LOG.debug("Error : {} {}",err.getErrorClass(),err.getMessageKey());
        }
    }
    
    
    @Override
    protected void processRxTimeStamp(Date rxTime) {
        //clear all earlier records if new are coming
        LOG.debug("Clear old records");
        // Records from earlier receptions are dropped whenever a new reception timestamp is
        // processed; the update date is set to the current time, not to rxTime.
        this.mbusRecords.clear();
        this.encryptedBlocks.clear();
        this.nonDecodedBlocks.clear();
        
        setDateOfLastUpdate(new Date());
    }

    /**
     * @return the resulting key, value pairs
     */
    public HashMap<String,IMbusRecord> getResults() {
        // Uses the key string as the map key, so a later record with the same key string replaces
        // an earlier one; at least one answer must have been accepted, because readResults is null
        // before that.
        HashMap<String,IMbusRecord> myData = new HashMap<String,IMbusRecord>();
        for (IMbusRecord rec : this.readResults.getDecoded()) {
            myData.put(rec.getKey().toString(),rec);
        }
        return myData;
    }
    
    @Override
    public RecordHashSet getMbusRecords() {
        // Returns null before any answer; otherwise builds a new RecordHashSet over the merged
        // records.
        if (this.readResults==null) {
            return null;
        } else {
            return new RecordHashSet(this.readResults.getDecoded());
        }

    }
        

    
    public final List<MBusCommand> getMBusCommands( ) {
        

        // Hands over the queue and starts an empty one; index is not reset, so getNextBusCommand
        // and getPendingCommandCount then count against the new list.
        List<MBusCommand> retVal = commands;
        commands = new ArrayList<>();
        
        return retVal;
    }
    
    protected final void initMBusCommands() {
        //init
        Encodable e = getEncoder();
        
        LOG.debug("Add "+myRecords.size()+" records");
        Iterable<byte[]> frame = e.yieldRaws(myRecords);
        
        // An empty encoding only logs the records; the reset and the closing request are still
        // queued.
        if (frame==null || !frame.iterator().hasNext()) {
            LOG.debug("Nothing to write for:");
            for (IMbusRecord r : myRecords) {
                LOG.debug(""+r);
            }
        }
        
        //send application-reset
        this.commands.add(new SendApplicationReset((byte)EN13757_ApplicationReset.ALL.getValue()));

        // Every PDU starts with this one byte, so the 200-byte limit includes it.
        byte[] ci = { 0x51 };
        byte[] pdu = ci;
        boolean hasRemainder=false;
        // The access-right records are joined into the first PDU without the size check.
        if (this.myAccessRight!=null) {
            Iterable<byte[]> accessrec = e.yieldRaws(new RecordHashSet(myAccessRight));
            hasRemainder = true;
            for (byte[] rec : accessrec) {
                pdu = ByteUtils.concat(pdu, rec);
            }
        }


        for (byte[] rec : frame) {

            LOG.debug("Add frame : "+ByteUtils.toHexString(rec));
            
            hasRemainder=true;
            // Example: the prefix byte plus 10 access bytes gives 11; chunks of 100, 90 and 50
            // bytes give 111, then 111+90=201 exceeds 200, so the 111-byte PDU is queued and a new
            // one starts at 1+90=91 and grows to 141. A single chunk over 199 bytes still becomes
            // its own PDU above 200 bytes.
            if ((pdu.length+rec.length)<=200) {
                pdu = ByteUtils.concat(pdu, rec);
            } else {
                LOG.debug("Add pdu : "+pdu.length);
                //add pdu
                this.commands.add(new SendUserData(pdu));
                //await next frame
                if (checkErrorRecords) {
                    this.commands.add(new RequestUserData(new FeedbackConsumer<DecodingResult, Boolean>() {
                        @Override
                        public Boolean accept(DecodingResult result) {
                            // Handles an intermediate answer: it is merged with last=false, so no
                            // link reset is queued, and the callback returns true exactly when
                            // errors have been recorded.
                            acceptResult(result,false);
                            if (!getErrors().isEmpty()) {
                                setStatus(TaskStatus.ERROR);
                            } 
                            return !getErrors().isEmpty();
                        }
                    },false));
                }
                
                // The chunk that did not fit opens the next PDU behind a fresh prefix byte.
                pdu = ByteUtils.concat(ci, rec);
            }    
        }
        
        //access rights
        if (this.myAccessRight!=null) {

            // The closing access-right records are split at the same 200-byte limit as the write
            // records.
            Iterable<byte[]> accessrec = e.yieldRaws(new RecordHashSet(dropAccessRights()));
            hasRemainder = true;
            for (byte[] rec : accessrec) {
                if ((pdu.length+rec.length)<=200) {
                    pdu = ByteUtils.concat(pdu, rec);
                } else {
                    LOG.debug("Add pdu : "+pdu.length);
                    this.commands.add(new SendUserData(pdu));
                    if (checkErrorRecords) {
                        this.commands.add(new RequestUserData(new FeedbackConsumer<DecodingResult, Boolean>() {
                            @Override
                            public Boolean accept(DecodingResult result) {
                                acceptResult(result,false);
                                if (!getErrors().isEmpty()) {
                                    setStatus(TaskStatus.ERROR);
                                } 
                                return !getErrors().isEmpty();
                            }
                        },false));
                    }
                    pdu = ByteUtils.concat(ci, rec);
                }    
            }

        }
        
        // True when access rights are set or at least one record chunk exists; otherwise no
        // user-data PDU is sent at all.
        if (hasRemainder) {
            LOG.debug("Add pdu : "+pdu.length);
            this.commands.add(new SendUserData(pdu));
        }
        

        if (checkErrorRecords) {
            //keep one empty point in time where one can except the meter to answer as everything should be processed by now
            //pieces can cause some time to process
            commands.add(new RequestUserData(new FeedbackConsumer<DecodingResult, Boolean>() {
                @Override
                public Boolean accept(DecodingResult result) {
                    // Handles the final answer: acceptResult with last=true queues the link reset
                    // and sets DONE or ERROR, and this callback always returns false.
                    acceptResult(result);
                    if (!getErrors().isEmpty()) {
                        setStatus(TaskStatus.ERROR);
                    } 
                    return false;
                }

            }));
        }
    }
    
    protected abstract Encodable getEncoder();

    /**
     * Complete the execution
     * 
     */
    private final void endMBusCommands() {
        // acceptResult appends this on the last answer, before it sets the final status.
        this.commands.add(new SendLinkReset());
    }

    @Override
    protected Class[] getStaticRules() {
        return null;
    }
    @Override
    public TaskStatus getStatus() {
        return status;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }
    
    public int getPendingCommandCount() {
        // Example: with 6 queued commands and index 2 the result is 4; any other status gives 0.
        if (TaskStatus.UNDONE.equals(this.getStatus()) || TaskStatus.IN_PROGRESS.equals(this.getStatus())) {
            return getTotalCommandCount() - this.index;
        } else {
          return 0;
        }
    }

    public int getTotalCommandCount() {
        return commands.size();
    }

    public MBusCommand getNextBusCommand() {
        if (this.index < getTotalCommandCount() && (TaskStatus.UNDONE.equals(getStatus())  || TaskStatus.IN_PROGRESS.equals(getStatus()))) {
            // Returns the current command and advances the index; null means the queue is used up
            // or the status has left UNDONE and IN_PROGRESS, for example after an error.
            return commands.get(this.index++);
        } else {
            // list is terminated or task is not ready anymore
            return null;
        }
    }
    
    /**
     * Records appended after the write records when access rights are set; an empty collection
     * adds no bytes.
     */
    protected abstract Collection<IMbusRecord> dropAccessRights();
}
