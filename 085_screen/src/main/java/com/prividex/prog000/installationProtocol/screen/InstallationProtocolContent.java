package com.prividex.prog000.installationProtocol.screen;

import com.prividex.fxcomponents.NamedContent;

/**
 * Interface for the program screen<br>
 * To add content to the program screen, implement this interface as an OSGI
 * service
 *
 */

public interface InstallationProtocolContent extends NamedContent {

}
