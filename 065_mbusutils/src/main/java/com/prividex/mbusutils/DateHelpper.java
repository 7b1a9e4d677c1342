/*
 * Date operations that MbusDate delegates to when a java.time-based implementation loads.
 */
package com.prividex.mbusutils;

import java.time.LocalDate;
import java.util.Date;

public interface DateHelpper {
    public MbusDate now();

    public String toString(MbusDate mbusDate);

    public long parseImpl_java8(String date);

    public Date asDate(LocalDate localDateTime);
}
