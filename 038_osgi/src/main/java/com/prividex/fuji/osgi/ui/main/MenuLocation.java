/*
 * Lists the menus an entry can be placed in, and nested classes hold integer weight constants for
 * the entries of each menu. Most constants step by 1000, which leaves room to fit entries between
 * them; MenuItem treats the lowest weight among sub-screens as the first one.
 */
package com.prividex.fuji.osgi.ui.main;

public enum MenuLocation {
    File, Edit, Device, Options, Help, TopLevel;
    public static final class DEVICE_WEIGHTS {
        public static final int REMOTE_CONNECTION = 1000;

        public static final int DISPLAY = 10000;

        public static final int CONFIGURATION_COPY = 11000;

        public static final int COMMAND = 12000;
        /**
         * The LoRa entries sit at 12100, 12200 and 12300, inside the gap between COMMAND and
         * PROVIDE_POWER (13000).
         */
        public static final int LORA_ENABLE = COMMAND + 100;
        public static final int LORA_DISABLE = COMMAND + 200;
        public static final int LORA_FORCE_SEND = COMMAND + 300;
        
        public static final int PROVIDE_POWER = 13000;
        
        public static final int BATTERY = 20000;

        public static final int FIRMWARE_UPGRADE = 21000;

        public static final int SEAL_DEVICE = 30000;

        public static final int INSTALLER_PASSWD = 31000;

    }
    public static final class OPTIONS_WEIGHTS {
        public static final int OSGI_CONF = 1000;

        public static final int LICENSE = OSGI_CONF + 1000;

        public static final int SHORTCUTS_OVERVIEW = LICENSE + 1000;
    }

    public static final class PRIVIDEX_WEIGHTS {
        /**
         * NavMenu selects the first menu when a top-level item with exactly this weight, 1000, is
         * added.
         */
        public static final int TO_BE_DEFINED = 1000;
    }
    public static final class FILE_WEIGHTS {
        public static final int NEW = 1000;

        public static final int OPEN = NEW + 1000;

        public static final int OPEN_RECENT = OPEN + 1000;
        
        public static final int DETECT_DEVICE = OPEN_RECENT + 1000;
        
        public static final int DISREGARD_DEVICE = DETECT_DEVICE + 1000;

        /**
         * Resolves to 10000, since DISREGARD_DEVICE is 5000, which leaves a wider gap before the
         * save group.
         */
        public static final int CLOSE = DISREGARD_DEVICE + 5000;

        public static final int SAVE = CLOSE + 1000;

        public static final int SAVE_AS = SAVE + 1000;

        public static final int EXPORT = SAVE_AS + 1000;

        public static final int IMPORT = EXPORT + 1000;

        /**
         * IMPORT is 14000, so EXIT is 60000.
         */
        public static final int EXIT = IMPORT + 46000;
    }

    public static final class EDIT_WEIGHTS {
        public static final int UNDO = 1000;

        public static final int REDO = UNDO + 1000;

        public static final int CUT = REDO + 8000;

        public static final int COPY = CUT + 1000;

        public static final int PASTE = COPY + 1000;

        /**
         * Resolves to 12000, the same value as PASTE.
         */
        public static final int DELETE = PASTE + 0;

        public static final int SELECT = DELETE + 8000;

        public static final int SELECT_ALL = SELECT + 1000;
    }

    public static final class HELP_WEIGHTS {
        public static final int HELP = 1000;

        public static final int ABOUT = HELP + 1000;

        public static final int FEEDBACK = ABOUT + 1000;

        public static final int CHECK_UPDATES = FEEDBACK + 1000;
    }    
}
