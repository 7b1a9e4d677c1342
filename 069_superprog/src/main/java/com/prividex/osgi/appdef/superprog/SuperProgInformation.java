/*
 * When the component activates, it reads the version and build time from the superprog.properties
 * resource and takes the name from the injected ApplicationDefinition. It then serves these values
 * through static getters, so code that holds no service reference can read them. The static fields
 * stay null until activate has run, so the getters and isUpToDate depend on this component being
 * active first.
 */
package com.prividex.osgi.appdef.superprog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Pattern;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(immediate=true)
public class SuperProgInformation
{
    private static final Logger LOG = LoggerFactory.getLogger(SuperProgInformation.class);
    public static final String  APPNAME_SUPERPROG       = "Superprog";
    public static final String  APPNAME_PRIVIDEX_SUPERPROG= "PrividexSuperprog";
    public static final String  APPNAME_WEPROG  = "Weprog";
    public static final String PROPERTY_APPNAME = "appname";
    public static final String PROPERTY_VERSION = "version";
    public static final String PROPERTY_BUILDTIME = "buildtime";

    private static String        applicationVersion;
    private static String applicationName;
    private static String applicationBuildTime;

    private static Properties properties;

    /**
     * The reference is static and mandatory, so the component is not activated until an
     * ApplicationDefinition is bound; appDef is therefore set when activate reads it.
     */
    @Reference(cardinality=ReferenceCardinality.MANDATORY, policy=ReferencePolicy.STATIC)
    private ApplicationDefinition appDef;


    @Activate
    public void activate(ComponentContext context)
    {
        // Load properties
        Properties p = new Properties();
        try
        {
            InputStream resourceStream = getClass().getResourceAsStream("/superprog.properties");
            p.load(resourceStream);
        } catch (IOException e)
        {
            // The exception is only printed. Whatever had loaded is kept, and missing keys fall
            // back to "Unknown" below.
            e.printStackTrace();
        }

        properties = p;

        applicationVersion = p.getProperty(PROPERTY_VERSION, "Unknown");
        applicationName = appDef.getName();

        applicationBuildTime = p.getProperty(PROPERTY_BUILDTIME, "Unknown");
        
        LOG.info("Superprog version "+getApplicationVersion());
        LOG.info("Superprog build at "+getApplicationBuildTime());

    }

    public static String getApplicationName()
    {
        return applicationName;
    }

    public static String getApplicationVersion()
    {
        return applicationVersion;
    }
    
    public static String getApplicationBuildTime()
    {
        return applicationBuildTime;
    }

    public static Properties getSuperprogProperties()
    {
        return properties;
    }
    
    public static InputStream getResourceStream()
    {
        // Opens a fresh stream on each call, and the caller is responsible for closing it.
        return SuperProgInformation.class.getResourceAsStream("/superprog.properties");
    }

    public static String normalisedVersion(String version)
    {
        return normalisedVersion(version, ".", 3);
    }

    private static String normalisedVersion(String version, String sep, int maxWidth) {
        // The whole version is split, and a non-digit suffix of a part is dropped, so "1.2.3-beta"
        // compares as "1.2.3".
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            // Each part keeps only its leading digits and is right-aligned with spaces to
            // maxWidth, so "1.9" becomes "  1  9" and "1.10" becomes "  1 10". Because a space
            // sorts before a digit, "1.9" orders before "1.10". Parts longer than maxWidth are not
            // cut.
            sb.append(String.format("%" + maxWidth + 's', s.replaceFirst("\\D.*", "")));
        }
        return sb.toString();
    }

    /**
     * True when the given version is equal to or older than the running application's version.
     */
    public static boolean isUpToDate(String version)
    {
        // For example, with the application at "1.2.0", the argument "1.2" gives "  1  2", which
        // is a prefix of "  1  2  0". It therefore compares as lower, and the result is true.
        return normalisedVersion(version).compareTo(normalisedVersion(getApplicationVersion())) <= 0;
    }
}
