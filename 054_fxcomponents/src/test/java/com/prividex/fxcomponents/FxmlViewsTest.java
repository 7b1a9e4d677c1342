/*
 * Starts the FX toolkit once before all tests, then builds real components on the FX thread
 * through FxToolkit.onFx. The layout tests apply CSS, lay out, and compare bounds in scene
 * coordinates; each collects a description of every violation into a list that is asserted empty,
 * so a single failure names every offender. everyViewBindsItsController hands VIEWS to
 * FxmlViews.checkAll with no exempt handlers. The text-key test scans FXML files on disk instead
 * of loading them.
 */
package com.prividex.fxcomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.prividex.fxcomponents.dialogs.SonDialogReadLicenseKey;
import com.prividex.fxcomponents.lora.LoraParametersUIImpl;
import com.prividex.fxcomponents.lora.eui.LoraModuleEui;
import com.prividex.fxcomponents.lora.parameters.LoraModuleParameters;
import com.prividex.fxcomponents.lora.parameters.keys.LoraModuleKeys;
import com.prividex.fxcomponents.lora.status.LoraModuleStatus;
import com.prividex.fxcomponents.lora.transmissionintervals.LoraModuleTransmissionIntervals;
import com.prividex.fxcomponents.radiocalendar.RadioCalendarUIImpl;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.i18n.translate.TranslatorFactoryService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every view of fxcomponents and details loads with FXMLLoader against its controller class: each
 * fx:id resolves, every @FXML field of the controller gets its node and every @FXML handler is
 * bound in the view (see {@link FxmlViews}).
 */
class FxmlViewsTest {

	/** The line chart view is shared by the charts of other parts; this one stands for them. */
	static class Chart extends com.prividex.fxcomponents.chart.SonLineChart<Object> {
		/**
		 * The bodies are empty because the view check only needs a concrete instance of the
		 * abstract chart.
		 */
		@Override
		public void bindXYValueProperty(javafx.scene.chart.XYChart.Data<Number, Number> dataPoint, Object dataItem) {
		}

		@Override
		public com.prividex.tasks.api.Tuple<String, String> getFormatedDataPointPopupData(String seriesName, Number x, Number y) {
			return null;
		}
	}

	/** Abstract controllers are checked through a concrete subclass. */
	private static final String[][] VIEWS = {
			{"/com/prividex/fxcomponents/views/EmptyPane.fxml", "com.prividex.fxcomponents.EmptyPane"},
			{"/com/prividex/fxcomponents/views/ErrorInfoItem.fxml", "com.prividex.fxcomponents.ErrorInfoItem"},
			{"/com/prividex/fxcomponents/views/LabeledCheckbox.fxml", "com.prividex.fxcomponents.LabeledCheckbox"},
			{"/com/prividex/fxcomponents/views/LabeledChoiceBox.fxml", "com.prividex.fxcomponents.LabeledChoiceBox"},
			{"/com/prividex/fxcomponents/views/LabeledFieldBase.fxml", "com.prividex.fxcomponents.LabeledText"},
			{"/com/prividex/fxcomponents/views/LabeledRadioButton.fxml", "com.prividex.fxcomponents.LabeledRadioButton"},
			{"/com/prividex/fxcomponents/views/LabeledRadioButtonVertical.fxml", "com.prividex.fxcomponents.LabeledRadioButtonVertical"},
			{"/com/prividex/fxcomponents/views/MbusIdentification.fxml", "com.prividex.fxcomponents.MbusIdentification"},
			{"/com/prividex/fxcomponents/views/NotificationItem.fxml", "com.prividex.fxcomponents.NotificationItem"},
			{"/com/prividex/fxcomponents/views/NotificationPane.fxml", "com.prividex.fxcomponents.NotificationPane"},
			{"/com/prividex/fxcomponents/views/QuantifiedFieldBaseComponent.fxml", "com.prividex.fxcomponents.QuantifiedText"},
			{"/com/prividex/fxcomponents/views/SonErrorsComponent.fxml", "com.prividex.fxcomponents.SonErrorsComponent"},
			{"/com/prividex/fxcomponents/views/SonErrorsListComponent.fxml", "com.prividex.fxcomponents.SonErrorsListComponent"},
			{"/com/prividex/fxcomponents/views/SonPasswordField.fxml", "com.prividex.fxcomponents.SonPasswordField"},
			{"/com/prividex/fxcomponents/views/TabbedContainer.fxml", "com.prividex.fxcomponents.TabbedContainer"},
			{"/com/prividex/fxcomponents/chart/views/SonLineChart.fxml", "com.prividex.fxcomponents.FxmlViewsTest$Chart"},
			{"/com/prividex/fxcomponents/configuration/views/AbstractDropdownConfigurationItem.fxml", "com.prividex.fxcomponents.configuration.DateFormatConfigurationItem"},
			{"/com/prividex/fxcomponents/configuration/views/DirectoriesConfigurationItem.fxml", "com.prividex.fxcomponents.configuration.DirectoriesConfigurationItem"},
			{"/com/prividex/fxcomponents/configuration/views/LocaleConfigurationItem.fxml", "com.prividex.fxcomponents.configuration.LocaleConfigurationItem"},
			{"/com/prividex/fxcomponents/configuration/views/PasswordConfigurationItem.fxml", "com.prividex.fxcomponents.configuration.PasswordConfigurationItem"},
			{"/com/prividex/fxcomponents/datetime/views/DeviceDateTimeUIImpl.fxml", "com.prividex.fxcomponents.datetime.DeviceDateTimeUIImpl"},
			{"/com/prividex/fxcomponents/dialogs/views/FeedbackDialog.fxml", "com.prividex.fxcomponents.dialogs.FeedbackDialog"},
			{"/com/prividex/fxcomponents/dialogs/views/SonDialogChangePassword.fxml", "com.prividex.fxcomponents.dialogs.SonDialogChangePassword"},
			{"/com/prividex/fxcomponents/dialogs/views/SonDialogConfirm.fxml", "com.prividex.fxcomponents.dialogs.SonDialogConfirm"},
			{"/com/prividex/fxcomponents/dialogs/views/SonDialogHistorySettings.fxml", "com.prividex.fxcomponents.dialogs.SonDialogHistorySettings"},
			{"/com/prividex/fxcomponents/dialogs/views/SonDialogOk.fxml", "com.prividex.fxcomponents.dialogs.SonDialogOk"},
			{"/com/prividex/fxcomponents/dialogs/views/SonDialogProgressDetails.fxml", "com.prividex.fxcomponents.dialogs.SonDialogProgressDetails"},
			{"/com/prividex/fxcomponents/dialogs/views/SonDialogReadLicenseKey.fxml", "com.prividex.fxcomponents.dialogs.SonDialogReadLicenseKey"},
			{"/com/prividex/fxcomponents/dialogs/views/SonDialogSaveDevice.fxml", "com.prividex.fxcomponents.dialogs.SonDialogSaveDevice"},
			{"/com/prividex/fxcomponents/dialogs/views/SonDialogSoftwareUpdate.fxml", "com.prividex.fxcomponents.dialogs.SonDialogSoftwareUpdate"},
			{"/com/prividex/fxcomponents/dialogs/views/SonDialogSoftwareUpdateAll.fxml", "com.prividex.fxcomponents.dialogs.SonDialogSoftwareUpdateAll"},
			{"/com/prividex/fxcomponents/dialogs/views/SonDialogWait.fxml", "com.prividex.fxcomponents.dialogs.SonDialogWait"},
			{"/com/prividex/fxcomponents/dialogs/views/SonUpdateComponent.fxml", "com.prividex.fxcomponents.dialogs.SonUpdateComponent"},
			{"/com/prividex/fxcomponents/lora/views/LoraParametersUIImpl.fxml", "com.prividex.fxcomponents.lora.LoraParametersUIImpl"},
			{"/com/prividex/fxcomponents/lora/views/LoraModuleEui.fxml", "com.prividex.fxcomponents.lora.eui.LoraModuleEui"},
			{"/com/prividex/fxcomponents/lora/views/LoraModuleParameters.fxml", "com.prividex.fxcomponents.lora.parameters.LoraModuleParameters"},
			{"/com/prividex/fxcomponents/lora/views/LoraModuleKeys.fxml", "com.prividex.fxcomponents.lora.parameters.keys.LoraModuleKeys"},
			{"/com/prividex/fxcomponents/lora/views/LoraModuleStatus.fxml", "com.prividex.fxcomponents.lora.status.LoraModuleStatus"},
			{"/com/prividex/fxcomponents/lora/views/LoraModuleStatusLowHeight.fxml", "com.prividex.fxcomponents.lora.status.LoraModuleStatus"},
			{"/com/prividex/fxcomponents/lora/views/LoraModuleTransmissionIntervals.fxml", "com.prividex.fxcomponents.lora.transmissionintervals.LoraModuleTransmissionIntervals"},
			{"/com/prividex/fxcomponents/radiocalendar/views/MonthPicker.fxml", "com.prividex.fxcomponents.radiocalendar.MonthPicker"},
			{"/com/prividex/fxcomponents/radiocalendar/views/PartOfMonthPicker.fxml", "com.prividex.fxcomponents.radiocalendar.PartOfMonthPicker"},
			{"/com/prividex/fxcomponents/radiocalendar/views/RadioCalendarDaysModule.fxml", "com.prividex.fxcomponents.radiocalendar.RadioCalendarDaysModule"},
			{"/com/prividex/fxcomponents/radiocalendar/views/RadioCalendarHoursModule.fxml", "com.prividex.fxcomponents.radiocalendar.RadioCalendarHoursModule"},
			{"/com/prividex/fxcomponents/radiocalendar/views/RadioCalendarMonthsModule.fxml", "com.prividex.fxcomponents.radiocalendar.RadioCalendarMonthsModule"},
			{"/com/prividex/fxcomponents/radiocalendar/views/RadioCalendarUIImpl.fxml", "com.prividex.fxcomponents.radiocalendar.RadioCalendarUIImpl"},
			{"/com/prividex/fxcomponents/radiocalendar/views/RoundHourPicker.fxml", "com.prividex.fxcomponents.radiocalendar.RoundHourPicker"},
			{"/com/prividex/fxcomponents/radiocalendar/views/WeekdayPicker.fxml", "com.prividex.fxcomponents.radiocalendar.WeekdayPicker"},
			{"/com/prividex/osgi/details/ui/views/DetailsGrid.fxml", "com.prividex.osgi.details.ui.DetailsGrid"},
			{"/com/prividex/osgi/details/ui/views/DetailsLine.fxml", "com.prividex.osgi.details.ui.DetailsLine"},
			{"/com/prividex/osgi/details/ui/views/DetailsPane.fxml", "com.prividex.osgi.details.ui.DetailsPane"}
	};

	@BeforeAll
	static void toolkit() throws Exception {
		// FxToolkit.start returns at once if an earlier test class already started the toolkit in
		// this JVM.
		FxToolkit.start();
	}

	/**
	 * A node counts as shown only if it and every ancestor is visible. The recursion ends at the
	 * root's null parent, so a visible label inside a hidden pane is excluded.
	 */
	private static boolean shownInTree(Node n) {
		return n == null || n.isVisible() && shownInTree(n.getParent());
	}

	/** The LoRaWAN parameters as the device pages build them: no text or field is drawn over another. */
	@Test
	void loraParametersDoNotOverlap() throws Exception {
		// One translator service is fetched outside the FX job and shared by every LoRa sub-panel
		// built below.
		TranslatorFactoryService translators = DeviceScreens.keyTranslators();
		List<String> overlaps = FxToolkit.onFx(() -> {
			// the status view by its class path name, as the framework finds it
			LoraParametersUIImpl<?> lora = new LoraParametersUIImpl<>(translators, new LoraModuleEui(translators),
					new LoraModuleKeys(translators), new LoraModuleParameters(translators), new LoraModuleTransmissionIntervals(translators),
					new LoraModuleStatus(translators, "/com/prividex/fxcomponents/lora/views/LoraModuleStatus.fxml"));
			// The scene gives the component a fixed 1000 by 800 space, so the layout is the same
			// on every run.
			Scene scene = new Scene(lora, 1000, 800);
			// The stylesheet is added before applyCss and layout, because the spacing checked here
			// depends on it. Without those two calls the bounds would be unstyled or zero.
			scene.getStylesheets().add(getClass().getResource("/stylesheets/GroupBox.css").toExternalForm());
			lora.applyCss();
			lora.layout();
			List<Node> shown = new ArrayList<>();
			for (Node n : lora.lookupAll("*")) {
				// Candidates are text fields, and labeled nodes with non-empty text. A node whose
				// parent is a Control is skipped, so a control's inner skin label is not counted
				// as overlapping the control itself.
				if ((n instanceof TextField || n instanceof Labeled && !((Labeled) n).getText().isEmpty())
						&& !(n.getParent() instanceof Control) && shownInTree(n)) {
					shown.add(n);
				}
			}
			List<String> found = new ArrayList<>();
			// Each pair is compared once, i before j.
			for (int i = 0; i < shown.size(); i++) {
				Bounds a = shown.get(i).localToScene(shown.get(i).getLayoutBounds());
				for (int j = i + 1; j < shown.size(); j++) {
					Bounds b = shown.get(j).localToScene(shown.get(j).getLayoutBounds());
					// Each overlap is the intersection length: the smaller maximum minus the
					// larger minimum. Both axes must exceed 1 px, so touching edges and rounding
					// slivers pass. For example, with x ranges 0..100 and 99.5..200, the overlap
					// is 100 - 99.5 = 0.5, which is not reported.
					if (Math.min(a.getMaxX(), b.getMaxX()) - Math.max(a.getMinX(), b.getMinX()) > 1
							&& Math.min(a.getMaxY(), b.getMaxY()) - Math.max(a.getMinY(), b.getMinY()) > 1) {
						found.add(shown.get(i) + " / " + shown.get(j));
					}
				}
			}
			return found;
		});
		assertEquals(List.of(), overlaps);
	}

	/** The device date and time panel shows each label left of its field, on the field's row. */
	@Test
	void dateTimeLabelsStandBesideTheirFields() throws Exception {
		List<String> apart = FxToolkit.onFx(() -> {
			com.prividex.fxcomponents.datetime.DeviceDateTimeUIImpl<?> ui = new com.prividex.fxcomponents.datetime.DeviceDateTimeUIImpl<>();
			// The Scene is made only so that the component has a scene for CSS to apply; the
			// reference itself is not needed.
			new Scene(ui, 600, 300);
			ui.applyCss();
			ui.layout();
			List<String> found = new ArrayList<>();
			// Each pair is a label's fx:id and its field's fx:id. If a lookup returns null, the
			// test fails with NullPointerException.
			for (String[] row : new String[][] {{"#lbPCDateAndTime", "#qtPcDateTime"}, {"#lbDeviceDateAndTime", "#qtDevDateTime"}, {"#lbSetDateTime", "#cbSetDateAndTime"}}) {
				Bounds label = ui.lookup(row[0]).localToScene(ui.lookup(row[0]).getLayoutBounds());
				Bounds field = ui.lookup(row[1]).localToScene(ui.lookup(row[1]).getLayoutBounds());
				// A row is reported when the label's right edge passes the field's left edge, or
				// when their centres are more than 2 px apart vertically. For example, centres at
				// 12 and 15 differ by 3 and are reported.
				if (label.getMaxX() > field.getMinX() || Math.abs(label.getCenterY() - field.getCenterY()) > 2) {
					found.add(row[0] + " " + label + " / " + row[1] + " " + field);
				}
			}
			return found;
		});
		assertEquals(List.of(), apart);
	}

	/** Install new licence with too short names: the warning line appears and the window grows, so Ok and Cancel stay in sight. */
	@Test
	void licenceKeyWarningKeepsTheButtonsInSight() throws Exception {
		SonDialogReadLicenseKey dialog = FxToolkit.onFx(() -> {
			// The dialog is built and shown on the FX thread; ok_OnAction is then called directly
			// with no event, as if Ok were pressed with nothing entered.
			SonDialogReadLicenseKey d = new SonDialogReadLicenseKey(new StringBuffer(), ResourceBundle.getBundle("com_prividex_superprog"));
			d.show();
			return d;
		});
		// The scene is kept so that later jobs can look up nodes in it after the dialog changes.
		Scene scene = dialog.getScene();
		FxToolkit.onFx(() -> {
			dialog.ok_OnAction(null);
			return null;
		});
		boolean inSight = false;
		// The window grows after Ok rather than at once, so the check is polled up to 50 times at
		// 50 ms, about 2.5 s in all. Each poll lays out on the FX thread, then requires the
		// warning label to be visible and every .button's bottom to be within the scene height.
		for (int i = 0; i < 50 && !inSight; i++) {
			Thread.sleep(50);
			inSight = FxToolkit.onFx(() -> {
				scene.getRoot().layout();
				return scene.lookup("#lbWarningText").isVisible() && scene.getRoot().lookupAll(".button").stream()
						.allMatch(b -> b.localToScene(b.getLayoutBounds()).getMaxY() <= scene.getHeight());
			});
		}
		// The window is closed before the assertion, so it is closed whether or not the test
		// passes.
		dialog.close();
		assertTrue(inSight);
	}

	/**
	 * The main page's identification: each field under its label, all within the 620 px the page
	 * leaves beside the device image (830 px beside the menu at 1200x960, less 200 px and the gap).
	 */
	@Test
	void identificationFieldsAreLabelledAndFitTheMainPage() throws Exception {
		List<String> found = FxToolkit.onFx(() -> {
			MbusIdentification id = new MbusIdentification();
			new Scene(id, 1000, 100);
			id.applyCss();
			id.layout();
			List<String> problems = new ArrayList<>();
			// prefWidth(-1) is the preferred width with no height given, compared with the 620 px
			// limit.
			if (id.prefWidth(-1) > 620) {
				problems.add("width " + id.prefWidth(-1));
			}
			for (Node field : id.lookupAll(".text-field")) {
				Bounds f = field.localToScene(field.getLayoutBounds());
				// A field counts as labelled when some Label starts within 1 px of the field's
				// left edge and ends at or above the field's top.
				if (id.lookupAll("Label").stream().map(l -> l.localToScene(l.getLayoutBounds()))
						.noneMatch(l -> Math.abs(l.getMinX() - f.getMinX()) < 1 && l.getMaxY() <= f.getMinY())) {
					problems.add("no label above " + field.getId());
				}
			}
			return problems;
		});
		assertEquals(List.of(), found);
	}

	/** The radio calendar: each block under its caption, the day mode buttons on no row of a day box. */
	@Test
	void radioCalendarBlocksAreCaptionedAndTheDayModesStandApart() throws Exception {
		List<String> found = FxToolkit.onFx(() -> {
			RadioCalendarUIImpl<?> ui = new RadioCalendarUIImpl<>(DeviceScreens.keyTranslators());
			new Scene(ui, 600, 900);
			((RadioButton) ui.lookup("#daysOfWeekRb")).setSelected(true);
			ui.applyCss();
			ui.layout();
			List<String> problems = new ArrayList<>();
			// The first child is taken to be a GridPane whose children alternate caption and
			// block. i steps 0, 2, 4 over three blocks: each even child must be a Label, and the
			// child after it must not be. With fewer than six children, all three blocks are
			// reported.
			List<Node> blocks = ((GridPane) ui.getChildren().get(0)).getChildren();
			for (int i = 0; i < 6; i += 2) {
				if (blocks.size() < 6 || !(blocks.get(i) instanceof Label) || blocks.get(i + 1) instanceof Label) {
					problems.add("block " + i / 2 + " has no caption");
				}
			}
			for (Node mode : ui.lookupAll(".radio-button")) {
				Bounds m = mode.localToScene(mode.getLayoutBounds());
				for (Node day : ui.lookupAll(".check-box")) {
					Bounds d = day.localToScene(day.getLayoutBounds());
					// The vertical ranges must truly intersect; a mode button and a day box that
					// only share an edge are not reported.
					if (m.getMinY() < d.getMaxY() && d.getMinY() < m.getMaxY()) {
						problems.add(mode.getId() + " on the row of " + day.getId());
					}
				}
			}
			return problems;
		});
		assertEquals(List.of(), found);
	}

	@Test
	void everyViewBindsItsController() throws Exception {
		List<String> problems = new ArrayList<>();
		// The empty list exempts no handler, so every @FXML handler must be bound in its view.
		FxmlViews.checkAll(VIEWS, List.of(), problems);
		if (!problems.isEmpty()) {
			fail(String.join("\n", problems));
		}
	}

	/**
	 * A view's %key that is none of the texts its loader hands it stops the view from loading: the
	 * translator's bundle (the program's texts), which SonADialog's dialogs combine with the
	 * fx-components texts.
	 */
	@Test
	void everyTextKeyOfTheViewsIsOneOfTheProgramsTexts() throws Exception {
		ResourceBundle program = ResourceBundle.getBundle("com_prividex_superprog");
		ResourceBundle dialogs = new CombinedResourceBundle(program);
		List<String> missing = new ArrayList<>();
		// Path.of("") is the working directory. Every child entry resolved to src/main/resources
		// and still a directory is scanned, so plain files and other folders drop out.
		try (Stream<Path> parts = Files.list(Path.of(""))) {
			for (Path resources : parts.map(p -> p.resolve("src/main/resources")).filter(Files::isDirectory).toList()) {
				try (Stream<Path> views = Files.walk(resources)) {
					for (Path view : views.filter(p -> p.toString().endsWith(".fxml")).toList()) {
						// A dialogs class name is built from the file name of every view. &&
						// evaluates Class.forName only for views under the dialogs folder, and
						// there the class must exist or the test fails with
						// ClassNotFoundException.
						String name = "com.prividex.fxcomponents.dialogs." + view.getFileName().toString().replace(".fxml", "");
						// Views of SonADialog subclasses are checked against the combined bundle,
						// and all other views against the program bundle alone.
						ResourceBundle texts = view.toString().contains("/fxcomponents/dialogs/views/")
								&& com.prividex.fxcomponents.dialogs.SonADialog.class.isAssignableFrom(Class.forName(name)) ? dialogs : program;
						// The pattern takes every attribute value that starts with %;
						// text="%button.ok" yields the key "button.ok".
						Matcher key = Pattern.compile("=\"%([^\"]+)\"").matcher(Files.readString(view));
						while (key.find()) {
							if (!texts.containsKey(key.group(1))) {
								missing.add(view + ": " + key.group(1));
							}
						}
					}
				}
			}
		}
		// All missing keys are reported together, one per line, instead of stopping at the first.
		if (!missing.isEmpty()) {
			fail(String.join("\n", missing));
		}
	}
}
