/*
 * Declares a metatype schema with a string message and a long iteration, each with a default.
 */
package com.prividex.prog000.data.readout;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(id = "com.prividex.prog000.data.readout.ReadoutSubConfiguration", pid = "com.prividex.prog000.data.screen.readout.ReadoutSubScreen")
public @interface ReadoutSubConfiguration {

    /**
     * Each default applies when no configured value exists.
     */
    @AttributeDefinition(type = AttributeType.STRING)
    String message() default "Default Message";

    @AttributeDefinition(type = AttributeType.LONG)
    long iteration() default 1234;

}
