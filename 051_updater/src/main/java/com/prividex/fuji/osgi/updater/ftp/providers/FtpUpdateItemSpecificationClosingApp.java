/*
 * Marks an item whose installation needs the running application shut down; subclasses still
 * supply the section, keys and name.
 */
package com.prividex.fuji.osgi.updater.ftp.providers;

import com.prividex.fuji.osgi.storage.api.StorageService;
import com.prividex.fuji.osgi.updater.ftp.FtpUpdaterProvider;

abstract class FtpUpdateItemSpecificationClosingApp extends FtpUpdateItemSpecification
{

  public FtpUpdateItemSpecificationClosingApp(FtpUpdaterProvider ftpProvider, StorageService storageService)
  {
    super(ftpProvider, storageService);
  }

  @Override
  public boolean requiresClosingApplication()
  {
    return true;
  }

}
