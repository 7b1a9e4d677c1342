package com.prividex.fuji.osgi.updater.ftp;

import com.prividex.fuji.osgi.storage.api.StorageService;
import com.prividex.fuji.osgi.updater.api.CurrentVersionProvider;
import com.prividex.fuji.osgi.updater.api.UpdaterProvider;

/**
 * An item on the update server. The server's index file holds, in the item's section, its latest
 * version, the name of its package file and optionally that of its change log.
 */
public interface FtpUpdateItemSpecification
        extends UpdaterProvider.UpdateItemSpecification<FtpUpdaterService, FtpUpdateItemSpecification>,
        CurrentVersionProvider.CurrentVersionSpecification {

    String getSection();

    String getVersionKey();

    String getSoftwarePackageKey();

    /**
     * Null when the item has no change log.
     */
    String getChangeLogPackageKey();

    @Override
    FtpUpdaterService getProvider();

    FtpUpdaterProvider getFtpProvider();

    /**
     * Where the package is downloaded to.
     */
    StorageService getStorage();

    void setLatestVersion(UpdaterProvider.Version latestVersion);

    void setStatus(UpdaterProvider.ItemStatus status);

    void setProvider(FtpUpdaterService provider);

    void setChangeLog(String changeLog);
}
