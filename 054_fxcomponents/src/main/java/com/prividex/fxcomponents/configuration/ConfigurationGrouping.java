/*
 * Lists the three configuration groups, each with a translation key and a lower-case id that also
 * serves as its string form.
 */
package com.prividex.fxcomponents.configuration;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;

import java.util.HashMap;
import java.util.Map;

public enum ConfigurationGrouping implements ITranslateableEnum {
    @TranslationKey("General Configurations") GENERAL("general"), @TranslationKey("Connection Configurations") CONNECTIONS("connections"), @TranslationKey("Device Configurations") DEVICES("devices");
    
    private String typeId;
    private static Map<String, ConfigurationGrouping> id2type = new HashMap<String, ConfigurationGrouping>();

    ConfigurationGrouping(String val) {
        this.typeId = val;
    }

    
    static {
        // Runs after all constants exist and indexes each one by its id.
        for (ConfigurationGrouping model : values()) {
            id2type.put(model.getValue(), model);
        }
    }

    public String getValue() {
        return typeId;
    }
    
    /**
     * GENERAL prints as "general", not as its constant name.
     */
    public String toString() {
        return typeId;
    }
}
