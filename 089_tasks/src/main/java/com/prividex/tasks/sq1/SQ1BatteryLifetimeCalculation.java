/*
 * Estimates SQ1 battery lifetime as battery capacity, minus a fixed sleep consumption, divided by
 * a yearly consumption. That consumption is a base figure plus a radio figure. The radio figure is
 * transmissions per hour, scaled, then multiplied by a constant chosen by communication mode (C1
 * or any other mode, which uses the T1 constants), frame type (WALK_BY or other) and encryption.
 * The result is rounded to one decimal and capped at MAX_LIFETIME. radioTime arrays come from
 * createRadioTime and are read by index.
 */
package com.prividex.tasks.sq1;

public class SQ1BatteryLifetimeCalculation {
    private static final int HOURS_IN_DAY = 24;
    private static final int SECONDS_IN_HOUR = 3600;
    private static final int DAYS_IN_WEEK = 7;
    private static final int MONTHS_IN_YEAR = 12;
    private static final float DAYS_IN_YEAR = 365.25f;

    /**
     * Subtracted from battery capacity before dividing by total consumption.
     */
    private static final float SLEEP_MODE_1YEAR = 35.0f;
    private static final float BASE_CURRENT_1YEAR = 50.04f;

    /**
     * Per-transmission consumption constants. The LONG constants apply to WALK_BY frames and the
     * SHORT constants to all other frame types.
     */
    private static final float C1_LONG_MODE7 = 700.23f;
    private static final float C1_LONG_MODE5 = 562.9f;
    private static final float C1_LONG_NO_ENC = 533.28f;
    private static final float C1_SHORT_MODE7 = 378.42f;
    private static final float C1_SHORT_MODE5 = 263.8f;
    private static final float C1_SHORT_NO_ENC = 241.4f;
    private static final float T1_LONG_MODE7 = 1010.58f;
    private static final float T1_LONG_MODE5 = 836.61f;
    private static final float T1_LONG_NO_ENC = 793.14f;
    private static final float T1_SHORT_MODE7 = 644.41f;
    private static final float T1_SHORT_MODE5 = 383.42f;
    private static final float T1_SHORT_NO_ENC = 363.99f;

    /**
     * Upper bound on the returned lifetime; for example, a zero interval gives (1200-35)/50.04 ≈
     * 23.3 for battery A, which is capped to 16.
     */
    private static final float MAX_LIFETIME = 16.0f;
    
    /**
     * Defaults dayType to true, so activeDays is read as days per week.
     */
    public static float calculateLifetime(SQ1BatteryType battery, SQ1wMbusCommunicationMode communicationMode, SQ1SecurityMode encryption, SQ1wMbusFrameType frame, int[] radioTime) {
    	return calculateLifetime(battery, communicationMode, encryption, frame, radioTime, true);
    }
    
    public static float calculateLifetime(SQ1BatteryType battery, SQ1wMbusCommunicationMode communicationMode, SQ1SecurityMode encryption, SQ1wMbusFrameType frame, int[] radioTime, boolean dayType){
        float res = 0.0f;
        // Worked example: battery A, C1, no encryption, non-WALK_BY frame, interval 20, 24 hours,
        // 7 days, 12 months. This gives 180 sends per hour, a total of 50.04 + 241.4 × 0.4383 ≈
        // 155.85, and (1200-35)/155.85 ≈ 7.475, which rounds to 7.5.
        res = (battery.getCapacity() - SLEEP_MODE_1YEAR) / calculateTotalRadioConsumption(communicationMode, encryption, frame, radioTime, dayType);
        res = roundFloat(res, 1);
        return (res < MAX_LIFETIME ) ? res : MAX_LIFETIME;
    }

    /**
     * The order is fixed: [interval, hours, days, months]. The consumption methods read it by
     * these indexes.
     */
    public static int[] createRadioTime(int transInterval, int activeHours, int activeDays, int activeMonths){
        int[] res = {0, 0, 0, 0};

        res[0] = transInterval;
        res[1] = activeHours;
        res[2] = activeDays;
        res[3] = activeMonths;

        return res;
    }

    public static float calculateNumberOfSendingsInYear(int transInterval, int activeHours, int activeDays, int activeMonths, boolean isDaysOfWeek){
        float res = 0.0f;

        // A zero interval yields no transmissions, which avoids dividing by zero below.
        if (transInterval == 0) return res;

        // 3600 / transInterval is integer division, so 3600/7 gives 514. With days of week, days
        // become weeks per year × activeDays, spread over 12 months. For example, interval 20, 24
        // h, 7 days and 12 months gives 180 × 24 × 365.25 = 1,577,880.
        if (isDaysOfWeek)
            res = ((SECONDS_IN_HOUR / transInterval) * activeHours * ((DAYS_IN_YEAR / DAYS_IN_WEEK) * activeDays) / MONTHS_IN_YEAR ) * activeMonths;
        else
            res = ((SECONDS_IN_HOUR / transInterval) * activeHours * activeDays) * activeMonths;

        return res;
    }

    public static float calculateNumberOfSendingsPerHour(int transInterval, int activeHours, int activeDays, int activeMonths, boolean isDaysOfWeek){
        float res = 0.0f;

        // Averages the yearly count over every hour of the year. For instance, 1,577,880 / 24 /
        // 365.25 = 180.
        res = calculateNumberOfSendingsInYear(transInterval, activeHours, activeDays, activeMonths, isDaysOfWeek) / HOURS_IN_DAY / DAYS_IN_YEAR;

        return res;
    }

    private static float calculateTotalRadioConsumption(SQ1wMbusCommunicationMode communicationMode, SQ1SecurityMode encryption, SQ1wMbusFrameType frame, int[] radioTime, boolean dayType){
        float res = 0.0f;

        // Only C1 uses the C1 constants; every other mode falls through to the T1 constants.
        if (communicationMode.equals(SQ1wMbusCommunicationMode.C1)){
            res = BASE_CURRENT_1YEAR + calculateC1RadioConsumption(encryption, frame, radioTime, dayType);
        } else {
            res = BASE_CURRENT_1YEAR + calculateT1RadioConsumption(encryption, frame, radioTime, dayType);
        }

      return res;
    }

    private static float calculateC1RadioConsumption(SQ1SecurityMode encryption, SQ1wMbusFrameType frame, int[] radioTime, boolean dayType){
        float sendPerHour = calculateNumberOfSendingsPerHour(radioTime[0], radioTime[1], radioTime[2], radioTime[3], dayType);

        // Turns sends per hour into the factor the constants multiply. For example, 180 / 3600 ×
        // 24 × 365.25 / 1000 = 0.4383.
        float intermRes = sendPerHour / SECONDS_IN_HOUR * HOURS_IN_DAY * DAYS_IN_YEAR / 1000;

        if (frame.equals(SQ1wMbusFrameType.WALK_BY)){
            switch(encryption){
                case NONE:{
                    return C1_LONG_NO_ENC * intermRes;
                }
                case MODE_5:{
                    return C1_LONG_MODE5 * intermRes;
                }
                case MODE_7:{
                    return C1_LONG_MODE7 * intermRes;
                }
                // An encryption value other than NONE, MODE_5 or MODE_7 adds no radio consumption,
                // leaving only the base figure.
                default:
                    return 0.0f;
            }
        } else {
            switch (encryption){
                case NONE:{
                    return C1_SHORT_NO_ENC * intermRes;
                }
                case MODE_5:{
                    return C1_SHORT_MODE5 * intermRes;
                }
                case MODE_7:{
                    return C1_SHORT_MODE7 * intermRes;
                }
                default:
                    return 0.0f;
            }
        }
    }

    private static float calculateT1RadioConsumption(SQ1SecurityMode encryption, SQ1wMbusFrameType frame, int[] radioTime, boolean dayType){
        float sendPerHour = calculateNumberOfSendingsPerHour(radioTime[0], radioTime[1], radioTime[2], radioTime[3], dayType);

        float intermRes = sendPerHour / SECONDS_IN_HOUR * HOURS_IN_DAY * DAYS_IN_YEAR / 1000;

        if (frame.equals(SQ1wMbusFrameType.WALK_BY))
        {
            switch (encryption){
                case NONE:{
                    return T1_LONG_NO_ENC * intermRes;
                }
                case MODE_5:{
                    return T1_LONG_MODE5 * intermRes;
                }
                case MODE_7:{
                    return T1_LONG_MODE7 * intermRes;
                }
                default:
                    // As in the C1 case, an unlisted encryption value adds nothing.
                    return 0.0f;
            }
        } else {
            switch (encryption){
                case NONE:{
                    return T1_SHORT_NO_ENC * intermRes;
                }
                case MODE_5:{
                    return T1_SHORT_MODE5 * intermRes;
                }
                case MODE_7:{
                    return T1_SHORT_MODE7 * intermRes;
                }
                default:
                    return 0.0f;
            }
        }
    }
    
    /**
     * Rounds half up to scale decimals. Scale 0 behaves like scale 1, because pow starts at 10.
     */
    private static float roundFloat(float number, int scale) {
        
        int pow = 10;
        for (int i = 1; i < scale; i++)
            pow *= 10;
        
        float tmp = number * pow;
        
        // For example, 7.4754 gives tmp 74.754; its fraction is at least 0.5, so 75.754 truncates
        // to 75, giving 7.5. Negative inputs have a negative fraction and are truncated toward
        // zero.
        return ((float) ( (int) ( (tmp - (int) tmp) >= 0.5f ? tmp+1f : tmp ) ) )/ pow;
    }
}
