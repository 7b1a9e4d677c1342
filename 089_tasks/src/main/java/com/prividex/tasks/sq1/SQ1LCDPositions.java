/*
 * Lists the entries the LCD can show, each with an integer code and a translation key, and turns
 * codes back into constants through a map that the static block fills from values(). Codes run
 * from 0x00 to 0x0e, plus 0xff as an end-of-list marker.
 */
package com.prividex.tasks.sq1;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

public enum SQ1LCDPositions implements IntegerValueEnum, MbusEnum, ITranslateableEnum {
  @TranslationKey("LCD off")
  LCD_OFF(0x00),
  @TranslationKey("LCD on")
  LCD_ON(0x01),
  @TranslationKey("Totalizer")
  TOTALIZER(0x02),
  @TranslationKey("Set day")
  SET_DAY(0x03),
  @TranslationKey("Firmware version")
  FW_VERSION(0x04),
  @TranslationKey("System error")
  SYS_ERROR(0x05),
  @TranslationKey("Battery low")
  BATTERY_LOW(0x06),
  @TranslationKey("Fraud")
  FRAUD(0x07),
  @TranslationKey("Radio error")
  RADIO_ERROR(0x08),
  @TranslationKey("Pipe break")
  PIPE_BREAK(0x09),
  @TranslationKey("Leakage")
  LEAKAGE(0x0a),
  @TranslationKey("Qmax")
  QMAX(0x0b),
  @TranslationKey("Backflow")
  BACKFLOW(0x0c),
  /**
   * END_OF_LIFE is declared before ZEROFLOW even though its code, 0x0e, is higher than ZEROFLOW's
   * 0x0d, so ordinals and codes no longer match from here on. Look constants up by code, not by
   * position.
   */
  @TranslationKey("End of life")
  END_OF_LIFE(0x0e),
  @TranslationKey("Zeroflow")
  ZEROFLOW(0x0d),
  @TranslationKey("End of list")
  LIST_TERMINATOR(0xff);

  private SQ1LCDPositions(int val) {
    typeId = val;
  }

  private int typeId;
  private static Map<Integer, SQ1LCDPositions> id2type;

  static {
    id2type = new HashMap<Integer, SQ1LCDPositions>();
    for (SQ1LCDPositions model : values()) {
      id2type.put(model.getIntegerValue(), model);
    }
  }

  @Override
  public Integer getIntegerValue() {
    return typeId;
  }

  /**
   * Returns null for codes that have no constant, such as 0x0f through 0xfe.
   */
  public static SQ1LCDPositions fromIntegerValue(Integer i) {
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
