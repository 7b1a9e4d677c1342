/*
 * Lists the counters that can drive an output: energy and volume for tariffs 0 to 2. Energy uses
 * the even codes and volume the odd codes from 0x00 to 0x05. Each constant stores its code, a
 * static map built when the class loads gives the reverse lookup, and getId and getValue expose
 * the name and the code.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.mbuscodec.encoding.metadata.MbusEnum;
import com.prividex.tasks.api.IntegerValueEnum;

import java.util.HashMap;
import java.util.Map;

     /**
     * <b>0x00</b> • Energy 0<br>
     * <b>0x01</b> • Volume 0<br>
     * <b>0x02</b> • Energy 1<br>
     * <b>0x03</b> • Volume 1<br>
     * <b>0x04</b> • Energy 2<br>
     * <b>0x05</b> • Volume 2<br>
     * 
     */
    public enum Supercal5OutputSource implements IntegerValueEnum, MbusEnum, ITranslateableEnum{
        
        /**
         * Energy Tariff 0
         */
        @TranslationKey("Energy tariff 0")
        ENERGY_TARIFF0 (0x00),
        
        /**
         * Volume Tariff 0
         */
        @TranslationKey("Volume tariff 0")
        VOLUME_TARIFF0 (0x01),
        
        /**
         * Energy Tariff 1
         */
        @TranslationKey("Energy tariff 1")
        ENERGY_TARIFF1 (0x02),
        
        /**
         * Volume Tariff 1
         */
        @TranslationKey("Volume tariff 1")
        VOLUME_TARIFF1 (0x03),
        
        /**
         * Energy Tariff 2
         */
        @TranslationKey("Energy tariff 2")
        ENERGY_TARIFF2 (0x04),
        
        /**
         * Volume Tariff 2
         */
        @TranslationKey("Volume tariff 2")
        VOLUME_TARIFF2 (0x05);

        /**
         * The code follows 2 × tariff, plus 1 for volume. For example, VOLUME_TARIFF1 is 2 × 1 + 1
         * = 0x03, and ENERGY_TARIFF2 is 2 × 2 + 0 = 0x04.
         */
        private int typeId;

        private Supercal5OutputSource(int val){
                typeId = val;
        }

        @Override
        public Integer getIntegerValue(){
                return typeId;
        }

        /**
         * Filled once from values(). fromIntegerValue returns null for anything outside 0x00 to
         * 0x05.
         */
        private static Map<Integer, Supercal5OutputSource> id2type = new HashMap<Integer, Supercal5OutputSource>();
        static{
                for(Supercal5OutputSource model : Supercal5OutputSource.values()){
                        id2type.put(model.getIntegerValue(), model);
                }
        }

        public static Supercal5OutputSource fromIntegerValue(Integer i){
                return id2type.get(i);
        }

        public String getId(){
                return this.name();
        }

        @Override
        public long getValue() {
            // Widens the stored int code to long for MbusEnum.
            return getIntegerValue();
        }
    }
