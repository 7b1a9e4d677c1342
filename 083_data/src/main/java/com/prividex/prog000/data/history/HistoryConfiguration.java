/*
 * Declares the metatype schema for the history screen's configuration: a string message and a long
 * iteration, which HistoryScreen.modified only logs.
 */
package com.prividex.prog000.data.history;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;

@ObjectClassDefinition(
		id="com.prividex.prog000.data.history.HistoryConfiguration",
		pid="com.prividex.prog000.data.history.HistoryScreen")
public @interface HistoryConfiguration {
	
	/**
	 * Each default applies when no configured value exists.
	 */
	@AttributeDefinition(type=AttributeType.STRING) 
	String message() default "Default Message";
	
	@AttributeDefinition(type=AttributeType.LONG) 
	long iteration() default 1234;

}
