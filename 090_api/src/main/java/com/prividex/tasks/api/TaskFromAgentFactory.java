/*
 * Subtype of TaskFactory that adds no methods; the registry stores these per agent.
 */
package com.prividex.tasks.api;

public interface TaskFromAgentFactory extends  TaskFactory{
}
