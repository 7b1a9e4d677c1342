/*
 * Lets each provider report a list of named items with their installed versions, which
 * UpdateServiceImpl merges.
 */
package com.prividex.fuji.osgi.updater.api;

import java.util.List;

public interface CurrentVersionProvider {

    List<CurrentVersionSpecification> getCurrentVersions();

    interface CurrentVersionSpecification {

        String getNameKey();

        UpdaterProvider.Version getCurrentVersion();
    }
}
