/*
 * A permanent task error with no underlying exception. Every constructor passes null as the
 * exception and keeps the DEVICE_ERROR severity set by its parent.
 */
package com.prividex.tasks.api;

public class CloneError extends AbstractTaskError implements PermanentTaskError {
    
    public CloneError(String mk) {
        this(mk, null);
    }

    public CloneError(String mk, String additionalInfo) {
        super(null, mk, additionalInfo);
    }

    public CloneError(String mk, String info, String description, String resolution) {
        super(null, mk, info, description, resolution);
    }
}
