/*
 * Service type that ReadoutSubScreen binds as its child content screens.
 */
package com.prividex.prog000.data.readout;

import com.prividex.fxcomponents.NamedContent;

public interface ReadoutSubContent extends NamedContent {

}
