/*
 * Describes the application software item, whose entries live in the "Superprog" section; through
 * its parent, installing it needs the application closed.
 */
package com.prividex.fuji.osgi.updater.ftp.providers;

import com.prividex.fuji.osgi.storage.api.StorageService;
import com.prividex.fuji.osgi.updater.ftp.FtpUpdaterProvider;
import com.prividex.i18n.annotations.TranslationKey;

class SoftwareUpdateItemSpecification extends FtpUpdateItemSpecificationClosingApp
{

  private static final String SUPERPROG_SECTION = "Superprog";
  private static final String SUPERPROG_VERSION_KEY = "LatestSWVersion";
  public static final String LATEST_PACKAGE_KEY = "LatestSWPackage";
  public static final String CHANGE_LOG_PACKAGE_KEY = "LatestChangeLogFile";

  @TranslationKey("Software")
  public static final String NAME_KEY = "key.software";

  public SoftwareUpdateItemSpecification(FtpUpdaterProvider ftpProvider, StorageService storageService)
  {
    super(ftpProvider, storageService);
  }

  @Override
  public String getSection()
  {
    return SUPERPROG_SECTION;
  };

  @Override
  public String getVersionKey()
  {
    return SUPERPROG_VERSION_KEY;
  }

  @Override
  public String getSoftwarePackageKey()
  {
    return LATEST_PACKAGE_KEY;
  }

  @Override
  public String getChangeLogPackageKey()
  {
    // Unlike the special liquids item, this item names a change-log entry.
    return CHANGE_LOG_PACKAGE_KEY;
  }

  @Override
  public String getNameKey()
  {
    return NAME_KEY;
  }
}
