/*
 * Builds and hands out an M-Bus command sequence over an optical probe connection. The sequence is
 * an optional application reset, a link reset, a user-data request that reads one or more frames,
 * and a closing link reset. initMBusCommands must run first; before that, commands is null and the
 * count and fetch methods fail. A caller then pulls commands one by one through getNextBusCommand
 * while the status is UNDONE or IN_PROGRESS. The request's callback stores the decoded result, and
 * getResults turns it into a map keyed by record key. Status changes reach registered listeners,
 * and undoWork rewinds the cursor.
 */
package com.prividex.tasks.supercal5;

import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.DeviceConnection;
import com.prividex.tasks.api.FeedbackConsumer;
import com.prividex.tasks.api.MBusCommand;
import com.prividex.tasks.api.MBusDataSource;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.TaskStatusListener;
import com.prividex.tasks.api.TaskStatusProvider;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.TwoWayMBusDeviceTask;
import com.prividex.tasks.api.options.DeviceOption;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.impl.AbstractMBusDeviceTask;
import com.prividex.tasks.mbus.OpticalProbeConnection;
import com.prividex.tasks.mbus.RequestUserData;
import com.prividex.tasks.mbus.SendApplicationReset;
import com.prividex.tasks.mbus.SendLinkReset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Send the SND_NKE command and read and decode frames
 *
 */
public class Supercal5ReadFrame extends AbstractMBusDeviceTask  implements
    TwoWayMBusDeviceTask, TaskStatusProvider, MBusDataSource{
    
    /**
     * Reset to the default application
     */
    public static final int APP_RESET_DEFAULT = 1;
    /**
     * Enter/exit configuration process
     */
    public static final int APP_RESET_CONFIGURATION = 128;
    /**
     * Start nova monitoring
     */
    public static final int APP_RESET_START_NOVA = 145;
    /**
     * Stop nova monitoring
     */
    public static final int APP_RESET_STOP_NOVA = 146;
    /**
     * Application reset that simulates volume
     */
    public static final int APP_RESET_SIMULATE_VOLUME = 147;
    
    
    /**
     * Used only for the debug line when a result arrives.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Supercal5ReadFrame.class);

    /**
     * Read the results but dont switch into another mode
     */
    public Supercal5ReadFrame(){
        // The only supported connection type is OpticalProbeConnection, added in this no-argument
        // constructor that the other constructors chain to.
        supportedConnList = new ArrayList<Class<? extends DeviceConnection>>(1);
        supportedConnList.add(OpticalProbeConnection.class);
    }
    

    /**
     * sub command application reset
     * @param appReset 
     */
    public Supercal5ReadFrame(int appReset){
        // Calling this() first sets up the connection list before the reset code is stored.
        this();
        this.appReset = appReset;
    }

    /**
     * sub command application reset
     * @param appReset 
     */
    public Supercal5ReadFrame(Supercal5ApplicationReset appReset){
        // Delegates with the enum's value, so this constructor and the int constructor leave the
        // task in the same state.
        this(appReset.getValue());
    }
    
    /**
     * set how many frames to read
     * @param frames -1 = no limit
     */
    public void setFramesToRead(int frames){
        // Must be set before initMBusCommands, which copies the value into the request command.
        // Any negative value is read there as no limit.
        framesToRead = frames;
    }
    
    /**
     * read all frames
     * @param readAll true to read all frames
     */
    public void setReadAllFrames(boolean readAll){
        // Passing false sets the count back to 1 and discards any larger count set earlier through
        // setFramesToRead.
        if(readAll)
            framesToRead = -1;
        else
            framesToRead = 1;
    }
    
    /**
     * @return all frames will be read 
     */
    public boolean isReadAllFrames(){
        // True only for exactly -1. A value such as -5 returns false here, yet initMBusCommands
        // still reads it as no limit (Integer.MAX_VALUE).
        return framesToRead == -1;
    }
    
    private java.util.List<Class<? extends DeviceConnection>> supportedConnList;

    /**
     * {@inheritDoc}
     */
    public final java.util.List<Class<? extends DeviceConnection>> getConnectionTypes() {
        // Returns the internal list itself, so changes made by a caller affect this task.
        return supportedConnList;
    }
    
    
    /**
     * Starts as UNDONE, which is one of the two states in which getNextBusCommand hands out
     * commands.
     */
    private TaskStatus status = TaskStatus.UNDONE;
    private ArrayList<TaskStatusListener> listeners = new ArrayList<TaskStatusListener>();

    /**
     * -1 means no application reset is sent. Any other value is cast to a byte, so 145 is sent as
     * the byte 0x91, which reads as -111 when signed.
     */
    private int appReset = -1;
    /**
     * <b>-1 = no limit</b>
     */
    private int framesToRead = 1;
    
    /**
     * Null until the RequestUserData callback delivers a result.
     */
    private DecodingResult readResults;
    /**
     * {@inheritDoc}
     */
    @Override
    public final TaskStatus getStatus() {
        return status;
    }
    
    /**
     * {@inheritDoc}
     */
    public final void addTaskListener(TaskStatusListener listener) {
        listeners.add(listener);
    }
    /**
     * {@inheritDoc}
     */
    public final void removeTaskListener(TaskStatusListener listener) {
        listeners.remove(listener);
    }
    
    @Override
    public void undoWork() {

        // Status is set directly rather than through setStatus, so listeners are not told of this
        // change. Resetting index makes the existing command list replay from the start.
        super.undoWork();
        status = TaskStatus.UNDONE;
        index = 0;
        
    }

    /**
     * {@inheritDoc}
     * @return a list of warnings for the command to consider if the command should be run or not
     */
    @Override
    public final List<TaskWarning> getWarnings(Map<String, DeviceOption<?>> options) {
        // Always empty, and the options are ignored.
        return new ArrayList<TaskWarning>();
    }

    /**
     * {@inheritDoc}
     */
    public final int getSearchOrder() {
        return 0;
    }
    
    /**
     * @return the class name
     */
    @Override
    public final String toString(){
        return this.getClass().getName();
    }

    /**
     * {@inheritDoc}
     */
    public final boolean isValidDeviceIdentification(String deviceIdentification) {
        //assume valid, since we have no other info. The results should tell the final story
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final KnownDevice getKnownDevice() {
        return KnownDevice.UNKNOWN.instance;
    }

    /**
     * {@inheritDoc}
     */
    public final String getAgent() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getDeviceIdentification() {
        return null;
    }

    /**
     * Each call replaces the previous result, so only the most recently delivered result is kept.
     */
    protected final void acceptResult(DecodingResult result) {
        LOG.debug("Got results " + result);
        readResults = result;
    }

    /**
     * 
     * @return a hashmap of all good results
     */
    public HashMap<String,IMbusRecord> getResults() {
        // Needs a result to have been accepted first, because readResults is null until then. If
        // two records have the same key string, the later record overwrites the earlier one in the
        // map.
        HashMap<String,IMbusRecord> myData = new HashMap<String, IMbusRecord>();
        
        for(IMbusRecord rec : readResults.getDecoded()){
            myData.put(rec.getKey().toString(), rec);
        }
        return myData;
    }
    
    private List<MBusCommand> commands;
    
    /**
     * {@inheritDoc}
     */
    public final List<MBusCommand> initMBusCommands() {
        // Builds a new list on each call but does not reset index. Calling it again mid-run keeps
        // the old cursor position against the new list.
        commands = new ArrayList<MBusCommand>();
        
        //Application reset
        if(appReset != -1)
            commands.add(new SendApplicationReset((byte)appReset));
        
        //reset the FCB
        commands.add(new SendLinkReset());
            // The frame limit is fixed when the command is built. A negative framesToRead becomes
            // Integer.MAX_VALUE, so frames = -1 passes Integer.MAX_VALUE and frames = 3 passes 3.
            commands.add(new RequestUserData(new FeedbackConsumer<DecodingResult, Boolean>(){

                @Override
                public Boolean accept(DecodingResult result) {
                   
                    acceptResult(result);
                    
                    // Every delivered result is stored, and the callback returns true each time.
                    return true;
                }
                
            }, null, framesToRead < 0 ? Integer.MAX_VALUE : framesToRead));
        // A second link reset follows the read. With an application reset, the list has four
        // commands; without one, it has three.
        commands.add(new SendLinkReset());
        
        return commands;
    }


    @SuppressWarnings("rawtypes")
    @Override
    protected Class[] getStaticRules() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStatus(TaskStatus status) {
        // Listeners are notified only when the status actually changes. Each gets the new status
        // with null as the second argument.
        if (this.status != status) {
            this.status = status;
            for (TaskStatusListener listener : listeners)
                listener.updateStatus(status, null);
        }
    }

    /**
     * Cursor into commands. It advances on each fetch and resets only in undoWork.
     */
    private int index = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPendingCommandCount() {
        // Reports nothing pending once the task has left UNDONE or IN_PROGRESS. Otherwise it
        // counts the commands not yet fetched. For example, with four commands and one fetched,
        // the result is 4 - 1 = 3.
        if(!TaskStatus.UNDONE.equals(getStatus()) && !TaskStatus.IN_PROGRESS.equals(getStatus()))
            return 0;
        else
            return getTotalCommandCount() - index;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getTotalCommandCount() {
        // Depends on initMBusCommands having run, since commands is null before that.
        return commands.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MBusCommand getNextBusCommand() {
        // Hands out the command at the cursor and then advances. Returns null once all commands
        // are fetched or when the status is neither UNDONE nor IN_PROGRESS.
        if( index < getTotalCommandCount() && (TaskStatus.UNDONE.equals(getStatus()) || TaskStatus.IN_PROGRESS.equals(getStatus()))){
            return commands.get(index++);
        }else
            return null;
    }
    
}
