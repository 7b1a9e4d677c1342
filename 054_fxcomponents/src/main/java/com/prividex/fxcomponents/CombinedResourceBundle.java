package com.prividex.fxcomponents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A CombinedResourceBundle is a combination of 2 or more ResourceBundle.
 * 
 * All resources of the combined bundles are copied into an internal map.
 * 
 * 
 */

public class CombinedResourceBundle extends ResourceBundle {

    /**
     * Later puts replace earlier ones, so the last bundle added wins for a duplicate key.
     */
    private Map<String, String> combinedResources = new HashMap<>();

    /**
     * Construct a ResourceBundle by combining the given ResourceBundle with the default ResourceBundle of its Locale
     * (or of the default Locale if the given ResourceBundle is null).
     *
     * @param bundle the ResourceBundle that should be used
     */
    public CombinedResourceBundle(ResourceBundle bundle) {
        // The component defaults are loaded first so that keys from the given bundle override
        // them.
        if (bundle == null) {
            initBundle(Locale.getDefault());
        } else {
            initBundle(bundle.getLocale());
            addKeys(bundle);
        }
    }

    /**
     * Construct a ResourceBundle by combining the given ResourceBundle with the default ResourceBundle of the given
     * Locale.
     *
     * @param bundle the ResourceBundle that should be used
     * @param l the Locale that should be combined with the ResourceBundle
     */
    public CombinedResourceBundle(ResourceBundle bundle, final Locale l) {
        // A null locale falls back to the default locale inside initBundle, and a null bundle
        // leaves only the defaults.
        initBundle(l);
        if (bundle != null) {
            addKeys(bundle);
        }
    }

    /**
     * Construct a ResourceBundle from a List of ResourceBundles. The returned ResourceBundle is made up of the
     * elements of the provided List of ResourceBundles and contains the resources from all the given ResourceBundles.
     * <p/>
     * The resources from the given ResourceBundles are combined by overwriting and only the last definition of the key
     * will remain in the combined ResourceBundle.
     * 
     * @param bundles the List of ResourceBundles that should be used
     */
    public CombinedResourceBundle(List<ResourceBundle> bundles) {
        this(bundles, Locale.getDefault());
    }

    /**
     * Construct a ResourceBundle from a List of ResourceBundles. The returned ResourceBundle is made up of the
     * elements of the provided List of ResourceBundles and contains the resources from all the given ResourceBundles.
     * <p/>
     * It is ensured that the com_prividex_fx-components default ResourceBundle of Locale l can be accessed. The
     * resources from the given ResourceBundles are combined by overwriting and only the last definition of the key
     * will remain in the combined ResourceBundle.
     * 
     * @param bundles the List of ResourceBundles that should be used
     * @param l the Locale of the provided List of ResourceBundles
     */
    public CombinedResourceBundle(List<ResourceBundle> bundles, final Locale l) {
        // A null list throws here, while null entries in the list are skipped by addKeys.
        initBundle(l);
        bundles.forEach((bundle) -> {
            addKeys(bundle);
        });
    }

    /**
     * Loads and adds the default ResourceBundle of com_prividex_fx-components for the Locale l.
     * 
     * @param l the Locale for which the default ResourceBundle should be loaded
     */
    protected void initBundle(final Locale l) {
        // Throws MissingResourceException if this base bundle cannot be found, so every
        // constructor needs it on the classpath.
        final ResourceBundle initialBundle = ResourceBundle.getBundle("com_prividex_fx-components",
                l == null ? Locale.getDefault() : l);
        addKeys(initialBundle);
    }

    /**
     * Adds all keys from the provided ResourceBundle to the internal Map combinedResources.
     * <p/>
     * If the key is already defined in the combined ResourceBundle, then this definition will be overwritten. This
     * ensures on the one hand, that the order in which the ResourceBundles are combined also defines the precedence of
     * the resources and that all variations of the keys defined in all ResourceBundles are contained in the combined
     * ResourceBundle on the other hand.
     * 
     * @param bundle the ResourceBundle to be added to the combined ResourceBundle
     */
    protected void addKeys(ResourceBundle bundle) {
        if (bundle != null) {
            final Enumeration<String> keysEnumeration = bundle.getKeys();
            // Collecting the keys includes those inherited from parent bundles, so their values
            // are copied too.
            final ArrayList<String> keysList = Collections.list(keysEnumeration);
            keysList.forEach((key) -> {
                // getString throws ClassCastException for a non-string value, which aborts
                // building the combined bundle.
                combinedResources.put(key, bundle.getString(key));
            });
        }
    }

    @Override
    public Object handleGetObject(String key) {
        // Returns null for unknown keys, which lets ResourceBundle.getObject raise
        // MissingResourceException.
        return combinedResources.get(key);
    }

    @Override
    public Enumeration<String> getKeys() {
        return Collections.enumeration(combinedResources.keySet());
    }
}
