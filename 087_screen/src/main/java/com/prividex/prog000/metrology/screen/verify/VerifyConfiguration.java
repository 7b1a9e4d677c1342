/*
 * Metatype definition of the verify screen's configuration: a message, an iteration count and a
 * keymap, each tagged with the same access.type option. Attribute names come from keys built on a
 * shared prefix, each carrying an English label for translation.
 */
package com.prividex.prog000.metrology.screen.verify;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;
import org.osgi.service.metatype.annotations.Option;

@ObjectClassDefinition(id = "com.prividex.prog000.metrology.screen.verify.VerifyConfiguration", //
		pid = "com.prividex.prog000.metrology.screen.verify.VerifyScreen", //
		name = VerifyConfiguration.NAME_KEY, //
		description = "grouping.general")
public @interface VerifyConfiguration {
	/**
	 * The concatenations below stay compile-time constants, which annotation attributes such as
	 * name = MESSAGE_KEY require; for example NAME_KEY is verifyconfiguration.name.
	 */
	static final String BASENAME = "verifyconfiguration.";

	@TranslationKey("Verify screen")
	static final String NAME_KEY = BASENAME + "name";
	@TranslationKey("Message")
	static final String MESSAGE_KEY = BASENAME + "message";
	@TranslationKey("Iteration")
	static final String ITERATION_KEY = BASENAME + "iteration";
	@TranslationKey("Keymap")
	static final String KEYMAP_KEY = BASENAME + "keymap";

	@AttributeDefinition(name = VerifyConfiguration.MESSAGE_KEY, type = AttributeType.STRING, options = {
			@Option(label = "access.type", value = "access.hidden"), })
	String message() default "Default Message";

	/**
	 * Typed LONG to match the long return; with no configuration present the component sees 1234.
	 */
	@AttributeDefinition(name = VerifyConfiguration.ITERATION_KEY, type = AttributeType.LONG, options = {
			@Option(label = "access.type", value = "access.hidden"), })
	long iteration() default 1234;

	@AttributeDefinition(name = VerifyConfiguration.KEYMAP_KEY, type = AttributeType.STRING, options = {
			@Option(label = "access.type", value = "access.hidden"), })
	String keymap() default "";
}
