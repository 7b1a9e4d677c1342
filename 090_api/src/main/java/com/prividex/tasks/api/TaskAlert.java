package com.prividex.tasks.api;

import com.prividex.i18n.translate.Translator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Common view of errors and warnings. Each text exists as a key, and its translated form is
 * resolved through the given Translator.
 */
public interface TaskAlert {

	/**
	 * @return severity
	 */
	TaskWarning.Severity getSeverity();

	/**
	 * @return the message key
	 */
	String getMessageKey();

	/**
	 * @return the message
	 */
	String getMessage(Translator translator);

	/**
	 * @return the description key
	 */
	String getDescriptionKey();

	/**
	 * @return the description
	 */
	String getDescription(Translator translator);

	/**
	 * @return the resolution key
	 */
	String getResolutionKey();

	/**
	 * @return the resolution
	 */
	String getResolution(Translator translator);

	/**
	 * @return the resource class
	 */
	Class getResourceClass();

	/**
	 * Tells whether an SVG is drawn as a full image or used as a mask.
	 */
	public static enum PathType {IMAGE, MASK}

	/**
	 * Path of a file containing an SVG image. The path type defaults to a complete image.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.TYPE})
	public @interface SvgImage {

		String svgPath();

		PathType pathType() default PathType.IMAGE;
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.TYPE})
	public @interface SvgStackImage {

		SvgImage[] svgPaths();
	}

	/**
	 * No retention is declared, so this annotation is not visible by reflection at runtime.
	 */
	public @interface PngImage {

		String path();

		int width();

		int height();
	}
}
