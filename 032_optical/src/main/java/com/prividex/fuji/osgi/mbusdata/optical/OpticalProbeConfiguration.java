/*
 * Declares the metatype and property type of the optical probe configuration: port, baud rate and
 * filter, with defaults COM0, 4800 and FilterMode.NONE. Their labels are translation keys that
 * share the BASENAME prefix.
 */
package com.prividex.fuji.osgi.mbusdata.optical;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscomm.datalink.FilteredPhysical.FilterMode;

import org.osgi.service.metatype.annotations.AttributeDefinition;
import org.osgi.service.metatype.annotations.AttributeType;
import org.osgi.service.metatype.annotations.ObjectClassDefinition;
import org.osgi.service.metatype.annotations.Option;

@ObjectClassDefinition(//
		id = OpticalProbeConfiguration.OPTICAL_PROBE_PID, name = OpticalProbeConfiguration.NAME_KEY, //
		description = "grouping.connections")
public @interface OpticalProbeConfiguration {

	/**
	 * OpticalConfigurator uses this PID both as its component configuration and when saving
	 * through ConfigurationAdmin.
	 */
	public final static String OPTICAL_PROBE_PID = "com.prividex.fuji.osgi.mbusdata.optical.OpticalProbeConfiguration";
	public final static String BASENAME = "opticalprobeconfiguration.";
	@TranslationKey("Optical probe")
	public final static String NAME_KEY = BASENAME + "opticalprobe";
	@TranslationKey("Port")
	public final static String PORT_KEY = BASENAME + "port";
	@TranslationKey("Baud rate")
	public final static String BAUD_KEY = BASENAME + "baudrate";
	@TranslationKey("Filter")
	public final static String FILTER_KEY = BASENAME + "filter";

	@AttributeDefinition(type = AttributeType.STRING, name = PORT_KEY)
	String port() default "COM0";

	@AttributeDefinition(type = AttributeType.LONG, name = BAUD_KEY)
	int baudRate() default 4800;

	/**
	 * The options carry an editor hint that names the FilterMode enum class by its binary name.
	 */
	@AttributeDefinition(type = AttributeType.STRING, name = FILTER_KEY, options = {
			@Option(label = "inputType", value = "editor.options"),
			@Option(label = "editor.options.enum", value = "com.prividex.mbuscomm.datalink.FilteredPhysical$FilterMode") })
	FilterMode filter() default FilterMode.NONE;
}
