/*
 * Base TaskContext that stores the locale, key supplier and cancellable for a run, and leaves the
 * lookup of options for each task to subclasses. The getters and setCancellable are final, so
 * subclasses cannot change how this shared state is held. Each field stays null until its setter
 * is called.
 */
package com.prividex.tasks.api;

import com.prividex.mbuscodec.decoding.body.encryption.KeySupplier;
import com.prividex.tasks.api.options.DeviceOption;

import java.util.Locale;
import java.util.Map;

public abstract class AbstractTaskContext implements TaskContext {

    private Locale locale;
    private Cancellable cancellable;
    private KeySupplier keySupplier;

    @Override
    public final Locale getLocale() {
        return locale;
    }

    @Override
    public final KeySupplier getKeySupplier() {
        return keySupplier;
    }

    @Override
    public final Cancellable getCancellable() {
        return cancellable;
    }

    @Override
    public abstract Map<String, DeviceOption<?>> getOptions(final DeviceTask task);

    public void setLocale(final Locale locale) {
        this.locale = locale;
    }

    public void setKeySupplier(KeySupplier keySupplier) {
        this.keySupplier = keySupplier;
    }

    /** 
     * Sets the Cancellable that represents the running TaskContext or null. 
     * 
     * @param future 
     */
    @Override
    public final void setCancellable(Cancellable future) {
        cancellable = future;
    }

}
