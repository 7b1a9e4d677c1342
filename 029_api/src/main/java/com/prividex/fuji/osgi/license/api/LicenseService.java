/*
 * Client-facing license lookup: gets or refreshes the license for a product release and lists
 * registered product definitions; @ProviderType means only the providing bundle should implement
 * it.
 */
package com.prividex.fuji.osgi.license.api;

import com.prividex.license.ISonProductRelease;
import com.prividex.license.SonLicense;

import java.util.Collection;

import org.osgi.annotation.versioning.ProviderType;

/**
 * License-Service Interface for clients
 */
@ProviderType
public interface LicenseService {


	SonLicense getLicense(ISonProductRelease sonProductRelease);


	SonLicense refreshLicense(ISonProductRelease product);


	Collection<SonProductDefinition> getRegisteredProductDefinitions();

}
