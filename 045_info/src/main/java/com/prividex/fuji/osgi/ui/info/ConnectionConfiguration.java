/*
 * Declares the metatype for the detect-device options: a device type held as a translation key,
 * and a frame count limited to 0–32, each with the default given below. Every label is a key built
 * from BASENAME, and each @TranslationKey gives that key's source text.
 */
package com.prividex.fuji.osgi.ui.info;

import com.prividex.i18n.annotations.TranslationKey;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;
import org.osgi.service.metatype.annotations.Option;

@ObjectClassDefinition(id = "com.prividex.fuji.osgi.ui.info.ConnectionConfiguration", name = ConnectionConfiguration.NAME_KEY, description = "grouping.general")

public @interface ConnectionConfiguration {
	/**
	 * Shared prefix for every key below; for example, NAME_KEY comes out as
	 * connectionconfiguration.name.
	 */
	public static final String BASENAME="connectionconfiguration.";

	@TranslationKey("Detect device options")
	public static final String NAME_KEY=BASENAME + "name";
	
	@TranslationKey("Device type")
	public static final String DEVICE_TYPE_KEY=BASENAME + "deviceType";
	
	@TranslationKey("Type")
	public static final String TYPE_KEY=BASENAME + "type";
	
	@TranslationKey("Number of frames")
	public static final String NUMBER_OF_FRAMES_KEY=BASENAME + "numberofframes";
	
	/**
	 * Holds the text key of the device type (e.g. key.virtualdevicesettings); the settings show its text.
	 */
	@AttributeDefinition(type = AttributeType.STRING, name = ConnectionConfiguration.DEVICE_TYPE_KEY, options = {
			@Option(label = "inputType", value = "editor.translated") })
	  public String deviceType() default "key.anydevice";
	
	/**
	 * The min and max bounds are passed to the editor as option entries, and the default 0 sits at
	 * the lower bound.
	 */
	@AttributeDefinition(type = AttributeType.INTEGER, name = ConnectionConfiguration.NUMBER_OF_FRAMES_KEY, options = { @Option(label = "min", value = "0"), @Option(label = "max", value = "32") })
	public int numberOfFrames() default 0;
}
