/*
 * Builds the command sequence for reading an M-Bus device frame by frame. The constructor queues
 * an optional application reset, an optional user-data PDU carrying access-right records, and a
 * first user-data request. Each decoded frame passed to the request callback is checked against
 * the device identification, stored, and scanned for a more-frames flag. While the flag is set and
 * the frame limit is not reached, another request is appended; otherwise, when access rights were
 * given, a closing PDU for the installer password is queued. The status decides which results are
 * kept, and raw frame bytes are collected alongside the decoded ones.
 */
package com.prividex.tasks.mbss.impl.tasks;

import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.Encodable;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.mbuscodec.encoding.encoder.Encoder739;
import com.prividex.mbuscodec.encoding.metadata.MetadataRecord;
import com.prividex.mbusutils.ByteUtils;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.FeedbackConsumer;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.mbus.DirectMBusDevice;
import com.prividex.tasks.mbus.RequestUserData;
import com.prividex.tasks.mbus.SendApplicationReset;
import com.prividex.tasks.mbus.SendUserData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MbssReadTask extends AbstractMbssReadTask {

    private static final Logger LOG = LoggerFactory.getLogger(MbssReadTask.class);
    
    @SuppressWarnings("rawtypes")
    private List<Class<? extends DeviceConnection>> supportedConnList;
    /**
     * Decoded frames are kept only while the status is UNDONE or IN_PROGRESS, and raw frames also
     * when it is DONE; setting ERROR stops further decoded frames from being stored.
     */
    private TaskStatus status = TaskStatus.UNDONE;
    private ArrayList<TaskStatusListener> listeners = new ArrayList<TaskStatusListener>();
    
    /**
     * Holds one entry per accepted decoded frame, in arrival order; the more-frames flag record is
     * removed from each stored entry.
     */
    private List<DecodingResult> frameResults = new ArrayList<DecodingResult>();
    private List<byte[]> rawResults = new ArrayList<byte[]>();

    /**
     * The constructor builds this command queue and the request callbacks extend it; a device
     * change clears it before the closing commands are added.
     */
    private List<MBusCommand> commands = new ArrayList<>();
    private Integer myAppReset = null;
    private Collection<IMbusRecord> myAccessRight;
    /**
     * Upper bound on decoded frames; the shorter constructors pass Integer.MAX_VALUE, so reading
     * then ends only when a frame lacks the more-frames flag.
     */
    private int myMaxFrames;
    
    /**
     * Counts non-empty decoded frames, including one that ends in a device-change error.
     */
    private int frameCount = 0;
    private int index = 0;
    /**
     * Every frame must carry this identification; if no devId is passed, it is taken from the
     * first non-empty frame.
     */
    private String deviceId;


    public MbssReadTask() {
        this((Integer) null);
    }

    public MbssReadTask(Integer appReset) {
        this(appReset, null, Integer.MAX_VALUE);
    }

    public MbssReadTask(Collection<IMbusRecord> accessRight) {
        this(null, accessRight);
    }
    
    public MbssReadTask(Integer appReset, Collection<IMbusRecord> accessRight) {
        this(appReset, accessRight, Integer.MAX_VALUE);
    }

    public MbssReadTask(Integer appReset, Collection<IMbusRecord> accessRight, int maxFrames) {
        this(appReset, accessRight, maxFrames, null);
    }

    /**
     * Every shorter constructor ends here, with null for any argument it does not take; the queue
     * is built last because initMBusCommands reads the fields set above.
     */
    public MbssReadTask(Integer appReset, Collection<IMbusRecord> accessRight, int maxFrames, String devId) {

        // add everything that shall not be contained into the store as well as
        // the installer PW and acess code system operator
        dropSet.add(MetadataRecord.INSTALLER_PASSWORD_323.getKey());
        dropSet.add(new MbusKey("AccessCodeSystemOperator-0-0-0-0"));
        dropSet.add(MetadataRecord.MANUFACTURER_PASSWORD_K2.getKey());

        this.myAppReset = appReset;
        this.myAccessRight = accessRight;
        this.myMaxFrames  = maxFrames;
        
        // getConnectionTypes reports only MBusConnection.
        supportedConnList = new ArrayList<Class<? extends DeviceConnection>>(1);
        supportedConnList.add(MBusConnection.class);
        
        deviceId = devId;
        
        initMBusCommands();

    }

    private final void initMBusCommands() {
        if (myAppReset!=null) {
            // byteValue keeps the low eight bits, so for example 300 becomes 44.
            this.commands.add(new SendApplicationReset(myAppReset.byteValue()));
        }

        if (this.myAccessRight!=null) {
            Encodable e = this.getEncoder();

                // The access-right records are encoded into raw chunks and joined behind a single
                // 0x51 byte into one PDU, with no length limit.
                Iterable<byte[]> frame = e.yieldRaws(new RecordHashSet(myAccessRight));

                byte[] ci = { 0x51 };
                byte[] pdu = ci;
                for (byte[] rec : frame) {
                    pdu = ByteUtils.concat(pdu, rec);
                }

                this.commands.add(new SendUserData(pdu));

        }

        nextFrameMBusCommands();
    }

    /**
     * Adds requestUserData entries 
     */
    private final void nextFrameMBusCommands() {
        // Each request carries a decoded-frame callback, a raw-frame callback and the frame limit;
        // both callbacks always return true.
        this.commands.add(new RequestUserData(new FeedbackConsumer<DecodingResult, Boolean>() {

            @Override
            public Boolean accept(DecodingResult result) {
                acceptResult(result);
                return true;
            }
        }, new FeedbackConsumer<byte[], Boolean>() {

            @Override
            public Boolean accept(byte[] raw) {
              acceptResult(raw);
              return true;
            }
        },this.myMaxFrames));
    }

    protected final void acceptResult(byte[] raw) {
      LOG.debug("Got raw results "+raw);
      // Raw frames are also kept in DONE, which the decoded path does not allow.
      if (TaskStatus.UNDONE.equals(this.status) || TaskStatus.IN_PROGRESS.equals(this.status) || TaskStatus.DONE.equals(this.status)) {
        this.rawResults.add(raw);
        LOG.debug("raw results has now {} frames",this.rawResults.size());
      } else  {
        LOG.debug("Task is not in undone or done state, raw results not added");
      }
    }
    
    protected final void acceptResult(DecodingResult result) {
        LOG.debug("Got results "+result);
        // Empty or missing frames are dropped before counting, so they neither advance frameCount
        // nor trigger a further request.
        if (result==null || result.getDecoded()==null || result.getDecoded().size()==0) {
            LOG.debug("Results is empty or null");
            return;
        }
        
        frameCount++;
        
        // The identification is built from the whole decoded record set of the frame.
        if (this.deviceId==null) {
            this.deviceId = new DirectMBusDevice(result.getDecoded()).getFullIdentification();
        } else {
            String tmpId = new DirectMBusDevice(result.getDecoded()).getFullIdentification();
            // On a mismatch, the pending queue is replaced by the closing commands and the status
            // is set to ERROR, so the storing block below skips this frame.
            if (!tmpId.equals(this.deviceId)) {
                this.commands.clear();
                endMBusCommands();
                this.setStatus(TaskStatus.ERROR);
                LOG.error("Device changed during the read, expect :"+this.deviceId+" but got : "+tmpId);
            }
        }
        
        if (TaskStatus.UNDONE.equals(this.status) || TaskStatus.IN_PROGRESS.equals(this.status)) {
            this.frameResults.add(result);
            boolean moreFrames = false;
            //check for app-more-frames
            Iterator<IMbusRecord> it = result.getDecoded().iterator(); 
            while(it.hasNext()) {
                IMbusRecord rec = it.next();
                // A record counts only if its key string matches exactly and its integer value is
                // 1; scanning stops there, so later records of the frame are not logged.
                if (rec.getKey().toString().equals("APP_MORE_FRAMES-0-0-0-0") && 
                        rec.getValueAsInteger()==1) {
                  moreFrames = true;
                  // Removes the flag record from the last stored frame so that it does not appear
                  // among the read data.
                  frameResults.get(frameResults.size()-1).getDecoded().remove(rec);
                  break;
                } else {
                  LOG.debug("Got record " + rec.getKey().toString()+" = "+rec.getValueAsObject());
                }
            }
            // Example with maxFrames 2: the first flagged frame gives frameCount 1 and queues
            // another request; the second gives frameCount 2, so the closing commands are queued
            // even if that frame is flagged.
            if (!moreFrames || this.frameCount>=this.myMaxFrames) {
                endMBusCommands();
            } else {
                //add more commands to read next frames
                nextFrameMBusCommands();
            }
        }
    }
    
    /**
     * Queues a closing PDU only when access rights were sent at the start, and only if the encoder
     * yielded bytes beyond the leading 0x51, so the PDU is longer than one byte.
     */
    private final void endMBusCommands() {
        Encodable e = this.getEncoder();
        
        if (this.myAccessRight!=null) {
        
            Iterable<byte[]> accessrec = e.yieldRaws(new RecordHashSet(dropAccessRights()));
            byte[] ci = { 0x51 };
            byte[] pdu = ci;
            for (byte[] rec : accessrec) {
                pdu = ByteUtils.concat(pdu, rec);
            }  
            LOG.debug("Drop access len {}",pdu.length);
            if (pdu.length>1) {
                this.commands.add(new SendUserData(pdu));
            }

        
        }
        
    }
    
    /**
     * Creates a new encoder on each call; subclasses can override it to change how records are
     * encoded.
     */
    protected Encodable getEncoder() {
      return new Encoder739();
    }


    /**
     * Static, so every instance shares it; each constructor adds the same three keys to it.
     */
    static Set<IMbusKey> dropSet = new HashSet<IMbusKey>();

    /**
     * Returns one record that sets the installer password key to FFFFFFFF when access rights were
     * given, and an empty list otherwise, in which case endMBusCommands queues nothing.
     */
    protected Collection<IMbusRecord> dropAccessRights() {
        Collection<IMbusRecord> ret = new ArrayList<IMbusRecord>();
        LOG.debug("Drop access");
        if (this.myAccessRight!=null) {
            LOG.debug("Add record");
            ret.add(new MbusRecord(MetadataRecord.INSTALLER_PASSWORD_323.getKey(), "FFFFFFFF"));
        }
        return ret;
    }

    @Override
    public void setStatus(TaskStatus status) {
        // Only assigns the value and notifies no listener; acceptResult reads the status to decide
        // whether to keep frames.
        this.status = status;
        
    }

    @SuppressWarnings("rawtypes")
    public List<Class<? extends DeviceConnection>> getConnectionTypes() {
        return this.supportedConnList;
    }

    @Override
    public TaskStatus getStatus() {
        return status;
    }

    @Override
    public String getDeviceIdentification() {
        return null;
    }

    public int getSearchOrder() {
        return 0;
    }

    public boolean isValidDeviceIdentification(String deviceIdentification) {
        return false;
    }

    @Override
    public List<? extends TaskWarning> getWarnings(Map<String, DeviceOption<?>> optionsMap) {
        return null;
    }

    @Override
    public KnownDevice getKnownDevice() {
        return null;
    }

    public String getAgent() {
        return null;
    }

    public void addTaskListener(TaskStatusListener l) {
    }

    public void removeTaskListener(TaskStatusListener l) {
    }

    @Override
    protected Class[] getStaticRules() {
        return null;
    }

    @Override
    public List<IMbssCommand> getMbssMbusCommands() {
        return null;
    }

}
