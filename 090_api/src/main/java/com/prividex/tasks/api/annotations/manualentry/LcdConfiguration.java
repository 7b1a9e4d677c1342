/*
 * Holds an LCD mode, a catalogue of available display items keyed by string, and a separate list
 * of selected items drawn only from that catalogue. addAvailableItem fills the map first;
 * selectItem and setKeyMandatory then look up a key, change that same Item object and append it to
 * the selection, so a key must be registered before it can be selected. The selection is an
 * ArrayList, so one item can appear in it more than once, and unselectAll empties it without
 * touching the catalogue. Both getters return the live collections rather than copies.
 */
package com.prividex.tasks.api.annotations.manualentry;

import com.prividex.i18n.annotations.TranslationKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LcdConfiguration {

    public enum LcdMode {

        @TranslationKey("<Unchanged>")
        UNCHANGED,
        @TranslationKey("LCD off")
        OFF,
        @TranslationKey("LCD on")
        ON,
        @TranslationKey("LCD on with auto roll")
        ON_ROLLING
    }

    /**
     * Public, non-final display-time values: a default of 5 that lies within the minimum of 2 and
     * the maximum of 30.
     */
    public static Integer DEFAULT_DISPLAY_TIME = 5;
    public static Integer MAX_DISPLAY_TIME = 30;
    public static Integer MIN_DISPLAY_TIME = 2;

    private LcdMode mode;

    public static class Item {

        private String menuItem;
        /**
         * Typed as Object, so it holds whatever defaultTime or selectItem passes in.
         */
        private Object time;
        private long value;
        private Boolean mandatory;

        public Item(String menuItem, Object defaultTime, long value) {
            this.menuItem = menuItem;
            this.time = defaultTime;
            this.value = value;
            this.mandatory = Boolean.FALSE;
        }

        @Override
        public boolean equals(Object obj) {
            // Two items are equal when their menuItem strings match, whatever their time, value or
            // mandatory flag; if the other item has a null menuItem, the result is false.
            Item other = (Item) obj;
            return (other != null && other.menuItem != null && other.menuItem.equals(this.menuItem));
        }

        public void setMenuItem(String menuItem) {
            this.menuItem = menuItem;
        }

        public String getMenuItem() {
            return menuItem;
        }

        public Object getTime() {
            return time;
        }

        public void setTime(Object time) {
            this.time = time;
        }

        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }

        public void setMandatory(Boolean mandatory) {
            this.mandatory = mandatory;
        }

        public Boolean isMandatory() {
            return mandatory;
        }
    }

    private Map<String, Item> lcdItems = new HashMap<String, Item>();
    private Collection<Item> selectedLcdItems = new ArrayList<Item>();

    public LcdConfiguration() {
        this.mode = LcdMode.UNCHANGED;
    }

    public void setMode(LcdMode mode) {
        this.mode = mode;
    }

    public LcdMode getMode() {
        return mode;
    }

    public Map<String, Item> getAvailableItems() {
        return lcdItems;
    }

    /**
     * Re-adding an existing key replaces the map entry with a fresh Item, but an old Item already
     * in the selection stays there.
     */
    public void addAvailableItem(String key, Object defaultTime, long value) {
        Item newItem = new Item(key, defaultTime, value);
        this.lcdItems.put(key, newItem);
    }

    public Collection<Item> getSelectedItems() {
        return selectedLcdItems;
    }

    public void unselectAll() {
        selectedLcdItems.clear();
    }

    /**
     * Unknown keys are ignored. The time is written onto the shared Item, so the change also shows
     * through getAvailableItems, and selecting the same key twice adds it twice.
     */
    public void selectItem(String key, Object time) {
        if (lcdItems.containsKey(key)) {
            Item item = lcdItems.get(key);
            item.setTime(time);
            selectedLcdItems.add(item);
        }
    }

    /**
     * Sets the mandatory flag and also appends the item to the selection, so calling this after
     * selectItem for the same key lists that item twice.
     */
    public void setKeyMandatory(String key) {
        if (lcdItems.containsKey(key)) {
            Item item = lcdItems.get(key);
            item.setMandatory(true);
            selectedLcdItems.add(item);
        }
    }
}
