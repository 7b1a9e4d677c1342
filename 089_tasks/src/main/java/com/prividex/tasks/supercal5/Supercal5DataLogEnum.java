/*
 * Joins the data-log contract with bit-mask handling for Supercal5 log enums.
 */
package com.prividex.tasks.supercal5;

import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;

public interface Supercal5DataLogEnum<T extends Enum<T>> extends DataLogEnum<T>, BitMaskEnum{
    
}
