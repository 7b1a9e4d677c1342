package com.prividex.tasks.api;

/**
 * Abstract class to serve as a marker that the extending class can be used as a TaskExecutor.
 *
 * @param <T>   the type of executable task handled by the executor.
 * @param <U>   the type of connection the executable task runs on.
 */
public abstract class AbstractTaskExecutor<T extends ExecutableTask<U>, U extends DeviceConnection> implements TaskExecutor<T, U> {

}
