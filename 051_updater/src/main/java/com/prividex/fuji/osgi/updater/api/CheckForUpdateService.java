/*
 * Wraps an UpdateService in a JavaFX Service; each start creates a fresh CheckForUpdateTask, which
 * collects the available update items off the FX thread.
 */
package com.prividex.fuji.osgi.updater.api;

import java.util.Set;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class CheckForUpdateService extends Service<Set<UpdaterProvider.UpdateItemSpecification>> {

    private final UpdateService updateService;

    public CheckForUpdateService(UpdateService updateService) {
        this.updateService = updateService;
    }

    @Override
    protected Task<Set<UpdaterProvider.UpdateItemSpecification>> createTask() {
        return new CheckForUpdateTask(updateService);
    }
}
