/*
 * Service type that ReadoutScreen binds; ReadoutSubScreen implements it so it can appear there.
 */
package com.prividex.prog000.data.readout;

import com.prividex.fxcomponents.NamedContent;

public interface ReadoutContent extends NamedContent {

}
