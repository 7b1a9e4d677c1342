/*
 * Defines the update workflow used by the dialog and the check task: whether and when to check,
 * which versions are installed, which items the providers offer, and updating a chosen set with
 * one status returned per item.
 */
package com.prividex.fuji.osgi.updater.api;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.Set;

public interface UpdateService {

    void setLastUpdateCheckTimestamp();

    Duration getDurationUntilNextCheck();

    Duration getDurationBetweenChecks();

    Set<CurrentVersionProvider.CurrentVersionSpecification> getCurrentVersions();

    Set<UpdaterProvider.UpdateItemSpecification> getUpdatableItems() throws IOException;

    Map<UpdaterProvider.UpdateItemSpecification, UpdaterProvider.ItemStatus> update(Set<UpdaterProvider.UpdateItemSpecification> toUpdate);

    boolean isCheckForUpdatesEnabled();
}
