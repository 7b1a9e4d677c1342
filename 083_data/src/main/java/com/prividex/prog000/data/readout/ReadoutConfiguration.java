/*
 * Declares the metatype schema for the readout configuration: a string message and a long
 * iteration with defaults, which ReadoutScreen.modified and ReadoutSubScreen.modified log.
 */
package com.prividex.prog000.data.readout;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(id = "com.prividex.prog000.data.readout.ReadoutConfiguration", pid = "com.prividex.prog000.data.screen.readout.ReadoutScreen")
public @interface ReadoutConfiguration {

    @AttributeDefinition(type = AttributeType.STRING)
	String message() default "Default Message";

    @AttributeDefinition(type = AttributeType.LONG)
	long iteration() default 1234;

}
