/*
 * Defines the SUPERCOM_SAC read task, whose application reset and frame list depend on a
 * selectable read option. The option is held in one field that starts at WITHOUT_TEST and never
 * holds null through the setters. It can be set as an enum task parameter or as its integer value,
 * and each read uses the reset bytes and frames of the current option.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.i18n.annotations.TranslationKey;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.api.ParametrizedReadTask;
import com.prividex.tasks.api.TaskStatus;
import com.prividex.tasks.api.annotations.TaskParam;
import com.prividex.tasks.api.annotations.manualentry.UiControl;
import com.prividex.tasks.api.annotations.manualentry.UiType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReadSacTask extends SupercomSacTask implements ParametrizedReadTask {

    //Application reset and frames to request for each read option.
    public static enum Sa2DataToRead implements IntegerValueEnum {
        @TranslationKey("Without piezo test")
        WITHOUT_TEST(0, new byte[]{0x00}, new int[]{1}),
        @TranslationKey("With piezo test")
        WITH_TEST(1, new byte[]{(byte)0xD0}, new int[]{1});
        private int value;
        /**
         * Filled in the static block, which runs after all constants exist, so it maps 0 to
         * WITHOUT_TEST and 1 to WITH_TEST.
         */
        private static Map<Integer, Sa2DataToRead> map = new HashMap<>();
        static {
            for (Sa2DataToRead e: values()) {
                map.put(e.getIntegerValue(), e);
            }
        }
        private byte[] applicationReset;
        private int[] maximumFrames;
        Sa2DataToRead(int value, byte[] appReset, int[] maxFrames) {
            this.value = value;
            applicationReset = appReset;
            maximumFrames = maxFrames;
        }
        public int[] getMaximumFrames() {
            return maximumFrames;
        }

        public byte[] getApplicationReset() {
            return applicationReset;
        }

        @Override
        public Integer getIntegerValue() {
            return value;
        }
        /**
         * Unknown values return null; for example, 2 gives null, which setDataToReadParam then
         * turns into WITHOUT_TEST.
         */
        public static Sa2DataToRead fromIntValue(int dataToRead) {
            return map.get(dataToRead);
        }
    }

    static final byte[] appReset = new byte[]{0};
    static final int[] frames = new int[]{1};

    public ReadSacTask(Date lastAction, TaskStatus status) {
        this.status = status;
        setDateOfLastUpdate(lastAction);
    }

    @Override
    public byte[] getApplicationReset() {
        // With WITH_TEST this returns {0xD0}, and with WITHOUT_TEST it returns {0x00}. A new {0}
        // array is returned only if no option is set.
        return dataToRead == null ? new byte[]{0} : dataToRead.getApplicationReset();
    }

    @Override
    public int[] getFrames() {
        return dataToRead == null ? new int[]{0} : dataToRead.getMaximumFrames();
    }

    /**
     * Because it starts non-null and the setter replaces null, getDataToRead can unbox
     * getIntegerValue without a NullPointerException.
     */
    private Sa2DataToRead dataToRead = Sa2DataToRead.WITHOUT_TEST;
    @TaskParam(value = "dataToRead",
            section = 180,
            template = false, optional = true)
    public void setDataToReadParam(@UiControl(type = UiType.ENUM_RB) Sa2DataToRead dataToRead) {
        // Null means the default option here, not cleared, so an omitted optional parameter reads
        // WITHOUT_TEST.
        if (dataToRead == null) {
            this.dataToRead = Sa2DataToRead.WITHOUT_TEST;
        } else {
            this.dataToRead = dataToRead;
        }
    }
    public Sa2DataToRead getDataToReadParam() {
        return dataToRead;
    }

    public int getDataToRead() {
        return dataToRead.getIntegerValue();
    }

    /**
     * Example trace: setDataToRead(1) resolves to WITH_TEST, and the next read then uses reset
     * 0xD0 and frames {1}. Any value other than 0 or 1 falls back to WITHOUT_TEST, so
     * getDataToRead then returns 0.
     */
    public void setDataToRead(int dataToRead) {
        setDataToReadParam(Sa2DataToRead.fromIntValue(dataToRead));
    }

    @Override
    public String getAgent() {
        return ReadSacTaskFactory.AGENT;
    }

}
