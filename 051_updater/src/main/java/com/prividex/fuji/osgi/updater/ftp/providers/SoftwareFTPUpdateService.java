/*
 * OSGi component that updates the application itself. getItem pairs it with a software item backed
 * by the software storage, and getStatus compares the advertised version with the one
 * SuperProgInformation reports. updateItem launches the stored installer for the latest version,
 * stops the framework and reports the installer's exit code. activate must run before an update,
 * because shutdown uses the stored bundle context.
 */
package com.prividex.fuji.osgi.updater.ftp.providers;

import com.prividex.fuji.osgi.storage.api.SoftwareStorageService;
import com.prividex.fuji.osgi.updater.api.UpdaterProvider;
import com.prividex.fuji.osgi.updater.ftp.FtpUpdaterProvider;
import com.prividex.osgi.appdef.superprog.SuperProgInformation;

import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.util.Optional;

import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class SoftwareFTPUpdateService implements FtpUpdaterProvider
{
  private static final Logger LOG = LoggerFactory.getLogger(SoftwareFTPUpdateService.class);

  private final SuperProgInformation appInfo = null;

  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private SoftwareStorageService softwareStorage;
  /**
   * Set only in activate; before that it is null and exitApplication cannot reach the system
   * bundle.
   */
  private BundleContext bundleContext;

  @Activate
  public void activate(BundleContext context)
  {
    this.bundleContext = context;
  }

  @Override
  public com.prividex.fuji.osgi.updater.ftp.FtpUpdateItemSpecification getItem()
  {
    // A new item is built on each call, so state set on one item is not shared with the next.
    return new SoftwareUpdateItemSpecification(this, softwareStorage);
  }

  @Override
  public UpdaterProvider.Version getCurrentVersion()
  {
    // A null build time gives a Version without a timestamp; otherwise the text must be an
    // ISO-8601 instant that Instant.parse accepts.
    return new UpdaterProvider.Version(SuperProgInformation.getApplicationVersion(), Optional.ofNullable(SuperProgInformation.getApplicationBuildTime()).map(Instant::parse).orElse(null)
    );
  }

  @Override
  public UpdaterProvider.ItemStatus updateItem(InputStream stream, com.prividex.fuji.osgi.updater.ftp.FtpUpdateItemSpecification item)
  {
    try
    {
      // Pass the path as a single argument so paths containing spaces are not split
      final Process updateProcess = Runtime.getRuntime().exec(new String[] { softwareStorage.getSoftwareFile(item.getLatestVersion().version()).getAbsolutePath() });

      try
      {
        exitApplication();

        // Blocks until the installer exits; zero counts as success and any other code as failure.
        final int result = updateProcess.waitFor();

        if (result != 0)
        {
          return UpdaterProvider.ItemStatus.UPDATE_FAILED;
        }

        return UpdaterProvider.ItemStatus.UPDATE_SUCCESS;
      }
      catch (InterruptedException e)
      {
        return UpdaterProvider.ItemStatus.UPDATE_FAILED;
      }
      catch (BundleException e)
      {
        LOG.error("Unable to exit application for software update", e);
        return UpdaterProvider.ItemStatus.UPDATE_FAILED;
      }
    }
    catch (IOException e)
    {
      LOG.error("Unable to save new software version", e);
      return UpdaterProvider.ItemStatus.UPDATE_FAILED;
    }
  }

  @Override
  public UpdaterProvider.ItemStatus getStatus(UpdaterProvider.Version latestVersion)
  {
    // Without a latest version nothing can be compared, so the status is UNKNOWN.
    if (latestVersion == null || getCurrentVersion() == null)
    {
      return UpdaterProvider.ItemStatus.UNKNOWN;
    }

    // Only a strictly newer latest version offers an update; an equal or older one yields
    // NO_UPDATES.
    if (latestVersion.compareTo(getCurrentVersion()) > 0)
    {
      return UpdaterProvider.ItemStatus.UPDATE_AVAILABLE;
    }

    return UpdaterProvider.ItemStatus.NO_UPDATES;
  }

  // Stops the system bundle, shutting down the whole framework
  private void exitApplication() throws BundleException
  {
    bundleContext.getBundle(0).stop();
  }
}
