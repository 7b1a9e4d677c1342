/*
 * Date-time operations that MbusDateTime delegates to when an implementation loads: clock reads,
 * parsing, formatting, and Date and LocalDateTime conversion.
 */
package com.prividex.mbusutils;

import java.time.LocalDateTime;
import java.util.Date;

public interface DateTimeHelpper {
    public MbusDateTime now();

    public MbusDateTime now(LocalDateTime now);

    MbusDateTime now(String now);

    public String toString(MbusDateTime mbusDateTime);

    public long parseImpl_java8(String date);

    public Date asDate(LocalDateTime localDateTime);

    LocalDateTime asLocalDateTime(Date date);
}
