/*
 * Loads every shared device-screen FXML view against its controller, checks the arrow images, and
 * checks that the German readout page fits its width. VIEWS pairs each view's resource path with
 * its controller's class name. FxmlViews.checkAll walks the pairs, skips the handlers named in
 * UNBOUND and adds every problem to one list. The image check adds missing or undecodable images
 * to the same list, so a single failure reports everything at once. The toolkit is started once
 * before all tests.
 */
package com.prividex.fuji.osgi.ui.dataset;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.prividex.fuji.osgi.ui.readout.ReadoutAutomatic;
import com.prividex.fuji.osgi.virtualdevice.settings.DeviceScreens;
import com.prividex.fxcomponents.FxToolkit;
import com.prividex.fxcomponents.FxmlViews;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.scene.Scene;
import javafx.scene.image.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every view of the device screens shared by all families (dataset, history, readout, deviation
 * curves, display, installation protocol, liquids, tariffs, verify, firmware upgrade) loads with
 * FXMLLoader against its controller class: each fx:id resolves, every @FXML field of the controller
 * gets its node and every @FXML handler is bound in the view (see FxmlViews). Custom controls inside
 * a view are built by the loader, so their own views load too. The arrow images the list modules
 * put on their buttons must be there and decode. Needs the JavaFX toolkit (headless Monocle when it
 * is on the class path and no display is set).
 */
class DeviceScreenViewsTest {

	/**
	 * One chart view serves three controllers, the history graph, the readout graph and the
	 * deviation graph, so it is listed once for each.
	 */
	private static final String CHART = "/com/prividex/fxcomponents/chart/views/SonLineChart.fxml";

	/**
	 * Each row is the view's resource path followed by its controller's fully qualified class
	 * name, given as a string.
	 */
	private static final String[][] VIEWS = {
			{"/com/prividex/fuji/osgi/ui/dataset/views/DefaultFramePane.fxml", "com.prividex.fuji.osgi.ui.dataset.DefaultFramePane"},
			{"/com/prividex/fuji/osgi/ui/dataset/views/CustomFramePane.fxml", "com.prividex.fuji.osgi.ui.dataset.CustomFramePane"},
			{"/com/prividex/fuji/osgi/ui/dataset/views/SelectionListsModule.fxml", "com.prividex.fuji.osgi.ui.dataset.SelectionListsModule"},
			{"/com/prividex/fuji/osgi/ui/history/views/HistoryTableScreen.fxml", "com.prividex.fuji.osgi.ui.history.HistoryTableScreen"},
			{"/com/prividex/fuji/osgi/ui/history/views/HistoryTableView.fxml", "com.prividex.fuji.osgi.ui.history.HistoryTableView"},
			{"/com/prividex/fuji/osgi/ui/history/views/CheckBoxContainer.fxml", "com.prividex.fuji.osgi.ui.history.CheckBoxContainer"},
			{CHART, "com.prividex.fuji.osgi.ui.history.HistoryGraphView"},
			{"/com/prividex/fuji/osgi/ui/readout/views/ReadoutScreen.fxml", "com.prividex.fuji.osgi.ui.readout.ReadoutScreen"},
			{"/com/prividex/fuji/osgi/ui/readout/views/CheckBoxReadoutContainer.fxml", "com.prividex.fuji.osgi.ui.readout.CheckBoxReadoutContainer"},
			{"/com/prividex/fuji/osgi/ui/readout/views/ReadoutAutomatic.fxml", "com.prividex.fuji.osgi.ui.readout.ReadoutAutomatic"},
			{CHART, "com.prividex.fuji.osgi.ui.readout.ReadoutGraphView"},
			{"/com/prividex/fuji/osgi/ui/deviationcurves/views/BasicCurvesEditor.fxml", "com.prividex.fuji.osgi.ui.deviationcurves.BasicCurvesEditor"},
			{"/com/prividex/fuji/osgi/ui/deviationcurves/views/CurvesEditor.fxml", "com.prividex.fuji.osgi.ui.deviationcurves.CurvesEditor"},
			{CHART, "com.prividex.fuji.osgi.ui.deviationcurves.DeviationGraph"},
			{"/com/prividex/fuji/osgi/ui/display/views/LCDDisplayCustomCell.fxml", "com.prividex.fuji.osgi.ui.display.LCDDisplayCustomCell"},
			{"/com/prividex/fuji/osgi/ui/display/views/LCDPositionsListModule.fxml", "com.prividex.fuji.osgi.ui.display.LCDPositionsListModule"},
			{"/com/prividex/fuji/osgi/ui/display/views/SelectionListsModule.fxml", "com.prividex.fuji.osgi.ui.display.SelectionListsModule"},
			{"/com/prividex/fuji/osgi/ui/installationProtocol/views/InstallationProtocolView.fxml", "com.prividex.fuji.osgi.ui.installationProtocol.InstallationProtocolView"},
			{"/com/prividex/fuji/osgi/ui/liquids/views/LiquidsParameters.fxml", "com.prividex.fuji.osgi.ui.liquids.LiquidsParametersController"},
			{"/com/prividex/fuji/osgi/ui/tariffs/views/TariffOutput.fxml", "com.prividex.fuji.osgi.ui.tariffs.TariffOutput"},
			{"/com/prividex/fuji/osgi/ui/tariffs/views/TariffBasicParameters.fxml", "com.prividex.fuji.osgi.ui.tariffs.TariffBasicParameters"},
			{"/com/prividex/fuji/osgi/ui/tariffs/views/TariffExtendedParameters.fxml", "com.prividex.fuji.osgi.ui.tariffs.TariffExtendedParameters"},
			{"/com/prividex/fuji/osgi/ui/verify/views/VerifyFlowGrid.fxml", "com.prividex.fuji.osgi.ui.verify.VerifyFlowGrid"},
			{"/com/prividex/fuji/osgi/ui/verify/views/VerifyCalculatorGrid.fxml", "com.prividex.fuji.osgi.ui.verify.VerifyCalculatorGrid"},
			{"/com/prividex/fuji/osgi/fwupgrade/ui/impl/views/FwUpgradeView.fxml", "com.prividex.fuji.osgi.fwupgrade.ui.impl.FwUpgradeView"}
	};

	/** Empty handlers that no control of the screen calls. */
	private static final List<String> UNBOUND = List.of("HistoryTableView.runSimulation");

	/**
	 * Resource paths of the arrow images in the dataset and display view folders, checked in
	 * addition to the views.
	 */
	private static final String[] ARROWS = {
			"/com/prividex/fuji/osgi/ui/dataset/views/arrow_up.png",
			"/com/prividex/fuji/osgi/ui/dataset/views/arrow_down.png",
			"/com/prividex/fuji/osgi/ui/dataset/views/arrow_left.png",
			"/com/prividex/fuji/osgi/ui/dataset/views/arrow_right.png",
			"/com/prividex/fuji/osgi/ui/dataset/views/arrow-double-right.png",
			"/com/prividex/fuji/osgi/ui/display/views/arrow_up.png",
			"/com/prividex/fuji/osgi/ui/display/views/arrow_down.png",
			"/com/prividex/fuji/osgi/ui/display/views/arrow_left.png",
			"/com/prividex/fuji/osgi/ui/display/views/arrow_right.png"
	};

	@BeforeAll
	static void toolkit() throws Exception {
		FxToolkit.start();
	}

	/** The readout page's controls, in German, fit the 830 px page beside the menu of the window at 1200x960. */
	@Test
	void readoutControlsFitThePage() throws Exception {
		double width = FxToolkit.onFx(() -> {
			// German translators, whose longer words make the widest layout that the test expects.
			ReadoutAutomatic readout = new ReadoutAutomatic(DeviceScreens.programTranslators(Locale.GERMAN));
			// The scene is created only so that applyCss can resolve styles before the width is
			// measured.
			new Scene(readout);
			readout.applyCss();
			// The preferred width for any height (-1); it must stay within 830.
			return readout.prefWidth(-1);
		});
		assertTrue(width <= 830, "width " + width);
	}

	@Test
	void everyViewBindsItsControllerAndItsImagesLoad() throws Exception {
		List<String> problems = new ArrayList<>();
		// Adds problems to the list instead of failing at the first one.
		FxmlViews.checkAll(VIEWS, UNBOUND, problems);
		for (String arrow : ARROWS) {
			URL url = DeviceScreenViewsTest.class.getResource(arrow);
			// getResource returns null for a missing file. An Image built from a URL string loads
			// at once unless background loading is asked for, so isError already tells whether the
			// file decoded.
			if (url == null || new Image(url.toExternalForm()).isError()) {
				problems.add("missing or broken image " + arrow);
			}
		}
		if (!problems.isEmpty()) {
			// One failure lists every problem, one per line.
			fail(String.join("\n", problems));
		}
	}
}
