/*
 * Stores view helpers per agent and device class, and finds them by an agent and device-class
 * tuple.
 */
package com.prividex.tasks.util;

import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.ViewHelper;
import com.prividex.tasks.api.warnings.KnownDevice;

public interface ViewHelperRegistry {
        
    void registerViewHelper(String agent, Class<? extends KnownDevice> deviceClass, ViewHelper viewHelper);

    ViewHelper findViewHelper(Tuple<String, Class> tuple);    
    
}
