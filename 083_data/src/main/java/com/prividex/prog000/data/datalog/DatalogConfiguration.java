/*
 * Declares the metatype schema for the datalog screen's configuration: a string message and a long
 * iteration, whose values DatalogScreen.modified only logs.
 */
package com.prividex.prog000.data.datalog;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(
		id="com.prividex.prog000.data.datalog.DatalogConfiguration",
		pid="com.prividex.prog000.data.datalog.DatalogScreen")
public @interface DatalogConfiguration {
	
	@AttributeDefinition(type=AttributeType.STRING) 
	String message() default "Default Message";
	
	/**
	 * Each default applies when no configured value is set.
	 */
	@AttributeDefinition(type=AttributeType.LONG) 
	long iteration() default 1234;

}
