package com.prividex.tasks.mbss.impl.tasks;

import com.prividex.mbsscodec.commands.IMbssCommand;
import com.prividex.tasks.api.MBusDeviceTask;
import com.prividex.tasks.api.TaskStatus;

import java.util.List;

/**
 * Read task that also exposes a status setter and a list of MBSS commands.
 */
public interface IMbssReadTask extends MBusDeviceTask {
    
    /**
     * @param status status to set
     */
    void setStatus(TaskStatus status);

    /**
     * @return list of mbss mbus commands
     */
    List<IMbssCommand> getMbssMbusCommands();

}
