/*
 * Acts as the display service for the Supercal 731 and keeps sixteen integer properties bound to
 * the device's custom display slots, keyed DeviceSpecificValue38-0-0-0-0 through
 * DeviceSpecificValue38-0-0-15-0. activate must run first, because it fills the slot map that
 * writeToMBus and fetchData use. writeToMBus clears every slot, writes the codes of the selected
 * menu entries in order and appends a terminator. fetchData reads the slots back into selected and
 * available menu positions, choosing the enum by firmware version. Each change reported by the
 * connection is passed on as a DisplayReady event.
 */
package com.prividex.fuji.osgi.display;

import com.prividex.fuji.osgi.displayservice.api.DisplayService;
import com.prividex.fuji.osgi.displayservice.entities.CustomMenu;
import com.prividex.fuji.osgi.mbusdata.supercal731.Supercal731DataConnection;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.devices.api.MenuPositionEnum;
import com.prividex.tasks.supercal5.Supercal5MenuPositionId;
import com.prividex.tasks.supercal5.Supercal5MenuPositionId_1_0_6;
import com.prividex.tasks.util.Version;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = DisplayService.class, immediate = true, enabled = true, name = "Supercal731DisplayService")
public class Display731Service<R extends Enum & MenuPositionEnum> implements DisplayService<R> {

    protected static final Logger LOG = LoggerFactory.getLogger(Display731Service.class);

    /**
     * Firmware below this version uses the older menu position enum.
     */
    public static final Version VERSION_1_0_6 = new Version("1.0.6");

    @Reference
    private Supercal731DataConnection dataConn;

    private PropertyChangeSupport pcs;

    @Activate
    public void activate(ComponentContext context) {
        // Subscribes to the connection's change events, which propertyChange re-fires to this
        // service's own listeners.
        dataConn.register(this);
        dataConn.addPropertyChangeListener(this);

        pcs = new PropertyChangeSupport(this);

        logs.debug("Data called in Display731 : " + dataConn);
        // Slots 0 to 15 inclusive give sixteen properties; each starts from the current record
        // value when a record exists, otherwise 0, and is then bound to that record key through
        // the connection.
        for (int i = 0; i <= 15; i++) {
            IntegerProperty prop = new SimpleIntegerProperty(0);
            final String key = "DeviceSpecificValue38-0-0-" + i + "-0";
            if (dataConn.getRecord(key) != null) {
                prop.set(dataConn.getRecord(key).getValueAsInteger());
            }
            try {
                dataConn.bindProperty(prop, this, Arrays.asList(key));
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }
            customMenuValuesToWrite.put(key, prop);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Both values are null, and PropertyChangeSupport still fires in that case because it
        // cannot tell that they are equal.
        pcs.firePropertyChange("DisplayReady", null, null);
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        pcs.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        pcs.removePropertyChangeListener(pcl);
    }

    protected static final Logger logs = org.slf4j.LoggerFactory.getLogger(Display731Service.class);

    /**
     * Maps each slot key to its bound property; only activate adds entries, so the write and fetch
     * methods need activation first.
     */
    private final Map<String, IntegerProperty> customMenuValuesToWrite = new HashMap<>();

    public void writeToMBus(CustomMenu<R> customFrame) {
        // Clear all custom section values
        for (int i = 0; i <= 15; i++) {
            // Zeroing every slot first stops entries from a longer earlier list from surviving.
            final String key = "DeviceSpecificValue38-0-0-" + i + "-0";
            customMenuValuesToWrite.get(key).set(0);
        }

        //Write selected items
        int index = 0;
        // Example: three selections fill slots 0, 1 and 2 and leave index at 3, so the terminator
        // goes into slot 3.
        for (Object selectedMenuItem : customFrame.getSelectedValues()) {
            final String key = "DeviceSpecificValue38-0-0-" + index++ + "-0";
            customMenuValuesToWrite.get(key).set(((IntegerValueEnum) selectedMenuItem).getIntegerValue());
        }

        // Delimiter for list
        if (index <= 15) {
            // Written only while a slot remains; sixteen selections leave index at 16, so no
            // terminator is added.
            final String key = "DeviceSpecificValue38-0-0-" + index++ + "-0";
            customMenuValuesToWrite.get(key).set(Supercal5MenuPositionId.RECORD_LIST_TERMINATOR.getIntegerValue());
        }
    }

    public static Enum getEnum(Version version) {
        // Returns a constant of the pre-1.0.6 enum for older firmware and of the 1.0.6 enum
        // otherwise; callers use it to reach the whole enum.
        if (version.isLessThan(VERSION_1_0_6)) {
            return Supercal5MenuPositionId.POS_CONFIGURATION_DATE_TIME;
        } else
            return Supercal5MenuPositionId_1_0_6.POS_CONFIGURATION_DATE_TIME;
    }

    private R getEnum() {
        String key = "OtherSoftwareVersion-0-0-0-0";
        // Reads the firmware version from the software version record; a version string that is
        // not semantic falls back to the 1.0.6 positions.
        Version version = new Version(dataConn.getRecord(key).getValueAsString());
        if (version.isSemantic()) {
            return (R) getEnum(version);
        } else
            return (R) Supercal5MenuPositionId_1_0_6.POS_CONFIGURATION_DATE_TIME;
    }

    /**
     * Offers every non-hidden constant of the version-chosen enum as available, moves the codes
     * found in the slots to the selected list in slot order, and sorts the rest by their string
     * form.
     */
    public CustomMenu<R> fetchData() {

        // Build up all possible values
        List<R> availableValues = new ArrayList<>(Arrays.stream((R[]) getEnum().getClass().getEnumConstants()).filter(p -> !p.isHidden()).collect(Collectors.toList()));
        List<R> selectedValues = new ArrayList<>();


        // sort mapValues
        List<Map.Entry<String, IntegerProperty>> mapValues = new ArrayList<>(customMenuValuesToWrite.entrySet());
        Collections.sort(mapValues, new Comparator<Map.Entry<String, IntegerProperty>>() {
            @Override
            public int compare(Map.Entry<String, IntegerProperty> o1, Map.Entry<String, IntegerProperty> o2) {
                // Orders entries by the slot number, the fourth dash-separated field of the key,
                // so slot 10 follows slot 9 instead of slot 1.
                return Integer.parseInt(o1.getKey().split("-")[3]) - Integer.parseInt(o2.getKey().split("-")[3]);
            }
        });

        // Collect selected Values
        for (Map.Entry<String, IntegerProperty> entry : mapValues) {
            // Skips zero, which marks a cleared slot, and the terminator value; codes with no
            // constant in the chosen enum are dropped.
            if (entry.getValue().getValue() > 0 && entry.getValue().intValue() != Supercal5MenuPositionId.RECORD_LIST_TERMINATOR.getIntegerValue()) {
                if (getEnum().fromIntValue(entry.getValue().intValue()) != null)
                    selectedValues.add((R) (getEnum()).fromIntValue(entry.getValue().getValue()));
            }
        }

        // Remove selected values from available values
        selectedValues.stream().forEach(sv -> {
            // remove drops the first equal element, so each selected position leaves the available
            // list once.
            availableValues.remove(sv);
        });

        Collections.sort(availableValues, new Comparator<MenuPositionEnum>() {
            @Override
            public int compare(MenuPositionEnum o1, MenuPositionEnum o2) {
                return o1.toString().compareTo(o2.toString());
            }

        });

        // The menu carries the fixed limit of 14 positions, which is below the sixteen slots.
        return new CustomMenu<>(selectedValues, availableValues, getMaximumNumberOfDisplayPositions());
    }


    public List<R> getFixedValues() {
        return null;
    }

    public int getMaximumNumberOfDisplayPositions() {
        return 14;
    }


}
