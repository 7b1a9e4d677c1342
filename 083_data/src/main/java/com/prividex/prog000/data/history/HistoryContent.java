/*
 * Service type that HistoryScreen binds as its child content screens.
 */
package com.prividex.prog000.data.history;

import com.prividex.fxcomponents.NamedContent;

public interface HistoryContent  extends NamedContent{

}
