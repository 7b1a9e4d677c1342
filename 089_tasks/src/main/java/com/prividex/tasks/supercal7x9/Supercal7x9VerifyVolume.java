/*
 * Runs a fixed five-step M-Bus sequence over an M-Bus connection: an application reset, a link
 * reset, a pause, one user data read and a final application reset. initMBusCommands builds the
 * list once in the constructor, and getNextBusCommand hands the commands out in order by advancing
 * index. The read's callback goes to acceptResult, which stores the decoded result and sets the
 * status. getNextBusCommand marks the task DONE when the last command leaves after a read.
 * getResults and getMbusRecords serve the stored result, so they depend on the read having
 * completed; undoWork rewinds index and status so the sequence can be replayed.
 */
package com.prividex.tasks.supercal7x9;

import com.prividex.mbus.core.api.en13757.EN13757_ApplicationReset;
import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.FeedbackConsumer;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusConnection;
import com.prividex.tasks.api.MBusDataSource;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.impl.AbstractMBusDeviceTask;
import com.prividex.tasks.mbus.Delay;
import com.prividex.tasks.mbus.RequestUserData;
import com.prividex.tasks.mbus.SendApplicationReset;
import com.prividex.tasks.mbus.SendLinkReset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Supercal7x9VerifyVolume extends AbstractMBusDeviceTask implements TwoWayMBusDeviceTask, MBusDataSource {
    /**
     * Pause of 5000 ms that the Delay step puts between the resets and the read.
     */
    public static final int TASK_UPDATE_WINDOW_MS = 5000;
    private static final Logger LOG = LoggerFactory.getLogger(Supercal7x9VerifyVolume.class);
    /**
     * Holds only MBusConnection, which the constructor adds.
     */
    private List<Class<? extends DeviceConnection>> supportedConnList;
    /**
     * Commands are handed out only in UNDONE and IN_PROGRESS.
     */
    private TaskStatus status = TaskStatus.UNDONE;
    private ArrayList<TaskStatusListener> listeners = new ArrayList<>();
    // currently we store the results direct in a member variable
    private DecodingResult readResults;
    /**
     * Filled once with five commands; the count returned by getTotalCommandCount comes from this
     * list.
     */
    private List<MBusCommand> commands = new ArrayList<>();
    /**
     * Position of the next command in commands; undoWork resets it, so the sequence is replayed.
     */
    private int index = 0;

    /**
     * The command list is built here, so commands are available right after construction.
     */
    public Supercal7x9VerifyVolume() {
        this.supportedConnList = new ArrayList<>(1);
        this.supportedConnList.add(MBusConnection.class);
        initMBusCommands();
    }

    public final List<Class<? extends DeviceConnection>> getConnectionTypes() {
        return supportedConnList;
    }

    @Override
    public void undoWork() {
        // The base class undo runs first; index 0 and UNDONE then let getNextBusCommand start
        // again at the first reset.
        super.undoWork();
        this.index = 0;
        this.status = TaskStatus.UNDONE;
    }

    @Override
    public final List<TaskWarning> getWarnings(
            Map<String, DeviceOption<?>> options) {
        // Always a new empty list, whatever the options hold.
        return new ArrayList<TaskWarning>();
    }

    public final int getSearchOrder() {
        return 0;
    }

    @Override
    public final String toString() {
        return getClass().getName();
    }

    public final boolean isValidDeviceIdentification(String deviceIdentification) {
        // True for every input, null included.
        return true;
    }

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
     * Any read, including an empty one, stores the results. The task is marked DONE here only if no
     * commands remain queued; otherwise it stays IN_PROGRESS until the last command is handed out.
     */
    protected final void acceptResult(DecodingResult p) {
        LOG.debug("Got results " + p);
        readResults = p;
        // With five commands the read is the fourth, so index is at least 4 when this runs. An
        // index of 4 < 5 gives IN_PROGRESS; an index of 5 (the final reset already taken) gives
        // DONE at once.
        this.status = index < getTotalCommandCount() ? TaskStatus.IN_PROGRESS : TaskStatus.DONE;
    }

    public HashMap<String, IMbusRecord> getResults() {
        // Keys are the records' key strings; records whose keys print the same overwrite each
        // other, and the last one is kept.
        HashMap<String, IMbusRecord> myData = new HashMap<String, IMbusRecord>();
        for (IMbusRecord rec : readResults.getDecoded()) {
            myData.put(rec.getKey().toString(), rec);
        }
        return myData;
    }

    @Override
    public RecordHashSet getMbusRecords() {
        return new RecordHashSet(readResults.getDecoded());
    }

    @Override
    protected Class[] getStaticRules() {
        return null;
    }

    /**
     * The order matters: the delay gives the device time after the resets before user data is
     * requested. The task becomes DONE once the final application reset has been handed out after a
     * read.
     */
    private final void initMBusCommands() {
        // @formatter:off
        // data reset, link reset, wait, read user data, then reset the application again
        commands.add(new SendApplicationReset((byte) 0x93));
        commands.add(new SendLinkReset());
        commands.add(new Delay(TASK_UPDATE_WINDOW_MS));
        commands.add(new RequestUserData(new FeedbackConsumer<DecodingResult, Boolean>() {
            @Override
            public Boolean accept(DecodingResult p) {
                // Runs when the read's decoded result arrives, possibly after later commands were
                // already handed out.
                acceptResult(p);
                return true;
            }
        }));
        // The reset code comes from the EN 13757 ALL value, narrowed to a byte.
        commands.add(new SendApplicationReset((byte) EN13757_ApplicationReset.ALL.getValue()));
        // @formatter:on
    }

    @Override
    public TaskStatus getStatus() {
        return this.status;
    }

    @Override
    public void setStatus(TaskStatus status) {
        // Any status other than UNDONE or IN_PROGRESS stops getNextBusCommand and makes
        // getPendingCommandCount return 0.
        this.status = status;
    }

    @Override
    public int getPendingCommandCount() {
        if (TaskStatus.UNDONE.equals(getStatus()) || TaskStatus.IN_PROGRESS.equals(getStatus())) {
            // For example, after two commands are handed out: 5 - 2 = 3 pending.
            return this.getTotalCommandCount() - index;
        }
        return 0;
    }

    @Override
    public int getTotalCommandCount() {
        return commands.size();
    }

    @Override
    public MBusCommand getNextBusCommand() {
        // Returns null once all five commands are out or the status is neither UNDONE nor
        // IN_PROGRESS.
        if ((index < getTotalCommandCount())
                && (TaskStatus.UNDONE.equals(getStatus()) || TaskStatus.IN_PROGRESS.equals(getStatus()))) {
            // The post-increment returns the current command and leaves index on the next one.
            MBusCommand next = commands.get(index++);
            // Without a stored read the status is left alone here; acceptResult then finds index
            // at 5 and sets DONE itself.
            if (index >= getTotalCommandCount() && readResults != null) {
                this.status = TaskStatus.DONE;
            }
            return next;
        }
        return null;
    }
}
