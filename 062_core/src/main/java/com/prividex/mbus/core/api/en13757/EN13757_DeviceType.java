/*
 * Enumerates device type codes, each with a translation key, and gives each constant a short
 * value. That value is either passed explicitly or is one more than the previous constant's value.
 * A static initializer indexes all constants by value for fromValue and fails on any repeated
 * value. It also collects the named standard types for getStandardValues, leaving out the
 * DEVICETYPE_ numbered constants and WILDCARD. Values reach callers as a short through getValue or
 * as an int through NumericValueProvider.
 */
package com.prividex.mbus.core.api.en13757;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbus.core.api.NumericValueProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public enum EN13757_DeviceType implements ITranslateableEnum<EN13757_DeviceType>, NumericValueProvider {
    /**
     * DEVICETYPE_ANY is the only negative value, -1; fromValue also returns it for 0xFFFF, since
     * that narrows to the same short.
     */
    @TranslationKey("Any device type")
    DEVICETYPE_ANY(-1),
    @TranslationKey("Other")
    OTHER(0x00),
    /**
     * Constants without arguments take the previous value plus one, so OIL is 1, ELECTRICITY 2,
     * and so on up to SYSTEMCOMPONENT at 0x0E; inserting or reordering a constant inside such a
     * run shifts every later implicit value.
     */
    @TranslationKey("Oil")
    OIL,
    @TranslationKey("Electricity")
    ELECTRICITY,
    @TranslationKey("Gas")
    GAS,
    @TranslationKey("Heat (outlet)")
    HEAT,
    @TranslationKey("Steam")
    STEAM,
    @TranslationKey("Warm water")
    WARM_WATER,
    @TranslationKey("Water")
    WATER,
    @TranslationKey("Heat cost allocator")
    HCA,
    @TranslationKey("Compressed air")
    COMPRESSED_AIR,
    @TranslationKey("Cooling (outlet)")
    COOLING_RETURN,
    @TranslationKey("Cooling (inlet)")
    COOLING_FLOW,
    @TranslationKey("Heat (inlet)")
    HEAT_FLOW,
    @TranslationKey("Heat/cooling")
    HEAT_COOLING,
    @TranslationKey("Bus/system component")
    SYSTEMCOMPONENT,
    /**
     * The explicit 0x10 skips 0x0F, which UNKNOWN claims further down; the run then continues 0x11
     * to 0x13 and, after CALORIFIC at 0x14, up to GAS_DETECTOR at 0x1C.
     */
    @TranslationKey("Irrigation water")
    IRRIGATION_WATER(0x10),
    @TranslationKey("Water data logger")
    WATER_DATA_LOGGER,
    @TranslationKey("Gas data logger")
    GAS_DATA_LOGGER,
    @TranslationKey("Gas converter")
    GAS_CONVERTER,
    @TranslationKey("Calorific value")
    CALORIFIC(0x14),
    @TranslationKey("Hot water")
    HOT_WATER,
    @TranslationKey("Cold water")
    COLD_WATER,
    @TranslationKey("Hot/cold water")
    DUALREGISTER_WATER,
    @TranslationKey("Pressure")
    PRESSURE,
    @TranslationKey("A/D converter")
    AD_CONVERTER,
    @TranslationKey("Smoke detector")
    SMOKE_DETECTOR,
    @TranslationKey("Room sensor")
    ROOM_SENSOR,
    @TranslationKey("Gas detector")
    GAS_DETECTOR,
    /**
     * ELECTRICITY_BREAKER is 0x20 and VALVE 0x21; the explicit values on CUSTOMER_UNIT,
     * WASTE_WATER, SERVICE_TOOL and RADIO_CONVERTER_SYSTEM leave gaps that the numbered constants
     * below fill.
     */
    @TranslationKey("Breaker (electricity)")
    ELECTRICITY_BREAKER(0x20),
    @TranslationKey("Valve")
    VALVE,
    @TranslationKey("Customer display")
    CUSTOMER_UNIT(0x25),
    @TranslationKey("Waste water")
    WASTE_WATER(0x28),
    @TranslationKey("Garbage")
    GARBAGE,
    @TranslationKey("Carbon dioxide")
    CARBON_DIOXIDE,
    @TranslationKey("Service tool")
    SERVICE_TOOL(0x30),
    @TranslationKey("Communication controller")
    COMMUNICATION_CONTROLLER,
    @TranslationKey("Unidirectional repeater")
    UNIDIRECTIONAL_REPEATER,
    @TranslationKey("Bidirectional repeater")
    BIDIRECTIONAL_REPEATER,
    @TranslationKey("Radio converter (system)")
    RADIO_CONVERTER_SYSTEM(0x36),
    @TranslationKey("Radio converter (meter)")
    RADIO_CONVERTER_METER,
    @TranslationKey("Bus converter (meter)")
    BUS_CONVERTER_METER,
    /**
     * Declared out of numeric order, so it needs its explicit 0x0F; without it, it would take 0x39
     * after BUS_CONVERTER_METER (0x38), collide with DEVICETYPE_57 and fail the duplicate check.
     */
    @TranslationKey("Unknown")
    UNKNOWN(0x0F),
    /**
     * Each DEVICETYPE_n constant ends up with value n: 0x1D is 29, and DEVICETYPE_30 and
     * DEVICETYPE_31 follow implicitly at 30 and 31.
     */
    @TranslationKey("Device type 29")
    DEVICETYPE_29(0x1D),
    @TranslationKey("Device type 30")
    DEVICETYPE_30,
    @TranslationKey("Device type 31")
    DEVICETYPE_31,
    /**
     * 0x22 restarts the count after VALVE's 0x21 and runs to 36; DEVICETYPE_38 at 0x26 then steps
     * over CUSTOMER_UNIT's 0x25.
     */
    @TranslationKey("Device type 34")
    DEVICETYPE_34(0x22),
    @TranslationKey("Device type 35")
    DEVICETYPE_35,
    @TranslationKey("Device type 36")
    DEVICETYPE_36,
    @TranslationKey("Device type 38")
    DEVICETYPE_38(0x26),
    @TranslationKey("Device type 39")
    DEVICETYPE_39,
    @TranslationKey("Device type 43")
    DEVICETYPE_43(0x2B),
    @TranslationKey("Device type 44")
    DEVICETYPE_44,
    @TranslationKey("Device type 45")
    DEVICETYPE_45,
    @TranslationKey("Device type 46")
    DEVICETYPE_46,
    @TranslationKey("Device type 47")
    DEVICETYPE_47,
    /**
     * 0x34 and 0x35 sit between BIDIRECTIONAL_REPEATER at 0x33 and RADIO_CONVERTER_SYSTEM at 0x36.
     */
    @TranslationKey("Device type 52")
    DEVICETYPE_52(0x34),
    @TranslationKey("Device type 53")
    DEVICETYPE_53,
    /**
     * From here the values run without gaps from 57 (0x39) up to DEVICETYPE_254 at 0xFE.
     */
    @TranslationKey("Device type 57")
    DEVICETYPE_57(0x39),
    @TranslationKey("Device type 58")
    DEVICETYPE_58,
    @TranslationKey("Device type 59")
    DEVICETYPE_59,
    @TranslationKey("Device type 60")
    DEVICETYPE_60,
    @TranslationKey("Device type 61")
    DEVICETYPE_61,
    @TranslationKey("Device type 62")
    DEVICETYPE_62,
    @TranslationKey("Device type 63")
    DEVICETYPE_63,
    @TranslationKey("Device type 64")
    DEVICETYPE_64,
    @TranslationKey("Device type 65")
    DEVICETYPE_65,
    @TranslationKey("Device type 66")
    DEVICETYPE_66,
    @TranslationKey("Device type 67")
    DEVICETYPE_67,
    @TranslationKey("Device type 68")
    DEVICETYPE_68,
    @TranslationKey("Device type 69")
    DEVICETYPE_69,
    @TranslationKey("Device type 70")
    DEVICETYPE_70,
    @TranslationKey("Device type 71")
    DEVICETYPE_71,
    @TranslationKey("Device type 72")
    DEVICETYPE_72,
    @TranslationKey("Device type 73")
    DEVICETYPE_73,
    @TranslationKey("Device type 74")
    DEVICETYPE_74,
    @TranslationKey("Device type 75")
    DEVICETYPE_75,
    @TranslationKey("Device type 76")
    DEVICETYPE_76,
    @TranslationKey("Device type 77")
    DEVICETYPE_77,
    @TranslationKey("Device type 78")
    DEVICETYPE_78,
    @TranslationKey("Device type 79")
    DEVICETYPE_79,
    @TranslationKey("Device type 80")
    DEVICETYPE_80,
    @TranslationKey("Device type 81")
    DEVICETYPE_81,
    @TranslationKey("Device type 82")
    DEVICETYPE_82,
    @TranslationKey("Device type 83")
    DEVICETYPE_83,
    @TranslationKey("Device type 84")
    DEVICETYPE_84,
    @TranslationKey("Device type 85")
    DEVICETYPE_85,
    @TranslationKey("Device type 86")
    DEVICETYPE_86,
    @TranslationKey("Device type 87")
    DEVICETYPE_87,
    @TranslationKey("Device type 88")
    DEVICETYPE_88,
    @TranslationKey("Device type 89")
    DEVICETYPE_89,
    @TranslationKey("Device type 90")
    DEVICETYPE_90,
    @TranslationKey("Device type 91")
    DEVICETYPE_91,
    @TranslationKey("Device type 92")
    DEVICETYPE_92,
    @TranslationKey("Device type 93")
    DEVICETYPE_93,
    @TranslationKey("Device type 94")
    DEVICETYPE_94,
    @TranslationKey("Device type 95")
    DEVICETYPE_95,
    @TranslationKey("Device type 96")
    DEVICETYPE_96,
    @TranslationKey("Device type 97")
    DEVICETYPE_97,
    @TranslationKey("Device type 98")
    DEVICETYPE_98,
    @TranslationKey("Device type 99")
    DEVICETYPE_99,
    @TranslationKey("Device type 100")
    DEVICETYPE_100,
    @TranslationKey("Device type 101")
    DEVICETYPE_101,
    @TranslationKey("Device type 102")
    DEVICETYPE_102,
    @TranslationKey("Device type 103")
    DEVICETYPE_103,
    @TranslationKey("Device type 104")
    DEVICETYPE_104,
    @TranslationKey("Device type 105")
    DEVICETYPE_105,
    @TranslationKey("Device type 106")
    DEVICETYPE_106,
    @TranslationKey("Device type 107")
    DEVICETYPE_107,
    @TranslationKey("Device type 108")
    DEVICETYPE_108,
    @TranslationKey("Device type 109")
    DEVICETYPE_109,
    @TranslationKey("Device type 110")
    DEVICETYPE_110,
    @TranslationKey("Device type 111")
    DEVICETYPE_111,
    @TranslationKey("Device type 112")
    DEVICETYPE_112,
    @TranslationKey("Device type 113")
    DEVICETYPE_113,
    @TranslationKey("Device type 114")
    DEVICETYPE_114,
    @TranslationKey("Device type 115")
    DEVICETYPE_115,
    @TranslationKey("Device type 116")
    DEVICETYPE_116,
    @TranslationKey("Device type 117")
    DEVICETYPE_117,
    @TranslationKey("Device type 118")
    DEVICETYPE_118,
    @TranslationKey("Device type 119")
    DEVICETYPE_119,
    @TranslationKey("Device type 120")
    DEVICETYPE_120,
    @TranslationKey("Device type 121")
    DEVICETYPE_121,
    @TranslationKey("Device type 122")
    DEVICETYPE_122,
    @TranslationKey("Device type 123")
    DEVICETYPE_123,
    @TranslationKey("Device type 124")
    DEVICETYPE_124,
    @TranslationKey("Device type 125")
    DEVICETYPE_125,
    @TranslationKey("Device type 126")
    DEVICETYPE_126,
    @TranslationKey("Device type 127")
    DEVICETYPE_127,
    @TranslationKey("Device type 128")
    DEVICETYPE_128,
    @TranslationKey("Device type 129")
    DEVICETYPE_129,
    @TranslationKey("Device type 130")
    DEVICETYPE_130,
    @TranslationKey("Device type 131")
    DEVICETYPE_131,
    @TranslationKey("Device type 132")
    DEVICETYPE_132,
    @TranslationKey("Device type 133")
    DEVICETYPE_133,
    @TranslationKey("Device type 134")
    DEVICETYPE_134,
    @TranslationKey("Device type 135")
    DEVICETYPE_135,
    @TranslationKey("Device type 136")
    DEVICETYPE_136,
    @TranslationKey("Device type 137")
    DEVICETYPE_137,
    @TranslationKey("Device type 138")
    DEVICETYPE_138,
    @TranslationKey("Device type 139")
    DEVICETYPE_139,
    @TranslationKey("Device type 140")
    DEVICETYPE_140,
    @TranslationKey("Device type 141")
    DEVICETYPE_141,
    @TranslationKey("Device type 142")
    DEVICETYPE_142,
    @TranslationKey("Device type 143")
    DEVICETYPE_143,
    @TranslationKey("Device type 144")
    DEVICETYPE_144,
    @TranslationKey("Device type 145")
    DEVICETYPE_145,
    @TranslationKey("Device type 146")
    DEVICETYPE_146,
    @TranslationKey("Device type 147")
    DEVICETYPE_147,
    @TranslationKey("Device type 148")
    DEVICETYPE_148,
    @TranslationKey("Device type 149")
    DEVICETYPE_149,
    @TranslationKey("Device type 150")
    DEVICETYPE_150,
    @TranslationKey("Device type 151")
    DEVICETYPE_151,
    @TranslationKey("Device type 152")
    DEVICETYPE_152,
    @TranslationKey("Device type 153")
    DEVICETYPE_153,
    @TranslationKey("Device type 154")
    DEVICETYPE_154,
    @TranslationKey("Device type 155")
    DEVICETYPE_155,
    @TranslationKey("Device type 156")
    DEVICETYPE_156,
    @TranslationKey("Device type 157")
    DEVICETYPE_157,
    @TranslationKey("Device type 158")
    DEVICETYPE_158,
    @TranslationKey("Device type 159")
    DEVICETYPE_159,
    @TranslationKey("Device type 160")
    DEVICETYPE_160,
    @TranslationKey("Device type 161")
    DEVICETYPE_161,
    @TranslationKey("Device type 162")
    DEVICETYPE_162,
    @TranslationKey("Device type 163")
    DEVICETYPE_163,
    @TranslationKey("Device type 164")
    DEVICETYPE_164,
    @TranslationKey("Device type 165")
    DEVICETYPE_165,
    @TranslationKey("Device type 166")
    DEVICETYPE_166,
    @TranslationKey("Device type 167")
    DEVICETYPE_167,
    @TranslationKey("Device type 168")
    DEVICETYPE_168,
    @TranslationKey("Device type 169")
    DEVICETYPE_169,
    @TranslationKey("Device type 170")
    DEVICETYPE_170,
    @TranslationKey("Device type 171")
    DEVICETYPE_171,
    @TranslationKey("Device type 172")
    DEVICETYPE_172,
    @TranslationKey("Device type 173")
    DEVICETYPE_173,
    @TranslationKey("Device type 174")
    DEVICETYPE_174,
    @TranslationKey("Device type 175")
    DEVICETYPE_175,
    @TranslationKey("Device type 176")
    DEVICETYPE_176,
    @TranslationKey("Device type 177")
    DEVICETYPE_177,
    @TranslationKey("Device type 178")
    DEVICETYPE_178,
    @TranslationKey("Device type 179")
    DEVICETYPE_179,
    @TranslationKey("Device type 180")
    DEVICETYPE_180,
    @TranslationKey("Device type 181")
    DEVICETYPE_181,
    @TranslationKey("Device type 182")
    DEVICETYPE_182,
    @TranslationKey("Device type 183")
    DEVICETYPE_183,
    @TranslationKey("Device type 184")
    DEVICETYPE_184,
    @TranslationKey("Device type 185")
    DEVICETYPE_185,
    @TranslationKey("Device type 186")
    DEVICETYPE_186,
    @TranslationKey("Device type 187")
    DEVICETYPE_187,
    @TranslationKey("Device type 188")
    DEVICETYPE_188,
    @TranslationKey("Device type 189")
    DEVICETYPE_189,
    @TranslationKey("Device type 190")
    DEVICETYPE_190,
    @TranslationKey("Device type 191")
    DEVICETYPE_191,
    @TranslationKey("Device type 192")
    DEVICETYPE_192,
    @TranslationKey("Device type 193")
    DEVICETYPE_193,
    @TranslationKey("Device type 194")
    DEVICETYPE_194,
    @TranslationKey("Device type 195")
    DEVICETYPE_195,
    @TranslationKey("Device type 196")
    DEVICETYPE_196,
    @TranslationKey("Device type 197")
    DEVICETYPE_197,
    @TranslationKey("Device type 198")
    DEVICETYPE_198,
    @TranslationKey("Device type 199")
    DEVICETYPE_199,
    @TranslationKey("Device type 200")
    DEVICETYPE_200,
    @TranslationKey("Device type 201")
    DEVICETYPE_201,
    @TranslationKey("Device type 202")
    DEVICETYPE_202,
    @TranslationKey("Device type 203")
    DEVICETYPE_203,
    @TranslationKey("Device type 204")
    DEVICETYPE_204,
    @TranslationKey("Device type 205")
    DEVICETYPE_205,
    @TranslationKey("Device type 206")
    DEVICETYPE_206,
    @TranslationKey("Device type 207")
    DEVICETYPE_207,
    @TranslationKey("Device type 208")
    DEVICETYPE_208,
    @TranslationKey("Device type 209")
    DEVICETYPE_209,
    @TranslationKey("Device type 210")
    DEVICETYPE_210,
    @TranslationKey("Device type 211")
    DEVICETYPE_211,
    @TranslationKey("Device type 212")
    DEVICETYPE_212,
    @TranslationKey("Device type 213")
    DEVICETYPE_213,
    @TranslationKey("Device type 214")
    DEVICETYPE_214,
    @TranslationKey("Device type 215")
    DEVICETYPE_215,
    @TranslationKey("Device type 216")
    DEVICETYPE_216,
    @TranslationKey("Device type 217")
    DEVICETYPE_217,
    @TranslationKey("Device type 218")
    DEVICETYPE_218,
    @TranslationKey("Device type 219")
    DEVICETYPE_219,
    @TranslationKey("Device type 220")
    DEVICETYPE_220,
    @TranslationKey("Device type 221")
    DEVICETYPE_221,
    @TranslationKey("Device type 222")
    DEVICETYPE_222,
    @TranslationKey("Device type 223")
    DEVICETYPE_223,
    @TranslationKey("Device type 224")
    DEVICETYPE_224,
    @TranslationKey("Device type 225")
    DEVICETYPE_225,
    @TranslationKey("Device type 226")
    DEVICETYPE_226,
    @TranslationKey("Device type 227")
    DEVICETYPE_227,
    @TranslationKey("Device type 228")
    DEVICETYPE_228,
    @TranslationKey("Device type 229")
    DEVICETYPE_229,
    @TranslationKey("Device type 230")
    DEVICETYPE_230,
    @TranslationKey("Device type 231")
    DEVICETYPE_231,
    @TranslationKey("Device type 232")
    DEVICETYPE_232,
    @TranslationKey("Device type 233")
    DEVICETYPE_233,
    @TranslationKey("Device type 234")
    DEVICETYPE_234,
    @TranslationKey("Device type 235")
    DEVICETYPE_235,
    @TranslationKey("Device type 236")
    DEVICETYPE_236,
    @TranslationKey("Device type 237")
    DEVICETYPE_237,
    @TranslationKey("Device type 238")
    DEVICETYPE_238,
    @TranslationKey("Device type 239")
    DEVICETYPE_239,
    @TranslationKey("Device type 240")
    DEVICETYPE_240,
    @TranslationKey("Device type 241")
    DEVICETYPE_241,
    @TranslationKey("Device type 242")
    DEVICETYPE_242,
    @TranslationKey("Device type 243")
    DEVICETYPE_243,
    @TranslationKey("Device type 244")
    DEVICETYPE_244,
    @TranslationKey("Device type 245")
    DEVICETYPE_245,
    @TranslationKey("Device type 246")
    DEVICETYPE_246,
    @TranslationKey("Device type 247")
    DEVICETYPE_247,
    @TranslationKey("Device type 248")
    DEVICETYPE_248,
    @TranslationKey("Device type 249")
    DEVICETYPE_249,
    @TranslationKey("Device type 250")
    DEVICETYPE_250,
    @TranslationKey("Device type 251")
    DEVICETYPE_251,
    @TranslationKey("Device type 252")
    DEVICETYPE_252,
    @TranslationKey("Device type 253")
    DEVICETYPE_253,
    @TranslationKey("Device type 254")
    DEVICETYPE_254,
    /**
     * Follows DEVICETYPE_254, so it takes 0xFF; fromValue finds it, but the standard values leave
     * it out.
     */
    @TranslationKey("Wildcard")
    WILDCARD;

    /**
     * Every value here lies between -1 and 0xFF, so it fits without loss when the constructor
     * narrows the int to short.
     */
    private short value;

    /**
     * Holds all constants by value; any repeat aborts class loading in the block below.
     */
    private static Map<Short, EN13757_DeviceType> mapValues = new HashMap<Short, EN13757_DeviceType>();
    /**
     * A subset of mapValues with the named types only; DEVICETYPE_ANY is excluded as well, because
     * its name also begins with DEVICETYPE_.
     */
    private static Map<Short, EN13757_DeviceType> standardValues = new HashMap<Short, EN13757_DeviceType>();
    static {
        for (EN13757_DeviceType medium : values()) {
            // Looking up the map while it is being filled detects a repeated value; a
            // RuntimeException thrown from a static initializer surfaces as
            // ExceptionInInitializerError, so the enum then cannot be used at all.
            if (fromValue(medium.value) != null) {
                throw new RuntimeException("Duplicate medium value " + medium.value);
            }
            mapValues.put(medium.value, medium);
            // The filter works on the name prefix, so renaming a constant into or out of the
            // DEVICETYPE_ pattern changes what getStandardValues returns.
            if (!medium.name().startsWith("DEVICETYPE_") && !medium.equals(WILDCARD)) {
                standardValues.put(medium.value, medium);
            }
        }
    }

    // Holds the last assigned value so constants without an explicit value continue the sequence
    static class LastID {
        /**
         * Kept in a nested class because an enum constructor may not read the enum's own
         * non-constant static fields; the nested class is initialized on its first use, before the
         * first constant stores into it.
         */
        static int value = -1;
    }

    /**
     * Used by constants without arguments; it delegates with the counter plus one, so the value
     * depends on declaration order.
     */
    private EN13757_DeviceType() {
        this(LastID.value + 1);
    }

    private EN13757_DeviceType(int value) {
        this.value = (short) value;
        // Updates the counter after explicit values too, so an implicit constant always continues
        // from the constant just before it, whichever kind that is.
        LastID.value = this.value;
    }

    public static EN13757_DeviceType fromValue(int code) {
        // Narrows the int to short before the lookup, so only the low 16 bits count: 0x10008 finds
        // HCA just as 8 does, and codes without a match give null.
        return mapValues.get((short) code);
    }

    public static Collection<EN13757_DeviceType> getStandardValues() {
        // Returns the map's live values view rather than a copy; its iteration order is HashMap's,
        // with no promise of declaration or value order.
        return standardValues.values();
    }

    public short getValue() {
        return value;
    }

    @Override
    public Number getNumericValue() {
        // Widens to int before boxing, so callers receive an Integer, e.g. -1 for DEVICETYPE_ANY.
        return (int) value;
    }
}
