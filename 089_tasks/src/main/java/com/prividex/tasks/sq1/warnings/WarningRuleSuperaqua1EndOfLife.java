/*
 * Builds a single-bit warning rule. The constructor hands WarningRuleOneBitComparison a bit
 * position, the expected bit value, the key of the entry to read and three translation keys for
 * title, description and resolution. Each @TranslationKey annotation pairs a key with its English
 * text, which the matching DEFAULT_ constant repeats. A three-layer SVG stack supplies the icon,
 * with the middle layer marked MASK.
 */
package com.prividex.tasks.sq1.warnings;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.TaskAlert;
import com.prividex.tasks.api.warnings.Applies;
import com.prividex.tasks.sontexradio.ReadSq1Task;
import com.prividex.tasks.sontexradio.warnings.WarningRuleOneBitComparison;
import com.prividex.tasks.sq1.SQ1;
import com.prividex.tasks.wMBus.WMBusDeviceTask;

/**
 * Same device and task scope as the other SQ1 rules; WarnSuperaqua1EndOfLife targets this class.
 */
@Applies(devices = {SQ1.class, SQ1.WEHRLE_EWZ2.class, SQ1.SENSUS_SQS.class}, tasks = {ReadSq1Task.class, WMBusDeviceTask.class})
@TaskAlert.PngImage(path = "", width = 32, height = 32)
@TaskAlert.SvgStackImage(svgPaths = {
        @TaskAlert.SvgImage(svgPath = "M 0,9.6 Q 0,8.92 0.46,8.46 0.92,8 1.6,8 h 25.6 q 0.68,0 1.14,0.46 0.46,0.46 0.46,1.14 v 3.2 H 32 v 6.4 h -3.2 v 3.2 q 0,0.68 -0.46,1.14 Q 27.88,24 27.2,24 H 1.6 Q 0.92,24 0.46,23.54 0,23.08 0,22.4 Z m 3.2,1.6 v 9.6 h 22.4 v -9.6 z"),
        @TaskAlert.SvgImage(svgPath = "M 3.9785156,1.4277344 C 3.678368,1.4276932 3.3800941,1.5513137 3.1679688,1.7636719 a 0.57272606,0.57272606 0 0 0 -0.00195,0 L 1.7519531,3.1816406 c -0.422451,0.4238743 -0.422451,1.1933132 0,1.6171875 L 27.207031,30.34375 c 0.424428,0.427106 1.200572,0.427106 1.625,0 l 1.414063,-1.419922 c 0.42245,-0.423874 0.42245,-1.193313 0,-1.617187 L 4.7910156,1.7636719 a 0.57272606,0.57272606 0 0 0 -0.00195,0 C 4.5769371,1.5513137 4.2786632,1.4276932 3.9785156,1.4277344 Z", pathType = TaskAlert.PathType.MASK),
        @TaskAlert.SvgImage(svgPath = "M 1.6839658,0 0,1.683966 30.316034,32 32,30.316033 Z")
})
public final class WarningRuleSuperaqua1EndOfLife extends WarningRuleOneBitComparison {

    // Bit 13 of the ErrorFlags-0-0-0-0 entry. The sibling rules read bit 14 (last 60 days) and bit
    // 7 (fraud) of the same key, so reusing a position would make two rules test one flag.
    public static final int MY_BIT = 13; // 1 bit on this position
    public static final int MY_VALUE = 1; // Value of the bit (0 or 1)
    public static final String MY_MBUS_KEY_NAME = "ErrorFlags-0-0-0-0";
    // English fallback identical to the @TranslationKey text on the next constant; the two are
    // separate literals, so an edit must touch both.
    public static final String DEFAULT_STR = "End of life reached";
    @TranslationKey("End of life reached")
    public static final String ENDOFLIFE_ERROR_STR = "sq1_endoflife";
    public static final String DEFAULT_DESCRIPTION = "Water meter has reached it's end of life.";
    @TranslationKey("Water meter has reached it's end of life.")
    public static final String ENDOFLIFE_DESCRIPTION = "sq1_endoflifedescription";
    public static final String DEFAULT_RESOLUTION = "Replace the water meter.";
    @TranslationKey("Replace the water meter.")
    public static final String ENDOFLIFE_RESOLUTION = "sq1_endofliferesolution";

    // Takes only fixed constants, so every instance is configured identically. The superclass
    // receives the translation keys, not the DEFAULT_ English strings.
    public WarningRuleSuperaqua1EndOfLife() {
        super(MY_BIT, MY_VALUE, MY_MBUS_KEY_NAME, ENDOFLIFE_ERROR_STR, ENDOFLIFE_DESCRIPTION, ENDOFLIFE_RESOLUTION);
    }
}
