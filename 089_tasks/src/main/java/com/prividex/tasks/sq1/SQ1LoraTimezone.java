/*
 * Encodes time zone offsets from UTC+00:00 to UTC+23:45 in quarter-hour steps, plus an end-of-list
 * marker, and converts between constants and integer codes. Every constant is built through the
 * one-int constructor, which stores the written number as the frame length and leaves the code at
 * -1. The static block then hands out codes in declaration order and indexes each constant in
 * valueMap, which fromIntegerValue reads after a range check. getIntegerValue and lengthInFrame
 * return those two stored numbers, and isSpecialValue and isHidden single out the marker.
 */
package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SQ1LoraTimezone implements IntegerValueEnum, ITranslateableEnum {
  /**
   * The written numbers count quarter hours: UTC+05:30 is 5 × 4 + 2 = 22 = 0x16, and UTC+23:45 is
   * 23 × 4 + 3 = 95 = 0x5f.
   */
  @TranslationKey("UTC+00:00")
  UTC0000(0x00),
  @TranslationKey("UTC+00:15")
  UTC0015(0x01),
  @TranslationKey("UTC+00:30")
  UTC0030(0x02),
  @TranslationKey("UTC+00:45")
  UTC0045(0x03),
  @TranslationKey("UTC+01:00")
  UTC0100(0x04),
  @TranslationKey("UTC+01:15")
  UTC0115(0x05),
  @TranslationKey("UTC+01:30")
  UTC0130(0x06),
  @TranslationKey("UTC+01:45")
  UTC0145(0x07),
  @TranslationKey("UTC+02:00")
  UTC0200(0x08),
  @TranslationKey("UTC+02:15")
  UTC0215(0x09),
  @TranslationKey("UTC+02:30")
  UTC0230(0x0a),
  @TranslationKey("UTC+02:45")
  UTC0245(0x0b),
  @TranslationKey("UTC+03:00")
  UTC0300(0x0c),
  @TranslationKey("UTC+03:15")
  UTC0315(0x0d),
  @TranslationKey("UTC+03:30")
  UTC0330(0x0e),
  @TranslationKey("UTC+03:45")
  UTC0345(0x0f),
  @TranslationKey("UTC+04:00")
  UTC0400(0x10),
  @TranslationKey("UTC+04:15")
  UTC0415(0x11),
  @TranslationKey("UTC+04:30")
  UTC0430(0x12),
  @TranslationKey("UTC+04:45")
  UTC0445(0x13),
  @TranslationKey("UTC+05:00")
  UTC0500(0x14),
  @TranslationKey("UTC+05:15")
  UTC0515(0x15),
  @TranslationKey("UTC+05:30")
  UTC0530(0x16),
  @TranslationKey("UTC+05:45")
  UTC0545(0x17),
  @TranslationKey("UTC+06:00")
  UTC0600(0x18),
  @TranslationKey("UTC+06:15")
  UTC0615(0x19),
  @TranslationKey("UTC+06:30")
  UTC0630(0x1a),
  @TranslationKey("UTC+06:45")
  UTC0645(0x1b),
  @TranslationKey("UTC+07:00")
  UTC0700(0x1c),
  @TranslationKey("UTC+07:15")
  UTC0715(0x1d),
  @TranslationKey("UTC+07:30")
  UTC0730(0x1e),
  @TranslationKey("UTC+07:45")
  UTC0745(0x1f),
  @TranslationKey("UTC+08:00")
  UTC0800(0x20),
  @TranslationKey("UTC+08:15")
  UTC0815(0x21),
  @TranslationKey("UTC+08:30")
  UTC0830(0x22),
  @TranslationKey("UTC+08:45")
  UTC0845(0x23),
  @TranslationKey("UTC+09:00")
  UTC0900(0x24),
  @TranslationKey("UTC+09:15")
  UTC0915(0x25),
  @TranslationKey("UTC+09:30")
  UTC0930(0x26),
  @TranslationKey("UTC+09:45")
  UTC0945(0x27),
  @TranslationKey("UTC+10:00")
  UTC1000(0x28),
  @TranslationKey("UTC+10:15")
  UTC1015(0x29),
  @TranslationKey("UTC+10:30")
  UTC1030(0x2a),
  @TranslationKey("UTC+10:45")
  UTC1045(0x2b),
  @TranslationKey("UTC+11:00")
  UTC1100(0x2c),
  @TranslationKey("UTC+11:15")
  UTC1115(0x2d),
  @TranslationKey("UTC+11:30")
  UTC1130(0x2e),
  @TranslationKey("UTC+11:45")
  UTC1145(0x2f),
  @TranslationKey("UTC+12:00")
  UTC1200(0x30),
  @TranslationKey("UTC+12:15")
  UTC1215(0x31),
  @TranslationKey("UTC+12:30")
  UTC1230(0x32),
  @TranslationKey("UTC+12:45")
  UTC1245(0x33),
  @TranslationKey("UTC+13:00")
  UTC1300(0x34),
  @TranslationKey("UTC+13:15")
  UTC1315(0x35),
  @TranslationKey("UTC+13:30")
  UTC1330(0x36),
  @TranslationKey("UTC+13:45")
  UTC1345(0x37),
  @TranslationKey("UTC+14:00")
  UTC1400(0x38),
  @TranslationKey("UTC+14:15")
  UTC1415(0x39),
  @TranslationKey("UTC+14:30")
  UTC1430(0x3a),
  @TranslationKey("UTC+14:45")
  UTC1445(0x3b),
  @TranslationKey("UTC+15:00")
  UTC1500(0x3c),
  @TranslationKey("UTC+15:15")
  UTC1515(0x3d),
  @TranslationKey("UTC+15:30")
  UTC1530(0x3e),
  @TranslationKey("UTC+15:45")
  UTC1545(0x3f),
  @TranslationKey("UTC+16:00")
  UTC1600(0x40),
  @TranslationKey("UTC+16:15")
  UTC1615(0x41),
  @TranslationKey("UTC+16:30")
  UTC1630(0x42),
  @TranslationKey("UTC+16:45")
  UTC1645(0x43),
  @TranslationKey("UTC+17:00")
  UTC1700(0x44),
  @TranslationKey("UTC+17:15")
  UTC1715(0x45),
  @TranslationKey("UTC+17:30")
  UTC1730(0x46),
  @TranslationKey("UTC+17:45")
  UTC1745(0x47),
  @TranslationKey("UTC+18:00")
  UTC1800(0x48),
  @TranslationKey("UTC+18:15")
  UTC1815(0x49),
  @TranslationKey("UTC+18:30")
  UTC1830(0x4a),
  @TranslationKey("UTC+18:45")
  UTC1845(0x4b),
  @TranslationKey("UTC+19:00")
  UTC1900(0x4c),
  @TranslationKey("UTC+19:15")
  UTC1915(0x4d),
  @TranslationKey("UTC+19:30")
  UTC1930(0x4e),
  @TranslationKey("UTC+19:45")
  UTC1945(0x4f),
  @TranslationKey("UTC+20:00")
  UTC2000(0x50),
  @TranslationKey("UTC+20:15")
  UTC2015(0x51),
  @TranslationKey("UTC+20:30")
  UTC2030(0x52),
  @TranslationKey("UTC+20:45")
  UTC2045(0x53),
  @TranslationKey("UTC+21:00")
  UTC2100(0x54),
  @TranslationKey("UTC+21:15")
  UTC2115(0x55),
  @TranslationKey("UTC+21:30")
  UTC2130(0x56),
  @TranslationKey("UTC+21:45")
  UTC2145(0x57),
  @TranslationKey("UTC+22:00")
  UTC2200(0x58),
  @TranslationKey("UTC+22:15")
  UTC2215(0x59),
  @TranslationKey("UTC+22:30")
  UTC2230(0x5a),
  @TranslationKey("UTC+22:45")
  UTC2245(0x5b),
  @TranslationKey("UTC+23:00")
  UTC2300(0x5c),
  @TranslationKey("UTC+23:15")
  UTC2315(0x5d),
  @TranslationKey("UTC+23:30")
  UTC2330(0x5e),
  @TranslationKey("UTC+23:45")
  UTC2345(0x5f),
  /**
   * As the 97th constant, the marker receives code 96 from the static block, while its written
   * 0xff is what lengthInFrame returns.
   */
  @TranslationKey(value = "End of list")
  LIST_TERMINATOR(0xff);

  /**
   * Package-visible and sized for 256 entries. This file writes it only in the static block.
   */
  static Map<Integer, SQ1LoraTimezone> valueMap;
  /**
   * Declared above the static block, so its initializer has already run when the block reads it.
   * It is the first code handed out.
   */
  private static int startVal = 0;

  static {
    valueMap = new HashMap<Integer, SQ1LoraTimezone>(256);
    int nextVal = startVal;
    for (SQ1LoraTimezone e : values()) {
      // For a constant whose code is still -1, the running counter becomes its code, while a
      // constant with its own code moves the counter to that code instead. Here every code starts
      // at -1, so UTC0000 gets 0, UTC0015 gets 1, and so on up to the marker's 96.
      if (e.getIntegerValue() == -1)
        e.recordId = nextVal;
      else
        nextVal = e.getIntegerValue();
      nextVal++; // an entry without explicit value takes the one after the previous entry
      // Runs after the code is settled, so the map key is the final code rather than -1.
      valueMap.put(e.getIntegerValue(), e);
    }
  }

  /**
   * Chains to the two-int constructor with -1 as the code, which the static block treats as not
   * yet assigned.
   */
  SQ1LoraTimezone(int len) {
    this(-1, len);
  }

  SQ1LoraTimezone(int val, int len) {
    this(val, len, false, false);
  }

  SQ1LoraTimezone(int len, boolean start, boolean end) {
    this(-1, len, start, end);
  }

  SQ1LoraTimezone(int val, int len, boolean start, boolean end) {
    recordId = val;
    recordLen = len;
  }

  /**
   * Accepts 0 up to the marker's code, 96, and returns null for anything outside that range. A
   * null argument throws NullPointerException when it is unboxed for the comparison. For example,
   * 22 gives UTC0530 and 255 gives null.
   */
  public static SQ1LoraTimezone fromIntegerValue(Integer val) {
    if (val < 0 || val > LIST_TERMINATOR.getIntegerValue())
      return null;
    return valueMap.get(val);
  }

  /**
   * True only for LIST_TERMINATOR; isHidden below gives the same answer.
   */
  public boolean isSpecialValue() {
    return this.equals(LIST_TERMINATOR);
  }

  @Override
  public Integer getIntegerValue() {
    return recordId;
  }

  public boolean isHidden() {
    return this.equals(LIST_TERMINATOR);
  }

  public int lengthInFrame() {
    return recordLen;
  }

  /**
   * recordId is not final because the static block overwrites it after construction.
   */
  private int recordId;
  private int recordLen;
}
