/*
 * Base for one downloadable update item: it keeps the latest version, status, change log and
 * updater service that the update flow records on it, while the installed version is always asked
 * of the FtpUpdaterProvider passed in. Subclasses only supply the section, keys and name key.
 */
package com.prividex.fuji.osgi.updater.ftp.providers;

import com.prividex.fuji.osgi.storage.api.StorageService;
import com.prividex.fuji.osgi.updater.api.UpdaterProvider;
import com.prividex.fuji.osgi.updater.ftp.FtpUpdaterProvider;
import com.prividex.fuji.osgi.updater.ftp.FtpUpdaterService;

abstract class FtpUpdateItemSpecification implements com.prividex.fuji.osgi.updater.ftp.FtpUpdateItemSpecification
{
  private final StorageService storageService;

  /**
   * Protected so subclasses can read the advertised version directly; it stays null until
   * setLatestVersion is called.
   */
  protected UpdaterProvider.Version latestVersion;
  private String changeLog;

  private UpdaterProvider.ItemStatus status;
  private final FtpUpdaterProvider ftpProvider;
  private FtpUpdaterService provider;

  public FtpUpdateItemSpecification(FtpUpdaterProvider ftpProvider, StorageService storageService)
  {
    this.ftpProvider = ftpProvider;
    this.storageService = storageService;
  }

  @Override
  public UpdaterProvider.Version getCurrentVersion()
  {
    // Not cached: each call queries the provider, so it reflects a version changed by an update.
    return ftpProvider.getCurrentVersion();
  }

  @Override
  public UpdaterProvider.Version getLatestVersion()
  {
    return latestVersion;
  }

  @Override
  public UpdaterProvider.ItemStatus getStatus()
  {
    return status;
  }

  @Override
  public String getChangeLog()
  {
    return changeLog;
  }

  @Override
  public FtpUpdaterService getProvider()
  {
    return provider;
  }

  @Override
  public FtpUpdaterProvider getFtpProvider()
  {
    return ftpProvider;
  }

  @Override
  public void setLatestVersion(UpdaterProvider.Version latestVersion)
  {
    this.latestVersion = latestVersion;
  }

  @Override
  public void setStatus(UpdaterProvider.ItemStatus status)
  {
    this.status = status;
  }

  @Override
  public void setProvider(FtpUpdaterService provider)
  {
    this.provider = provider;
  }

  @Override
  public void setChangeLog(String changeLog)
  {
    this.changeLog = changeLog;
  }

  @Override
  public StorageService getStorage()
  {
    return storageService;
  }

  @Override
  public String toString()
  {
    // The string form is the name key returned by the subclass, not its translation.
    return getNameKey();
  }
}
