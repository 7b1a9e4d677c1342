/*
 * Maps the integer codes 0x00 to 0x1a onto named flowmeter types and back, and gives each type a
 * translation key for display. Each constant stores its code in typeId. Once all constants exist,
 * the static block indexes them by that code so that fromIntegerValue can find a constant from its
 * code. getIntegerValue returns the code as an Integer, getValue returns it widened to long for
 * the MbusEnum interface, and getId returns the constant name.
 */
package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SQ1FlowmeterType implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
  /**
   * Codes run without gaps from 0x00 here to 0x1a at the last constant, in declaration order, so
   * each constant's ordinal equals its code.
   */
  @TranslationKey("Undefined")
  UNDEFINED(0x00),
  @TranslationKey("Allmess (UP) / AMS")
  ALLMESS_UP_AMS(0x01),
  @TranslationKey(value = "Patronenz\u00e4hler")
  PATRONENZAEHLER(0x02),
  @TranslationKey(value = "Deltamess")
  DELTAMESS(0x03),
  @TranslationKey(value = "307/1")
  FM_307_1(0x04),
  @TranslationKey(value = "ISTA Schnittstelle")
  ISTA_SCHNITTSTELLE(0x05),
  @TranslationKey(value = "Micro")
  MICRO(0x06),
  @TranslationKey(value = "Minol MB2")
  MINOL_MB2(0x07),
  @TranslationKey(value = " Minol MB3")
  MINOL_MB3(0x08),
  @TranslationKey(value = "Metrona K3/W3")
  METRONA_K3_W3(0x09),
  @TranslationKey(value = "ABB MOC")
  ABB_MOC(0x0a),
  @TranslationKey(value = "ABB MOE")
  ABB_MOE(0x0b),
  @TranslationKey("PolluMuk")
  POLLUMUK(0x0c),
  @TranslationKey(value = " Techem Schnittstelle")
  TECHEM_SCHNITTSTELLE(0x0d),
  @TranslationKey(value = "Wehrle")
  WEHRLE(0x0e),
  @TranslationKey(value = "Wasser-Ger\u00e4te")
  WASSER_GERAETE(0x0f),
  @TranslationKey(value = "Horizontal 80 mm 3/4\"")
  HORIZONTAL_80_MM_34_INC(0x10),
  @TranslationKey(value = "Horizontal 105 mm 1\"")
  HORIZONTAL_105_MM_1_INC(0x11),
  @TranslationKey(value = " Horizontal 110 mm 3/4/\"")
  HORIZONTAL_110_MM_34_INC(0x12),
  @TranslationKey(value = "Horizontal 115 mm 3/4\"")
  HORIZONTAL_115_MM_34_INC(0x13),
  @TranslationKey(value = "Horizontal 115 mm 7/8\" 3/4")
  HORIZONTAL_115_MM_78_INC_34(0x14),
  @TranslationKey(value = "Horizontal 115 mm 1\"")
  HORIZONTAL_115_MM_1_INC(0x15),
  @TranslationKey(value = "Horizontal 130 mm 3/4\"")
  HORIZONTAL_130_MM_34_INC(0x16),
  @TranslationKey(value = " Horizontal 130 mm 1\"")
  HORIZONTAL_130_MM_1_INC(0x17),
  @TranslationKey(value = "Horizontal 165 mm 3/4\"")
  HORIZONTAL_165_MM_34_INC(0x18),
  @TranslationKey(value = " Horizontal 175 mm 1 1/4\"")
  HORIZONTAL_175_MM_1_14_INC(0x19),
  @TranslationKey(value = "Horizontal 190 mm 1\"")
  HORIZONTAL_190_MM_1_INC(0x1a);

  private SQ1FlowmeterType(int val) {
    typeId = val;
  }

  private int typeId;
  /**
   * Filled once by the static block and only read after that. It is keyed by code, so if two
   * constants ever shared a code, the one declared later would replace the earlier one.
   */
  private static Map<Integer, SQ1FlowmeterType> id2type;

  static {
    id2type = new HashMap<Integer, SQ1FlowmeterType>();
    for (SQ1FlowmeterType model : values()) {
      id2type.put(model.getIntegerValue(), model);
    }
  }

  @Override
  public Integer getIntegerValue() {
    return typeId;
  }

  /**
   * Returns null for any code that has no constant, such as 0x1b or a negative number, because
   * HashMap.get returns null for an absent key.
   */
  public static SQ1FlowmeterType fromIntegerValue(Integer i) {
    return id2type.get(i);
  }

  public String getId() {
    return name();
  }

  @Override
  public long getValue() {
    return getIntegerValue();
  }
}
