/*
 * Draws readout rows as one line per source over time. initReadoutGraphData labels the x-axis,
 * registers each source's colour, then turns the rows into per-source lists of points keyed by
 * nameKey. Each timestamp becomes epoch milliseconds for the x-axis. postInit formats x-axis ticks
 * back into dates with the same pattern, hides the legend and removes the table from the page.
 * setTranslationFactory must run before initReadoutGraphData, because the translator is used
 * there.
 */
package com.prividex.fuji.osgi.ui.readout;

import com.prividex.fuji.osgi.readout.entities.ReadoutData;
import com.prividex.fxcomponents.chart.SonDataTable;
import com.prividex.fxcomponents.chart.SonLineChart;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.Translator;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.Tuple;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.fxml.FXML;
import javafx.scene.chart.Axis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.util.StringConverter;

public class ReadoutGraphView extends SonLineChart<ReadoutGraphDataPoint> {

    @FXML
    protected SonDataTable<ReadoutGraphDataPoint> table;
    /**
     * tryParse tries these patterns in order; the popup formatter also uses the first one.
     */
    private List<String> formatStrings = Arrays.asList("dd-MM-yyyy'T'HH:mm:ss");
    /**
     * This single instance is shared by the x-axis tick formatter.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy'T'HH:mm:ss");
    private Translator t;

    @TranslationKey("Date and Time")
    private static final String DATE_AND_TIME = "key.date_and_time";

    public ReadoutGraphView() {
        FxUtils.loadFxml(this, SonLineChart.class, this, null);
        this.setMinHeight(435);
    }

    public void initReadoutGraphData(ReadoutData[] readoutDataArray) {
        // Needs t from setTranslationFactory, or this dereferences null.
        baseChart.getXAxis().setLabel(t.getString(DATE_AND_TIME));
        for (ReadoutData readoutData : readoutDataArray) {
            // Several rows can share a nameKey; for those, the colour of the last such row is
            // kept.
            getSourceColorsMap().put(readoutData.nameKey, readoutData.color);
        }
        setDataItemsMultiple(getListForChart(readoutDataArray));
    }

    private Map<String, List<ReadoutGraphDataPoint>> getListForChart(ReadoutData[] readoutDataArray) {
        Map<String, List<ReadoutGraphDataPoint>> mapForChart = new HashMap<>();
        
            for (ReadoutData readoutRowData : readoutDataArray) {
                String sourceString = readoutRowData.nameKey;
                String valueString = readoutRowData.getValueString();
                String dateString = readoutRowData.timeStamp;
                String physicalUnit = readoutRowData.getPhysicalUnitString();

                try {
                    // A null from tryParse makes the next line throw, and the catch below then
                    // skips the row.
                    Date xDate = tryParse(dateString);
                    Long dateAsMillis = xDate.toInstant().toEpochMilli();
                    // Only the first space-separated token is parsed, so "21.5 °C" gives 21.5.
                    double value = Double.parseDouble(valueString.split(" ")[0]);
                    ReadoutGraphDataPoint dp = new ReadoutGraphDataPoint(dateAsMillis.doubleValue(), value,
                            physicalUnit);
                    // A source's list is created on its first row, and its points keep the order
                    // of the array.
                    if (!mapForChart.containsKey(sourceString)) {
                        mapForChart.put(sourceString, new ArrayList<ReadoutGraphDataPoint>());
                    }
                    mapForChart.get(sourceString).add(dp);

                } catch (Exception e) {
                    // Any failure in a row, such as a bad date or a non-numeric value, is printed,
                    // and only that row is dropped.
                    System.out.println(e);
                }
            }
        
        return mapForChart;
    }

    protected boolean isValid(String entry) {
        // The set is rebuilt on each call, and repeated names in the list collapse. Any entry not
        // in the set is valid.
        Set<String> invalidKeys = Collections
                .unmodifiableSet(new HashSet<>(Arrays.asList("Date", "DateAndTime", "Source", "Manufacturer",
                        "OtherSoftwareVersion", "DateAndTime", "Time", "Version", "ManufacturerErrorFlags",
                        "Kind of value^v", "DeviceTye", "IdentificationNumber", "Kind of value", "Version",
                        "DeviceType")));
        return !invalidKeys.contains(entry);
    }

    @Override
    public void bindXYValueProperty(XYChart.Data<Number, Number> dataPoint, ReadoutGraphDataPoint dataItem) {
        // Because these are bindings, a later change to the point's properties moves the plotted
        // point. The extra value carries the unit.
        dataPoint.YValueProperty().bind(dataItem.valueProperty());
        dataPoint.XValueProperty().bind(dataItem.dateAsNumberProperty());
        dataPoint.extraValueProperty().bind(dataItem.unitProperty());
    }

    public Tuple<String, String> getFormatedDataPointPopupData(String seriesName, Number xData, Number yData) {

        // x is epoch milliseconds and is formatted in the JVM's default time zone. y is shown
        // through Number.toString.
        Date date = new Date(xData.longValue());

        SimpleDateFormat sdf = new SimpleDateFormat(formatStrings.get(0));
        return new Tuple<String, String>(sdf.format(date), yData.toString());
    }

    protected void postInit() {
        this.baseChart.setLegendVisible(false);

        // This cast assumes the chart's x-axis is a NumberAxis.
        NumberAxis xAxys = (NumberAxis) (Axis<?>) baseChart.getXAxis();

        xAxys.setTickLabelFormatter(new StringConverter<Number>() {

            @Override
            public String toString(Number object) {

                Date date = new Date(object.longValue());
                return sdf.format(date);
            }

            @Override
            public Number fromString(String string) {
                // A tick string without 'T', or one that fails to parse, makes tryParse return
                // null and this line throw.
                return tryParse(string).toInstant().toEpochMilli();
            }
        });
        // Only the chart stays on the page; the table is taken off it.
        this.chartPage.getChildren().remove(this.table);
        this.zoom.setResetLabelText("Click ESC to reset the zoom level.");
    }

    // Returns null when the string has no 'T' or matches none of the known formats.
    private Date tryParse(String dateString) {
        if (dateString.contains("T")) {
            for (String formatString : formatStrings) {
                try {
                    // The first pattern that parses wins; a failing pattern falls through to the
                    // next.
                    return new SimpleDateFormat(formatString).parse(dateString);
                } catch (ParseException e) {
                }
            }
        }
        return null;
    }

    public void setTranslationFactory(TranslatorFactoryService translatorFactory) {
        // The translator is looked up for this class, which scopes the keys it resolves.
        t = translatorFactory.getTranslator(ReadoutGraphView.class);
    }

}
