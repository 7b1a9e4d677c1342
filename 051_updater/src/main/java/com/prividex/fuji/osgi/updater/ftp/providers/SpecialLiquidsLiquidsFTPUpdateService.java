/*
 * OSGi component that updates the special liquids definitions. Versions are date strings held by
 * the liquids storage: getCurrentVersion turns a parseable one into a midnight timestamp,
 * getStatus compares the dates, and updateItem hands the downloaded stream to saveNewDefinitions.
 */
package com.prividex.fuji.osgi.updater.ftp.providers;

import com.prividex.fuji.osgi.storage.api.LiquidsStorageService;
import com.prividex.fuji.osgi.updater.api.UpdaterProvider;
import com.prividex.fuji.osgi.updater.ftp.FtpUpdaterProvider;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate = true)
public class SpecialLiquidsLiquidsFTPUpdateService implements FtpUpdaterProvider
{
  private static final Logger LOG = LoggerFactory.getLogger(SpecialLiquidsLiquidsFTPUpdateService.class);

  /**
   * Accepts digits, dash, digits, dash, digits, with no length limits, so a version must have the
   * yyyy-MM-dd shape before it is parsed.
   */
  private static final String DATE_VERSION_REGEX = "[0-9]*-[0-9]*-[0-9]*";

  public static final SimpleDateFormat VERSION_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

  @Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
  private LiquidsStorageService liquidsStorage;

  @Override
  public com.prividex.fuji.osgi.updater.ftp.FtpUpdateItemSpecification getItem()
  {
    return new SpecialLiquidsUpdateItemSpecification(this, liquidsStorage);
  }

  @Override
  public UpdaterProvider.Version getCurrentVersion()
  {
    Instant buildAt = null;

    try
    {
      if (liquidsStorage.getVersion() != null)
      {
        // Only ISO yyyy-MM-dd text parses here; the build time is midnight in the system's default
        // zone.
        buildAt = LocalDate.parse(liquidsStorage.getVersion()).atStartOfDay(ZoneId.systemDefault()).toInstant();
      }
    }
    catch (DateTimeParseException e)
    {
      // Version is not a date, leave the build time unset
    }

    // The version string is kept even when it is null or not a date; only the timestamp is
    // dropped.
    return new UpdaterProvider.Version(liquidsStorage.getVersion(), buildAt);
  }

  @Override
  public UpdaterProvider.ItemStatus updateItem(InputStream stream, com.prividex.fuji.osgi.updater.ftp.FtpUpdateItemSpecification item)
  {
    try
    {
      // Only an IOException from saving becomes UPDATE_FAILED; anything else the storage throws
      // propagates.
      liquidsStorage.saveNewDefinitions(stream);
    }
    catch (IOException e)
    {
      LOG.error("Unable to save new special liquids definitions", e);
      return UpdaterProvider.ItemStatus.UPDATE_FAILED;
    }

    return UpdaterProvider.ItemStatus.UPDATE_SUCCESS;
  }

  @Override
  public UpdaterProvider.ItemStatus getStatus(UpdaterProvider.Version latestVersion)
  {
    // Check the version strings
    if (latestVersion == null || liquidsStorage.getVersion() == null || !latestVersion.version().matches(DATE_VERSION_REGEX)
        || !liquidsStorage.getVersion().matches(DATE_VERSION_REGEX))
    {
      return UpdaterProvider.ItemStatus.UNKNOWN;
    }

    Date latest = getVersionDate(latestVersion.version());
    Date current = getVersionDate(liquidsStorage.getVersion());

    // Only a strictly later date offers an update: the same date on both sides yields NO_UPDATES.
    if (latest.after(current))
    {
      return UpdaterProvider.ItemStatus.UPDATE_AVAILABLE;
    }

    return UpdaterProvider.ItemStatus.NO_UPDATES;
  }

  public Date getVersionDate(String date)
  {
    Date ret = null;
    try
    {
      // Text the format cannot parse is logged, and null is returned.
      ret = VERSION_DATE_FORMAT.parse(date);
    }
    catch (ParseException e)
    {
      LOG.error("Error parsing version date", e);
    }

    return ret;
  }
}
