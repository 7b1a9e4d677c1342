package com.prividex.tasks.api;

/**
 * These device errors should be reported to users only once. 
 * Thus when first parsing a device, if an error occurs the user is informed
 * and no matter how many time a device is parsed no message will come up again. 
 */

public interface PermanentTaskError extends TaskError {

}
