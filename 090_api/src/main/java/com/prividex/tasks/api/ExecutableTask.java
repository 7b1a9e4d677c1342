package com.prividex.tasks.api;

/**
 * Runs on a connection of type T; getConnectionType must match T so the executor can choose a
 * connection.
 */
public interface ExecutableTask<T extends DeviceConnection> extends CancellableTask {

    /**
     * Execute this task.
     * @param connection
     * @param context
     */
    public void execute(T connection, TaskContext context);

    /**
     * Cancel the execution of a task.
     */
    @Override
    public void cancel();

    /**
     * Set the timeout of the task in milliseconds.
     * @param timeoutInMilleseconds
     */
    public void setTimeout(long timeoutInMilleseconds);

    /**
     * Used to check that the connection handed to execute is of type T.
     */
    public Class<T> getConnectionType();

    /**
     * The status of the execution. 
     * 
     * @return 
     */
    public TaskStatus getStatus();

    /**
     * Get possible exceptions.
     *
     * @return an exception or null if no exception has been thrown.
     */
    public Exception getException();
}
