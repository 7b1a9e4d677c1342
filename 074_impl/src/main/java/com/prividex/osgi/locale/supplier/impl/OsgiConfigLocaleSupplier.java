/*
 * Supplies a Locale read from OSGi configuration stored under the LocaleConfiguration pid. On
 * activation it writes the configured locale back into a Configuration Admin record for that pid,
 * then stores the name through modified. Later changes also arrive through modified, and get
 * parses the stored name on each call.
 */
package com.prividex.osgi.locale.supplier.impl;

import com.prividex.i18n.translate.LocaleSupplier;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.ComponentConstants;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.ConfigurationPolicy;
import org.osgi.service.component.annotations.Modified;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.metatype.annotations.Designate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A component that provides the locale to be used
 */
@Component(
        configurationPolicy = ConfigurationPolicy.OPTIONAL,
        immediate = true,
        configurationPid = { "com.prividex.osgi.locale.supplier.impl.LocaleConfiguration" })
@Designate(ocd = LocaleConfiguration.class)
public class OsgiConfigLocaleSupplier implements LocaleSupplier {
    private static final Logger LOG = LoggerFactory.getLogger(OsgiConfigLocaleSupplier.class);

    // Language tag read by get; only modified sets it, from non-null properties.
    private String myLocaleName;

    // Because this reference is static and mandatory, activate runs only after Configuration Admin
    // is bound.
    @Reference(policy = ReferencePolicy.STATIC, cardinality = ReferenceCardinality.MANDATORY)
    ConfigurationAdmin configAdmin;

    /** Called if all mandatory dependencies are satisfied and the component can be started. */
    @Activate
    public void activate(ComponentContext ctx, LocaleConfiguration properties) {
        Dictionary<String, Object> props = new Hashtable<>();
        LOG.info("Activated component " + ctx.getProperties().get(ComponentConstants.COMPONENT_ID));
        LOG.info("Default password " + properties.locale());
        props.put("locale", properties.locale());
        // Store the current locale in the ConfigurationAdmin
        try {
            // A location starting with "?" is a multi-location, so the record is not bound to one
            // bundle.
            Configuration config = configAdmin.getConfiguration("com.prividex.osgi.locale.supplier.impl.LocaleConfiguration", "?");
            boolean isUnconfigured = config.getProperties() == null;
            if (isUnconfigured) {
                // A record with no properties yet is left unbound before its first update.
                config.setBundleLocation(null);
            }
            config.update(props);
        } catch (IOException e) {
            // A failed write is only printed, and activation still goes on to set the locale
            // below.
            e.printStackTrace();
        }
        // Sets the field from the same properties, so get works right after activation.
        modified(properties);
    }

    @Modified
    public void modified(LocaleConfiguration properties) {
        LOG.info("Modified InstallerAccessConfiguration");
        if (properties != null) {
            myLocaleName = properties.locale();
        }
    }

    @Override
    public Locale get() {
        // For the default "en", this returns a Locale with language "en".
        return Locale.forLanguageTag(myLocaleName);
    }
}
