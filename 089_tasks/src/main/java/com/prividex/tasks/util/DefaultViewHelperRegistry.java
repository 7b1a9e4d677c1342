package com.prividex.tasks.util;

import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.ViewHelper;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple implementation of a view helper registry, which registers only one
 * view helper per agent and device class.
 *
 */
class DefaultViewHelperRegistry implements ViewHelperRegistry {
    /**
     * The agent and device class pair is the key, so lookups need a Tuple equal to the one
     * registered.
     */
    Map<Tuple<String, Class>, ViewHelper> viewHelperMap = new HashMap<Tuple<String, Class>, ViewHelper>();

    @Override
    public void registerViewHelper(String agent, Class<? extends KnownDevice> deviceModel,
            ViewHelper helper) {
        // Registering the same agent and device class again replaces the earlier helper.
        viewHelperMap.put(new Tuple<String, Class>(agent, deviceModel), helper);
    }

    @Override
    public ViewHelper findViewHelper(Tuple<String, Class> tuple) {
        return viewHelperMap.get(tuple);
    }
}
