/*
 * Shows a deviation curve as a line chart of DataPoint items, with deviation (error) on the y axis
 * against flow on the x axis, next to an editable table of the same points. Each constructor
 * resolves a Translator and loads the layout. postInit then translates the axis labels, hides the
 * legends and builds the table. Each point's chart coordinates are bound to its flow and error
 * properties. A change of flow re-sorts the table by flow and renumbers the points. Axis texts are
 * translation keys, so setAxisText takes effect only for labels and columns built after it is
 * called.
 */
package com.prividex.fuji.osgi.ui.deviationcurves;

import com.prividex.fuji.osgi.deviationcurves.api.DataPoint;
import com.prividex.fxcomponents.chart.SonDataTable;
import com.prividex.fxcomponents.chart.SonLineChart;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.Tuple;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class DeviationGraph extends SonLineChart<DataPoint> {
    /**
     * Resource keys, each with its default text; the flow and deviation keys are also the default
     * axis keys.
     */
    @TranslationKey("Click ESC to reset the zoom")
    private static final String DEVIATIONCURVE_ZOOM_RESET = "key.resetzoom";
    @TranslationKey("Point")
    private static final String DEVIATIONCURVE_DATAPOINT = "key.dcdatapoint";
    @TranslationKey("Flow [m³/h]")
    private static final String DEVIATIONCURVE_FLOW = "key.dcflow";
    @TranslationKey("Deviation [%]")
    private static final String DEVIATIONCURVE_DEVIATION = "key.dcdeviation";

    /**
     * These hold keys, not display text; they are resolved through the translator when axis labels
     * and columns are built.
     */
    private String xAxisText =  DEVIATIONCURVE_FLOW;
    private String yAxisText =  DEVIATIONCURVE_DEVIATION;

    private boolean isModifiable = true;
    private Translator translator;
    /**
     * Kept as a field because the flow listener reads it when it fires, so it always sees the
     * column from the latest rebuild.
     */
    TableColumn<DataPoint, Number> xCol;

    public DeviationGraph() {
        this(null);
    }
    public DeviationGraph(Translator translator) {
        // With no translator given, one is fetched for this class from the translator service
        // found for this node.
        if (translator == null){
            TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
            translator = translatorFactory.getTranslator(getClass());
            this.translator = translator;
        } else {
            this.translator = translator;
        }
        FxUtils.loadFxml(this, SonLineChart.class, this, translator.getCurrentBundle());
        setMinHeight(435);
    }
    public DeviationGraph(Translator translator, String x, String y) {
        // The axis keys are stored before the layout is loaded, so later label and column lookups
        // use them instead of the defaults.
        setAxisText(x, y);
        this.isModifiable = true;
        if (translator == null){
            TranslatorFactoryService translatorFactory = FxUtils.getTranslatorService(this);
            translator = translatorFactory.getTranslator(getClass());
            this.translator = translator;
        } else {
            this.translator = translator;
        }
        FxUtils.loadFxml(this, SonLineChart.class, this, translator.getCurrentBundle());
        setMinHeight(435);
    }

    private void initTables() {
        createTableColumns(table);
        table.initTable(INITIAL_DATASET);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    protected void postInit() {
        baseChart.getXAxis().setLabel(translator.getString(xAxisText));
        baseChart.getYAxis().setLabel(translator.getString(yAxisText));
        // The table width is read once, when this runs, so the chart does not follow later table
        // resizes; for example, a width of 800 and a table of 195 give 800 - 220 = 580.
        baseChart.prefWidthProperty().bind(widthProperty().subtract(table.widthProperty().get() + 25));
        //disable legend for chart
        baseChart.setLegendVisible(false);
        for (LineChart<Number, Number> backroundChart:  backgroundCharts) {
            backroundChart.setLegendVisible(false);
        }
        if (zoom != null)
            zoom.setResetLabelText(translator.getString(DEVIATIONCURVE_ZOOM_RESET));

        initTables();
    }

    @Override
    public void bindXYValueProperty(XYChart.Data<Number, Number> dataPoint, DataPoint dataItem){
        dataPoint.YValueProperty().bind(dataItem.errorProperty());
        dataPoint.XValueProperty().bind(dataItem.flowProperty());
        dataPoint.extraValueProperty().bind(new SimpleStringProperty("m³/h"));
        // re-sort the table by flow and renumber the points whenever a flow value changes
        dataItem.flowProperty().addListener((obs, oldValue, newValue) -> {
                TableView<DataPoint> tv = table.getTableView();
                tv.getSortOrder().clear();
                tv.getSortOrder().add(xCol);
                xCol.setSortType(TableColumn.SortType.ASCENDING);
                xCol.setSortable(true);
                int index = 0;
                for (DataPoint dp :tv.getItems()) {
                    dp.setIndex(index);
                    index++;
                }
        });
    }

    public void createTableColumns(SonDataTable<DataPoint> table) {
        TableColumn<DataPoint, Number> index = new TableColumn<>(translator.getString(DEVIATIONCURVE_DATAPOINT));
        index.setCellValueFactory(new PropertyValueFactory<DataPoint, Number>("index"));
        index.setSortable(true);
        index.setMinWidth(40);
        index.setMaxWidth(40);
        xCol = new TableColumn<>(translator.getString(xAxisText));
        xCol.setCellValueFactory(new PropertyValueFactory<DataPoint, Number>("flow"));
        xCol.setSortType(TableColumn.SortType.ASCENDING);
        xCol.setSortable(true);
        xCol.setMinWidth(75);
        xCol.setMaxWidth(75);

        TableColumn<DataPoint, Number> yCol = new TableColumn<>(translator.getString(yAxisText));
        yCol.setSortable(false);
        yCol.setCellValueFactory(new PropertyValueFactory<DataPoint, Number>("error"));
        yCol.setMinWidth(80);


        // Clearing first keeps repeated builds, as from setEditable, from stacking duplicate
        // columns.
        table.getTableView().getColumns().clear();
        table.getTableView().getColumns().addAll(index, xCol, yCol);
        table.getTableView().setMinWidth(195);
        table.getTableView().setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // Flow is the initial sort column, matching the order the flow listener restores.
        table.getTableView().getSortOrder().add(xCol);


        // Columns are created anew on each build, so editing exists only when the flag is set at
        // build time.
        if (isModifiable) {
            table.enableColumnEditing(yCol);
            table.enableColumnEditing(xCol);
        }
    }

    /**
     * Rebuilds the columns and reloads the table so the new flag applies; table must already be
     * set up.
     */
    public void setEditable(boolean isModifiable) {
        this.isModifiable = isModifiable;
        initTables();
    }

    public Tuple<String, String> getFormatedDataPointPopupData(String seriesName, Number xData, Number yData) {
        // The series name is ignored; the popup gets the raw toString of both values.
        return new Tuple<>(xData.toString(), yData.toString());    }

    public void setAxisText(String xAxis, String yAxis) {
        this.xAxisText = xAxis;
        this.yAxisText = yAxis;
    }
}
