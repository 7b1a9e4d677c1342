/*
 * Shows the items of a DetailedItemsService in a table above a details pane inside a
 * MasterDetailPane, with columns built from the service's column descriptors. Selecting a row
 * loads that item's configurators into the details pane, and choosing a configurator there is
 * written back to the selected item. A property change event from the service reloads the rows on
 * the FX thread and reselects the last selected index. A selected item that is a
 * java.util.Observable refreshes the table when it notifies. Table height is capped at six visible
 * rows, and the divider is recomputed whenever the pane height changes.
 */
package com.prividex.osgi.details.ui;

import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.osgi.details.api.Configurator;
import com.prividex.osgi.details.api.DetailedItemsService;
import com.prividex.osgi.details.api.DetailsItem;
import com.prividex.osgi.details.api.IColumnDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Side;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Text;
import javafx.util.Callback;

import org.controlsfx.control.MasterDetailPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Grid with details<br>
 * <b>Model</b>: <br>
 * 
 *<pre>
 * TabelView--> ObservableList<--MESMetersItemsService<MESMeter>
 *       |                                    |                                    
 *       V                               configs
 * MastherDetailPane--+                       |
 *                    |                       V                                                                                                             
 *                    |          ObservableList<MESMeterConfig>
 *                    |                              |
 *                    V                              V
 *                 DetailsPane(MESMeterConfig)--> Configurator
 *                                                   |
 *                                                   V
 *                                       FxNodeFactory(MESMeterConfig)-> create Node for DetailsPane
 *</pre>* 
 *** model collaboration:<br>
 *<br>
 * <b>Model</b>
 * <ul>
 * <li>type of values: <T></li>
 * <li>details for all <T> needed to be shown: PositionItem, which is associated with class <T></li>
 * <li>PositionItem: {@code Collection<Configurators<T>> getConfigurators();} to get access to possible configurations<br>
 * {@code Configurator<T> getCurrentConfigurator();} to get access to current configurator of that item
 * {@code String getName()} to get current name of the item
 * <li>Configurator has {@code FxNodeFactory} getNodeFactory() and {@code String} getConfigurationString()
 * <li>FxNodeFactory is used to create NODE, method createUi will be called</li>
 * </ul>
 *
 * <b>View</b>
 * <ul>
 * <li>Tabe with several columns</li>
 * <li>MasterDetails
 * <ul>
 * <li>RowUi
 * <ul>
 * <li>UI for the configurators list</li>
 * <li>Details pane</li>
 * </ul>
 * </li>
 * </ul>
 * </ul>
 * 
 * <b>Controller</b>
 * <ul>
 * <li>detailed items service to access and track details items</li>
 * </ul>
 */
@TranslationKey("com/prividex/osgi/details/ui/views/DetailsGrid.fxml")
public class DetailsGrid<T> extends BorderPane implements PropertyChangeListener, Observer {


    private static final Logger LOG = LoggerFactory.getLogger(DetailsGrid.class);

    private final DetailedItemsService<T> detailedItemsSrv;
    private final TranslatorFactoryService translatorFactory;
    /**
     * Injected by the FXML load in the constructor; initialize depends on it being set.
     */
    @FXML
    private MasterDetailPane pane;

    /**
     * Built at field initialization, so it already exists when initialize sets columns and makes
     * it the master node.
     */
    protected TableView<DetailsItem<T>> table = new TableView<>();
    /**
     * Assigned inside initialize after the selection listener that uses it is registered; that
     * listener first fires from the deferred selection at the end of initialize, when the pane is
     * already set.
     */
    private DetailsPane<T> detailsPane;

    private Collection<TableColumn<DetailsItem<T>, String>> columns;

    /**
     * Written by the selection listener and restored by propertyChange after a reload; the default
     * of 0 reselects the first row.
     */
    private int lastSelectedIndex = 0;

    public DetailsGrid(DetailedItemsService<T> detailedItemsSrv, TranslatorFactoryService trfsrv) {
        this.detailedItemsSrv = detailedItemsSrv;
        // The 25 px row height is the unit used by setTableSize and by the divider calculation.
        this.table.setFixedCellSize(25);
        this.translatorFactory = trfsrv;
        final Translator t = this.translatorFactory.getTranslator(this.getClass());
        // Loads the view with this class's translation bundle; pane and initialize rely on this
        // load.
        FxUtils.loadFxml(this, t.getCurrentBundle());
    }

    @FXML
    public void initialize() {
        table.getColumns().setAll(this.getTableColumns());

        // FXCollections.observableList wraps the service's list rather than copying it, so the
        // table shows that same list.
        final ObservableList<DetailsItem<T>> lines = FXCollections.observableList(detailedItemsSrv.getItems());
        final int ls = lines.size();
        pane.setMasterNode(this.table);

        setTableSize(ls);
        this.table.setItems(lines);
        this.table.scrollTo(0);
        // Any structural change to the wrapped list repaints visible rows.
        addTableViewListenerFor(lines);

        // Moves Observer registration to the newly selected item, fills the details pane with its
        // configurators, and records its index.
        this.table.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<DetailsItem<T>>() {
            @Override
            public void changed(ObservableValue<? extends DetailsItem<T>> observable, DetailsItem<T> oldValue,
                    DetailsItem<T> newValue) {
            	// Stops the table from refreshing on notifications from an item that is no longer
            	// shown.
            	if ((oldValue != null)) {
            		if (oldValue instanceof Observable) {
            			((Observable)oldValue).deleteObserver(DetailsGrid.this);
            		}
            	}
                if (newValue != null) {
                    final Configurator<T> cfg = newValue.getCurrentConfigurator();
                    LOG.debug("New type is " + cfg.getName());
                    LOG.debug("New object is " + newValue);
                    // The configurators must be set before the item so that the details pane's
                    // choice shows the item's current configurator.
                    detailsPane.setConfigurators(newValue.getConfigurators(), cfg);
                    detailsPane.setItem(newValue);
                    setTableSize(table.getItems().size());
                    table.refresh();
                    layout();
                    if (newValue instanceof Observable) {
                    	LOG.debug("New object is Observable");
                    	((Observable)newValue).addObserver(DetailsGrid.this);
                    }
                    // Kept so that propertyChange can reselect the same row position after the
                    // items are replaced.
                    lastSelectedIndex = table.getSelectionModel().getSelectedIndex();
                }
            }
        });
        // Keeps the selection in view on resize. For example, with 10 items and row 5 selected it
        // scrolls to row 5; with 6 items, or with row 2 selected, it scrolls to the top.
        this.table.heightProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                final int selectedRow = table.getSelectionModel().getSelectedIndex();
                LOG.info("Table height " + newValue.doubleValue() + ", selected " + selectedRow);
                if (table.getItems().size() > 7 && selectedRow > 3) {
                    table.scrollTo(selectedRow);
                } else {
                    table.scrollTo(0);
                }
            }
        });
        detailsPane = new DetailsPane<>(translatorFactory);
        pane.setDetailNode(detailsPane);
        pane.setDetailSide(Side.BOTTOM);
        pane.setShowDetailNode(true);

        detailedItemsSrv.addPropertyChangeListener(this);

        // layout
        pane.prefHeightProperty().bind(this.heightProperty());
        // NEGATIVE_INFINITY is the value of Region.USE_PREF_SIZE, so each max size follows its
        // pref size, which is bound to the enclosing width or height.
        pane.maxHeightProperty().set(Double.NEGATIVE_INFINITY);
        pane.prefWidthProperty().bind(this.widthProperty());
        pane.maxWidthProperty().set(Double.NEGATIVE_INFINITY);
        detailsPane.prefWidthProperty().bind(pane.widthProperty());
        detailsPane.maxWidthProperty().set(Double.NEGATIVE_INFINITY);
        table.prefWidthProperty().bind(pane.widthProperty());
        table.maxWidthProperty().set(Double.NEGATIVE_INFINITY);

        // Gives the table enough room for up to seven rows plus 60 px of header space, and gives
        // the rest of the height to the details pane.
        pane.heightProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Table should have visible height first, then 3/4 should be for details
                // details = pane-table - uiheader
                final int rows = table.getItems().size();
                final double vl = rows > 7 ? 7 : rows;
                // For example, with 5 rows and a height of 800, (60+125)/800 is 0.231, inside the
                // range, so the details get 800×0.769 ≈ 615 px. With 7 rows and a height of 400,
                // 235/400 is 0.5875, which is clamped to 0.4.
                double newPos = (60.0 + 25 * vl) / newValue.doubleValue();
                if (newPos < 0.2) {
                    newPos = 0.2;
                } else if (newPos > 0.4) {
                    newPos = 0.4;
                }
                LOG.debug("Parent height : " + getHeight() + " Pane height : " + newValue + " divider : " + newPos);
                setTableSize(rows);
                // Pref and max are both set so that the details pane cannot grow past its share of
                // the split.
                final double detailsHeight = newValue.doubleValue() * (1 - newPos);
                detailsPane.setPrefHeight(detailsHeight);
                detailsPane.setMaxHeight(detailsHeight);
                LOG.debug("DetailsPane pref : " + detailsHeight);
                pane.setDividerPosition(newPos);
                layout();
            }
        });
        
        // Fires when the user picks another configurator in the details pane.
        detailsPane.getConfiguratorProperty().addListener(new ChangeListener<Configurator<T>>() {

            @Override
            public void changed(ObservableValue<? extends Configurator<T>> observable, Configurator<T> oldValue,
                    Configurator<T> newValue) {
                if (newValue != null) {
                    // some new configurator selected, needs to be changed in item and in UI
                    table.getSelectionModel().selectedItemProperty().get().setCurrentConfigurator(newValue);
                    setTableSize(table.getItems().size());
                    table.refresh();
                }
            }
        });
        // select first item
        if (table.getItems().size() > 0) {
            // Deferred to the FX event queue, so the first selection, and with it the first fill
            // of the details pane, happens after initialization has finished.
            Platform.runLater(() -> table.getSelectionModel().select(0));
        }



    }
    public void setTitleVisible(boolean newValue) {
        this.detailsPane.setTitleVisible(newValue);
    }
    private void addTableViewListenerFor(final ObservableList<DetailsItem<T>> lines) {
        lines.addListener(new ListChangeListener<DetailsItem<T>>() {

            @Override
            public void onChanged(javafx.collections.ListChangeListener.Change<? extends DetailsItem<T>> c) {
                table.refresh();
            }
        });
    }

    /**
     * Shows up to six rows plus a 25 px header row, with a minimum of header plus three rows. For
     * example, 10 items give pref 175 and min 100, and 4 items give pref 125.
     */
    private void setTableSize(final int ls) {
        final int vl = ls > 6 ? 6 : ls;
        final int vlm = 3;
        final int pref = 25 + 25 * vl;
        final int min = 25 + 25 * vlm;
        LOG.debug("Table min : " + min + " pref : " + pref);
        table.setPrefHeight(pref);
        table.setMinHeight(min);
    }



    /**
     * Builds one String column per descriptor, in the order the service returns them, and reads
     * each cell value through the descriptor's property name.
     */
    protected Collection<TableColumn<DetailsItem<T>, String>> getTableColumns() {
        final Collection<TableColumn<DetailsItem<T>, String>> myColl = new ArrayList<>();
        for (IColumnDescriptor cd : detailedItemsSrv.getColumnDescriptors()) {
            final TableColumn<DetailsItem<T>, String> newCol = new TableColumn<>(cd.getName());
            newCol.setCellValueFactory(new PropertyValueFactory<>(cd.getPropertyName()));
            // A descriptor's own cell factory wins; the cast is unchecked, so its types must match
            // DetailsItem<T> and String.
            if (cd instanceof CellFactorySupplier<?, ?>) {
                newCol.setCellFactory(   ((CellFactorySupplier<DetailsItem<T>, String>)cd).getCellFactory());
            } else {
                // if we have supplier, set the cell factory for that
                if (cd instanceof StyleSupplier) {
                    // Without a custom factory, styled cells are used, with the descriptor's style
                    // class when it implements StyleSupplier.
                    newCol.setCellFactory(new StyledTableCellFactory<>(((StyleSupplier)cd).getStyleClass()));
                } else {
                    newCol.setCellFactory(new StyledTableCellFactory<>());
                }
            }
            myColl.add(newCol);
        }
        return myColl;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        LOG.debug("{} propertyChange called, {}", this, detailsPane.getConfiguratorProperty().get());
        // The items are read on the thread that sent the event, and only the UI update is moved to
        // the FX thread.
        final ObservableList<DetailsItem<T>> lines = FXCollections.observableList(detailedItemsSrv.getItems());
        final int ls = lines.size();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                table.setItems(lines);
                setTableSize(ls);
                table.refresh();
                if (table.getItems().size() > 0) {
                    // Reselecting by index can pick a different item if the list changed, and that
                    // selection fires the selection listener again.
                    table.getSelectionModel().select(lastSelectedIndex);
                    autoResizeColumns();
                }
            }
        });

    }

    /**
     * The deprecation suppression covers UNCONSTRAINED_RESIZE_POLICY, which lets columns take
     * widths wider than the table.
     */
    @SuppressWarnings("deprecation")
    private void autoResizeColumns(){

          //Set the right policy
          table.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);
          // Each column gets the widest of its header text and its non-null cell texts, plus 40
          // px. For example, a 50 px header and a widest cell of 120 px give 160.
          table.getColumns().stream().forEach( (column) -> {
                //Minimal width = columnheader
                Text t = new Text( column.getText() );
                double max = t.getLayoutBounds().getWidth();
                for ( int i = 0;  i < table.getItems().size(); i ++ )   {
                   //cell must not be empty
                   if ( column.getCellData( i ) != null ) {
                      t = new Text( column.getCellData( i ).toString() );
                      double calcwidth = t.getLayoutBounds().getWidth();
                      //remember new max-width
                      if ( calcwidth > max )  {
                         max = calcwidth;
                      }
                   }
                }
          //set the new max-widht with some more spacing
          column.setPrefWidth(  max +40.0d );
        });
    }

    /**
     * slot
     */
    @Override
    public void update(Observable observable, Object arg) {
    	// Called by the selected item when it is a java.util.Observable, because only that item
    	// has this grid registered; a refresh repaints its row.
    	LOG.debug("Update called");
    	table.refresh();
		
	}

	/**
     * @return the detailsPane
     */
    public DetailsPane<T> getDetailsPane() {
        return this.detailsPane;
    }

    /**
     * @return the table
     */
    public TableView<DetailsItem<T>> getTableView() {
        return table;
    }
}
