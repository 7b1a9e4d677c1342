/*
 * Builds a string-category line chart from series added in advance. Callers set the chart,
 * optionally the title, add named series of (category, value) pairs, and then call `buildChart`.
 * That call replaces the chart's data with one series per stored entry.
 */
package com.prividex.fxcomponents.utils;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.util.Pair;

public class LineChartUtils {
    private LineChart<String, Number> lineChart;
    private String chartTitle;
    /**
     * Kept across builds and never cleared, so every `buildChart` redraws all series added so far.
     */
    private List<Pair<String, List<Pair<String, Number>>>> series = new ArrayList<>();


    public void setLineChart(LineChart<String, Number> lineChart) {
        this.lineChart = lineChart;
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;

    }

    public void addSeries(String seriesName, List<Pair<String, Number>> seriesValues) {
        series.add(new Pair(seriesName,seriesValues));
    }

    public void buildChart() {
        // Clearing first prevents duplicates on repeated builds; `setLineChart` must have been
        // called, or this throws.
        lineChart.getData().clear();
        initGraph();
    }

    private void initGraph(){
        // A null or empty title leaves the chart's existing title in place rather than clearing
        // it.
        if (chartTitle != null && !chartTitle.isEmpty()) {
            lineChart.setTitle(chartTitle);
        }
        XYChart.Series<String, Number>[] chartSeries = new XYChart.Series[series.size()];
        for (int i = 0; i < series.size(); i++) {
            XYChart.Series<String, Number> seriesLine = new XYChart.Series();
            seriesLine.setName(series.get(i).getKey());
            for (Pair<String, Number> data : series.get(i).getValue()) {
                // `addSeries("Sales", [("Jan",3),("Feb",5)])` yields one line named Sales with
                // points Jan=3 and Feb=5, in list order.
                seriesLine.getData().add(new XYChart.Data(data.getKey(), data.getValue()));
            }
            chartSeries[i] = seriesLine;
        }
        lineChart.getData().addAll(chartSeries);
    }
}
