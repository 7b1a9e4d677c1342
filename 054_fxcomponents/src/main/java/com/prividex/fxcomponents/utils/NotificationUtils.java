package com.prividex.fxcomponents.utils;

import com.prividex.fxcomponents.ErrorInfoItem;
import com.prividex.fxcomponents.INotificationItem.Severity;
import com.prividex.fxcomponents.NotificationButton;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.imagelib.utils.ClippedSVGPath;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbusutils.MbusDate;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.TaskError;
import com.prividex.tasks.api.TaskWarning;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.rules.MbusRecordRule;
import com.prividex.tasks.api.rules.MbusRecordWarningRule;
import com.prividex.tasks.sontexradio.warnings.ErrorRuleOneBitComparison;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.util.AlertUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Duration;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationUtils {

	private static final int DEFAULT_SPACING = 10;

	protected static final Logger LOG = LoggerFactory.getLogger(NotificationUtils.class);

	private static final Font errTitleFont = Font.font("Arial", FontWeight.BOLD, 16);
	private static final Font errSubTitleFont = Font.font("Arial", FontWeight.BOLD, 12);
	private static final Font errNormalFont = Font.font("Arial", FontWeight.NORMAL, 11);
	public static final double ICON_SIZE = 26.0;

	@TranslationKey("Description")
	private static final String DESCRIPTION = "key.description";
	@TranslationKey("Resolution")
	private static final String RESOLUTION = "key.resolution";
	@TranslationKey("No description available")
	public static final String NO_DESCRIPTION_KEY = "key.nodescription";
	@TranslationKey("No resolution information available")
	public static final String NO_RESOLUTION_KEY = "key.noresolution";
	@TranslationKey("No errors")
	public static final String NO_ERRORS_KEY = "key.noErrors";

	/**
	 * method constructs the initial notification list of messages to be shown by
	 * evaluating the rules over the IMBusRecord collection
	 * 
	 * @param records
	 * @param rulesList
	 * @param translatorFactoryService
	 */
	public static List<ErrorInfoItem> getErrorInfoItems(Collection<IMbusRecord> records, List<MbusRecordRule<? extends TaskAlert>> rulesList,
			TranslatorFactoryService translatorFactoryService) {
		List<ErrorInfoItem> items = new ArrayList<>();
		for (MbusRecordRule<? extends TaskAlert> rule : rulesList) {
			// Only rules active on at least one record produce an item. The order follows
			// rulesList.
			if (evaluateRule(rule, records).getRight()) {
				ErrorInfoItem errorInfoItem = constructErrorItem(rule, records, translatorFactoryService);
				items.add(errorInfoItem);
			}
		}
		return items;
	}

	/**
	 * This method constructs one message to be shown in the notificationPanel
	 * 
	 * @param rule
	 * @param records
	 * @param translatorFactoryService
	 * 
	 * @return one ErrorInfoItem object containing the error/warning title,
	 *         description,resolution and an SVG image at the beginning of the item
	 */
	public static ErrorInfoItem constructErrorItem(MbusRecordRule<? extends TaskAlert> rule, Collection<IMbusRecord> records,
			TranslatorFactoryService translatorFactoryService) {

		Tuple<TaskAlert, SVGIconStyle> errorItemTuple = getTaskAlertErrorStyle(rule, records);
		Translator translator = translatorFactoryService.getTranslator(NotificationUtils.class);
		final String noDescription = translator.getString(NO_DESCRIPTION_KEY);
		final String noResolution = translator.getString(NO_RESOLUTION_KEY);

		// Evaluation can find nothing, for example with no records, leaving a null alert. The
		// texts then fall back to an empty title and the "no description" and "no resolution"
		// strings. The rule translator is looked up again for each field.
		final boolean isValid = (rule != null && errorItemTuple.getLeft() != null
				&& translatorFactoryService.getTranslator(rule.getClass()) != null);
		final String lbl = isValid ? (errorItemTuple.getLeft().getMessage(translatorFactoryService.getTranslator(rule.getClass()))) : "";
		final String desc = isValid ? errorItemTuple.getLeft().getDescription(translatorFactoryService.getTranslator(rule.getClass())) : noDescription;
		final String res = isValid ? errorItemTuple.getLeft().getResolution(translatorFactoryService.getTranslator(rule.getClass())) : noResolution;

		List<Text> tl = new ArrayList<>();
		Text label = new Text(lbl + "\n\n");
		// Title color follows the evaluated style, so an inactive rule renders in the inactive
		// color.
		label.setFill(errorItemTuple.getRight().getColor());
		label.setFont(errTitleFont);
		tl.add(label);

		Text desLabel = new Text(translator.getString(DESCRIPTION) + "\n");
		desLabel.setFill(Color.BLACK);
		desLabel.setFont(errSubTitleFont);
		tl.add(desLabel);
		Text description = new Text(desc + "\n\n");
		description.setFill(Color.BLACK);
		description.setFont(errNormalFont);
		tl.add(description);

		Text resLabel = new Text(translator.getString(RESOLUTION) + "\n");
		resLabel.setFill(Color.BLACK);
		resLabel.setFont(errSubTitleFont);
		tl.add(resLabel);
		Text resolution = new Text(res + "\n");
		resolution.setFont(errNormalFont);
		resolution.setFill(Color.BLACK);
		tl.add(resolution);

		return new ErrorInfoItem(tl, createTaskAlertImage(rule, records, translatorFactoryService), errorItemTuple.getRight().getSeverity());
	}

	/**
	 * This method constructs one message to be shown in the notificationPanel
	 * 
	 * @param alertItem
	 * @param translatorFactory
	 * @return an ErrorInfoItem built from the alert item
	 */
	public static ErrorInfoItem constructErrorItem(TaskAlert alertItem, TranslatorFactoryService translatorFactory) {

		Translator translator = translatorFactory.getTranslator(NotificationUtils.class);
		// Texts come from the translator of the alert's resource class. A missing description or
		// resolution key shows the generic fallback instead.
		Translator wrnTranslator = translatorFactory.getTranslator(alertItem.getResourceClass());
		String descKey = alertItem.getDescriptionKey();
		String resKey = alertItem.getResolutionKey();

		final String noDescription = translator.getString(NO_DESCRIPTION_KEY);
		final String noResolution = translator.getString(NO_RESOLUTION_KEY);
		final String lbl = alertItem.getMessage(wrnTranslator);
		final String desc = descKey != null ? alertItem.getDescription(wrnTranslator) : noDescription;
		final String res = resKey != null ? alertItem.getResolution(wrnTranslator) : noResolution;

		Severity severity = Severity.NONE;

		if (alertItem instanceof TaskError) {
			severity = Severity.ERROR;
		} else if (alertItem instanceof TaskWarning) {
			// A warning marked DEVICE_ERROR is shown as an error. Alerts that are neither errors
			// nor warnings stay NONE.
			if (TaskWarning.Severity.DEVICE_ERROR.equals((((TaskWarning) alertItem).getSeverity()))) {
				severity = Severity.ERROR;
			} else {
				severity = Severity.WARNING;
			}
		}

		return constructErrorItem(severity, lbl, desc, res, translatorFactory);
	}

	/**
	 * @param translatorFactory
	 * @return an empty errorInfo item
	 */
	public static ErrorInfoItem constructEmptyErrorItem(TranslatorFactoryService translatorFactory) {
		Translator translator = translatorFactory.getTranslator(NotificationUtils.class);
		List<Text> tl = new ArrayList<>();
		tl.add(new Text(translator.getString(NO_ERRORS_KEY)));
		return new ErrorInfoItem(tl, Severity.NONE);
	}

	/**
	 * @param rule
	 * @param records
	 * @param translatorFactoryService
	 * 
	 * @return the SVG image which will be displayed in the notification list
	 */
	public static StackPane createTaskAlertImage(MbusRecordRule<? extends TaskAlert> rule, Collection<IMbusRecord> records,
			TranslatorFactoryService translatorFactoryService) {

		String path = getGenericSvgPath(rule, records);

		// Image precedence is an explicit SVG image, then stacked paths clipped into one, then the
		// severity-based generic path.
		if (AlertUtil.hasSvgImage(rule)) {

			path = AlertUtil.getSvgPath(rule);

		} else if (AlertUtil.hasStackedSvgPath(rule)) {

			List<Tuple<String, TaskAlert.PathType>> stackedPaths = AlertUtil.getStackedSvgPaths(rule);
			ClippedSVGPath clippedPath = new ClippedSVGPath(stackedPaths);
			path = clippedPath.getContent();
		}

		return getImageFromRule(path, rule, records, getAlertDescription(rule, records, translatorFactoryService));
	}

	/**
	 * Method to construct the generic icon to be used in the notification button or
	 * list
	 * 
	 * @param rule
	 * @param records
	 * @param translatorFactoryService
	 * @param tooltipMsg
	 */
	public static StackPane createGenericTaskAlertImage(MbusRecordRule<? extends TaskAlert> rule, Collection<IMbusRecord> records,
			TranslatorFactoryService translatorFactoryService, String tooltipMsg) {
		return createGenericTaskAlertImage(rule, records, translatorFactoryService, tooltipMsg, ICON_SIZE);
	}

	/**
	 * Method to construct the generic icon to be used in the notification button or
	 * list
	 * 
	 * @param rule
	 * @param records
	 * @param translatorFactoryService
	 * @param tooltipMsg
	 */
	public static StackPane createGenericTaskAlertImage(MbusRecordRule<? extends TaskAlert> rule, Collection<IMbusRecord> records,
			TranslatorFactoryService translatorFactoryService, String tooltipMsg, double iconsize) {

		String path = getGenericSvgPath(rule, records);

		// A caller-supplied tooltip wins. A null factory with no tooltip leaves the icon without
		// one.
		if (translatorFactoryService != null && tooltipMsg == null) {
			tooltipMsg = getAlertDescription(rule, records, translatorFactoryService);
		}

		return getImageFromRule(path, rule, records, tooltipMsg, iconsize);
	}

	/**
	 * method to construct a generic icon for the given severity with a tooltip
	 * containing the message tooltip test
	 * 
	 * @param severity
	 * @param tooltipMsg
	 * @return an newly constructed StackPane image
	 */
	public static StackPane getGenericIcon(Severity severity, String tooltipMsg) {

		// Anonymous subclasses built with matching keys, so evaluating the rule over the dummy
		// record picks the error or warning branch of getGenericSvgPath and the style tuple. They
		// are passed with a null factory, so no description is looked up.
		ErrorRuleOneBitComparison dummyErrorRule = new ErrorRuleOneBitComparison(0, 0, "Error-0-0-0-0", "", "", "") {
		};
		MbusRecord dummyErrorRecord = new MbusRecord(new MbusKey("Error-0-0-0-0"), 0);
		WarningRuleOneBitComparison dummyWarningRule = new WarningRuleOneBitComparison(0, 0, "Warning-0-0-0-0", "", "", "") {
		};
		MbusRecord dummyWarningRecord = new MbusRecord(new MbusKey("Warning-0-0-0-0"), 0);

		switch (severity) {
		case ERROR:
			return createGenericTaskAlertImage(dummyErrorRule, Arrays.<IMbusRecord>asList(dummyErrorRecord), null, tooltipMsg);
		case WARNING:
			return createGenericTaskAlertImage(dummyWarningRule, Arrays.<IMbusRecord>asList(dummyWarningRecord), null, tooltipMsg);
		case NONE:
		case INFO:
		default:
			// Null rule and records fall back to the INFO path and the INACTIVE style.
			return createGenericTaskAlertImage(null, null, null, tooltipMsg);
		}
	}

	/**
	 * method to construct a generic icon for the given severity and a label text
	 * 
	 * @param severity
	 * @return a newly creted HBox containing a StackPane and Text
	 */
	public static HBox getGenericIconWithLabel(Severity severity, String labelText) {

		return getGenericIconWithLabel(severity, labelText, FontWeight.NORMAL);
	}

	/**
	 * method to construct a generic icon for the given severity and a label text
	 * 
	 * @param severity
	 * @param fontWeight
	 * @return a newly creted HBox containing a StackPane and Text
	 */
	public static HBox getGenericIconWithLabel(Severity severity, String labelText, FontWeight fontWeight) {

		StackPane img = getGenericIcon(severity, null);

		Text lbl = new Text(labelText);
		lbl.setFont(Font.font("Arial", fontWeight, 14));

		HBox element = new HBox(DEFAULT_SPACING);
		element.setAlignment(Pos.CENTER_LEFT);
		element.getChildren().add(img);
		element.getChildren().add(lbl);

		// The label wraps at the box's max width, so it only wraps once a max width is set on the
		// returned HBox.
		lbl.wrappingWidthProperty().bind(element.maxWidthProperty());

		return element;
	}

	/**
	 * Constructs a simple notification Button with a given generic severity icon
	 * and the message,description and resolution.
	 * 
	 * @param severity
	 * @param message
	 * @param description
	 * @param resolution
	 * @param factoryService
	 */
	public static NotificationButton getSimpleNotificationButton(Severity severity, String message, String description, String resolution,
			TranslatorFactoryService factoryService) {

		NotificationButton notificationButton = new NotificationButton();
		notificationButton.setAutoShow(false);
		notificationButton.setUserRemovable(false);

		// message, description and resolution
		notificationButton.addNotification(constructErrorItem(severity, message, description, resolution, factoryService));

		return notificationButton;
	}

	private static ErrorInfoItem constructErrorItem(Severity severity, String message, String description, String resolution,
			TranslatorFactoryService translatorFactoryService) {

		Translator translator = translatorFactoryService.getTranslator(NotificationUtils.class);

		// Black is kept only for a severity outside the four handled cases.
		Color fill = Color.BLACK;

		switch (severity) {
		case ERROR:
			fill = SVGIconStyle.ERROR.getColor();
			break;
		case WARNING:
			fill = SVGIconStyle.WARNING.getColor();
			break;
		case NONE:
			fill = SVGIconStyle.INACTIVE.getColor();
			break;
		case INFO:
			fill = SVGIconStyle.INFO.getColor();
			break;
		default:
			break;
		}

		List<Text> tl = new ArrayList<>();
		Text label = new Text(message + "\n\n");
		label.setFill(fill);
		label.setFont(errTitleFont);
		tl.add(label);

		Text desLabel = new Text(translator.getString(DESCRIPTION) + "\n");
		desLabel.setFill(Color.BLACK);
		desLabel.setFont(errSubTitleFont);
		tl.add(desLabel);
		Text desc = new Text(description + "\n\n");
		desc.setFill(Color.BLACK);
		desc.setFont(errNormalFont);
		tl.add(desc);

		Text resLabel = new Text(translator.getString(RESOLUTION) + "\n");
		resLabel.setFill(Color.BLACK);
		resLabel.setFont(errSubTitleFont);
		tl.add(resLabel);
		Text res = new Text(resolution + "\n");
		res.setFont(errNormalFont);
		res.setFill(Color.BLACK);
		tl.add(res);
		return new ErrorInfoItem(tl, severity);
	}

	/**
	 * method to get SVG image from the rule
	 */
	private static StackPane getImageFromRule(String path, MbusRecordRule<? extends TaskAlert> rule, Collection<IMbusRecord> records, String tooltipText) {
		return getImageFromRule(path, rule, records, tooltipText, ICON_SIZE);
	}

	/**
	 * method to get SVG image from the rule
	 */
	private static StackPane getImageFromRule(String path, MbusRecordRule<? extends TaskAlert> rule, Collection<IMbusRecord> records, String tooltipText,
			double iconsize) {
		Tuple<TaskAlert, SVGIconStyle> errorItemTuple = getTaskAlertErrorStyle(rule, records);

		StackPane img = new StackPane();

		try {
			// Every icon writes its own temp stylesheet because the -fx-shape path and size differ
			// per call. The files are removed only when the JVM exits, so they pile up for the
			// life of the process.
			File tempStyleClass = File.createTempFile("AppXY_TempStyleClass", ".css");

			tempStyleClass.deleteOnExit();

			PrintWriter printWriter = new PrintWriter(tempStyleClass);

			// Defines all four style classes in each sheet, so the class added from the tuple
			// below always resolves. Locale.ROOT keeps the decimal point as '.', e.g. 26.0 becomes
			// "-size: 26.000;", even under locales that use a comma.
			printWriter.println(
					String.format(".%s{", SVGIconStyle.ERROR.getStyleClass()) + String.format("-icon-info: %s;", SVGIconStyle.ERROR.getColorHex())
							+ "-fx-background-color:-icon-info;}" + String.format(".%s{", SVGIconStyle.WARNING.getStyleClass())
							+ String.format("-icon-info: %s;", SVGIconStyle.WARNING.getColorHex()) + "-fx-background-color:-icon-info;}"
							+ String.format(".%s{", SVGIconStyle.INFO.getStyleClass()) + String.format("-icon-info: %s;", SVGIconStyle.INFO.getColorHex())
							+ "-fx-background-color:-icon-info;}" + String.format(".%s{", SVGIconStyle.INACTIVE.getStyleClass())
							+ String.format("-icon-info: %s;", SVGIconStyle.INACTIVE.getColorHex()) + "-fx-background-color:-icon-info;}"
							+ ".alert-image{" + String.format(Locale.ROOT, "-size: %.3f;", iconsize)
							+ "-fx-min-height:-size;-fx-min-width:-size;-fx-max-height:-size;-fx-max-width: -size;" + "-fx-shape: \"" + path + "\";}" + "}");
			printWriter.close();
			img.getStylesheets().add(tempStyleClass.toURI().toString());

			LOG.debug("tmp file at " + tempStyleClass.toURI().toString());

		} catch (IOException e) {
			e.printStackTrace();
		}

		img.getStyleClass().add("alert-image");

		// getTaskAlertErrorStyle never returns a null style, so this call cannot fail on the right
		// side. An inactive or rule-less evaluation gets error-inactive.
		img.getStyleClass().add(errorItemTuple.getRight().getStyleClass());
		// The rule is kept as user data so handlers on the icon can find which rule produced it.
		// It is null for generic icons.
		img.setUserData(rule);

		if (tooltipText != null) {
			Tooltip tooltip = new Tooltip(tooltipText);
			Tooltip.install(img, tooltip);
		}

		return img;
	}

	/**
	 * get generic path for the svg icon
	 */
	private static String getGenericSvgPath(MbusRecordRule<? extends TaskAlert> rule, Collection<IMbusRecord> records) {

		if (rule == null || records == null) {
			return Severity.INFO.getSVGPath();
		}

		Tuple<TaskAlert, SVGIconStyle> errorItemTuple = getTaskAlertErrorStyle(rule, records);

		String path = Severity.INFO.getSVGPath();

		if (errorItemTuple.getLeft() instanceof TaskError) {
			path = Severity.ERROR.getSVGPath();
		} else if (errorItemTuple.getLeft() instanceof TaskWarning) {
			if (TaskWarning.Severity.DEVICE_ERROR.equals((((TaskWarning) errorItemTuple.getLeft()).getSeverity()))) {
				path = Severity.ERROR.getSVGPath();
			} else {
				path = Severity.WARNING.getSVGPath();
			}
		}

		return path;
	}

	/**
	 * get new error description
	 */
	private static String getAlertDescription(MbusRecordRule<? extends TaskAlert> rule, Collection<IMbusRecord> records,
			TranslatorFactoryService translatorFactoryService) {
		Tuple<TaskAlert, SVGIconStyle> errorItemTuple = getTaskAlertErrorStyle(rule, records);

		if (rule != null && errorItemTuple.getLeft() != null && translatorFactoryService.getTranslator(rule.getClass()) != null) {
			LOG.debug("err desc : " + errorItemTuple.getLeft().getDescription(translatorFactoryService.getTranslator(rule.getClass())));
			return errorItemTuple.getLeft().getDescription(translatorFactoryService.getTranslator(rule.getClass()));
		}
		return "";

	}

	/**
	 * @param rule
	 * @param records
	 * @param translatorFactoryService
	 * @return A message from the rule and records
	 */
	public static String getAlertMessage(MbusRecordRule<? extends TaskAlert> rule, Collection<IMbusRecord> records,
			TranslatorFactoryService translatorFactoryService) {
		Tuple<TaskAlert, SVGIconStyle> errorItemTuple = getTaskAlertErrorStyle(rule, records);

		if (rule != null && errorItemTuple.getLeft() != null && translatorFactoryService.getTranslator(rule.getClass()) != null) {
			LOG.debug("err message : " + errorItemTuple.getLeft().getMessage(translatorFactoryService.getTranslator(rule.getClass())));
			return errorItemTuple.getLeft().getMessage(translatorFactoryService.getTranslator(rule.getClass()));
		}
		return "";

	}

	/**
	 * @param rule
	 * @param records
	 * @return a tuple with left being the warning/ error objected produced by the
	 *         Mbus alert rule and the severity of the error/warning
	 */
	public static Tuple<TaskAlert, SVGIconStyle> getTaskAlertErrorStyle(MbusRecordRule<? extends TaskAlert> rule, Collection<IMbusRecord> records) {
		Tuple<TaskAlert, Boolean> taskAlertTuple = evaluateRule(rule, records);
		Boolean isActive = taskAlertTuple.getRight();
		TaskAlert result = taskAlertTuple.getLeft();

		if (isActive) {
			if (rule instanceof MbusRecordWarningRule) {
				if (result instanceof TaskWarning && TaskWarning.Severity.DEVICE_ERROR.equals(((TaskWarning) result).getSeverity())) {
					return new Tuple<>(result, SVGIconStyle.ERROR);
				} else if (result instanceof TaskWarning && TaskWarning.Severity.INFO.equals(((TaskWarning) result).getSeverity())) {
					return new Tuple<>(result, SVGIconStyle.INFO);
				} else {
					return new Tuple<>(result, SVGIconStyle.WARNING);
				}
			} else {
				return new Tuple<>(result, SVGIconStyle.ERROR);
			}
		} else {
			return new Tuple<>(result, SVGIconStyle.INACTIVE);
		}

	}

	/**
	 * Produces a sign plus ISO-8601 parts without the P and T markers. For example, 90061000 ms
	 * gives "+ 1D 1H1M1S", and 0 ms gives "- " because zero counts as negative.
	 */
	public final static String formatDuration(final long ms) {
		String deltaStr = (ms > 0) ? "+ " : "- ";
		Duration dTime = Duration.ofMillis(ms).abs();

		// The day part is the exact day count in dTime, not a calendar period, which can differ
		// across midnight or DST changes.
		if (dTime.toDays() > 0) {
			deltaStr = deltaStr.concat(Period.ofDays((int) dTime.toDays()).toString().replace("P", ""));
			// Whole days are removed so that the second part only holds the remaining hours,
			// minutes and seconds. Sub-second remainders are dropped, and under one second nothing
			// is appended.
			dTime = dTime.minusDays(dTime.toDays());
		}
		if (dTime.toMillis() >= 1000)
			deltaStr = deltaStr.concat(deltaStr.length() > 2 ? " " : "").concat(dTime.withNanos(0).toString().replace("P", "").replace("T", ""));
		return deltaStr;
	}

	/**
	 * @param newValue
	 * @param oldValue
	 * @return true if two dates have the same day month, false otherwise
	 */
	public static boolean isSameDayMonth(MbusDate newValue, MbusDate oldValue) {
		if (newValue == null || oldValue == null) {
			return false;
		}

		Calendar nc = Calendar.getInstance();
		Calendar oc = Calendar.getInstance();
		nc.setTime(newValue);
		oc.setTime(oldValue);

		return nc.get(Calendar.DAY_OF_MONTH) == oc.get(Calendar.DAY_OF_MONTH) && nc.get(Calendar.MONTH) == oc.get(Calendar.MONTH);
	}

	/**
	 * Evaluates the given rule over all Mbus records and returns the final result
	 * from a Tuple where the left object is the TaskAlert (error/warning) result
	 * object and the right object is the Boolean status of the TaskAlert, i.e. true
	 * if alert is active
	 * 
	 * @param rule
	 * @param records
	 * @return TaskAlert the result of the rule evaluation
	 */
	public static Tuple<TaskAlert, Boolean> evaluateRule(MbusRecordRule<? extends TaskAlert> rule, Collection<IMbusRecord> records) {

		boolean isActive = false;
		com.prividex.tasks.api.TaskAlert result = null;

		// generic icons are built without rule and records
		if (rule != null && records != null) {
			for (IMbusRecord rec : records) {
				if (rule.evaluate(rec, null)) {
					isActive = true;
					result = rule.getResult(rec);
					break;
				} else if (result == null) {
					result = rule.getResult(rec);
				}
			}
		}

		return new Tuple<>(result, isActive);
	}

	/**
	 * SVG icon enumeration with possible styles
	 *
	 */
	public enum SVGIconStyle {
		ERROR(Severity.ERROR, "error-active"), WARNING(Severity.WARNING, "warning-active"), INFO(Severity.INFO, "info-active"), INACTIVE(Severity.NONE,
				"error-inactive");

		private String style;
		private Color color;
		private Severity severity;

		/**
		 * Each constant resolves its color once, at enum initialization, by styling a throwaway
		 * pane against ErrorImages.css. Because of this, first use of the enum needs the JavaFX
		 * toolkit running and the stylesheet on the classpath.
		 */
		SVGIconStyle(Severity severity, String style) {
			this.style = style;
			this.severity = severity;
			this.color = retrieveRGBColor(style);
		}

		public Severity getSeverity() {
			return severity;
		}

		public String getStyleClass() {
			return style;
		}

		public Color getColor() {
			return color;
		}

		/**
		 * Channels are truncated, not rounded, so a component of 0.999 writes FE rather than FF.
		 * The hex can differ by one step from the color that getColor returns.
		 */
		public String getColorHex() {
			return String.format("#%02X%02X%02X", (int) (color.getRed() * 255), (int) (color.getGreen() * 255), (int) (color.getBlue() * 255));
		}

		private Color retrieveRGBColor(String value) {
			Pane pane = new Pane();
			pane.getStyleClass().add(value);
			Scene sceneAux = new Scene(pane);
			sceneAux.getStylesheets().add(NotificationUtils.class.getResource("/com/prividex/fxcomponents/views/ErrorImages.css").toExternalForm());
			pane.applyCss();
			// Assumes the style class gives the pane a background whose first fill is a plain
			// Color. A missing rule or a gradient fill fails here and breaks loading of the whole
			// enum.
			return (Color) pane.getBackground().getFills().get(0).getFill();
		}

	}

}
