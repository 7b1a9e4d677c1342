package com.prividex.fuji.osgi.updater.api;

import com.prividex.osgi.appdef.superprog.SuperProgInformation;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import javafx.concurrent.Task;

/**
 * Runs off the FX thread; an IOException from the providers fails the task instead of yielding an
 * empty set.
 */
public class CheckForUpdateTask extends Task<Set<UpdaterProvider.UpdateItemSpecification>> {

    private final UpdateService updateService;

    public CheckForUpdateTask(UpdateService updateService) {
        this.updateService = updateService;
    }

    @Override
    protected Set<UpdaterProvider.UpdateItemSpecification> call() throws Exception {
        // When checks are disabled, or the application name equals "PrividexSuperprog", no provider
        // is contacted and the result is empty.
        if (updateService.isCheckForUpdatesEnabled() && !Objects.equals(SuperProgInformation.getApplicationName(), "PrividexSuperprog")) {
            return updateService.getUpdatableItems();
        } else {
            return Collections.emptySet();
        }
    }
}
