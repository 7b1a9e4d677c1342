/*
 * Service type with no members of its own, collected by NetworksScreen as tab content.
 */
package com.prividex.prog000.device.networks;

import com.prividex.fxcomponents.NamedContent;

public interface NetworksContent extends NamedContent
{
}
