/*
 * Device option bound to WMBusDeviceTask under a fixed message key, with a null default.
 */
package com.prividex.tasks.wMBus;

import com.prividex.tasks.api.options.MessageOption;
import com.prividex.tasks.api.options.OptionTargetRule;

@OptionTargetRule(rule = EmptyRuleWMBusMessage.class)
public class WMBusMessageOption extends MessageOption
{

    public WMBusMessageOption()
    {
        super(WMBusDeviceTask.class);
    }

    public String getKey()
    {
        return "key.wmbusdeviceoptionsinfo";
    }
    
    @Override
    public Void defaultValue()
    {
        return null;
    }
}
