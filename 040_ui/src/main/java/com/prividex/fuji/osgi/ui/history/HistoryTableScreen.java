/*
 * Builds the history screen as an OSGi component, wiring a table, a graph and a checkbox
 * container, each to its own presenter and interactor, and feeding all three the same list of
 * history display data. Data arrives by two routes. One is property-change events from the history
 * service. The other is the refresh button, which runs the service's refresh on a background
 * thread under a progress task and hands the result back to the JavaFX thread. activate must run
 * before anything else, because it creates the translator and loads the FXML whose fields the
 * wiring, the handlers and the export rely on.
 */
package com.prividex.fuji.osgi.ui.history;

import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.entityGateway.HistoryDisplayDataGateway;
import com.prividex.fuji.osgi.history.export.HistoryCsvSerializer;
import com.prividex.fuji.osgi.history.usesCases.CheckBoxContainerInteractors;
import com.prividex.fuji.osgi.history.usesCases.GraphViewInteractors;
import com.prividex.fuji.osgi.history.usesCases.TableViewInteractors;
import com.prividex.fuji.osgi.mbusdata.impl.BaseMbusTask;
import com.prividex.fuji.osgi.progress.api.ProgressService;
import com.prividex.fuji.osgi.ui.presenter.checkBoxContainer.CheckBoxContainerDataPresenter;
import com.prividex.fuji.osgi.ui.presenter.graphView.GraphViewDataPresenter;
import com.prividex.fuji.osgi.ui.presenter.tableView.HistoryTableViewDataPresenter;
import com.prividex.fxcomponents.utils.AbstractCsvSerializer;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.prog000.data.history.HistoryContent;
import com.prividex.tasks.api.DataLogEnum;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
@TranslationKey("com/prividex/fuji/osgi/ui/history/views/HistoryTableScreen.fxml")
public class HistoryTableScreen<T extends Enum<T> & DataLogEnum<T>>
		extends GridPane implements HistoryContent, PropertyChangeListener {

	/**
	 * Turns the rows currently shown in the table into a CSV stream; one instance serves every
	 * export.
	 */
	private final HistoryCsvSerializer historyCsvSerializer = new HistoryCsvSerializer();

	/**
	 * The three static mandatory references are bound before activation, so activate and the
	 * handlers use them without null checks.
	 */
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private HistoryService<T> historyService;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private TranslatorFactoryService translatorFactory;
	@Reference(cardinality = ReferenceCardinality.MANDATORY, policy = ReferencePolicy.STATIC)
	private ProgressService progressService;
	/**
	 * Set in activate; until then getName falls back to the untranslated default name.
	 */
	private Translator translator;

	protected static final Logger logs = LoggerFactory.getLogger(HistoryTableScreen.class);
	private GraphViewInteractors<T> graphViewInteractors;
	private TableViewInteractors<T> tableViewInteractors;
	/**
	 * The three presenters exist from construction so initScreenComponents can wire them and
	 * loadHistoryData can fan data out to them.
	 */
	private HistoryTableViewDataPresenter<T> tableViewDataPresenter = new HistoryTableViewDataPresenter<>();
	private CheckBoxContainerDataPresenter<T> checkBoxContainerDataPresenter = new CheckBoxContainerDataPresenter<>();
	private GraphViewDataPresenter<T> graphViewDataPresenter = new GraphViewDataPresenter<>();

	private static final String DEFAULT_EXPORT_VALUES = "Export CSV History Values";
	@TranslationKey(DEFAULT_EXPORT_VALUES)
	private static final String KEY_EXPORT_HISTORY_VALUES = "key.export_history_values";;
	private static final String DEFAULT_HISTORY_VALUES = "History Values";
	@TranslationKey(DEFAULT_HISTORY_VALUES)
	private static final String KEY_HISTORY_VALUES = "key.history_values";
	private static final String DEFAULT_HISTORY_DATA_NAME = "History Data";
	@TranslationKey(DEFAULT_HISTORY_DATA_NAME)
	private static final String KEY_HISTORY_DATA = "key.history_data";
	/**
	 * Last new value seen in a "HistoryDataBinding" event, used to skip reloading when the same
	 * value arrives again; null until the first such event.
	 */
	private Object lastUnitChange;

	@FXML
	private HistoryTableView<T> historyTableView;
	@FXML
	private HistoryGraphView<T> historyGraphView;
	@FXML
	private CheckBoxContainer<T> checkBoxContainer;
	@FXML
	private TabPane tabPane;
	@FXML
	private Button exportCsvButton;
	@FXML
	private Button refreshDataButton;
	@TranslationKey("Refreshing history")
	private static final String REFRESHING_HISTORY = "key.refreshinghistory";

	/**
	 * Asks for a target file with a translated title and default name, limited to *.csv, then
	 * writes whatever rows the table currently holds; cancelling the dialog writes nothing.
	 */
	@FXML
	private void openFileDialog(ActionEvent event) {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle(translator.getString(KEY_EXPORT_HISTORY_VALUES));
		fileChooser.setInitialFileName(translator.getString(KEY_HISTORY_VALUES));
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("CSV File", "*.csv");
		fileChooser.getExtensionFilters().add(extFilter);

		// With a null owner the dialog is not attached to any window; a cancelled dialog returns
		// null.
		File file = fileChooser.showSaveDialog(null);

		if (file != null) {
			try {
				// Exports the table's items as loaded, not a fresh fetch from the service.
				InputStream csvStream = historyCsvSerializer.serialize(historyTableView.getHistoryTableView().getItems());
				AbstractCsvSerializer.saveToFilesystem(csvStream, file);
			} catch (NumberFormatException npe) {
				logs.error("error parsing values", npe);
			}
		}
	}

	@Activate
	public void activate(ComponentContext ctx) {
		logs.info("Activated component " + ctx.getProperties().get("component.id"));
		new CheckBoxContainer<>();
		// The translator must exist before the FXML load, because its current bundle supplies the
		// FXML's texts; getName, the file dialog and the tab listener also read it.
		translator = translatorFactory.getTranslator(HistoryTableScreen.class);
		// The @FXML fields used from here on come from this load, so it must precede
		// initScreenComponents.
		FxUtils.loadFxml(this, translator.getCurrentBundle());

		// init components
		initScreenComponents();

		// The button stays disabled while the service reports itself busy, so the button cannot
		// start a second refresh while one is running.
		refreshDataButton.disableProperty().bind(historyService.getBusyProperty());
		HistoryTableView historyTableView = this.historyTableView;
		refreshDataButton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				logs.info("refresh history called");
				logs.info("sleep...");
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				// The refresh runs off the JavaFX thread, wrapped in a main progress task with an
				// estimate of one subtask that is registered before the refresh call and
				// unregistered after it.
				new Thread(( () -> {
					logs.info("start refresh in new thread");
					BaseMbusTask mainTask = new BaseMbusTask("Refresh task");
					mainTask.setEstimatedTasksNumber(1);
					progressService.registerMainTask(mainTask);
					// Relies on the service also implementing HistoryDisplayDataGateway; the
					// result is copied into a new ArrayList that the UI runnable receives.
					ArrayList<HistoryDisplayData<T>> hdata = new ArrayList<>(((HistoryDisplayDataGateway) historyService).refresh());
					progressService.unregisterTask(mainTask);
					logs.info("start runnable at ui thread");
					// The table, checkboxes and graph are JavaFX nodes, so loading the new data is
					// handed back to the FX thread.
					Platform.runLater(new Runnable() {
						
						@Override
						public void run() {
							loadHistoryData(hdata);
							checkBoxContainer.didDeselectForGraph = false;
						}
					});
				})).start();
			}
		});
		exportCsvButton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				openFileDialog(event);
			}
		});
		// The Graph tab is recognised by comparing its text with the translation of "key.Graph",
		// so a tab whose text differs from that translation never triggers the deselection.
		tabPane.getSelectionModel().selectedItemProperty().addListener((observable, oldTab, newTab ) -> {
			if (newTab.getText().equals(translator.getString("key.Graph"))) {
				checkBoxContainer.deselectChildForInitialGraphDisplay();
			}
		});

		// Removing first means a repeated activation on the same service leaves this screen
		// registered once rather than twice.
		historyService.removePropertyChangeListener(this);
		historyService.addPropertyChangeListener(this);
	}

	/**
	 * For each of the three views, links presenter and interactor in both directions, attaches the
	 * view, and sets this screen as root connector. The checkbox interactor is kept only through
	 * its presenter, while the table and graph interactors are also stored for the getters.
	 */
	private void initScreenComponents() {
		historyTableView.setTranslationFactory(translatorFactory);
		TableViewInteractors<T> tableInteractor  = new TableViewInteractors<>();
		tableViewDataPresenter.setInteractor(tableInteractor);
		tableViewDataPresenter.setView(historyTableView);
		tableViewDataPresenter.setRootConnector(this);
		tableInteractor.presenter = tableViewDataPresenter;
		tableViewInteractors = tableInteractor;

		CheckBoxContainerInteractors<T> checkContainerBoxInteractor = new CheckBoxContainerInteractors<>();
		checkBoxContainerDataPresenter.setInteractor(checkContainerBoxInteractor);
		checkBoxContainerDataPresenter.setView(checkBoxContainer);
		checkBoxContainerDataPresenter.setRootConnector(this);
		checkContainerBoxInteractor.presenter = checkBoxContainerDataPresenter;

		this.historyGraphView.setTranslationFactory(translatorFactory);
		GraphViewInteractors<T> graphViewInteractors = new GraphViewInteractors<>();
		graphViewDataPresenter.setInteractor(graphViewInteractors);
		// need access to data
		this.historyGraphView.setService(historyService);
		graphViewDataPresenter.setView(historyGraphView);
		graphViewDataPresenter.setRootConnector(this);
		graphViewInteractors.presenter = graphViewDataPresenter;
		this.graphViewInteractors = graphViewInteractors;
	}

	@Override
	public String getName() {
		// Before activate there is no translator, so the English default is returned.
		return (translator == null ? DEFAULT_HISTORY_DATA_NAME : translator.getString(KEY_HISTORY_DATA));
	}

	@Override
	public Node getContent() {
		// The screen itself is the node shown as this history content.
		return this;
	}

	@Override
	public int getWeight() {
		return 23;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// "DataReady" carries a ready list as its new value; the cast is unchecked, and anything
		// thrown while loading it is logged and not passed on to the event source.
		if (evt.getPropertyName().equals("DataReady")) {
			try {
				this.loadHistoryData((ArrayList<HistoryDisplayData<T>>)evt.getNewValue());
			}catch(Throwable t) {
				logs.error("Exception during history data load", t);
			}
		} else if (evt.getPropertyName().equals("HistoryDataBinding")) {
			// Reloads via fetchData only when the value changed. For example, two events with "m3"
			// then "m3" reload once. With a null value, lastUnitChange stays null, so every null
			// event reloads.
			if(lastUnitChange == null || !lastUnitChange.equals(evt.getNewValue())) {
				loadHistoryData(new ArrayList<>(((HistoryDisplayDataGateway) historyService).fetchData()));
				lastUnitChange = evt.getNewValue();
			}
		}
	}

	/**
	 * The same list goes to the table, the checkboxes and the graph presenters, in that order.
	 */
	private void loadHistoryData(List<HistoryDisplayData<T>> displayDataList) {
		this.tableViewDataPresenter.loadData(displayDataList);
		this.checkBoxContainerDataPresenter.loadData(displayDataList);
		this.graphViewDataPresenter.loadData(displayDataList);
	}

	public HistoryTableView<T> getTableView() {
		return historyTableView;
	}

	public CheckBoxContainer<T> getCheckBoxContainer() {
		return checkBoxContainer;
	}

	public HistoryGraphView<T> getHistoryGraphView() {
		return historyGraphView;
	}

	public GraphViewInteractors<T> getGraphViewInteractor() {
		return graphViewInteractors;
	}

	public TableViewInteractors<T> getTableViewInteractors() {
		return tableViewInteractors;
	}

	/**
	 * Returns the same field as getHistoryGraphView.
	 */
	public HistoryGraphView<T> getGraphView() {
		return historyGraphView;
	}
}
