package com.prividex.tasks.util;

import com.prividex.mbuscodec.decoding.IMbusKey;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.TaskAlert.PathType;
import com.prividex.tasks.api.TaskAlert.PngImage;
import com.prividex.tasks.api.TaskAlert.SvgImage;
import com.prividex.tasks.api.TaskAlert.SvgStackImage;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.rules.MbusRecordRule;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AlertUtil {
	private static final String PNG_EXTENSION = ".png";

	/**
	 * Retrieves the path from a uniquely defined SvgImage annotation.
	 * @param rule The rule, for which the path is requested.
	 * @return the path defined the annotation, if any, {@code null} otherwise.
	 */
	public static String getSvgPath(MbusRecordRule<? extends TaskAlert> rule) {
		if (hasSvgImage(rule)) {
			return rule.getClass().getAnnotation(SvgImage.class).svgPath();
		} else {
			return null;
		}
	}

	/**
	 * Retrieves the images from a uniquely defined SvgStackImage annotation.
	 * @param rule The rule, for which the images are requested.
	 * @return the images defined the annotation, if any, {@code null} otherwise.
	 */
	public static SvgImage[] getSvgStackImages(MbusRecordRule<? extends TaskAlert> rule) {
		if (hasStackedSvgPath(rule)) {
			return rule.getClass().getAnnotation(TaskAlert.SvgStackImage.class).svgPaths();
		} else {
			return null;
		}
	}

	/**
	 * Retrieves the path of the mask image from a SvgStackImage annotation.
	 * @param rule The rule, for which the path is requested.
	 * @return the mask path defined the annotation, if any, {@code null} otherwise.
	 */
	public static String getSvgMaskPath(MbusRecordRule<? extends TaskAlert> rule) {
		// The annotation is read twice, once for the null check and once for the loop; a rule
		// without SvgStackImage yields null, not an empty result.
		if (AlertUtil.getSvgStackImages(rule) == null) return null;

		for (SvgImage svgImage : AlertUtil.getSvgStackImages(rule)) {
			// The first image marked MASK wins; later MASK entries are ignored.
			if (svgImage.pathType().equals(PathType.MASK)) {
				return svgImage.svgPath();
			}
		}
		return null;
	}

	/**
	 * Retrieves the paths from a SvgStackImage annotation.
	 * @param rule The rule, for which the path is requested.
	 * @return the paths defined the annotation, if any, {@code null} otherwise.
	 */
	public static List<Tuple<String, PathType>> getStackedSvgPaths(MbusRecordRule<? extends TaskAlert> rule) {
		// Returns null rather than an empty list when the annotation is absent, so callers can
		// tell "no stack" from "empty stack".
		if (getSvgStackImages(rule) == null) return null;

		List<Tuple<String, PathType>> svgPaths =
				new ArrayList<>();
		for (SvgImage svgImage : AlertUtil.getSvgStackImages(rule)) {
			svgPaths.add(new Tuple<>(svgImage.svgPath(), svgImage.pathType()));
		}
		return svgPaths;
	}

	/**
	 * Checks, whether the SvgImage annotation is present.
	 * @param rule the rule to check.
	 * @return {@code true}, if the SvgImage annotation is present
	 */
	public static boolean hasSvgImage(MbusRecordRule<? extends TaskAlert> rule) {
		return rule.getClass().isAnnotationPresent(SvgImage.class);
	}

	/**
	 * Checks, whether the multiple  SvgStackImage annotation is present.
	 * @param rule the rule to check.
	 * @return {@code true}, if the multiple SvgPaths annotation is present
	 */
	public static boolean hasStackedSvgPath(MbusRecordRule<? extends TaskAlert> rule) {
		return rule.getClass().isAnnotationPresent(SvgStackImage.class);
	}

	/**
	 * Retrieves the png as a stream, as defined by a PngImage annotation.
	 * @param rule The rule, for which the png is requested.
	 * @return the png stream defined by the annotation, if any,
	 *         {@code null} otherwise.
	 */
	public static InputStream getPngStream(MbusRecordRule<? extends TaskAlert> rule) {
		if (rule.getClass().isAnnotationPresent(PngImage.class)) {
			String path = rule.getClass().getAnnotation(PngImage.class).path();
			// if we don't have an path, get the path from the class
			if (path == null || path.length() == 0) {
				path = "/" + getDefaultPngName(rule);
			}
			// Class.getResourceAsStream resolves a name without a leading slash relative to the
			// class's package, so the derived name starts with a slash to resolve from the root.
			return rule.getClass().getResourceAsStream(path);
		}
		return null;
	}

	/**
	 * Returns the default base name of the png resource of the rule's class.
	 * @param rule The rule, for which the name is requested.
	 * @return the default base name.
	 */
	public static String getDefaultBaseName(MbusRecordRule<? extends TaskAlert> rule) {
		return getDefaultBaseName(rule.getClass(), rule.getClass().getAnnotation(PngImage.class));
	}

	/**
	 * Returns the default base name of the png resource, built from the class
	 * name and the size given by the annotation.
	 * @param mbusClass The class, for which the name is requested.
	 * @param annotation The PngImage annotation providing the size.
	 * @return the default base name.
	 */
	public static String getDefaultBaseName(Class<?> mbusClass, PngImage annotation) {
		String name = mbusClass.getName().replace('.', '/').toLowerCase();
		// Width and height are appended without a separator, e.g. class a.b.Rule with 16x16 gives
		// "a/b/rule_1616".
		return name.concat("_").concat(annotation.width() + "").concat(annotation.height() + "");
	}

	/**
	 * Return the default png name, as defined by the base name and the png
	 * extension
	 * @param rule The rule, for which the name is requested.
	 * @return the default png name.
	 */
	public static String getDefaultPngName(MbusRecordRule<? extends TaskAlert> rule) {
		return getDefaultBaseName(rule).concat(PNG_EXTENSION);
	}

	/**
	 * Creates a list of alerts matching the coding rules from active records in
	 * the record collection
	 * @return list of active alerts
	 */
	public static List<TaskAlert> getActiveAlerts(
			Collection<MbusRecordRule<? extends TaskAlert>> rules, Collection<IMbusRecord> records) {
		// Capacity is only a guess; one rule can yield several alerts, one per matching record and
		// key.
		List<TaskAlert> ret = new ArrayList<>(rules.size());
		for (MbusRecordRule<? extends TaskAlert> rule : rules) {
			for (IMbusKey key : rule.getRuleMbusKeys()) {
				for (IMbusRecord record : records) {
					// Every record is checked against every key of every rule; duplicate keys or
					// records produce duplicate alerts.
					if (record.getKey().equals(key)) {
						TaskAlert alert = rule.getResult(record);
						if (alert != null) {
							ret.add(alert);
						}
					}
				}
			}
		}
		return ret;
	}
}
