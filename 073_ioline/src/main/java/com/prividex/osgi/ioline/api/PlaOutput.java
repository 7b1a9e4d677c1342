/*
 * A PLA output: whether it is in use and the enum value it stands for.
 */
package com.prividex.osgi.ioline.api;

import com.prividex.tasks.api.IntegerValueEnum;

public interface PlaOutput  {
	boolean inUse();	
	IntegerValueEnum getPlaOutput();
}
