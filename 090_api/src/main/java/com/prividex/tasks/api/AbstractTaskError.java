/*
 * Extends the alert with the exception that caused an error and a free-text additional info, and
 * fixes the severity at DEVICE_ERROR in the one constructor the others delegate to. Shorter
 * constructors pass null for the description, resolution, resource class and rule, so those fall
 * back as the alert defines.
 */
package com.prividex.tasks.api;

import com.prividex.tasks.api.rules.Rule;

public abstract class AbstractTaskError extends AbstractTaskAlert implements TaskError {

    private Exception exception;
    private String additionalInfo;

    public AbstractTaskError(final Exception e, final String mk, final String info) {
        this(e, mk, info, null, null, null, null);
    }

    public AbstractTaskError(final Exception e, final String mk) {
        this(e, mk, null);
    }

    public AbstractTaskError(final Exception e, final String mk, final String info, final String description, final String resolution) {
        this(e, mk, info, description, resolution, null, null);
    }

    public AbstractTaskError(final Exception e, final String mk, final String info, final String description,
            final String resolution, Class clazz, Rule rule) {
        super(mk, description, resolution, clazz, rule);
        this.exception = e;
        this.additionalInfo = info;
        // Set after the super call so that it replaces the null the alert leaves in severity.
        this.severity = TaskWarning.Severity.DEVICE_ERROR;

    }

    @Override
    public Exception getException() {
        return this.exception;
    }

    @Override
    public Object getErrorClass() {
        return this;
    }

}
