/*
 * Service type that DatalogScreen binds as its child content screens.
 */
package com.prividex.prog000.data.datalog;

import com.prividex.fxcomponents.NamedContent;

public interface DatalogContent extends NamedContent{

	static final int SUPERPROG_DEVICE_DATALOG_LIST = 2000;

}
