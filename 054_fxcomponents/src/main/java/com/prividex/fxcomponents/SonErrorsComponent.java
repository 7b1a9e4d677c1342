package com.prividex.fxcomponents;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.fxcomponents.utils.NotificationUtils;
import com.prividex.fxcomponents.utils.NotificationUtils.SVGIconStyle;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.rules.MbusRecordRule;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HBox that shows one alert icon per rule. Each icon is built by NotificationUtils and matched
 * back to its rule through its user data.
 */
public class SonErrorsComponent extends HBox {
	protected static final Logger LOG = LoggerFactory.getLogger(SonErrorsComponent.class);

	private List<MbusRecordRule<? extends TaskAlert>> rulesList;

	private Collection<IMbusRecord> records;
	private List<Node> errorImgs;
	private TranslatorFactoryService translatorFactoryService;

	/**
	 * Creates the component with the records and rules to evaluate errors for.
	 *
	 * @param records list of records to evaluate errors for
	 * @param rulesList rules to use for error creation
	 * @param translatorFactoryService TranslatorFactoryService instance to be used for translating
	 *            rule texts
	 */
	public SonErrorsComponent(Collection<IMbusRecord> records, List<MbusRecordRule<? extends TaskAlert>> rulesList, TranslatorFactoryService translatorFactoryService) {
		// The FXML loads before the fields are set. The no-argument initialize() therefore does
		// nothing on this first call, because records, rules and translator are still null.
		FxUtils.loadFxml(this);
		this.rulesList = rulesList;
		this.records = records;
		this.translatorFactoryService = translatorFactoryService;
		initialize();
	}

	/**
	 * Creates an error image control using no data as error images are created using the
	 * information from the selected rules
	 */
	public SonErrorsComponent() {
		FxUtils.loadFxml(this);
	}

	@FXML
	/**
	 * Optionally called when this fxml component's fxml file is loaded. At a minimum records, rules
	 * and translator factory are requested
	 */
	public void initialize() {
		// All three inputs must be present. Until then the component stays empty and is not
		// cleared.
		if (records != null && rulesList != null && translatorFactoryService != null) {
			// Clearing first means repeated calls replace the icons instead of appending
			// duplicates.
			getChildren().clear();
			errorImgs = createDetailedErrorsImgs(records, rulesList, translatorFactoryService);
			getChildren().addAll(errorImgs);
		}
	}

	/**
	 * Sets the given data and creates the error images from the selected rules
	 *
	 * @param records Set of IMbusRecord (for the related check)
	 * @param rulesList List of rules returned from the related Task type
	 * @param translatorFactoryService TranslatorFactoryService instance to be used to translate
	 *            rule desctiptiona and alert messages
	 */
	public void initialize(Collection<IMbusRecord> records, List<MbusRecordRule<? extends TaskAlert>> rulesList, TranslatorFactoryService translatorFactoryService) {
		// The three fields must be set before initialize(), which checks all of them for null.
		setRecords(records);
		setRulesList(rulesList);
		setTranslatorFactoryService(translatorFactoryService);
		initialize();
	}

	/**
	 * Updates the error images with new data expecting the same rules
	 *
	 * @param records Set of IMbusRecord (for the related check)
	 */
	public void updateErrorItems(Collection<IMbusRecord> records) {
		// The rules list and errorImgs must come from an earlier successful initialize(). If
		// either is null this throws a NullPointerException. Rules without a matching icon are
		// skipped.
		for (MbusRecordRule<? extends TaskAlert> rule : rulesList) {
			Tuple<TaskAlert, SVGIconStyle> errorItemTuple = NotificationUtils.getTaskAlertErrorStyle(rule, records);
			// Icons are matched by equals() on the user data. Only the first match for each rule
			// is updated.
			errorImgs.stream()
					.filter(img -> img.getUserData().equals(rule))
					.findFirst()
					.ifPresent(n -> {

						// remove() drops only one occurrence, so the loop repeats until none of
						// this style is left. This leaves exactly one severity class after the add
						// below.
						while (n.getStyleClass().remove(SVGIconStyle.ERROR.getStyleClass())) {
						}
						while (n.getStyleClass().remove(SVGIconStyle.WARNING.getStyleClass())) {
						}
						while (n.getStyleClass().remove(SVGIconStyle.INFO.getStyleClass())) {
						}
						while (n.getStyleClass().remove(SVGIconStyle.INACTIVE.getStyleClass())) {
						}
						n.getStyleClass().add(errorItemTuple.getRight().getStyleClass());
					}

					);
		}
	}

	/**
	 * Creates an error image for each selected the rule using the given check data
	 *
	 * @param records Set of IMbusRecord (for the related check)
	 * @param rulesList List of rules returned from the related Task type
	 * @param translatorFactoryService TranslatorFactoryService instance to be used to translate
	 *            rule desctiptiona and alert messages
	 * @return A list of error images catered for check data and rule selection selected.
	 *         This list is automatically added to this component's children
	 */
	private List<Node> createDetailedErrorsImgs(Collection<IMbusRecord> records, List<MbusRecordRule<? extends TaskAlert>> rulesList, TranslatorFactoryService translatorFactoryService) {
		// This also assigns the field errorImgs, so updateErrorItems sees the new list even before
		// initialize() stores the return value.
		errorImgs = new LinkedList<>();
		for (MbusRecordRule<? extends TaskAlert> rule : rulesList) {
			StackPane img = NotificationUtils.createTaskAlertImage(rule, records, translatorFactoryService);
			errorImgs.add(img);
		}
		return errorImgs;
	}

	/**
	 * Sets the list of selected rules to be illustrated by the error images
	 *
	 * @param rulesList List of rules returned from the related Task type
	 */
	public void setRulesList(List<MbusRecordRule<? extends TaskAlert>> rulesList) {
		this.rulesList = rulesList;

	}

	/**
	 * Sets the list of check data to be illustrated by the error images
	 *
	 * @param records Set of IMbusRecord (for the related check)
	 */
	public void setRecords(Collection<IMbusRecord> records) {
		this.records = records;

	}

	/**
	 * Sets the TranslatorFactoryService instance to be used to translate rule desctiptiona and alert
	 * messages
	 *
	 * @param factoryService instance to be used to translate rule desctiptiona and alert
	 *            messages
	 */
	public void setTranslatorFactoryService(TranslatorFactoryService factoryService) {
		this.translatorFactoryService = factoryService;
	}


}
