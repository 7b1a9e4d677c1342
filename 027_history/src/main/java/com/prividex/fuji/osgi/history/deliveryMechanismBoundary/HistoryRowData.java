/*
 * Holds one row of the history table: a date, a source and a per-series cell matrix of name,
 * value, unit and color. The getters derive a list of name-unit keys sorted by name and a map from
 * name to color.
 */
package com.prividex.fuji.osgi.history.deliveryMechanismBoundary;

import com.prividex.tasks.api.Tuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.scene.paint.Color;

public class HistoryRowData {
    /**
     * Indexed as [series][0 name, 1 value, 2 unit, 3 color]; cells may be null.
     */
    public Object[][] values;
    public String source;
    public String date;
    private Set<Tuple<String, String>> childrenDescriptors = new HashSet<>();
    private Map<String, Color> childrenDescriptorsColorMap = new HashMap<>();

    /**
     * Adds each series' name and unit to a set that also keeps the keys from earlier calls, then
     * returns them sorted by name.
     */
    public List<Tuple<String, String>> getChildrenKeys() {
        if (values != null) {
            for (Object[] obj : values) {
                childrenDescriptors.add(new Tuple<>((String)obj[0], (String)obj[2]));
            }
        }
        
        ArrayList<Tuple<String, String>> childrenDescriptorsList = new ArrayList<>(childrenDescriptors);
        
        Collections.sort(childrenDescriptorsList, (a, b) -> a.getLeft().compareTo(b.getLeft()));
        
        return childrenDescriptorsList;
    }
    
    /**
     * Replaces null colors with black inside the values matrix itself. When two series share a
     * name, the later one overwrites the earlier entry.
     */
    public Map<String, Color> getChildrenColors() {
        if(values != null) {
            for(Object[] obj : values) {
                if(obj[3] == null) {
                    obj[3] = Color.BLACK;
                }
                childrenDescriptorsColorMap.put((String)obj[0], (Color)obj[3]);
            }
        }
        return childrenDescriptorsColorMap;
    }

    public HistoryRowData() {
    }
    
    public HistoryRowData(HistoryRowData row) {
        // clone copies only the outer array, so both rows share the inner cell arrays. The color
        // map of the copy starts empty.
        this.values = row.values.clone();
        this.source = row.source;
        this.date = row.date;
        this.childrenDescriptors = new HashSet<>(row.childrenDescriptors);
    }

    public Object[][] getValues() {
        return values;
    }

    public void setValues(Object[][] values) {
        this.values = values;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
