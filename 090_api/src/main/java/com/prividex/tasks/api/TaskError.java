package com.prividex.tasks.api;

/**
 * Alert that may carry the exception that caused it.
 */
public interface TaskError
        extends TaskAlert {

	/**
	 * @return the exception
	 */
	Exception getException();

	/**
	 * @return the error class
	 */
	Object getErrorClass();
}
