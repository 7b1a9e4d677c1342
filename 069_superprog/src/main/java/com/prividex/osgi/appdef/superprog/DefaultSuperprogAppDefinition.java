/*
 * OSGi component that supplies the application's fixed name, default product release and icon
 * through ApplicationDefinition.
 */
package com.prividex.osgi.appdef.superprog;

import com.prividex.license.SonProduct;
import com.prividex.license.SonProductRelease;

import javafx.scene.image.Image;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(immediate=true)
public class DefaultSuperprogAppDefinition implements ApplicationDefinition
{
    public final String APP_NAME = "Superprog";

    // Api
    @Override
    public String getName()
    {
        return APP_NAME;
    }

    @Override
    public SonProductRelease getDefaultProduct()
    {
        // Builds a new release object on each call for SonProduct.SUPERPROG_WIN, with the version
        // text made by formatting 1.0 to one decimal place.
        return new SonProductRelease(SonProduct.SUPERPROG_WIN, null, String.format("%.1f", 1.0), null, null);
    }

    @Override
    public Image getIconImage()
    {
        // Reads the image on each call from a resource that sits beside this class.
        return new Image(getClass().getResourceAsStream("Prividex_P_256x256_24bits.png"));
    }

    @Activate
    public void activate(final ComponentContext ctx)
    {
    }

    @Deactivate
    public void deactivate()
    {
    }

}
