/*
 * Pairs each metatype-described persistent ID with its stored configuration and a translator.
 * getConfigurations walks the pid-to-object-class map from MetaTypeServiceSupport, looks each pid
 * up in ConfigurationAdmin with a service.pid filter and skips pids that have nothing stored. The
 * translator for a pid comes from the first bundle that contains a class file whose path is
 * derived from the pid.
 */
package com.prividex.fuji.osgi.util;

import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.metatype.MetaTypeService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigAdminSupport {
    private static final Logger logs = LoggerFactory.getLogger(ConfigAdminSupport.class);

    private final ConfigurationAdmin      configAdmin;
    private final MetaTypeServiceSupport  mtss;
    private TranslatorFactoryService translatorFactory;

    public ConfigAdminSupport(final BundleContext context, final ConfigurationAdmin configAdmin,
            final MetaTypeService metatypeService, final TranslatorFactoryService translatorService) {
        this.mtss = new MetaTypeServiceSupport(context, metatypeService);
        this.configAdmin = configAdmin;
        this.translatorFactory = translatorService;
    }

    /**
     * Returns the first match, or null for a null pid, for no match, or when the filter syntax or
     * the lookup fails, since both exceptions are swallowed.
     */
    public final Configuration getConfiguration(final String pid) {
        if (pid != null) {
            try {
                final String filter = "(service.pid=" + pid + ')';
                final Configuration[] configs = this.configAdmin.listConfigurations(filter);
                // listConfigurations returns null rather than an empty array when nothing matches,
                // so both cases are checked.
                if ((configs != null) && (configs.length > 0)) {
                    return configs[0];
                }
            } catch (final InvalidSyntaxException e) {
                // do nothing
            } catch (final IOException e) {
                // do nothing
            }
        }
        return null;
    }

    public Collection<TypedConfiguration> getConfigurations() {
        final Collection<TypedConfiguration> decorators = new ArrayList<TypedConfiguration>();
        // The result follows the map's iteration order.
        this.mtss.getPidObjectClasses().forEach((pid, ocd) -> {
            final Configuration config = ConfigAdminSupport.this.getConfiguration(pid);
            if (config != null) {
                decorators.add(new TypedConfiguration(config, ocd, getTranslatorForPid(pid)));
            }
        });
        return decorators;
    }

    private Translator getTranslatorForPid(final String pid) {
        final Bundle[] bundles = this.mtss.getBundles();
        // For example "com.x.Foo" becomes "com/x/Foo.class", and getEntry reads such a path
        // relative to the bundle root.
        String pidToClassName = pid.replaceAll("\\.", "/").concat(".class");
        logs.info("Looking for translator for class: " + pidToClassName);
        for (final Bundle bundle : bundles) {
            if ((bundle.getEntry(pidToClassName) != null)) {
                logs.info("Found entry for class" + pidToClassName + " in bundle: " + bundle.getSymbolicName());
                return this.translatorFactory.getTranslator(bundle);
            }
        }
        // No bundle holds the class, so the TypedConfiguration receives a null translator.
        return null;
    }
}
