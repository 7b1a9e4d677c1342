/*
 * An abstract chart pane that stacks a base line chart with up to nine transparent background line
 * charts, each with its own Y axis on the right, over one shared X range. Subclasses decide how a
 * data item becomes a point and how a hovered point is described. setDataItems and
 * setDataItemsMultiple load data into the charts and give each one rounded axis bounds. They then
 * rebuild the stacked pane, which colours the series, lets clicks fall through empty chart areas,
 * and attaches hover popups and click-to-table selection. Last, the rebuild merges the X ranges
 * and recreates the Zoom, which shares the per-chart bounds map. initialize must run first,
 * because it creates the base chart that both loaders fill.
 */
package com.prividex.fxcomponents.chart;

import com.prividex.tasks.api.Tuple;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Point2D;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Popup;

/**
 * T is the caller's data item type; each item becomes one chart point through bindXYValueProperty.
 */
public abstract class SonLineChart<T> extends StackPane {
    /**
     * Horizontal shift applied per background chart index to its Y axis, so index 0 sits at 0 px,
     * index 1 at 60 px, and so on.
     */
    private static final double CHART_AXIS_OFFSET = 60;
    /**
     * Preferred width of every Y axis; it is also the padding that reserves axis room and the
     * width subtracted per background chart in layoutCharts.
     */
    private static final double Y_AXIS_WIDTH = 50;

    private static final int DATA_POINT_POPUP_WIDTH = 30;
    private static final int DATA_POINT_POPUP_HEIGHT = 15;

    private static final int RGB_MAX = 255;

    /**
     * Symbol scales: clearChartSelections applies the regular scale to every base-chart point, and
     * setScale enlarges only the selected ones.
     */
    private static final double REGULAR_SCALE = 0.5;
    private static final double SELECTED_SCALE = 1.2;
    /**
     * Holds the items from the last single-series load; setDataItemsMultiple leaves it untouched.
     */
    protected final ObservableList<T> INITIAL_DATASET = FXCollections.observableArrayList();
    private static final int MAXIMUM_NUMBER_OF_DATA_SETS = 10;

    @FXML public HBox chartPage;

    @FXML
    private VBox chartBox;
    @FXML
    protected SonDataTable<T> table;


    /**
     * Replaced with a new pane whenever the charts are rebuilt.
     */
    private StackPane chartPane;
    /**
     * Created over the base chart alone in initialize, then replaced by updateZoom on every
     * rebuild.
     */
    protected Zoom zoom;

    protected LineChart<Number, Number> baseChart;
    protected List<LineChart<Number, Number>> backgroundCharts = new ArrayList<>();

    /**
     * Chart id to (lower, upper) bounds points, filled by mergeXAxisValues and handed to Zoom.
     */
    private Map<String, Tuple<Point2D, Point2D>> chartIntitalBoundsMap = new HashMap<>();
    /**
     * Series name to colour; callers fill it through getSourceColorsMap, and series without an
     * entry keep their default style.
     */
    private Map<String, Color> sourceColorsMap = new HashMap<>();
    private List<Color> colors = new ArrayList<>();

    /**
     * Running X range merged across all charts; it is reset to (now, 0) before each load so that
     * the first min and max take real values.
     */
    private double xAxisLowerBound;
    private double xAxisUpperBound;

    /**
     * Must set the point's X and Y values; for setDataItemsMultiple it must also set a non-null
     * extra value, because createAllSeries groups series by the extra value's string, and popups
     * print it after the Y text.
     */
    public abstract void bindXYValueProperty(XYChart.Data<Number, Number> dataPoint, T dataItem);
    /**
     * Left is the text shown for X, right the text shown for Y, in the hover popup.
     */
    public abstract Tuple<String, String> getFormatedDataPointPopupData(String seriesName, Number xValue, Number yValue);


    /**
     * FXML injects chartPage and chartBox before this runs; both are used by the listener and by
     * createBaseChart, and the zoom needs the chart pane that createBaseChart makes.
     */
    @FXML
    public void initialize() {
        addWidthChangeListener();
        createBaseChart();
        addZoom();

        postInit();
    }

    /**
     * Rebuilds the stacked pane from baseChart and backgroundCharts. Colours and popups are
     * attached to the data nodes that exist now, so it must run after the data is set. The X merge
     * runs before updateZoom so that the new Zoom receives a filled bounds map.
     */
    private void constructChartsPane() {
        // Drops the previous chart pane, so repeated loads do not pile up stacks.
        chartBox.getChildren().clear();
        chartPane = new StackPane();
        setChartColors(baseChart);
        chartPane.getChildren().add(baseChart);
        turnOffPickOnBoundsFor(baseChart, false);
        setDataPointPopup(baseChart);

        for (LineChart<Number, Number> bgChart : backgroundCharts) {
            setChartColors(bgChart);
            chartPane.getChildren().add(bgChart);
            turnOffPickOnBoundsFor(bgChart, false);
            setDataPointPopup(bgChart);
        }

        mergeXAxisValues();

        VBox.setVgrow(chartPane, Priority.ALWAYS);
        // Index 0 keeps the charts above any other children of chartBox.
        chartBox.getChildren().add(0, chartPane);

        updateZoom();

        layoutCharts(chartPage.widthProperty().doubleValue());
    }

    /**
     * Puts all items into one series on the base chart and removes every background chart.
     */
    public void setDataItems(List<T> items) {
        chartIntitalBoundsMap = new HashMap<>();
        // Because the merged lower bound starts at the current epoch millis, it never ends up
        // later than now.
        xAxisLowerBound = new Date().toInstant().toEpochMilli();
        xAxisUpperBound = 0;

        backgroundCharts.clear();
        INITIAL_DATASET.clear();
        INITIAL_DATASET.addAll(items);

        List<XYChart.Series<Number, Number>> allSeries = new ArrayList<>();
        List<XYChart.Data<Number, Number>> pointsList = new ArrayList<>();

        for (T dataItem : items) {
            XYChart.Data<Number, Number> dataPoint = new XYChart.Data<>();
            this.bindXYValueProperty(dataPoint, dataItem);
            pointsList.add(dataPoint);
        }

        XYChart.Series<Number, Number> series = new XYChart.Series<>();
        series.getData().addAll(pointsList);
        // The single series' name is also its key in sourceColorsMap and the label shown in its
        // popup.
        series.setName(" ");

        allSeries.add(series);
        setDataItems(baseChart, allSeries);
        constructChartsPane();
    };

    /**
     * Groups of series are placed on separate charts: the first key's group goes on the base
     * chart, with that key as the Y label, and each later key gets its own background chart, at
     * most nine. The keys come from a HashMap, so the order of itemsMap does not decide which
     * group lands on the base chart.
     */
    public void setDataItemsMultiple(Map<String, List<T>> itemsMap) {
        Map<String, List<XYChart.Series<Number, Number>>> seriesMap = createAllSeries(itemsMap);
        List<String> keyList = new ArrayList<>(seriesMap.keySet());

        if (keyList.size() > 0) {
            chartIntitalBoundsMap = new HashMap<>();
            xAxisLowerBound = new Date().toInstant().toEpochMilli();
            xAxisUpperBound = 0;

            backgroundCharts.clear();
            setDataItems(baseChart, seriesMap.get(keyList.get(0)));
            // This rebuild has only the base chart; the rebuild after the branch adds the
            // background charts made below.
            constructChartsPane();

            //Set base chart axis label.
            baseChart.getYAxis().setLabel(keyList.get(0));
            for (int i = 1; i < keyList.size() && i < MAXIMUM_NUMBER_OF_DATA_SETS; i++) {
                // createBackgroundChart adds the chart to backgroundCharts before styling it,
                // which its axis offset depends on.
                LineChart<Number, Number> bgChart = createBackgroundChart(keyList.get(i));
                setDataItems(bgChart, seriesMap.get(keyList.get(i)));
            }
        } else {
            // With no non-empty groups the base chart is rebuilt from scratch.
            initialize();
        }
        // Rebuilds the pane in both branches, so the fresh base chart from initialize is also
        // wired up.
        constructChartsPane();
    }

    /**
     * Makes one series per map entry, named after the entry key, then groups series by the string
     * of their first point's extra value and skips empty entries. Example: entries a and b whose
     * points carry extra value "V" and c carrying "A" give {"V": [a, b], "A": [c]}.
     */
    private Map<String, List<XYChart.Series<Number, Number>>> createAllSeries(Map<String, List<T>> itemsMap) {
        List<XYChart.Series<Number, Number>> allSeries = new ArrayList<>();
        List<XYChart.Data<Number, Number>> pointsList;

        for (Map.Entry<String, List<T>> entry : itemsMap.entrySet()) {
            pointsList = new ArrayList<>();
            for (T dataItem : entry.getValue()) {
                XYChart.Data<Number, Number> dataPoint = new XYChart.Data<>();
                this.bindXYValueProperty(dataPoint, dataItem);
                pointsList.add(dataPoint);
            }
            XYChart.Series<Number, Number> series = new XYChart.Series<>();
            series.getData().addAll(pointsList);
            series.setName(entry.getKey());
            allSeries.add(series);
        }

        Map<String, List<XYChart.Series<Number, Number>>> seriesMap = new HashMap<>();
        for (XYChart.Series<Number, Number> series : allSeries) {
            ObservableList<XYChart.Data<Number, Number>> seriesData = series.getData();
            if (!seriesData.isEmpty()) {
                String key = seriesData.get(0).getExtraValue().toString();
                if (seriesMap.containsKey(key)) {
                    seriesMap.get(key).add(series);
                } else {
                    seriesMap.put(key, new ArrayList<>());
                    seriesMap.get(key).add(series);
                }
            }
        }
        return seriesMap;
    }

    /**
     * Replaces the chart's data and fixes its axes to the data's min and max, rounded by
     * NiceScale. A flat Y range is widened by 15 % each way, e.g. all Y equal to 10 gives 8.5 to
     * 11.5 before rounding, so the axis does not collapse to zero height.
     */
    private void setDataItems(LineChart<Number, Number> chart, List<XYChart.Series<Number, Number>> series) {
        chart.getData().clear();
        chart.getData().addAll(series);

        Point2D chartLowerBounds = getChartLowerBounds(chart);
        Point2D chartUpperBounds = getChartUpperBounds(chart);

        if (chartLowerBounds.getY() == chartUpperBounds.getY()) {
            chartLowerBounds = chartLowerBounds.subtract(0, 0.15 * chartLowerBounds.getY());
            chartUpperBounds = chartUpperBounds.add(0, 0.15 * chartUpperBounds.getY());
        }

        updateAxisBounds(chart, chartLowerBounds, chartUpperBounds);

        // Zoom is null only before addZoom has run; otherwise it receives the newly created map,
        // which mergeXAxisValues fills later.
        if (zoom != null) {
            zoom.setChartIntitalBoundsMap(chartIntitalBoundsMap);
        }
    }

    /**
     * The base chart starts with one empty series. Its right padding of Y_AXIS_WIDTH lines its
     * plot up with the background charts, whose axes sit on the right. Animation is off, so axis
     * bounds apply at once.
     */
    private void createBaseChart() {
        backgroundCharts.clear();
        NumberAxis xAxis = new NumberAxis();
        NumberAxis yAxis = new NumberAxis();
        this.baseChart = new LineChart<>(xAxis, yAxis);
        baseChart.setId("BaseChart");
        xAxis.setLabel("X");
        yAxis.setLabel("Y");
        yAxis.setPrefWidth(Y_AXIS_WIDTH);

        List<XYChart.Series<Number, Number>> seriesList = createChartSeries();
        baseChart.getData().addAll(seriesList);

        String padding = "-fx-padding: " + " 0 " + Y_AXIS_WIDTH + " 0 0 !important;";
        baseChart.setStyle(padding);
        baseChart.setAnimated(false);

        chartPane = new StackPane();
        chartPane.getChildren().add(baseChart);
        VBox.setVgrow(chartPane, Priority.ALWAYS);
        chartBox.getChildren().add(chartPane);
        addSelectionListener();
    }

    /**
     * The id "BgChart_" plus the name is this chart's key in the bounds map.
     */
    private LineChart<Number, Number> createBackgroundChart(String name) {
        NumberAxis xAxis = new NumberAxis();
        NumberAxis yAxis = new NumberAxis();

        LineChart<Number, Number> chart = new LineChart<>(xAxis, yAxis);
        chart.setId("BgChart_" + name);

        List<XYChart.Series<Number, Number>> seriesList = createChartSeries();
        chart.getData().addAll(seriesList);

        backgroundCharts.add(chart);
        styleBackgroundChart(chart, name);
        addSelectionListener();
        return chart;
    }

    private List<XYChart.Series<Number, Number>> createChartSeries() {
        List<XYChart.Series<Number, Number>> seriesList = new ArrayList<>();
        XYChart.Series<Number, Number> series = new XYChart.Series<>();
        seriesList.add(series);
        return seriesList;
    }

    private void styleBackgroundChart(LineChart<Number, Number> chart, String name) {
        Node contentBackground = chart.lookup(".chart-content").lookup(".chart-plot-background");
        contentBackground.setStyle("-fx-background-color: transparent;");
        // Left padding mirrors the base chart's right padding, so both plot areas cover the same
        // region.
        String padding = "-fx-padding: " + " 0 0 0 " + Y_AXIS_WIDTH + " !important;";
        chart.setStyle(padding);

        // Example: the second background chart has index 1, so its axis shifts 60 px to the right
        // of the first.
        chart.getYAxis().setTranslateX(CHART_AXIS_OFFSET * backgroundCharts.indexOf(chart));

        // The X axis is hidden and given fixed bounds; mergeXAxisValues later sets the shared
        // range so points line up with the base chart.
        chart.getXAxis().setAutoRanging(false);
        chart.getXAxis().setVisible(false);
        chart.getXAxis().setOpacity(0);
        chart.getXAxis().setLabel(baseChart.getXAxis().getLabel());

        chart.getYAxis().setAutoRanging(false);
        chart.getYAxis().setSide(Side.RIGHT);
        chart.getYAxis().setLabel(name);
        chart.getYAxis().setPrefWidth(Y_AXIS_WIDTH);
        chart.getYAxis().lookup(".axis-label").setStyle("-fx-label-padding: 0 0 0 -10;");
        chart.setVerticalZeroLineVisible(false);
        chart.setHorizontalZeroLineVisible(false);
        chart.setVerticalGridLinesVisible(false);
        chart.setHorizontalGridLinesVisible(false);
        chart.setLegendVisible(false);
        chart.setAnimated(false);
    }

    /**
     * Subclass hook, called as the last step of initialize.
     */
    protected void postInit () {};

    /**
     * Reacts to selection events fired at or bubbling through this pane by highlighting the
     * matching base-chart points.
     */
    private void addSelectionListener() {
        this.addEventHandler(DataItemSelectionEvent.TYPE, new EventHandler<DataItemSelectionEvent>() {
            @Override
            public void handle(DataItemSelectionEvent event) {
                int dataSeriesIndex = event.getDataSeriesIndex();
                List<Integer> selectedIndices = event.getSelectedIndices();
                setScale(dataSeriesIndex, selectedIndices);
            }
        });
    }

    /**
     * Resets every base-chart point to the regular scale, then enlarges the points at the given
     * positions in one base-chart series. Positions past the series end are ignored; the series
     * index itself must be valid, or get throws.
     */
    private void setScale(int dataSeriesIndex, List<? extends Integer> indices) {
        clearChartSelections();
        ObservableList<XYChart.Data<Number, Number>> data = baseChart.getData().get(dataSeriesIndex).getData();
        for (int i : indices) {
            if (i < data.size()) {
                Node newNode = data.get(i).getNode();
                newNode.setScaleX(SELECTED_SCALE);
                newNode.setScaleY(SELECTED_SCALE);
            }
        }
    }

    private void clearChartSelections() {
        for (XYChart.Series<Number, Number> series : baseChart.getData()) {
            for (XYChart.Data<Number, Number> dataItem : series.getData()) {
                Node newNode = dataItem.getNode();
                newNode.setScaleX(REGULAR_SCALE);
                newNode.setScaleY(REGULAR_SCALE);
            }
        }
    }

    /**
     * One popup per chart is shared by all of its points. Handlers go on the point nodes present
     * now, so points added later get none.
     */
    private void setDataPointPopup(XYChart<Number, Number> chart) {
        Popup popup = new Popup();
        popup.setHeight(DATA_POINT_POPUP_HEIGHT);
        popup.setWidth(DATA_POINT_POPUP_WIDTH);

        for (int i = 0; i < chart.getData().size(); i++) {
            XYChart.Series<Number, Number> series = chart.getData().get(i);
            for (XYChart.Data<Number, Number> data : series.getData()) {
                Node node = data.getNode();

                node.addEventHandler(MouseEvent.MOUSE_ENTERED_TARGET, new EventHandler<MouseEvent>() {
                    // The popup appears 15 px right of and 5 px above the cursor.
                    private final int X_OFFSET = 15;
                    private final int Y_OFFSET = -5;
                    final Label label = new Label();

                    // Called straight after construction so the label gets its style class once,
                    // not on every hover.
                    public EventHandler<MouseEvent> init() {
                        label.getStyleClass().add("chart-popup-label");
                        return this;
                    }

                    @Override
                    public void handle(MouseEvent event) {

                        Color color = sourceColorsMap.get(series.getName());
                        if (color != null) {
                            String colorString = toRGBCode(color);
                            popup.getContent().setAll(label);
                            label.setStyle("-fx-background-color: " + colorString + "; -fx-border-color: " + colorString + ";");
                        }

                        Tuple<String, String> popupData = getFormatedDataPointPopupData(series.getName(), data.getXValue(), data.getYValue());
                        // The extra value is shown as the unit after the Y text, or a blank if
                        // there is none.
                        String physicalUnit = data.getExtraValue() != null ? data.getExtraValue().toString() : " ";
                        // Produces two lines: the X axis label with the left text, then the series
                        // name with the right text and the unit.
                        label.setText(chart.getXAxis().getLabel() + " : " + popupData.getLeft() + "\n" + series.getName() + " : " + popupData.getRight() + " " + physicalUnit);

                        popup.show(data.getNode().getScene().getWindow(), event.getScreenX() + X_OFFSET, event.getScreenY() + Y_OFFSET);
                        event.consume();
                    }

                }.init());

                node.addEventHandler(MouseEvent.MOUSE_EXITED_TARGET, new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        popup.hide();
                        event.consume();
                    }
                });

                node.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent> () {
                    @Override
                    public void handle(MouseEvent event) {
                        // The point's position in its series is passed to the table; after
                        // setDataItems this equals the item's index in INITIAL_DATASET, since
                        // points were built in item order.
                        int dataItemIndex = series.getData().indexOf(data);
                        table.selectDataItem(dataItemIndex);
                        event.consume();
                    }});
            }
        }
    }

    /**
     * Turning autoranging off keeps these rounded bounds from being recomputed from the data.
     */
    private void updateAxisBounds(XYChart<Number, Number> chart, Point2D initialLowerBounds, Point2D initialUpperBounds) {
        NumberAxis xAxis = (NumberAxis) chart.getXAxis();
        NumberAxis yAxis = (NumberAxis) chart.getYAxis();

        xAxis.setAutoRanging(false);
        NiceScale nsX = new NiceScale(initialLowerBounds.getX(), initialUpperBounds.getX());
        xAxis.setLowerBound(nsX.getNiceMin());
        xAxis.setUpperBound(nsX.getNiceMax());
        xAxis.setTickUnit(nsX.getTickSpacing());

        yAxis.setAutoRanging(false);
        NiceScale nsY = new NiceScale(initialLowerBounds.getY(), initialUpperBounds.getY());
        yAxis.setLowerBound(nsY.getNiceMin());
        yAxis.setUpperBound(nsY.getNiceMax());
        yAxis.setTickUnit(nsY.getTickSpacing());
    }

    private Point2D getChartLowerBounds(LineChart<Number, Number> chart) {
        double chartLowerX = new Date().toInstant().toEpochMilli();
        double chartLowerY = Double.MAX_VALUE;

        // Series with no points are skipped. X starts at the current epoch millis, so the lower X
        // bound is never later than now.
        for (XYChart.Series<Number, Number> series : chart.getData()) {
            if (series.getData().isEmpty()) {
                continue;
            }
            double seriesLowerX = series.getData().stream().min(Comparator.comparingDouble(d -> d.getXValue().doubleValue())).get().getXValue().doubleValue();
            double seriesLowerY = series.getData().stream().min(Comparator.comparingDouble(d -> d.getYValue().doubleValue())).get().getYValue().doubleValue();
            chartLowerX = Math.min(chartLowerX, seriesLowerX);
            chartLowerY = Math.min(chartLowerY, seriesLowerY);
        }

        // A minimum of exactly 0 becomes -1, leaving room below a zero value.
        chartLowerX = chartLowerX == 0.0 ? -1.0 : chartLowerX;
        chartLowerY = chartLowerY == 0.0 ? -1.0 : chartLowerY;

        return new Point2D(chartLowerX, chartLowerY);
    }

    private Point2D getChartUpperBounds(LineChart<Number, Number> chart) {
        // Epoch 0 as the start means the upper X bound is never below 0.
        double chartUpperX = new Date(0).toInstant().toEpochMilli();
        double chartUpperY = Double.MIN_VALUE;

        for (XYChart.Series<Number, Number> series : chart.getData()) {
            if (series.getData().isEmpty()) {
                continue;
            }
            double seriesUpperX = series.getData().stream().max(Comparator.comparingDouble(d -> d.getXValue().doubleValue())).get().getXValue().doubleValue();
            double seriesUpperY = series.getData().stream().max(Comparator.comparingDouble(d -> d.getYValue().doubleValue())).get().getYValue().doubleValue();
            chartUpperX = Math.max(chartUpperX, seriesUpperX);
            chartUpperY = Math.max(chartUpperY, seriesUpperY);
        }

        // A maximum of exactly 0 becomes 1, leaving room above it.
        chartUpperX = chartUpperX == 0.0 ? 1.0 : chartUpperX;
        chartUpperY = chartUpperY == 0.0 ? 1.0 : chartUpperY;

        return new Point2D(chartUpperX, chartUpperY);
    }

    /**
     * Widens the running X range to cover every chart. The base chart gets the range rounded by
     * NiceScale, while background charts get the unrounded merged bounds. Each chart's id is then
     * stored with that X range and its own Y bounds. Example: base 0–100 and background 50–250
     * merge to 0–250.
     */
    private void mergeXAxisValues() {
        xAxisLowerBound = Math.min(((NumberAxis) baseChart.getXAxis()).getLowerBound(), xAxisLowerBound);
        xAxisUpperBound = Math.max(((NumberAxis) baseChart.getXAxis()).getUpperBound(), xAxisUpperBound);

        for (LineChart<Number, Number> bgChart : backgroundCharts) {
            xAxisLowerBound = Math.min(((NumberAxis) bgChart.getXAxis()).getLowerBound(), xAxisLowerBound);
            xAxisUpperBound = Math.max(((NumberAxis) bgChart.getXAxis()).getUpperBound(), xAxisUpperBound);
        }

        NiceScale ns = new NiceScale(xAxisLowerBound, xAxisUpperBound);
        ((NumberAxis) baseChart.getXAxis()).setLowerBound(ns.getNiceMin());
        ((NumberAxis) baseChart.getXAxis()).setUpperBound(ns.getNiceMax());
        ((NumberAxis) baseChart.getXAxis()).setTickUnit(ns.getTickSpacing());

        chartIntitalBoundsMap.put(baseChart.getId(), new Tuple<>(new Point2D(xAxisLowerBound, ((NumberAxis) baseChart.getYAxis()).getLowerBound()),
                new Point2D(xAxisUpperBound, ((NumberAxis) baseChart.getYAxis()).getUpperBound())));

        for (LineChart<Number, Number> bgChart : backgroundCharts) {
            ((NumberAxis) bgChart.getXAxis()).setLowerBound(xAxisLowerBound);
            ((NumberAxis) bgChart.getXAxis()).setUpperBound(xAxisUpperBound);
            chartIntitalBoundsMap.put(bgChart.getId(), new Tuple<>(new Point2D(xAxisLowerBound, ((NumberAxis) bgChart.getYAxis()).getLowerBound()),
                    new Point2D(xAxisUpperBound, ((NumberAxis) bgChart.getYAxis()).getUpperBound())));
        }
    }

    /**
     * Colours the series line and each point symbol, with the coloured outer background and a
     * white inner one, using the series' mapped colour, and bolds the axis labels.
     */
    private void setChartColors(LineChart<Number, Number> chart) {
        for (XYChart.Series<Number, Number> series : chart.getData()) {
            Color seriesColor = this.sourceColorsMap.get(series.getName());

            if (seriesColor != null) {
                String newWebColor = toRGBCode(seriesColor);
                series.getNode().setStyle("-fx-stroke: " + newWebColor + ";");
                for (XYChart.Data<Number, Number> d : series.getData()) {
                    d.getNode().setStyle("-fx-background-color: " + newWebColor + ", white;");
                }
            }
            Node chartXLabel = chart.lookup(".axis-label");
            Node chartYLabel = chart.getYAxis().lookup(".axis-label");
            chartXLabel.setStyle("  -fx-font-weight: bold;");
            chartYLabel.setStyle(" -fx-font-weight: bold;");
        }
    }

    /**
     * Walks the node tree so the stacked charts let mouse events pass through. Every visited node
     * stops picking on its bounds. A node is made mouse-transparent unless it is, or contains, a
     * plot-content node, so only the plot content of each chart and its ancestors stay clickable.
     * Below a plot-content node the call runs with plotContent true, which only clears
     * pick-on-bounds and leaves the node clickable.
     */
    private boolean turnOffPickOnBoundsFor(Node n, boolean plotContent) {
        boolean result = false;
        boolean plotContentFound = false;
        n.setPickOnBounds(false);

        if (!plotContent) {
            if (containsStyle(n)) {
                plotContentFound = true;
                result = true;
            }
            if (n instanceof Parent) {
                for (Node c : ((Parent) n).getChildrenUnmodifiable()) {
                    if (turnOffPickOnBoundsFor(c, plotContentFound))
                        result = true;
                }
            }
            n.setMouseTransparent( ! result);
        }

        return result;
    }

    private boolean containsStyle(Node node) {
        boolean result = false;
        for (String object : node.getStyleClass()) {
            if (object.equals("plot-content")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Channels are scaled to 0–255 and truncated, e.g. (1.0, 0.5, 0.0) becomes 255, 127, 0, giving
     * "#FF7F00".
     */
    public static String toRGBCode(Color color) {
        return String.format("#%02X%02X%02X",
                (int) (color.getRed() * RGB_MAX), (int) (color.getGreen() * RGB_MAX), (int) (color.getBlue() * RGB_MAX));
    }

    private void addZoom() {
        this.zoom = new Zoom(baseChart, chartPane);
    }

    /**
     * Each rebuild makes a new Zoom over the base chart followed by all background charts, gives
     * it the shared bounds map, and resets it to those bounds.
     */
    private void updateZoom() {
        ArrayList<LineChart<Number, Number>> zoomList = new ArrayList<>();
        zoomList.add(baseChart);
        zoomList.addAll(backgroundCharts);
        this.zoom = new Zoom(zoomList, chartPane);
        this.zoom.setChartIntitalBoundsMap(chartIntitalBoundsMap);
        this.zoom.reset();
    }

    private void addWidthChangeListener() {
        chartPage.widthProperty().addListener(new ChangeListener<Number>() {

            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                layoutCharts(newValue.doubleValue());
            }
        });
    }

    /**
     * Reserves one axis width per background chart, e.g. a page width of 800 with two background
     * charts gives 700.
     */
    private void layoutCharts (double value) {
        double width = value - (backgroundCharts.size() * SonLineChart.Y_AXIS_WIDTH);
        chartBox.setPrefWidth(width);
        chartBox.setMaxWidth(width);
    }

    /**
     * Returns the live map; colours put into it are applied on the next chart rebuild.
     */
    public Map<String, Color> getSourceColorsMap() { return this.sourceColorsMap; }

}
