/*
 * Line chart of history values over time that uses HistoryGraphDataPoint items. The table
 * inherited from SonLineChart is removed. setService and setTranslationFactory must run before
 * initHistoryGraphData, which needs both. initHistoryGraphData collects a colour per source from
 * the row arrays, turns rows into per-source point lists through HistoryService and then hides the
 * line stroke of series the service marks as special. Date strings are parsed with the patterns in
 * formatStrings, and tick labels and popups are formatted with the first pattern.
 */
package com.prividex.fuji.osgi.ui.history;

import com.prividex.fuji.osgi.history.api.HistoryService;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryDisplayData;
import com.prividex.fuji.osgi.history.deliveryMechanismBoundary.HistoryRowData;
import com.prividex.fxcomponents.chart.SonDataTable;
import com.prividex.fxcomponents.chart.SonLineChart;
import com.prividex.fxcomponents.utils.FxUtils;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.i18n.translate.TranslatorFactoryService;
import com.prividex.tasks.api.DataLogEnum;
import com.prividex.tasks.api.Tuple;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;
import javafx.util.StringConverter;

public class HistoryGraphView <T extends Enum<T> & DataLogEnum<T>>
	extends SonLineChart<HistoryGraphDataPoint> {
	 
	@FXML
    protected SonDataTable<HistoryGraphDataPoint> table;
	
	TranslatorFactoryService translatorFactory;
	@TranslationKey("Date and Time")
	private final static String DATE_AND_TIME = "key.date_and_time";

	private List<String> formatStrings = Arrays.asList("yyyy-MM-dd'T'HH:mm");
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
	
	HistoryService historyService;

	public HistoryGraphView() {
		
	    FxUtils.loadFxml(this, SonLineChart.class, this, null);
		
		setMinHeight(435);
	}
   
	/**
	 * Binding, rather than copying, makes later changes to a HistoryGraphDataPoint move the
	 * plotted point.
	 */
	@Override
	public void bindXYValueProperty(XYChart.Data<Number, Number> dataPoint, HistoryGraphDataPoint dataItem) {
		dataPoint.YValueProperty().bind(dataItem.valueProperty());
		dataPoint.XValueProperty().bind(dataItem.dateAsNumberProperty());
		dataPoint.extraValueProperty().bind(dataItem.unitProperty());
	}

    /**
     * Hides the legend and formats x ticks as dates, so a tick at epoch millisecond n shows as
     * text in the "yyyy-MM-dd'T'HH:mm" pattern.
     */
    protected void postInit() {
    	baseChart.setLegendVisible(false);
    	((NumberAxis)baseChart.getXAxis()).setTickLabelFormatter ( new StringConverter<Number>() {

			@Override
			public String toString(Number object) {
				Date date = new Date(object.longValue());
				SimpleDateFormat sdf = new SimpleDateFormat(formatStrings.get(0));
				return sdf.format(date);
			}

			@Override
			public Number fromString(String string) {
				return tryParse(string).toInstant().toEpochMilli();
			}
    		
    	});
    	chartPage.getChildren().remove(table);
    	zoom.setResetLabelText("Click ESC to reset the zoom level.");
    }

	/**
	 * The y value is truncated to int before the service formats it, so 3.7 is passed as 3.
	 */
	public Tuple<String, String> getFormatedDataPointPopupData(String seriesName, Number xData, Number yData) {
		Date date = new Date(xData.longValue());
		SimpleDateFormat sdf = new SimpleDateFormat(formatStrings.get(0));
		
		return new Tuple<String, String>(sdf.format(date), historyService.getValueAsString(seriesName, yData.intValue()));
	}

	public void initHistoryGraphData(List<HistoryDisplayData<T>> displayData) {
		baseChart.getXAxis().setLabel(translatorFactory.getTranslator(HistoryGraphView.class).getString(DATE_AND_TIME));
		  
		// Each values row is read as source name at index 0 and colour at index 3; rows with an
		// empty source name add no colour.
		for (HistoryDisplayData<T> historyDisplayData : displayData) {
			for (HistoryRowData data : historyDisplayData.getRowDataList()) {
				for (int i = 0; i < data.values.length; i++) {
					if (!((String) data.values[i][0]).isEmpty()) {
						getSourceColorsMap().put((String) data.values[i][0], (Color) data.values[i][3]);
					}
				}
			}
		}
		// Empty input only sets the axis label and leaves existing series untouched.
		if (!displayData.isEmpty()) {
			setDataItemsMultiple(getListForChart(displayData));
			
			for (XYChart.Series<Number, Number> series : baseChart.getData()) {
				styleSpecialSeries(series);
			}
			for (LineChart<Number, Number> bgChart : backgroundCharts) {
				for (XYChart.Series<Number, Number> series : bgChart.getData()) {
					styleSpecialSeries(series);
				}
			}
		}
	  }

	private Map<String, List<HistoryGraphDataPoint>> getListForChart(List<HistoryDisplayData<T>> displayData) {
		Map<String, List<HistoryGraphDataPoint>> mapForChart = new HashMap<>();

		for (HistoryDisplayData<T> historyDisplayData : displayData) {
			for (HistoryRowData historyRowData : historyDisplayData.getRowDataList()) {
				for (int i = 0; i < historyRowData.values.length; i++) {
					// Rows need at least source, value and unit plus a date. A source gets an
					// entry, possibly an empty list, even when every one of its values is empty.
					if (historyRowData.values[i].length > 2 && historyRowData.date != null) {

						String sourceString = historyRowData.values[i][0].toString();
						String valueString = historyRowData.values[i][1].toString();
						String physicalUnit = historyRowData.values[i][2].toString();
						String dateString = historyRowData.date;

						if (!mapForChart.containsKey(sourceString)) {
							mapForChart.put(sourceString, new ArrayList<>());
						}
						if (!valueString.isEmpty()) {
							try {
								// If no pattern matches, tryParse returns null and the resulting
								// exception drops the point, as does any conversion error from the
								// service.
								Date xDate = tryParse(dateString);
								Long dateAsMillis = xDate.toInstant().toEpochMilli();
								double value = historyService.getValueAsNumber(sourceString, valueString).doubleValue();
								HistoryGraphDataPoint dp = new HistoryGraphDataPoint(dateAsMillis.doubleValue(), value, physicalUnit);
								mapForChart.get(sourceString).add(dp);
							} catch (Exception e) {
								// points that cannot be converted are skipped
							}
						}
					}
				}
			}
		}
		return mapForChart;
	}
	
	/**
	 * Tries the patterns in order and returns the first successful parse; with a single pattern,
	 * any mismatch gives null.
	 */
	private Date tryParse(String dateString)
    {
        for (String formatString : formatStrings)
        {
            try
            {
                return new SimpleDateFormat(formatString).parse(dateString);
            }
			catch (ParseException e) {
				// try the next format
			}
        }
        return null;
    }

	public void setService(HistoryService historyService) {
		this.historyService = historyService;
	}
	
	/**
	 * Series without a name are left styled as they are; the service decides by name whether a
	 * series is special.
	 */
	private void styleSpecialSeries(XYChart.Series<Number, Number> series) {
		if (series.getName() == null) {
			return;
		}
		if (historyService.isSpecialValue(series.getName())) {
			series.getNode().setStyle("-fx-stroke: transparent;");
		}
	}
	
	public void setTranslationFactory(TranslatorFactoryService translatorFactory) {
			this.translatorFactory = translatorFactory;
	}
}
