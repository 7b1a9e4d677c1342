/*
 * Subtype adding no members; LicenseService returns definitions as this type.
 */
package com.prividex.fuji.osgi.license.api;

public interface SonProductDefinition extends ISonProductDefinition {
	
}
