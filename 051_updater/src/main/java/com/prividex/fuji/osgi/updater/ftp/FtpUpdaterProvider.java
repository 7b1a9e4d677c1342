package com.prividex.fuji.osgi.updater.ftp;

import com.prividex.fuji.osgi.updater.api.UpdaterProvider;

import java.io.InputStream;

/**
 * An item that the {@link FtpUpdaterService} updates from the update server.
 */
public interface FtpUpdaterProvider {

    /**
     * A new description of the item, filled in by the {@link FtpUpdaterService}.
     */
    FtpUpdateItemSpecification getItem();

    UpdaterProvider.Version getCurrentVersion();

    UpdaterProvider.ItemStatus getStatus(UpdaterProvider.Version latestVersion);

    /**
     * Installs the downloaded package.
     */
    UpdaterProvider.ItemStatus updateItem(InputStream stream, FtpUpdateItemSpecification item);
}
