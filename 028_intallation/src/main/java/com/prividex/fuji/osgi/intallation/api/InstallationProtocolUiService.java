/*
 * Gives UI code access to the installation protocol use cases.
 */
package com.prividex.fuji.osgi.intallation.api;

public interface InstallationProtocolUiService {
    InstallationProtocolUseCases getInteractor();
}
