/*
 * OSGi component that hands out translators. For a class outside any OSGi bundle, it initializes
 * once, under a lock, a shared URLClassLoader over a language directory. That directory comes from
 * the first LanguageDirectorySupplier found by ServiceLoader, or else ../lang/ beside the class's
 * code location; this path uses base name "strings" and the root locale, and every call builds a
 * fresh SonTranslator. For a class inside a bundle, translators are cached per bundle symbolic
 * name. They use that bundle's class loader and a LocaleSupplier service from its context, falling
 * back to the JVM default locale.
 */
package com.prividex.i18n.impl;

import com.prividex.i18n.translate.LocaleSupplier;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.service.component.annotations.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *<h1>Dumb implementation of translator service for translations defined in Properties file</h1>
 */
@Component(service = TranslatorFactoryService.class)
public class SonTranslatorFactory implements TranslatorFactoryService {
    /**
     * Reported by getApiVersion.
     */
    private static final String MY_API_VERSION = "1.0";
    private static final Logger LOG = LoggerFactory.getLogger(SonTranslatorFactory.class);

    /**
     * Filled by the first performInitialization; later calls reuse it.
     */
    private LanguageDirectorySupplier directorySupplier;
    private LocaleSupplier localeSupplier;


    private String BUNDLE_NAME;
    /**
     * Also serves as the initialization flag: null means the non-OSGi path still has to
     * initialize.
     */
    private ClassLoader LOADER;


    private final void performInitialization(Class<?> clazz) {
        LOG.info("Normal init");
        Iterator<LanguageDirectorySupplier> i = ServiceLoader.load(LanguageDirectorySupplier.class).iterator();
        // Only the first supplier is taken; any further ones are drained just to log each as
        // ignored.
        while (i.hasNext() && directorySupplier==null) {
            directorySupplier = i.next();
            LOG.info("Found compatible directory supplier: " + directorySupplier);
            if (directorySupplier != null && i.hasNext()) {
                // multiple not supported yet
                LOG.warn("Multiple directory suppliers found");
                while (i.hasNext()) {
                    LanguageDirectorySupplier unused = i.next();
                    LOG.warn("directory supplier " + unused + " NOT used!");
                }
            }
        }

        if (directorySupplier == null) {
            // If supplier not specified, then default to ../lang relative to current class
            directorySupplier = new LanguageDirectorySupplier() {
                @Override
                public URL get() {
                    URL loc = null;
                    // With no code source the supplier returns null.
                    final CodeSource src = clazz.getProtectionDomain().getCodeSource();
                    if (src != null) {
                        try {
                            // Resolved against the code location, e.g. file:/app/lib/x.jar or
                            // file:/app/classes/ both give file:/app/lang/.
                            loc = new URL(src.getLocation(), "../lang/");
                        } catch (MalformedURLException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    return loc;
                }
            };
        }
        if (localeSupplier == null) {
            // pick default locale
            localeSupplier = new LocaleSupplier() {
                @Override
                public Locale get (){
                    return Locale.ROOT;
                }
            };
        }

        // simple bundle locator
        // all files in ../lang/ directory
        BUNDLE_NAME = "strings";
        try {
            // File(URI) accepts only hierarchical file: URIs; File.toURI then appends '/' for an
            // existing directory, which URLClassLoader needs to read it as a directory.
            final File file = new File(directorySupplier.get().toURI());
            final URL[] urls = new URL[]{file.toURI().toURL()};

            // Create a new class loader with the directory
            LOADER = new URLClassLoader(urls);
        } catch (MalformedURLException e) {
            // On either failure LOADER stays null, so the next getTranslator(Class) call runs
            // initialization again.
            LOG.error("Bundle URL is malformed !", e);
        } catch (URISyntaxException e) {
            LOG.error("Bundle URI is malformed !", e);
        }
    }

    // bundle symbolic name -> translator
    Map<String, Translator> translatorMap = new HashMap<>();

    @Override
    public Translator getTranslator(Class<?> clazz) {
        LOG.trace("Looking translator for class " + clazz);


        // Null means the class was not loaded by an OSGi bundle, which selects the shared non-OSGi
        // setup.
        final Bundle bundle = FrameworkUtil.getBundle(clazz);
        if (bundle ==null) {
            // The outer check skips the lock once initialized; the inner one stops a thread that
            // waited from initializing a second time.
            if  (LOADER==null) {
                //multithreaded init, existing for now
                // TODO: handle deactivate, unbind service maybe ?
                synchronized (SonTranslatorFactory.class)
                {
                    if (LOADER==null) {
                        performInitialization(clazz);
                    }
                }  
            }
            // A new translator per call, each sharing the same loader and locale supplier.
            return new SonTranslator(BUNDLE_NAME, LOADER, localeSupplier);
        } else {
            return getTranslator(bundle);
        }
    }


    @Override
    public Translator getTranslator(Bundle bundle) {

        LocaleSupplier ls = null;
        // The locale service is looked up on every call, but when a cached translator exists, this
        // lookup result is not used.
        if (bundle!=null && bundle.getBundleContext() !=null)
        {
            final ServiceReference<LocaleSupplier> sr = bundle.getBundleContext().getServiceReference(LocaleSupplier.class);
            if (sr!=null) {
                ls = bundle.getBundleContext().getService(sr);
            }
        }

        String bname = bundle.getSymbolicName();

        LOG.trace("Looking translator for bundle " + bname);
        // Keyed by symbolic name, so the first translator built for a bundle keeps its loader and
        // locale supplier for later calls.
        Translator tr = translatorMap.get(bname);
        if (tr == null) {

                LOG.trace("OSGi init: Bundle name " + bname);
                // The bundle's own class loader makes its packaged properties files visible to the
                // lookup.
                ClassLoader ldr = bundle.adapt(BundleWiring.class).getClassLoader();

                LOG.trace("Class loader" + ldr);
                if (ls==null) {

                            ls= new LocaleSupplier() {
                                @Override
                                public Locale get (){
                                    // Read at each lookup, so later changes to the JVM default
                                    // locale take effect.
                                    return Locale.getDefault();
                                }
                            };

                }
                tr = new SonTranslator(bname, ldr, ls);
                translatorMap.put(bname, tr);

        }

        return tr;
    }

    /**
     * Sets the same shared fields as performInitialization, but from a bundle: its symbolic name,
     * its class loader and the root locale.
     */
    private void performOSGiInitialization(Bundle b) {
        LOG.trace("OSGi init");

        BUNDLE_NAME = b.getSymbolicName();
        LOG.trace("Bundle name " + BUNDLE_NAME);
        LOADER = b.adapt(BundleWiring.class).getClassLoader();

        LOG.trace("Class loader" + LOADER);
        localeSupplier =
        new LocaleSupplier() {
            @Override
            public Locale get (){
                return Locale.ROOT;
            }
        };
        // TODO: Get list of bundles which can provide languages
    }

    @Override
    public String getApiVersion() {
        return MY_API_VERSION;

    }
}
