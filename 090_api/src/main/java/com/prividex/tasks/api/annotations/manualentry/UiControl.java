package com.prividex.tasks.api.annotations.manualentry;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation describes an UI control for a manual value entry.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface UiControl {

    /**
     * The type of the UI control.
     *
     * @return the ui type
     */
    UiType type() default UiType.INTEGER;

    /**
     * This string describes the minimal value.
     *
     * @return min string
     */
    String minValue() default "0";

    /**
     * This string describes the maximal value.
     *
     * @return max string
     */
    String maxValue() default "999999";

    /**
     * This string describes the UI steps.
     *
     * @return step string
     */
    String stepValue() default "1";

    /**
     * Initial value.
     *
     * @return initial value
     */
    String initialValue() default "0";

    /**
     * Format pattern used to create displayed strings.
     *
     * @return format pattern
     */
    String formatPattern() default "0.000";

    /**
     * String to be displayed right to the UI control.
     *
     * @return unit string
     */
    String unit() default "";
}
