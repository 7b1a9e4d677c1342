/*
 * Contract for a view holding network and application key fields with their labels, letting
 * callers read the fields, change the label texts, and tie the label column width to an outside
 * width property.
 */
package com.prividex.fxcomponents.lora.parameters.keys;

import com.prividex.fxcomponents.SonAesKeyField;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.scene.control.Label;

public interface LoraKeys {
    SonAesKeyField getNetworkKey();                                              
    SonAesKeyField getApplicationKey();                                          

    Label getLbNetworkKey();                                                     
    Label getLbApplicationKey();                                                     
    void setNetworkKeyLabel(String networkKeyText);                              
    void setApplicationKeyLabel(String applicationKeyText);                      

    /**
     * In LoraModuleKeys, a second call unbinds and replaces the earlier width binding.
     */
    void setLabelWidthProperty(ReadOnlyDoubleProperty wp);

}
