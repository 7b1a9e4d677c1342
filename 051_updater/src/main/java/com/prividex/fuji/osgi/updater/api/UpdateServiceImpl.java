/*
 * OSGi component implementing UpdateService. It keeps the configuration that DS delivers, migrates
 * or seeds the stored configuration on activation, and tracks update and current-version providers
 * as they are registered and removed. Checking for updates collects items from every bound update
 * provider, and updating hands each item to the provider that created it, gathering one status per
 * item. The check schedule is derived from the configured last-check time and day interval, and
 * the last-check time is written back through Configuration Admin.
 */
package com.prividex.fuji.osgi.updater.api;

import com.prividex.fuji.osgi.updater.configuration.UpdateConfiguration;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.FieldOption;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Immediate with optional configuration, so it activates even without a stored configuration and
 * then receives the UpdateConfiguration defaults. The PID matches CONFIGURATION_PID.
 */
@Component(
        immediate = true,
        configurationPolicy = ConfigurationPolicy.OPTIONAL,
        configurationPid = "com.prividex.fuji.osgi.updater.configuration.UpdateConfiguration"
)
@Designate(
        ocd = UpdateConfiguration.class
)
public class UpdateServiceImpl implements UpdateService {

    private static final Logger LOG = LoggerFactory.getLogger(UpdateServiceImpl.class);

    /**
     * Configuration stored under this PID is moved to the current PID once, in initConfiguration.
     */
    public static final String LEGACY_CONFIGURATION_PID = "com.prividex.fuji.osgi.swupgrade.configuration.SoftwareUpdateConfiguration";
    /**
     * Location argument passed to getConfiguration; in Configuration Admin a leading "?" denotes a
     * multi-location binding.
     */
    public static final String ANY_LOCATION = "?";
    private static final String CONFIGURATION_PID = "com.prividex.fuji.osgi.updater.configuration.UpdateConfiguration";
    /**
     * Changed through the bind and unbind methods on the component's threads while
     * getUpdatableItems iterates it; the copy-on-write set lets iteration see a stable snapshot.
     */
    private final Set<UpdaterProvider<?, ?>> updateProviders = new CopyOnWriteArraySet<>();

    /**
     * FieldOption.UPDATE makes the runtime add and remove services in this existing set instead of
     * replacing it, so the set must be mutable. Copy-on-write keeps the stream iteration in
     * getCurrentVersions unaffected by concurrent changes.
     */
    @Reference(
            cardinality = ReferenceCardinality.MULTIPLE,
            policy = ReferencePolicy.DYNAMIC,
            policyOption = ReferencePolicyOption.GREEDY,
            fieldOption = FieldOption.UPDATE
    )
    private Set<CurrentVersionProvider> currentVersionProviders = new CopyOnWriteArraySet<>();

    /**
     * Replaced as a whole on activate and modified, and every getter reads it, so none of them
     * works before activate.
     */
    private UpdateConfiguration configuration;

    @Reference
    private ConfigurationAdmin configAdmin;

    @Activate
    public void activate(ComponentContext ctx, UpdateConfiguration configuration) throws IOException {
        LOG.info("Activated component {}", ctx.getProperties().get("component.id"));
        initConfiguration(configuration);
        // Assigned after initConfiguration, so an IOException thrown there fails activation and
        // leaves the field unset.
        this.configuration = configuration;
    }

    @Modified
    public void modified(UpdateConfiguration configuration) {
        // Changes made through Configuration Admin under this component's PID, such as the stored
        // last-check time, arrive here and become visible to later reads.
        this.configuration = configuration;
    }

    /**
     * Ensure the configuration file is saved in the configuration directory and contains default values.
     * If a configuration under the old PID exists, we use these values instead of the default values.
     * If no configuration exists under any PID, we stick to the default values.
     *
     * @param defaultValues defaults to use, iff no configuration file is found
     * @throws IOException if a new configuration cannot be placed in the configuration directory
     */
    private void initConfiguration(UpdateConfiguration defaultValues) throws IOException {
        // getConfiguration creates an empty configuration if none exists under the PID.
        Configuration configuration = configAdmin.getConfiguration(CONFIGURATION_PID, ANY_LOCATION);
        // Clears the bundle location, leaving the configuration unbound to any single bundle.
        configuration.setBundleLocation(null);
        // Null properties mean the configuration has never been updated, so its values are taken
        // from the legacy PID if present, or else from the defaults.
        if (null == configuration.getProperties()) {
            try {
                Configuration legacyConfiguration = configAdmin.getConfiguration(LEGACY_CONFIGURATION_PID, ANY_LOCATION);
                final Dictionary<String, Object> properties = legacyConfiguration.getProperties() != null
                        ? legacyConfiguration.getProperties()
                        : buildDefaultProperties(defaultValues);
                configuration.update(properties);
                // The legacy configuration is removed after copying, including the empty one that
                // getConfiguration created when no legacy entry existed.
                legacyConfiguration.delete();
            } catch (IOException e) {
                // discard exception if legacy configuration does not exist
            }
        } else {
            // Re-applies the stored properties unchanged, which triggers the updated callbacks
            // with them.
            configuration.update();
        }
    }

    /**
     * The keys match the method names of UpdateConfiguration, which is how DS maps them back onto
     * that type.
     */
    private static Dictionary<String, Object> buildDefaultProperties(UpdateConfiguration defaultValues) {
        final Dictionary<String, Object> properties = new Hashtable<>();
        properties.put("checkForUpdates", defaultValues.checkForUpdates());
        properties.put("lastCheckInMillis", defaultValues.lastCheckInMillis());
        properties.put("daysBetweenChecks", defaultValues.daysBetweenChecks());
        properties.put("hostName", defaultValues.hostName());
        properties.put("userName", defaultValues.userName());
        properties.put("password", defaultValues.password());
        return properties;
    }

    @Override
    public Map<UpdaterProvider.UpdateItemSpecification, UpdaterProvider.ItemStatus> update(Set<UpdaterProvider.UpdateItemSpecification> toUpdate) {
        // Sized to the input, since exactly one status is stored per requested spec.
        final Map<UpdaterProvider.UpdateItemSpecification, UpdaterProvider.ItemStatus> statuses = new HashMap<>(toUpdate.size());
        for (UpdaterProvider.UpdateItemSpecification updateSpecification : toUpdate) {
            // Each spec is updated by its own provider, one after another. An exception thrown
            // from a provider ends the loop and reaches the caller.
            UpdaterProvider.ItemStatus updateStatus = updateSpecification.getProvider().updateItem(updateSpecification);
            statuses.put(updateSpecification, updateStatus);
        }
        return statuses;
    }

    @Override
    public boolean isCheckForUpdatesEnabled() {
        // Reads the configuration delivered by DS, not the stored one directly.
        return configuration.checkForUpdates();
    }

    @Override
    public void setLastUpdateCheckTimestamp() {
        try {
            Configuration config = configAdmin.getConfiguration(CONFIGURATION_PID, ANY_LOCATION);
            config.setBundleLocation(null);
            Dictionary<String, Object> properties = config.getProperties();
            // Stores the current time in epoch milliseconds and keeps all other properties as they
            // are.
            properties.put("lastCheckInMillis", Calendar.getInstance().getTimeInMillis());
            config.update(properties);
        } catch (IOException e) {
            LOG.error("Unable to save last update check", e);
        }
    }

    @Override
    public Duration getDurationUntilNextCheck() {
        // The result is the last check plus the interval, minus now. With a 7-day interval and a
        // last check 10 days ago, it is minus 3 days, and it turns negative once a check is due.
        return Duration.between(Instant.now(), Instant.ofEpochMilli(configuration.lastCheckInMillis()).plus(getDurationBetweenChecks()));
    }

    @Override
    public Duration getDurationBetweenChecks() {
        // A daysBetweenChecks of 0 gives a zero interval.
        return Duration.ofDays(configuration.daysBetweenChecks());
    }

    @Override
    public Set<CurrentVersionProvider.CurrentVersionSpecification> getCurrentVersions() {
        // Flattens every provider's list, and the set merges entries that are equal.
        return currentVersionProviders.stream()
                .flatMap(provider -> provider.getCurrentVersions().stream())
                .collect(Collectors.toSet());
    }

    /**
     * Dynamic, greedy and multiple: providers registered later are bound while the component stays
     * active, and removed ones go through unsetUpdateProvider.
     */
    @Reference(
            cardinality = ReferenceCardinality.MULTIPLE,
            policy = ReferencePolicy.DYNAMIC,
            policyOption = ReferencePolicyOption.GREEDY,
            unbind = "unsetUpdateProvider"
    )
    public void setUpdateProvider(UpdaterProvider<?, ?> up) {
        this.updateProviders.add(up);
    }

    public void unsetUpdateProvider(UpdaterProvider<?, ?> up) {
        this.updateProviders.remove(up);
    }


    @Override
    @SuppressWarnings("unchecked")
    public Set<UpdaterProvider.UpdateItemSpecification> getUpdatableItems() throws IOException {
        // The HashSet merges equal specs from different providers, and an IOException from any
        // provider abandons the whole result.
        Set<UpdaterProvider.UpdateItemSpecification> updatableItems = new HashSet<>();
        for (UpdaterProvider<?, ?> provider : updateProviders) {
            updatableItems.addAll(provider.getUpdateItems());
        }
        return updatableItems;
    }
}
