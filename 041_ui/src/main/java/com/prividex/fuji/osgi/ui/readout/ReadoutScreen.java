/*
 * Builds the readout screen: an OSGi component that loads its own FXML layout and shows readings
 * from ReadoutService in a table, a graph view and a checkbox list. activate prepares the
 * translator and two sub-panels, then initialize wires the panes, listeners, the reading choice
 * box and the disable bindings. A read, either manual through readNow or timed through
 * startAutoamticReading's Timer, runs off the FX thread in readDeviceData and hands its result to
 * three presenters on the FX thread. The timer thread and the UI share the automaticReadout flag,
 * seconds, numberOfReads and automaticReadoutTask.
 */
package com.prividex.fuji.osgi.ui.readout;

import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.readout.api.ReadoutService;
import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutDisplayData;
import com.prividex.fuji.osgi.readout.deliveryMechanismBoundary.ReadoutRowData;
import com.prividex.fuji.osgi.readout.entities.ReadoutData;
import com.prividex.fuji.osgi.readout.export.ReadoutDataCsvSerializer;
import com.prividex.fuji.osgi.readout.usesCases.CheckBoxReadoutInteractors;
import com.prividex.fuji.osgi.readout.usesCases.GraphViewInteractors;
import com.prividex.fuji.osgi.readout.usesCases.TableViewInteractors;
import com.prividex.fuji.osgi.ui.presenter.readOutCheckBox.CheckBoxReadoutDataPresenter;
import com.prividex.fuji.osgi.ui.presenter.readoutGraphView.GraphViewDataPresenter;
import com.prividex.fuji.osgi.ui.presenter.readoutTableView.ReadoutTableViewDataPresenter;
import com.prividex.fxcomponents.utils.AbstractCsvSerializer;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.data.readout.ReadoutContent;
import com.prividex.tasks.api.TaskStatus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TabPane;
import javafx.scene.control.TablePosition;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
@TranslationKey("com/prividex/fuji/osgi/ui/readout/views/ReadoutScreen.fxml")
public class ReadoutScreen extends GridPane implements ReadoutContent, PropertyChangeListener {

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private ReadoutService readout;

	/**
	 * Turns the table's current rows into a CSV stream for openFileDialog.
	 */
	private final ReadoutDataCsvSerializer csvSerializer = new ReadoutDataCsvSerializer();

	protected final static Logger logs = LoggerFactory.getLogger(ReadoutScreen.class);

	private ReadoutTableViewDataPresenter tableViewDataPresenter;
	private GraphViewDataPresenter graphViewDataPresenter;
	private CheckBoxReadoutDataPresenter checkBoxContainerDataPresenter;

	/**
	 * Header text of the column that last got focus, set by the focus listener and read when the
	 * Remove menu item runs; null until a cell has been focused.
	 */
	private String selectedTableColumnName;
	private ChangeListener<TablePosition> rowSelectionChangeListener;

	/**
	 * True while an automatic or manual read is running; initialize ORs it with the service's busy
	 * flag and binds the result to the disabled state of the automatic-readout controls.
	 */
	private BooleanProperty automaticReadout = new SimpleBooleanProperty(false);
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService translatorFactoryService;

	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private ProgressService progressService;

	private Translator translator;

	@TranslationKey("Export CSV Readout Values")
	private final static String EXPORT_READOUT_VALUES = "key.export_readout_values";
	private final static String DEFAULT_READOUT_NAME = "Readout";
	@TranslationKey("Readout")
	private final static String READOUT = "key.readout";
	@TranslationKey("Remove")
	private final static String REMOVE = "key.remove";
	@TranslationKey("Automatic Readout Task")
	private final static String AUTOMATIC_READOUT_TASK = "key.automatic_readout_task";
	@TranslationKey("Read Data")
	private final static String READ_DATA = "key.read_data";

	@FXML
	private ReadoutTableView readoutTableView;
	@FXML
	private ReadoutGraphView readoutGraphView;
	@FXML
	private AnchorPane readoutAutomaticPane;
	private ReadoutAutomatic readoutAutomatic;
	@FXML
	private TabPane tabPane;

	@FXML
	private AnchorPane checkBoxContainerPane;
	private CheckBoxReadoutContainer checkBoxContainer;

	@FXML
	private Button exportCsvButton;
	@FXML
	private Button refreshDataButton;

	/**
	 * Progress entry for the running automatic readout; non-null means the first tick of the
	 * current run has already done its immediate read, and stopAutomaticReading clears it.
	 */
	private BaseMbusTask automaticReadoutTask;

	private Timer timer;
	/**
	 * Seconds left until the next automatic read, lowered by one on each Timer tick.
	 */
	private int seconds;

	/**
	 * Reads still to do in an automatic run; readDeviceData lowers it after every successful read,
	 * manual or automatic.
	 */
	private int numberOfReads;

	@FXML
	private void openFileDialog(ActionEvent event) {
		// Shows a save dialog with a CSV filter and writes the table's current items to the chosen
		// file; a cancelled dialog returns null and nothing is written.
		final FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(translator.getString(EXPORT_READOUT_VALUES));
		fileChooser.setInitialFileName("ReadoutValues");

		final FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("CSV File", "*.csv");
		fileChooser.getExtensionFilters().add(extFilter);

		final File showSaveDialog = fileChooser.showSaveDialog(null);
		if (showSaveDialog != null) {
			try {
				// If serialize throws NumberFormatException, saveToFilesystem is skipped and the
				// error is only logged.
				final InputStream results = csvSerializer
						.serialize(readoutTableView.getReadoutTableView().getItems());
				AbstractCsvSerializer.saveToFilesystem(results, showSaveDialog);
			} catch (NumberFormatException npe) {
				logs.error("error parsing values", npe);
			}
		}
	}

	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));
		// The translator and both sub-panels must exist before the FXML is loaded, because
		// initialize uses the translator and adds the sub-panels to the injected panes.
		this.translator = translatorFactoryService.getTranslator(ReadoutScreen.class);
		readoutAutomatic = new ReadoutAutomatic(translatorFactoryService);
		checkBoxContainer = new CheckBoxReadoutContainer(translatorFactoryService);
		FxUtils.loadFxml(this, translator.getCurrentBundle());
	}

	@FXML
	public void initialize() {

		readoutAutomaticPane.getChildren().add(readoutAutomatic);
		checkBoxContainerPane.getChildren().add(checkBoxContainer);
		readoutAutomatic.setRootScreen(this);
		
		// Removing before adding keeps this screen registered only once with the service if
		// initialize runs again.
		readout.removePropertyChangeListener(this);
		readout.addPropertyChangeListener(this);
		// The export button sits in the automatic-readout panel but exports this screen's table.
		readoutAutomatic.getExportCsvButton().setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				openFileDialog(event);
			}
		});

		// A tab's user data records whether it has been shown yet; it starts as false for every
		// tab.
		tabPane.getTabs().forEach(t -> t.setUserData(false));

		tabPane.getSelectionModel().selectedItemProperty().addListener((observable, oldTab, newTab) -> {
			// The first time the Graphs tab is selected, the graph starts with an empty data array
			// and the checkboxes are deselected; setting the flag to true stops this from
			// repeating.
			if (newTab.getText().equals(translator.getString("key.Graphs"))) {
				if (newTab.getUserData().equals(false)) {
					readoutGraphView.initReadoutGraphData(new ReadoutData[0]);
					checkBoxContainer.deselectForInitialGraphDisplay();
					newTab.setUserData(true);
				}
			}
		});

		addTableViewSelectionProperty();

		// The choice box is filled from the service and its first entry selected, because
		// readDeviceData reads the choice box value for every read.
		final List<String> choiceBoxValues = readout.getChoiceBoxValues();
		readoutAutomatic.getReadOutChoiceBox().getItems().addAll(choiceBoxValues);
		readoutAutomatic.getReadOutChoiceBox().getSelectionModel().select(0);
		// Start, Read Now, interval and count controls stay disabled while a readout runs or the
		// service reports busy.
		readoutAutomatic.getStartButton().disableProperty().bind(automaticReadout.or(readout.getBusyProperty()));
		readoutAutomatic.getReadNowButton().disableProperty().bind(automaticReadout.or(readout.getBusyProperty()));
		readoutAutomatic.getIntervaNodel().disableProperty().bind(automaticReadout.or(readout.getBusyProperty()));
		readoutAutomatic.getNumberOfReadsNode().disableProperty().bind(automaticReadout.or(readout.getBusyProperty()));

	}

	@Deactivate
	public void deactivate(ComponentContext ctx) {
		// Cancels any running Timer and drops its progress entry when the component goes away.
		stopAutomaticReading();

	}

	/**
	 * Sets up whole-column selection on the table and a Remove context menu that deletes the
	 * selected column.
	 */
	private void addTableViewSelectionProperty() {

		readoutTableView.setTranslationFactory(translatorFactoryService);
		readoutTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		readoutTableView.getSelectionModel().setCellSelectionEnabled(true);
		// Shortcut-clicks and Shift-clicks are consumed before the table sees them, so those
		// clicks cannot extend the selection; the selection is set by the focus listener below.
		readoutTableView.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
			if (event.isShortcutDown() || event.isShiftDown()) {
				event.consume();
			}
		});
		// When focus moves to a cell, every row of its column is selected, from row 0 to the item
		// count, and the column's header is kept for removal; a focus change with no column leaves
		// both unchanged.
		rowSelectionChangeListener = new ChangeListener<TablePosition>() {
			@Override
			public void changed(ObservableValue<? extends TablePosition> observable, TablePosition oldValue,
					TablePosition newValue) {
				if (newValue.getTableColumn() != null) {
					readoutTableView.getSelectionModel().selectRange(0, newValue.getTableColumn(),
							readoutTableView.getItems().size(), newValue.getTableColumn());
					selectedTableColumnName = newValue.getTableColumn().getText();
				}
			}
		};
		readoutTableView.getFocusModel().focusedCellProperty().addListener(rowSelectionChangeListener);
		readoutTableView.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> {
			if (event.isShortcutDown() || event.isShiftDown()) {
				event.consume();
			}
		});
		final ContextMenu contextMenu = new ContextMenu();
		final MenuItem removeMenuItem = new MenuItem(translator.getString(REMOVE));
		removeMenuItem.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				removeSelectedReadoutData();
			}
		});
		contextMenu.getItems().add(removeMenuItem);

		readoutTableView.setContextMenu(contextMenu);
	}

	@Override
	public String getName() {
		// Falls back to the fixed English name when the factory returns no translator.
		final Translator translator = translatorFactoryService.getTranslator(getClass());
		return translator == null ? DEFAULT_READOUT_NAME : translator.getString(READOUT);
	}

	@Override
	public Node getContent() {
		return this;
	}

	@Override
	public int getWeight() {
		return 23;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("ReadoutDataBinding")) {
		}
	}

	/**
	 * Removes the first row and puts it back later on the FX thread, so the items list reports two
	 * changes and the table redraws its rows; an empty or null list does nothing.
	 */
	void refreshReadoutTable() {
		List<ReadoutRowData> items = readoutTableView.getItems();	
		if (items==null ||items.size() ==0) {
			return;
		}
		final ReadoutRowData item = readoutTableView.getItems().get(0);

		items.remove(0);
		Platform.runLater(new Runnable() {
			public void run() {
				items.add(0, item);
			}
		});
	}

	/**
	 * Wires three presenter/interactor pairs, one each for the table, the checkbox container and
	 * the graph: each presenter gets its view, this screen as root connector, and an interactor
	 * built around that same presenter. readDeviceData calls it once, before the first data is
	 * shown.
	 */
	private void loadReadoutData() {
		if (readout != null) {

			// Present table
			tableViewDataPresenter = new ReadoutTableViewDataPresenter();
			tableViewDataPresenter.setView(readoutTableView);
			tableViewDataPresenter.setRootConnector(this);
			TableViewInteractors tableInteractor = new TableViewInteractors(tableViewDataPresenter);
			tableViewDataPresenter.setInteractor(tableInteractor);

			// Present checkbox container
			checkBoxContainerDataPresenter = new CheckBoxReadoutDataPresenter();
			checkBoxContainerDataPresenter.setView(checkBoxContainer);
			checkBoxContainerDataPresenter.setRootConnector(this);
			CheckBoxReadoutInteractors checkContainerBoxInteractor = new CheckBoxReadoutInteractors(
					checkBoxContainerDataPresenter);
			checkBoxContainerDataPresenter.setInteractor(checkContainerBoxInteractor);

			// Present Graphs
			readoutGraphView.setTranslationFactory(translatorFactoryService);
			graphViewDataPresenter = new GraphViewDataPresenter();
			graphViewDataPresenter.setView(readoutGraphView);
			graphViewDataPresenter.setRootConnector(this);
			GraphViewInteractors graphViewInteractors = new GraphViewInteractors(graphViewDataPresenter);
			graphViewDataPresenter.setInteractor(graphViewInteractors);

		}
	}

	/**
	 * Runs the blocking device read on the calling thread for the choice box's current selection,
	 * then passes the result to all three presenters on the FX thread.
	 */
	private void readDeviceData(boolean isAutomatic) {
		try {
			final List<ReadoutDisplayData> data = readout.readDevice(readoutAutomatic.getReadOutChoiceBox().getValue());
			numberOfReads--;
			Platform.runLater(() -> {
				// A null checkbox presenter means loadReadoutData has not run yet; that call
				// creates all three presenters together.
				if (checkBoxContainerDataPresenter == null) {
					loadReadoutData();
				}
				tableViewDataPresenter.loadData(data);
				graphViewDataPresenter.loadData(data);
				checkBoxContainerDataPresenter.loadData(data);
				// Only automatic reads update the remaining-reads counter shown in the panel.
				if (isAutomatic) {
					readoutAutomatic.setReadsCounter(numberOfReads);
					logs.info("New Automatic readout finished");
				}
			});
		} catch (Exception e) {
			// A failed automatic read adds one to the error counter and shows the unchanged
			// remaining count; a failed manual read is only logged.
			if (isAutomatic) {
				// numberOfReads is copied here so the label shows its value at the time of the
				// failure, not whatever the timer has changed it to by the time the FX thread
				// runs.
				final int reads = numberOfReads;
				Platform.runLater(() -> {
					int currentErrorsCounter = readoutAutomatic.getErrorsCounter();
					currentErrorsCounter++;
					readoutAutomatic.setErrorsCounter(currentErrorsCounter);
					readoutAutomatic.setReadsCounter(reads);
				});
			}
			logs.error(e.getMessage());
		}

	}

	/**
	 * Empties the data behind all three presenters and the checkbox container; the presenters
	 * exist only after a first successful read, so this must not be called before one.
	 */
	public void clearAllReadoutData() {
		tableViewDataPresenter.getInteractor().clearReadoutData();
		graphViewDataPresenter.getInteractor().clearReadoutData();
		checkBoxContainerDataPresenter.getInteractor().clearReadoutData();
		checkBoxContainer.clearData();
	}

	private void removeSelectedReadoutData() {
		// The column with this fixed header is never removed; any other selected column is dropped
		// from the table and its key removed from the graph data.
		if (!selectedTableColumnName.equals("Kind of value^v")) {
			String key = selectedTableColumnName;
			readoutTableView.getColumns().removeIf(c -> c.getText() == key);
			graphViewDataPresenter.getInteractor().removeReadoutData(key);
		}
	}

	public void readNow() {

		// The read runs in a JavaFX Task on a new thread so the FX thread stays free;
		// readDeviceData catches any Exception from the read itself, so the progress entry is
		// unregistered and the controls re-enabled in that case too.
		final Task<TaskStatus> readNowTask = new Task<TaskStatus>() {
			@Override
			protected TaskStatus call() throws Exception {
				
				setEnableDisableAutomaticControlls(true);
				BaseMbusTask mainTask = new BaseMbusTask(translator.getString(READ_DATA), 1);
				progressService.registerMainTask(mainTask);
				readDeviceData(false);
				progressService.unregisterTask(mainTask);
				setEnableDisableAutomaticControlls(false);
				return TaskStatus.DONE;
			}
		};
		new Thread(readNowTask).start();

	}

	public void startAutoamticReading(int intervalInMinutes, final int readsCount) {
		// For example, an interval of 5 minutes gives 300 seconds between reads.
		final int intervalInSeconds = (intervalInMinutes * 60);
		logs.info("Automatic Readout Started for " + readsCount + " reads, at an interval of " + intervalInMinutes
				+ " minutes (" + intervalInSeconds + " seconds)");
		numberOfReads = readsCount;
		setEnableDisableAutomaticControlls(true);
		readoutAutomatic.setReadsCounter(readsCount);
		readoutAutomatic.setErrorsCounter(0);
		this.seconds = intervalInSeconds;
		// Each start makes a fresh Timer that fires every 1000 ms, beginning at once, on its own
		// background thread.
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {

				// On the first tick of a run the progress task is registered, sized to readsCount,
				// and a read is done straight away; later ticks skip this because the field is
				// then non-null.
				if (automaticReadoutTask == null) {
					automaticReadoutTask = new BaseMbusTask(translator.getString(AUTOMATIC_READOUT_TASK));
					automaticReadoutTask.setEstimatedTasksNumber(readsCount);
					progressService.registerMainTask(automaticReadoutTask);
					readDeviceData(true);
				}

				// Automatic reading stops once numberOfReads is 0 or less, which readDeviceData
				// decrements only when a read succeeds, so no read runs past the count.
				if (numberOfReads <= 0) {
					setEnableDisableAutomaticControlls(false);
					stopAutomaticReading();
					return;
				}

				// Counts down one second per tick and shows mm:ss, so 299 becomes 04:59; the text
				// field is updated on the FX thread.
				--seconds;

				String time = String.format("%02d:%02d", seconds / 60, seconds % 60);
				Platform.runLater(() -> readoutAutomatic.getTimerTextField().setText(time));

				// After a read the countdown is reset to the full interval.
				if (seconds == 0) {
					readDeviceData(true);
					seconds = intervalInSeconds;
				}
			}
		};
		timer.scheduleAtFixedRate(timerTask, 0, 1000);
	}

	/**
	 * Works when no run is active, because the timer and progress entry are each checked for null;
	 * clearing automaticReadoutTask lets the next start read at once again, and the controls are
	 * re-enabled.
	 */
	public void stopAutomaticReading() {
		if (timer != null) {
			timer.cancel();
		}
		if (automaticReadoutTask != null) {
			progressService.unregisterTask(automaticReadoutTask);
			automaticReadoutTask = null;
		}
		seconds = 0;
		setEnableDisableAutomaticControlls(false);
	}

	public ReadoutTableViewDataPresenter getTableViewPresenter() {
		return tableViewDataPresenter;
	}

	public ReadoutAutomatic getReadoutAutomaticComponent() {
		return readoutAutomatic;
	}

	public ReadoutGraphView getReadoutGraphView() {
		return readoutGraphView;
	}

	public GraphViewDataPresenter getGraphViewPresenter() {
		return graphViewDataPresenter;
	}

	/**
	 * automaticReadout drives bound disabled states in the UI, so it is set on the FX thread:
	 * directly when already there, otherwise through Platform.runLater.
	 */
	private void setEnableDisableAutomaticControlls(boolean isDisabled) {	
		if (Platform.isFxApplicationThread()) {
				automaticReadout.set(isDisabled);
		} else {
			Platform.runLater(() -> automaticReadout.set(isDisabled));
		}
	}

	public CheckBoxReadoutContainer getCheckBoxContainer() {
		return checkBoxContainer;
	}

	public Translator getTranslator() {
		return translator;
	}

	public ReadoutTableView getReadoutTableView() {
		return readoutTableView;
	}

	public Set<String> getChecboxesState() {
		return checkBoxContainer.getCbState();
	}

}
