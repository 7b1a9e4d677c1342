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
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SonErrorsListComponent is a ScrollPane containing a ListView-like enumeration of the evaluated
 * rules. Rule descriptions are picked up. Entries can be grayed out or made invisible
 */
public class SonErrorsListComponent extends ScrollPane {
	protected static final Logger LOG = LoggerFactory.getLogger(SonErrorsListComponent.class);

	@FXML
	private VBox contentVBox;

	private List<MbusRecordRule<? extends TaskAlert>> rulesList;

	private Collection<IMbusRecord> records;
	private List<Node> alertItems;
	private TranslatorFactoryService translatorFactoryService;

	/**
	 * Creates the component with the records and rules to evaluate errors for.
	 *
	 * @param records list of records to evaluate errors for
	 * @param rulesList rules to use for error creation
	 * @param translatorFactoryService TranslatorFactoryService instance to be used for translating
	 *            rule texts
	 */
	public SonErrorsListComponent(Collection<IMbusRecord> records, List<MbusRecordRule<? extends TaskAlert>> rulesList, TranslatorFactoryService translatorFactoryService) {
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
	public SonErrorsListComponent() {
		FxUtils.loadFxml(this);
	}

	@FXML
	/**
	 * Optionally called when this fxml component's fxml file is loaded. At a minimum records, rules
	 * and translator factory are requested
	 */
	public void initialize() {
		// This does nothing until records, rules and translator are all set. The constructor's
		// FXML load runs before they are set.
		if (records != null && rulesList != null && translatorFactoryService != null) {
			contentVBox.getChildren().clear();
			alertItems = createDetailedErrorsImgs(records, rulesList, translatorFactoryService);
			contentVBox.getChildren().addAll(alertItems);
		}
	}

	/**
	 * Sets the given data and creates the error items from the selected rules
	 *
	 * @param records Set of IMbusRecord (for the related check)
	 * @param rulesList List of rules returned from the related Task type
	 * @param translatorFactoryService TranslatorFactoryService instance to be used to translate
	 *            rule desctiptiona and alert messages
	 */
	public void initialize(Collection<IMbusRecord> records, List<MbusRecordRule<? extends TaskAlert>> rulesList, TranslatorFactoryService translatorFactoryService) {
		setRecords(records);
		setRulesList(rulesList);
		setTranslatorFactoryService(translatorFactoryService);
		initialize();
	}

	/**
	 * Rebuilds the rows with the generic icons. Like initialize(), it does nothing while any input
	 * is null.
	 */
	public void enableGenericMode(boolean isSortedBySeverity) {
		if (records != null && rulesList != null && translatorFactoryService != null) {
			contentVBox.getChildren().clear();
			alertItems = createGenericErrorImgs(records, rulesList, translatorFactoryService, isSortedBySeverity);
			contentVBox.getChildren().addAll(alertItems);
		}
	}

	/**
	 * Updates the error images with new data expecting the same rules
	 *
	 * @param records Set of IMbusRecord (for the related check)
	 * @param showInactiveIcons whether items of rules that don't apply stay shown
	 */
	public void updateErrorItems(Collection<IMbusRecord> records, boolean showInactiveIcons) {
		// Rows must already exist from initialize() or enableGenericMode(). Otherwise alertItems
		// is null.
		for (MbusRecordRule<? extends TaskAlert> rule : rulesList) {
			Tuple<TaskAlert, SVGIconStyle> errorItemTuple = NotificationUtils.getTaskAlertErrorStyle(rule, records);
			Tuple<TaskAlert, Boolean> ruleEvaluationTuple = NotificationUtils.evaluateRule(rule, records);
			alertItems.stream()
					.filter(taskAlertItem -> taskAlertItem.getUserData().equals(rule))
					.findFirst()
					.ifPresent(n -> {

						// The cast relies on rows being built by this class as HBoxes whose first
						// child is the icon.
						HBox hboxItem = (HBox) n;

						// Repeated removal clears duplicate occurrences, so the icon ends with
						// only the one new severity class.
						while (hboxItem.getChildren().get(0).getStyleClass().remove(SVGIconStyle.ERROR.getStyleClass())) {
						}
						while (hboxItem.getChildren().get(0).getStyleClass().remove(SVGIconStyle.WARNING.getStyleClass())) {
						}
						while (hboxItem.getChildren().get(0).getStyleClass().remove(SVGIconStyle.INFO.getStyleClass())) {
						}
						while (hboxItem.getChildren().get(0).getStyleClass().remove(SVGIconStyle.INACTIVE.getStyleClass())) {
						}
						hboxItem.getChildren().get(0).getStyleClass().add(errorItemTuple.getRight().getStyleClass());
						// A rule that does not apply is hidden and unmanaged, so it takes no
						// space, unless showInactiveIcons is set. Even when shown, it is disabled
						// by the line below.
						hboxItem.setVisible(ruleEvaluationTuple.getRight() || showInactiveIcons);
						hboxItem.setManaged(ruleEvaluationTuple.getRight() || showInactiveIcons);
						hboxItem.setDisable(!ruleEvaluationTuple.getRight());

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
		// This assigns the field as well as returning the list.
		alertItems = new LinkedList<>();
		Label description;
		for (MbusRecordRule<? extends TaskAlert> rule : rulesList) {
			StackPane img = NotificationUtils.createTaskAlertImage(rule, records, translatorFactoryService);
			description = new Label(NotificationUtils.getAlertMessage(rule, records, translatorFactoryService));
			// This uses the VBox max width as read now. A later resize of the VBox does not update
			// existing labels.
			description.setMaxWidth(contentVBox.getMaxWidth());
			description.setWrapText(true);
			HBox item = new HBox(10);
			item.setAlignment(Pos.CENTER_LEFT);
			item.setUserData(rule);
			item.getChildren().addAll(img, description);
			alertItems.add(item);
		}
		return alertItems;
	}

	/**
	 * Creates an error image for each selected the rule using the given check data
	 *
	 * @param records Set of IMbusRecord (for the related check)
	 * @param rulesList List of rules returned from the related Task type
	 * @param translatorFactoryService TranslatorFactoryService instance to be used to translate
	 *            rule desctiptiona and alert messages
	 * @param sortedBySeverity whether the rules are sorted by the severity of their alerts first
	 * @return A list of error images catered for check data and rule selection selected.
	 *         This list is automatically added to this component's children
	 */
	private List<Node> createGenericErrorImgs(Collection<IMbusRecord> records, List<MbusRecordRule<? extends TaskAlert>> rulesList, TranslatorFactoryService translatorFactoryService, boolean sortedBySeverity) {
		alertItems = new LinkedList<>();
		Label description;
		if (sortedBySeverity) {
			// The caller's rules list is sorted in place, so the order also changes for later
			// updateErrorItems calls and for the owner of the list. Each comparison evaluates both
			// rules again.
			Collections.sort(rulesList, new Comparator<MbusRecordRule<? extends TaskAlert>>() {
				@Override
				public int compare(MbusRecordRule<? extends TaskAlert> o1, MbusRecordRule<? extends TaskAlert> o2) {
					Tuple<TaskAlert, Boolean> t1 = NotificationUtils.evaluateRule(o1, records);
					Tuple<TaskAlert, Boolean> t2 = NotificationUtils.evaluateRule(o2, records);
					// Rules with no alert sort first. Among rules with alerts, the order follows
					// the natural order of the severity type.
					if (t1 != null && t1.getLeft() != null) {
						if (t2 != null && t2.getLeft() != null) {
							return t1.getLeft().getSeverity().compareTo(t2.getLeft().getSeverity());
						} else {
							return 1;
						}
					} else {
						if (t2 != null && t2.getLeft() != null) {
							return -1;
						} else {
							return 0;
						}
					}
				}
			});
		}
		for (MbusRecordRule<? extends TaskAlert> rule : rulesList) {
			StackPane img = NotificationUtils.createGenericTaskAlertImage(rule, records, translatorFactoryService, null, 15d);
			description = new Label(NotificationUtils.getAlertMessage(rule, records, translatorFactoryService));
			description.setMaxWidth(contentVBox.getMaxWidth());
			description.setWrapText(true);
			HBox item = new HBox(5);
			item.setAlignment(Pos.CENTER_LEFT);
			item.setUserData(rule);
			item.getChildren().addAll(img, description);
			alertItems.add(item);
		}
		return alertItems;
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

	public VBox getContentVBox() {
		return contentVBox;
	}

}
