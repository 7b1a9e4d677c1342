/*
 * Catalogues device models as singletons, one final nested class each, and pairs every model with
 * the connection types it is reached through. Each private constructor first passes the connection
 * array and the model to KnownDevice, then calls setDefaultToolsSupercomReadAgent once for each
 * connection type it lists, so a model with both PRIVIDEX and WMBUS gets two agents. Some models
 * override getOptionSaveClass to name the task class that stores their options. A few expose
 * constants such as a default medium, a version or a reset byte.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.device.identification.mbus.api.IMBusModelIdentification;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.device.identification.mbus.devices.Ei6500;
import com.prividex.device.identification.mbus.devices.Prividex556;
import com.prividex.device.identification.mbus.devices.Prividex566;
import com.prividex.device.identification.mbus.devices.Supercal531;
import com.prividex.device.identification.mbus.devices.Supercal539;
import com.prividex.device.identification.mbus.devices.Supercal7x9;
import com.prividex.device.identification.mbus.devices.Supercom281;
import com.prividex.device.identification.mbus.devices.Supercom323;
import com.prividex.device.identification.mbus.devices.Supercom540;
import com.prividex.device.identification.mbus.devices.Supercom541;
import com.prividex.device.identification.mbus.devices.Supercom580;
import com.prividex.device.identification.mbus.devices.Supercom581;
import com.prividex.device.identification.mbus.devices.Supercom582;
import com.prividex.device.identification.mbus.devices.Supercom583;
import com.prividex.device.identification.mbus.devices.Supercom590;
import com.prividex.device.identification.mbus.devices.Supercom656;
import com.prividex.device.identification.mbus.devices.SupercomSa2;
import com.prividex.mbuscodec.encoding.metadata.Medium;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.supercal7x9.Supercal7x9Task;

public class KnownPrividexDevice extends KnownDevice {

    /**
     * Package-private form for a single KnownMBusModel, so only classes in this package can use
     * it.
     */
    KnownPrividexDevice(ConnectionType[] conns, KnownMBusModel model) {
        super(conns, model);
    }

    /**
     * Public varargs form taking any number of model identifications; with nothing after the
     * array, an empty array is passed to KnownDevice.
     */
    public KnownPrividexDevice(ConnectionType[] conns, IMBusModelIdentification... deviceIds) {
        super(conns, deviceIds);
    }

    /**
     * Returns true for this class and for every nested model here, since none of them overrides
     * it.
     */
    public boolean isUnique() {
        return true;
    }

    
    /**
     * Reachable only over the PRIVIDEX connection, with a single default read agent.
     */
    public static final class SUPERCOM_281 extends KnownPrividexDevice {

        /**
         * Created during class initialization of SUPERCOM_281; the private constructor keeps this
         * the only instance, so callers share it rather than building their own.
         */
        public static final KnownPrividexDevice.SUPERCOM_281 instance = new KnownPrividexDevice.SUPERCOM_281();

        private SUPERCOM_281() {
            super(new ConnectionType[]{ConnectionType.PRIVIDEX}, Supercom281.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/Son281-read");
        }
    }

    public static final class SUPERCOM_323 extends KnownPrividexDevice {

        /**
         * Assigned before DEFAULT_DEVICE_TYPE in textual order, so that enum field is still null
         * while the constructor runs, and the constructor must not read it. DEFAULT_VERSION is a
         * compile-time constant and already holds 26 at that point.
         */
        public static final KnownPrividexDevice.SUPERCOM_323 instance = new KnownPrividexDevice.SUPERCOM_323();
        /**
         * Default medium exposed for callers; nothing in this class reads it.
         */
        public static final Medium DEFAULT_DEVICE_TYPE = Medium.SMOKE_DETECTOR;
        public static final int DEFAULT_VERSION = 26;

        private SUPERCOM_323() {
            super(new ConnectionType[]{ConnectionType.PRIVIDEX}, Supercom323.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/Son323-read");
        }
    }

    public static final class SUPERCOM_SAC extends KnownPrividexDevice {

        /**
         * Same initialization order as SUPERCOM_323: instance is built before DEFAULT_DEVICE_TYPE
         * is assigned.
         */
        public static final KnownPrividexDevice.SUPERCOM_SAC instance = new KnownPrividexDevice.SUPERCOM_SAC();
        public static final Medium DEFAULT_DEVICE_TYPE = Medium.SMOKE_DETECTOR;
        public static final int DEFAULT_VERSION = 12;

        private SUPERCOM_SAC() {
            // Listing both PRIVIDEX and WMBUS is why this constructor sets two read agents, one
            // for each type.
            super(new ConnectionType[]{ConnectionType.PRIVIDEX, ConnectionType.WMBUS}, SupercomSa2.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/SonSac-read");
            // This WMBUS agent string is the same one passed by EI_6500_OMS, PRIVIDEX_566,
            // SUPERCAL_7x9 and SUPERCOM_327.
            setDefaultToolsSupercomReadAgent(ConnectionType.WMBUS, "http://www.prividex.com/WirelessMBus-read");
        }

        /**
         * Routes option saving to SupercomSacTask in place of the inherited choice; EI_6500_OMS
         * names the same task.
         */
        @Override
        public Class<? extends DeviceTask> getOptionSaveClass() {
            return SupercomSacTask.class;
        }
    }

    public static final class EI_6500_OMS extends KnownPrividexDevice {

        /**
         * Also built before its own DEFAULT_DEVICE_TYPE field is assigned.
         */
        public static final KnownPrividexDevice.EI_6500_OMS instance = new KnownPrividexDevice.EI_6500_OMS();
        public static final Medium DEFAULT_DEVICE_TYPE = Medium.SMOKE_DETECTOR;
        public static final int DEFAULT_VERSION = 12;

        private EI_6500_OMS() {
            // Unlike the PRIVIDEX-only models, this one is reachable over WMBUS alone.
            super(new ConnectionType[]{ConnectionType.WMBUS}, Ei6500.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.WMBUS, "http://www.prividex.com/WirelessMBus-read");
        }

        /**
         * Shares SupercomSacTask with SUPERCOM_SAC, along with the same default medium and version
         * values (SMOKE_DETECTOR, 12).
         */
        @Override
        public Class<? extends DeviceTask> getOptionSaveClass() {
            return SupercomSacTask.class;
        }
    }

    public static final class SUPERCAL_531 extends KnownPrividexDevice {

        /**
         * A Java byte is signed, so -0x6d stores the bit pattern 0x93. As a constant variable, it
         * can be read without initializing the class, so reading it does not create instance.
         */
        public static final byte APP_RESET_VERIFY_VOLUME = -0x6d;

        public static final KnownPrividexDevice.SUPERCAL_531 instance = new KnownPrividexDevice.SUPERCAL_531();

        /**
         * PRIVIDEX only, with no getOptionSaveClass override, so option saving keeps whatever
         * KnownDevice returns.
         */
        private SUPERCAL_531() {
            super(new ConnectionType[]{ConnectionType.PRIVIDEX}, Supercal531.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/Son531-read");
        }

    }

    public static final class SUPERCAL_539 extends KnownPrividexDevice {

        /**
         * Same signed byte as in SUPERCAL_531. Each class declares its own copy, so a change to
         * one does not reach the others.
         */
        public static final byte APP_RESET_VERIFY_VOLUME = -0x6d;

        public static final KnownPrividexDevice.SUPERCAL_539 instance = new KnownPrividexDevice.SUPERCAL_539();

        private SUPERCAL_539() {
            super(new ConnectionType[]{ConnectionType.PRIVIDEX}, Supercal539.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/Son539-read");
        }

    }

    /**
     * Like the other PRIVIDEX-only singletons, this class only binds its model and one agent, and
     * adds no constants or overrides.
     */
    public static final class SUPERCOM_540 extends KnownPrividexDevice {

        public static final KnownPrividexDevice.SUPERCOM_540 instance = new KnownPrividexDevice.SUPERCOM_540();

        private SUPERCOM_540() {
            super(new ConnectionType[]{ConnectionType.PRIVIDEX}, Supercom540.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/Son540-read");
        }
    }

    public static final class SUPERCOM_541 extends KnownPrividexDevice {

        public static final KnownPrividexDevice.SUPERCOM_541 instance = new KnownPrividexDevice.SUPERCOM_541();

        private SUPERCOM_541() {
            super(new ConnectionType[]{ConnectionType.PRIVIDEX}, Supercom541.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/Son541-read");
        }
    }

    /**
     * Bound to Prividex556.instance over PRIVIDEX alone, with no override of getOptionSaveClass.
     */
    public static final class PRIVIDEX_556 extends KnownPrividexDevice {

        public static final KnownPrividexDevice.PRIVIDEX_556 instance = new KnownPrividexDevice.PRIVIDEX_556();

        private PRIVIDEX_556() {
            super(new ConnectionType[]{ConnectionType.PRIVIDEX}, Prividex556.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/Son556-read");
        }
    }

    /**
     * Has the same two-connection layout as SUPERCOM_SAC and SUPERCAL_7x9 but keeps the inherited
     * getOptionSaveClass, while SUPERCOM_587 and SONOREAD_HCA point their option saving at
     * Prividex566Task.
     */
    public static final class PRIVIDEX_566 extends KnownPrividexDevice {

        public static final KnownPrividexDevice.PRIVIDEX_566 instance = new KnownPrividexDevice.PRIVIDEX_566();

        /**
         * Lists PRIVIDEX and WMBUS, so a read agent is set for each connection type.
         */
        private PRIVIDEX_566() {
            super(new ConnectionType[]{ConnectionType.PRIVIDEX, ConnectionType.WMBUS}, Prividex566.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/Son566-read");
            setDefaultToolsSupercomReadAgent(ConnectionType.WMBUS, "http://www.prividex.com/WirelessMBus-read");
        }
    }

    /**
     * SUPERCOM_580 to SUPERCOM_583 follow one template and differ only in model instance and agent
     * string. Adding a model means copying this shape with its own pair.
     */
    public static final class SUPERCOM_580 extends KnownPrividexDevice {

        public static final KnownPrividexDevice.SUPERCOM_580 instance = new KnownPrividexDevice.SUPERCOM_580();

        private SUPERCOM_580() {
            super(new ConnectionType[]{ConnectionType.PRIVIDEX}, Supercom580.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/Son580-read");
        }
    }
    
    public static final class SUPERCOM_581 extends KnownPrividexDevice {

        public static final KnownPrividexDevice.SUPERCOM_581 instance = new KnownPrividexDevice.SUPERCOM_581();

        private SUPERCOM_581() {
            super(new ConnectionType[]{ConnectionType.PRIVIDEX}, Supercom581.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/Son581-read");
        }
    }

    public static final class SUPERCOM_582 extends KnownPrividexDevice {

        public static final KnownPrividexDevice.SUPERCOM_582 instance = new KnownPrividexDevice.SUPERCOM_582();

        private SUPERCOM_582() {
            super(new ConnectionType[]{ConnectionType.PRIVIDEX}, Supercom582.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/Son582-read");
        }
    }

    public static final class SUPERCOM_583 extends KnownPrividexDevice {

        public static final KnownPrividexDevice.SUPERCOM_583 instance = new KnownPrividexDevice.SUPERCOM_583();

        private SUPERCOM_583() {
            super(new ConnectionType[]{ConnectionType.PRIVIDEX}, Supercom583.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/Son583-read");
        }
    }

    public static final class SUPERCOM_590 extends KnownPrividexDevice {

        public static final KnownPrividexDevice.SUPERCOM_590 instance = new KnownPrividexDevice.SUPERCOM_590();

        private SUPERCOM_590() {
            super(new ConnectionType[]{ConnectionType.PRIVIDEX}, Supercom590.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/Son590-read");
        }
    }

    public static final class SUPERCOM_656 extends KnownPrividexDevice {

        public static final KnownPrividexDevice.SUPERCOM_656 instance = new KnownPrividexDevice.SUPERCOM_656();

        private SUPERCOM_656() {
            super(new ConnectionType[]{ConnectionType.PRIVIDEX}, Supercom656.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/Son656-read");
        }
    }

    /**
     * Lists PRIVIDEX and WMBUS, with one read agent for each.
     */
    public static final class SUPERCAL_7x9 extends KnownPrividexDevice {

        /**
         * Identical to the reset byte in SUPERCAL_531 and SUPERCAL_539.
         */
        public static final byte APP_RESET_VERIFY_VOLUME = -0x6d;

        public static final KnownPrividexDevice.SUPERCAL_7x9 instance = new KnownPrividexDevice.SUPERCAL_7x9();

        private SUPERCAL_7x9() {
            super(new ConnectionType[]{ConnectionType.PRIVIDEX, ConnectionType.WMBUS}, Supercal7x9.instance);
            setDefaultToolsSupercomReadAgent(ConnectionType.PRIVIDEX, "http://www.prividex.com/Son7x9-read");
            setDefaultToolsSupercomReadAgent(ConnectionType.WMBUS, "http://www.prividex.com/WirelessMBus-read");
        }

        /**
         * Points option saving at Supercal7x9Task from a sibling package; it is the only override
         * in this class whose task type is imported from another package.
         */
        @Override
        public Class<? extends DeviceTask> getOptionSaveClass() {
            return Supercal7x9Task.class;
        }
    }

}
