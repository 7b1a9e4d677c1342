package com.prividex.tasks.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a task parameter.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TaskParam {

    int LEFT = 0;
    int RIGHT = 10;
    int FULLWIDTH = -1;
    int PAGE_LEN = 100;
    /**
     * Pages are 100 units long, so HALF_PAGE_LEN is 50 and PAGE_SECTION_LEN is 20.
     */
    int HALF_PAGE_LEN = PAGE_LEN / 2;
    int PAGE_SECTION_LEN = PAGE_LEN / 5;
    int HEADER_TOP = 0;
    /**
     * Each page has TOP at offset 0, the middle at 50, BOTTOM at 80 and LAST at 99.
     */
    int HEADER = HALF_PAGE_LEN;
    int HEADER_BOTTOM = PAGE_LEN - PAGE_SECTION_LEN;
    int HEADER_LAST = PAGE_LEN - 1;
    int ADDRESS_PAGE_TOP = PAGE_LEN;
    int ADDRESS_PAGE = ADDRESS_PAGE_TOP + HALF_PAGE_LEN;
    int ADDRESS_PAGE_BOTTOM = ADDRESS_PAGE_TOP + PAGE_LEN - PAGE_SECTION_LEN;
    int ADDRESS_PAGE_LAST = ADDRESS_PAGE_TOP + PAGE_LEN - 1;
    /**
     * Page n starts at n times 100, e.g. PAGE1 covers 200 to 299 with its middle at 250.
     */
    int PAGE1_TOP = 2 * PAGE_LEN;
    int PAGE1 = PAGE1_TOP + HALF_PAGE_LEN;
    int PAGE1_BOTTOM = PAGE1_TOP + PAGE_LEN - PAGE_SECTION_LEN;
    int PAGE1_LAST = PAGE1_TOP + PAGE_LEN - 1;
    int PAGE2_TOP = 3 * PAGE_LEN;
    int PAGE2 = PAGE2_TOP + HALF_PAGE_LEN;
    int PAGE2_BOTTOM = PAGE2_TOP + PAGE_LEN - PAGE_SECTION_LEN;
    int PAGE2_LAST = PAGE2_TOP + PAGE_LEN - 1;
    int PAGE3_TOP = 4 * PAGE_LEN;
    int PAGE3 = PAGE3_TOP + HALF_PAGE_LEN;
    int PAGE3_BOTTOM = PAGE3_TOP + PAGE_LEN - PAGE_SECTION_LEN;
    int PAGE3_LAST = PAGE3_TOP + PAGE_LEN - 1;
    int PAGE4_TOP = 5 * PAGE_LEN;
    int PAGE4 = PAGE4_TOP + HALF_PAGE_LEN;
    int PAGE4_BOTTOM = PAGE4_TOP + PAGE_LEN - PAGE_SECTION_LEN;
    int PAGE4_LAST = PAGE4_TOP + PAGE_LEN - 1;
    int PAGE5_TOP = 6 * PAGE_LEN;
    int PAGE5 = PAGE5_TOP + HALF_PAGE_LEN;
    int PAGE5_BOTTOM = PAGE5_TOP + PAGE_LEN - PAGE_SECTION_LEN;
    int PAGE5_LAST = PAGE5_TOP + PAGE_LEN - 1;
    int PAGE6_TOP = 7 * PAGE_LEN;
    int PAGE6 = PAGE6_TOP + HALF_PAGE_LEN;
    int PAGE6_BOTTOM = PAGE6_TOP + PAGE_LEN - PAGE_SECTION_LEN;
    int PAGE6_LAST = PAGE6_TOP + PAGE_LEN - 1;


    /**
     * The UI label.
     */
    String value() default "";

    /**
     * The position of the UI element inside the page.
     * Use the constants from TaskParam to define the position.
     */
    int hpos() default LEFT;

    /**
     * The position of the UI element in the page and also in relation to
     * other UI elements.<br>
     * Use the constants from TaskParam to define the position reservation
     * of this element on the page.
     */
    int section() default PAGE1;

    boolean template() default true;

    boolean optional() default false;

    String header() default "";

    String enabledEvent() default "";
}
