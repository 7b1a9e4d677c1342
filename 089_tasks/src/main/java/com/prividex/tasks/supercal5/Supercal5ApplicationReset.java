/*
 * Lists reset targets as codes in steps of 0x10, with finer codes under history (0x31 to 0x34) and
 * under profile values (0x61 to 0x63), each paired with a translation key. The nested
 * ApplyInterface enum names the interface a reset is applied over. It packs an interface and an
 * optional reset target into one integer.
 */
package com.prividex.tasks.supercal5;

import com.prividex.i18n.annotations.ITranslateableEnum;
import com.prividex.i18n.annotations.TranslationKey;

public enum Supercal5ApplicationReset implements ITranslateableEnum {
    @TranslationKey("All")                  ALL(0x00),
    @TranslationKey("User data")            USER_DATA(0x10),
    @TranslationKey("Billing")              BILLING(0x20),
    @TranslationKey("Enhanced billing")     HISTORY(0x30),
            @TranslationKey("History 1")           HISTORY_H1(0x31),
            @TranslationKey("History 2")           HISTORY_H2(0x32),
            @TranslationKey("History 3")           HISTORY_H3(0x33),
            @TranslationKey("History 4")           HISTORY_H4(0x34),    
    @TranslationKey("Oms")                  OMS(0x40),
    @TranslationKey("Instantanious values") INSTANT_VALUES(0x50),
    @TranslationKey("Profile values")       HISTORY_PROFILE(0x60),
            @TranslationKey("Average values")      HISTORY_H5(0x61),    
            @TranslationKey("Peak values")         HISTORY_H6(0x62),    
            @TranslationKey("Event log")           HISTORY_HE(0x63),  
    @TranslationKey("Configuration")        CONFIGURAATION(0x80),
    @TranslationKey("Verification")         VERIFICATION(0x90),
    @TranslationKey("Calibration values")   CALIBRATION(0xA0),
    @TranslationKey("Manufacturing statistics") MANUFACTURING(0xB0),
    @TranslationKey("Modules")              MODULES(0xC0),
    @TranslationKey("Self test")            SELF_TEST(0xD0);
    private int code;
    private Supercal5ApplicationReset(int val){
        code = val;
    }

    public int getValue() {
        return code;
    }
    
    public static enum ApplyInterface{
        RESERVED(0x0),
        WIRE(0x1),
        OPTICAL(0x2), 
        MODULE1(0x3), 
        NFC(0x4), 
        MODULE2(0x5), 
        RADIOMFD(0x6),
        RADIOWMBUS(0x7);
        
        /**
         * Added whenever a reset target is given. Interface codes stop at 0x7, so this bit never
         * collides with them.
         */
        private static final int WITH_SUBCODE_BIT = 0x80;
        private final int applyInterface;
        ApplyInterface(int applyInterface){
            this.applyInterface = applyInterface;
        }
        
        public int getInterface(){
            return applyInterface;
        }
        
        /**
         * Without a target the result is the bare interface code, the same as getInterface.
         */
        public int getAppReset(){
            return applyInterface;
        }
        
        public int getAppReset(Supercal5ApplicationReset appReset){
            if (null == appReset) return getAppReset();
            
            // The target code goes to bits 8 to 15. For example, OPTICAL with BILLING gives 0x80 +
            // 0x2000 + 0x2 = 0x2082.
            return WITH_SUBCODE_BIT + (appReset.getValue()<<8) + getInterface();
        }
    }
}
