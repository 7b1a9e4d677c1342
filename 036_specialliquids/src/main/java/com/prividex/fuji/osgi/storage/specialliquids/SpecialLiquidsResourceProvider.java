/*
 * Supplies the bundled definition file as a new stream on each call.
 */
package com.prividex.fuji.osgi.storage.specialliquids;

import java.io.InputStream;

import org.osgi.service.component.annotations.Component;

@Component(immediate = true, service = SpecialLiquidsResourceProvider.class)
public class SpecialLiquidsResourceProvider {

    private static final String SPECIAL_LIQUIDS_RESOURCE_PATH = "special_liquids.stx";

    public InputStream getSpecialLiquids() {
        // Relative name resolved in this class's package; null if absent.
        return getClass().getResourceAsStream(SPECIAL_LIQUIDS_RESOURCE_PATH);
    }
}
