/*
 * Describes the special liquids item, whose entries are read from the "SpecialLiquids" section;
 * unlike the software item, it does not extend the closing-application base.
 */
package com.prividex.fuji.osgi.updater.ftp.providers;

import com.prividex.fuji.osgi.storage.api.StorageService;
import com.prividex.fuji.osgi.updater.ftp.FtpUpdaterProvider;
import com.prividex.i18n.annotations.TranslationKey;

class SpecialLiquidsUpdateItemSpecification extends FtpUpdateItemSpecification
{
  private static final String SPECIAL_LIQUIDS_SECTION = "SpecialLiquids";
  /**
   * Uses the same key names as the software item; only the section tells the two apart.
   */
  private static final String SPECIAL_LIQUIDS_VERSION_KEY = "LatestSWVersion";
  public static final String LATEST_PACKAGE_KEY = "LatestSWPackage";

  @TranslationKey("Special liquids")
  public static final String SPECIAL_LIQUIDS_KEY = "key.specialliquids";

  public SpecialLiquidsUpdateItemSpecification(FtpUpdaterProvider ftpProvider, StorageService storageService)
  {
    super(ftpProvider, storageService);
  }

  @Override
  public String getSection()
  {
    return SPECIAL_LIQUIDS_SECTION;
  };

  @Override
  public String getVersionKey()
  {
    return SPECIAL_LIQUIDS_VERSION_KEY;
  }

  @Override
  public String getSoftwarePackageKey()
  {
    return LATEST_PACKAGE_KEY;
  }

  @Override
  public String getChangeLogPackageKey()
  {
    // No change-log entry is defined for this item, so null is returned.
    return null;
  }

  @Override
  public String getNameKey()
  {
    return SPECIAL_LIQUIDS_KEY;
  }
}
