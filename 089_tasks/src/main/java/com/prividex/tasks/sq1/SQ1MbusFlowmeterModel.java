/*
 * Maps flowmeter models to integer codes with translation keys, using the same scheme as the LoRa
 * time zone list. Constants built with one int store it as the frame length and get their code
 * from the static block in declaration order, while LIST_TERMINATOR sets both values directly. The
 * static block indexes every constant by code in valueMap, which fromIntegerValue reads after a
 * range check.
 */
package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SQ1MbusFlowmeterModel implements IntegerValueEnum, ITranslateableEnum {
  /**
   * Each model here passes only a length, so its code becomes its position: UNDEFINED gets 0, and
   * HORIZONTAL_190MM_1, the 27th constant, gets 26, which matches its written 0x1a that
   * lengthInFrame returns.
   */
  @TranslationKey("undefined")
  UNDEFINED(0x00),
  @TranslationKey("Allmess (UP) / AMS")
  ALLMESS_AMS(0x01),
  @TranslationKey("Patronenz\u00e4hler")
  PATRONENZÄHLER(0x02),
  @TranslationKey("Deltamess")
  DELTAMESS(0x03),
  @TranslationKey(value = "307/1")
  MODEL_307_1(0x04),
  @TranslationKey(value = "ISTA Schnittstelle")
  ISTA_SCHNITTSTELLE(0x05),
  @TranslationKey(value = "Micro")
  MICRO(0x06),
  @TranslationKey(value = "Minol MB2")
  MINOL_MB2(0x07),
  @TranslationKey(value = "Minol MB3")
  MINOL_MB3(0x08),
  @TranslationKey(value = "Metrona K3/W3")
  METRONA_K3_W3(0x09),
  @TranslationKey(value = "ABB MOC")
  ABB_MOC(0x0a),
  @TranslationKey(value = "ABB MOE")
  ABB_MOE(0x0b),
  @TranslationKey(value = "PolluMuk")
  POLLUMUK(0x0c),
  @TranslationKey(value = "Techem Schnittstelle")
  TECHEM_SCHNITTSTELLE(0x0d),
  @TranslationKey(value = "Wehrle")
  WEHRLE(0x0e),
  @TranslationKey(value = "Wasser-Geräte")
  WASSER_GERÄTE(0x0f),
  @TranslationKey(value = "Horizontal 80 mm 3/4\"")
  HORIZONTAL_80MM_34(0x10),
  @TranslationKey(value = "Horizontal 105 mm 1\"")
  HORIZONTAL_105MM_1(0x11),
  @TranslationKey(value = "Horizontal 110 mm 3/4\"")
  HORIZONTAL_110MM_34(0x12),
  @TranslationKey(value = "Horizontal 115 mm 3/4\"")
  HORIZONTAL_115MM_34(0x13),
  @TranslationKey(value = "Horizontal 115 mm 7/8\" 3/4\"")
  HORIZONTAL_115MM_78_34(0x14),
  @TranslationKey(value = "Horizontal 115 mm 1\"")
  HORIZONTAL_115MM_1(0x15),
  @TranslationKey(value = "Horizontal 130 mm 3/4\"")
  HORIZONTAL_130MM_34(0x16),
  @TranslationKey(value = "Horizontal 130 mm 1\"")
  HORIZONTAL_130MM_1(0x17),
  @TranslationKey(value = "Horizontal 165 mm 3/4\"")
  HORIZONTAL_165MM_34(0x18),
  @TranslationKey(value = "Horizontal 175 mm 1 1/4\"")
  HORIZONTAL_175MM_1_14(0x19),
  @TranslationKey(value = "Horizontal 190 mm 1\"")
  HORIZONTAL_190MM_1(0x1a),
  /**
   * This is the only constant with an explicit integer value, 27, one past the last model, and its
   * frame length is 0.
   */
  LIST_TERMINATOR(27, 0);

  /**
   * This file fills it only in the static block, with 28 entries for codes 0 to 27, each present
   * once.
   */
  static Map<Integer, SQ1MbusFlowmeterModel> valueMap;
  private static int startVal = 0;

  static {
    valueMap = new HashMap<Integer, SQ1MbusFlowmeterModel>(256);
    int nextVal = startVal;
    for (SQ1MbusFlowmeterModel e : values()) {
      // A code of -1 means none was given, so the counter supplies it. The marker's explicit 27
      // instead resets the counter, which equals the number that would have come next anyway.
      if (e.getIntegerValue() == -1)
        e.recordId = nextVal;
      else
        nextVal = e.getIntegerValue();
      nextVal++; // an entry without explicit value takes the one after the previous entry
      valueMap.put(e.getIntegerValue(), e);
    }
  }

  /**
   * Used by every model constant. The -1 marks the code as unassigned for the static block.
   */
  SQ1MbusFlowmeterModel(int len) {
    this(-1, len);
  }

  /**
   * Used only by LIST_TERMINATOR, giving it code 27 and length 0.
   */
  SQ1MbusFlowmeterModel(int val, int len) {
    this(val, len, false, false);
  }

  SQ1MbusFlowmeterModel(int len, boolean start, boolean end) {
    this(-1, len, start, end);
  }

  SQ1MbusFlowmeterModel(int val, int len, boolean start, boolean end) {
    recordId = val;
    recordLen = len;
  }

  /**
   * Accepts only 0 up to the end marker's value of 27, so any larger value returns null. A null
   * argument throws a NullPointerException when it is unboxed.
   */
  public static SQ1MbusFlowmeterModel fromIntegerValue(Integer val) {
    if (val < 0 || val > LIST_TERMINATOR.getIntegerValue())
      return null;
    return valueMap.get(val);
  }

  /**
   * isSpecialValue and isHidden are both true only for LIST_TERMINATOR.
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
   * recordId stays writable because the static block replaces the -1 placeholder after
   * construction.
   */
  private int recordId;
  private int recordLen;
}
