package com.prividex.tasks.api;

/**
 * Tasks can have an agent. In order to provide this agent, the task must implement this interface.
 */
public interface AgentProvider {

    /**
     * Returns the agent of a device.
     */
    public String getAgent();
    
}
