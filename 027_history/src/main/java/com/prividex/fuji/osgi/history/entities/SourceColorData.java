/*
 * Provides a fixed palette of eight chart colors for trend views. The list is built on the first
 * getColors call, and the same list instance is returned every time, so callers share it and can
 * change it.
 */
package com.prividex.fuji.osgi.history.entities;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

/**
 * Description: This class is used to placed colors for each source to be shown in any trend-view!
 */
public class SourceColorData {

    /**
     * Stays empty until getColors first runs setupColors.
     */
    private List<Color> colors = new ArrayList<>();
    
    // CHART COLORS
    private static final String CHART_SERIES_DEFAULT_COLOR_0_FX8 = "#f3622d";
    private static final String CHART_SERIES_DEFAULT_COLOR_1_FX8 = "#fba71b";
    private static final String CHART_SERIES_DEFAULT_COLOR_2_FX8 = "#57b757";
    private static final String CHART_SERIES_DEFAULT_COLOR_3_FX8 = "#36aeff";
    private static final String CHART_SERIES_DEFAULT_COLOR_4_FX8 = "#03fcf8";
    private static final String CHART_SERIES_DEFAULT_COLOR_5_FX8 = "#e30ec3";
    private static final String CHART_SERIES_DEFAULT_COLOR_6_FX8 = "#fffb00";
    private static final String CHART_SERIES_DEFAULT_COLOR_7_FX8 = "#07ebdf";
    
    
    /**
     * Parses each hex constant with Color.web and appends it in declaration order, so list index n
     * holds constant n.
     */
    private void setupColors(){        
        colors.add(Color.web(CHART_SERIES_DEFAULT_COLOR_0_FX8));
        colors.add(Color.web(CHART_SERIES_DEFAULT_COLOR_1_FX8));
        colors.add(Color.web(CHART_SERIES_DEFAULT_COLOR_2_FX8));
        colors.add(Color.web(CHART_SERIES_DEFAULT_COLOR_3_FX8));
        colors.add(Color.web(CHART_SERIES_DEFAULT_COLOR_4_FX8));
        colors.add(Color.web(CHART_SERIES_DEFAULT_COLOR_5_FX8));
        colors.add(Color.web(CHART_SERIES_DEFAULT_COLOR_6_FX8));
        colors.add(Color.web(CHART_SERIES_DEFAULT_COLOR_7_FX8));
    }
    
    public List<Color> getColors(){
        // Setup runs only on an empty list, so repeated calls don't append duplicates, and a list
        // cleared by a caller is refilled on the next call.
        if(colors.size() == 0)
            setupColors();
        return colors;        
    }    
}
