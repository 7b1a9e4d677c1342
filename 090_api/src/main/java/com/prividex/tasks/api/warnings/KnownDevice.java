/*
 * Describes a family of M-Bus device models and keeps a static registry from each DeviceId to the
 * KnownDevice that claims it. Constructors pair every given model id with every given connection
 * type into validDeviceIds. The instance then registers itself unless it implements
 * NoAutoRegistration. find does an exact lookup and falls back to UNKNOWN, while
 * isValidDevice(MBusDevice) also tries wildcard variants of the device's id. The byte-based checks
 * compare raw manufacturer codes, device types and versions against the same id set.
 */
package com.prividex.tasks.api.warnings;

import com.prividex.device.identification.mbus.api.IMBusModelIdentification;
import com.prividex.device.identification.mbus.core.KnownMBusModel;
import com.prividex.device.identification.mbus.core.MBusModelId;
import com.prividex.mbuscodec.codec.CodecManufacturer;
import com.prividex.mbuscodec.encoding.metadata.Medium;
import com.prividex.mbuscomm.IModelIdentification;
import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.MBusDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class KnownDevice implements IKnownDevice, IModelIdentification {

    /**
     * Shared by all subclasses; registering an equal DeviceId again replaces the earlier owner.
     */
    private static Map<DeviceId, KnownDevice> map = new HashMap<>();
    /**
     * register copies these entries into the map, so ids added after it runs reach the map only if
     * register is called again.
     */
    Set<DeviceId> validDeviceIds = new HashSet<>();
    private Map<ConnectionType, String> defaultToolsSupercomReadAgentMap = new HashMap<ConnectionType, String>();
    private static CodecManufacturer codecMfg = new CodecManufacturer();

    /**
     * Registration runs inside this superclass constructor, before the subclass constructor body,
     * so the subclass's own fields are not yet set when the instance enters the map.
     */
    protected KnownDevice(ConnectionType[] connTypes, com.prividex.device.identification.api.IModelIdentification... deviceIds) {
        addDeviceIds(connTypes, deviceIds);
        if (!(this instanceof IKnownDevice.NoAutoRegistration)) {
            register(this);
        }
    }

    private void addDeviceIds(ConnectionType[] connTypes, com.prividex.device.identification.api.IModelIdentification... deviceIds) {
        for (com.prividex.device.identification.api.IModelIdentification mid : deviceIds) {
            // Each id must be an M-Bus model identification; any other type throws
            // ClassCastException here.
            IMBusModelIdentification mbusId = (IMBusModelIdentification) mid;
            for (ConnectionType conn : connTypes) {
                validDeviceIds.add(new DeviceId(mbusId, conn));
            }
        }
    }

    protected KnownDevice(ConnectionType[] connTypes, KnownMBusModel model) {
        // Copies the model's registered ids into an array and delegates, so registration happens
        // once, in the other constructor.
        this(connTypes, model.getRegisteredModelIds().toArray(new com.prividex.device.identification.api.IModelIdentification[0]));
    }

    /**
     * Keeps only the model ids whose manufacturer equals one of the given codes; a code listed
     * twice adds the same ids again, which the set absorbs. Each id must be an MBusModelId.
     */
    public KnownDevice(ConnectionType[] connectionTypes, KnownMBusModel model, String[] mfg) {
        List<com.prividex.device.identification.api.IModelIdentification> idList = new ArrayList<>(10);
        for (String manufacturer : mfg) {
            for (com.prividex.device.identification.api.IModelIdentification id : model.getRegisteredModelIds()) {
                if (manufacturer.equals(((MBusModelId) id).getManufacturer())) {
                    idList.add(id);
                }
            }
        }
        addDeviceIds(connectionTypes, idList.toArray(new com.prividex.device.identification.api.IModelIdentification[0]));
        if (!(this instanceof IKnownDevice.NoAutoRegistration)) {
            register(this);
        }
    }

    public boolean isUnique() {
        return false;
    }

    public static void dumpIDs() {
        for (Map.Entry<DeviceId, KnownDevice> ent : map.entrySet()) {
            // Pads the version to three digits and right-aligns the medium name in 30 columns; for
            // example, version 5 prints as 005.
            System.out.println(String.format("id: %s %30s %03d %s", ent.getKey().getManufacturer(), ent.getKey().getDeviceType().name(),
                ent.getKey().getVersion(), ent.getValue().getClass().getName()));
        }

    }

    protected static void register(KnownDevice instance) {
        for (DeviceId did : instance.validDeviceIds) {
            map.put(did, instance);
        }
    }

    public static Collection<DeviceId> getRegisteredDeviceIds() {
        // Returns the live key set of the registry, not a copy, so later registrations show up in
        // it.
        return map.keySet();
    }

    public static KnownDevice find(DeviceId id) {
        for (KnownDevice device : map.values()) {

        }
        // Exact lookup, so an id with a concrete type and version does not find an entry
        // registered with -1 or UNCHANGED.
        KnownDevice ret = map.get(id);
        if (ret == null) {
            // Referencing UNKNOWN.instance initialises that class on first use, which also
            // registers it under its own ids.
            ret = UNKNOWN.instance;
        }
        return ret;
    }

    public boolean isValidDevice(MBusDevice dev) {
        // Example: a device with manufacturer M, medium T, version 3 and radio WMBUS is accepted
        // by a registered id (M, T, -1, WMBUS) through the third variant, or by (M, UNCHANGED, -1,
        // WMBUS) through the fourth.
        for (DeviceId did : getComparableDeviceIds(dev)) {
            if (validDeviceIds.contains(did)) {
                return true;
            }
        }
        return false;
    }

    public Class<? extends DeviceTask> getOptionSaveClass() {
        return null;
    }

    public Set<DeviceId> getValidDeviceIds() {
        // Returns a copy, so callers cannot change this instance's ids.
        HashSet<DeviceId> ret = new HashSet<>(validDeviceIds.size());
        ret.addAll(validDeviceIds);
        return ret;
    }

    /**
     * Builds the exact id plus variants in which the medium, the version or both are replaced by
     * UNCHANGED and -1. A null type or version already becomes the wildcard; manufacturer and
     * radio are used as given, even when null.
     */
    protected DeviceId[] getComparableDeviceIds(MBusDevice dev) {
        DeviceId[] ret = new DeviceId[4];
        String manufacturer = dev.getManufacturerId();
        int version = dev.getVersion() == null ? -1 : dev.getVersion().intValue();
        Medium deviceType = dev.getDeviceType() == null ? Medium.UNCHANGED : Medium.fromValue(dev.getDeviceType().intValue());
        ConnectionType radio = dev.getRadio();
        ret[0] = new DeviceId(manufacturer, deviceType, version, radio);
        ret[1] = new DeviceId(manufacturer, Medium.UNCHANGED, version, radio);
        ret[2] = new DeviceId(manufacturer, deviceType, -1, radio);
        ret[3] = new DeviceId(manufacturer, Medium.UNCHANGED, -1, radio);
        return ret;
    }

    public String getDefaultToolsSupercomReadAgent(ConnectionType conn) {
        // Returns null for a connection type that was never set.
        return defaultToolsSupercomReadAgentMap.get(conn);
    }

    protected void setDefaultToolsSupercomReadAgent(ConnectionType conn, String defaultToolsSupercomReadAgent) {
        this.defaultToolsSupercomReadAgentMap.put(conn, defaultToolsSupercomReadAgent);
    }

    public static final class UNKNOWN extends KnownDevice {

        /**
         * Creating this instance runs the base constructor, which registers it under the
         * UNKNOWN_MBUS model's ids with connection type UNKNOWN.
         */
        public static final UNKNOWN instance = new UNKNOWN();

        private UNKNOWN() {
            super(new ConnectionType[] { ConnectionType.UNKNOWN }, KnownMBusModel.UNKNOWN_MBUS.instance);
        }

        @Override
        public Class<? extends DeviceTask> getOptionSaveClass() {
            return UnknownDeviceTask.class;
        }

        @Override
        public boolean isValidDevice(MBusDevice dev) {
            // Accepts every device, so the fallback returned by find matches whatever device it is
            // checked against.
            return true;
        }

    }

    /**
     * Returns the 2-byte encoded manufacturer only when all valid ids share one manufacturer; a
     * second, different manufacturer gives null.
     */
    public byte[] getManufacturer() {
        String mfg = null;
        for (DeviceId did : validDeviceIds) {
            if (mfg == null) {
                mfg = did.getManufacturer();
            } else {
                if (!mfg.equals(did.getManufacturer())) {
                    return null;
                }
            }
        }
        return codecMfg.code(mfg, 2);
    }

    public boolean isValidVersion(byte version) {
        for (DeviceId did : validDeviceIds) {
            // The byte is sign-extended before the comparison, so only stored versions from -128
            // to 127 can match.
            if (did.getVersion() == version) {
                return true;
            }
        }
        return false;
    }

    public boolean isValidDeviceType(byte deviceType) {
        for (DeviceId did : validDeviceIds) {
            // Compares the medium's numeric value with the sign-extended byte.
            if (did.getDeviceType().getValue() == deviceType) {
                return true;
            }
        }
        return false;
    }

    public boolean isValidDevice(byte[] manufacturer, byte deviceType, byte version) {
        // Decodes the raw manufacturer bytes with the shared codec and checks the text form.
        return isValidDevice(codecMfg.decode(manufacturer), deviceType, version);
    }

    public boolean isValidDevice(String manufacturer, byte deviceType, byte version) {
        for (DeviceId did : validDeviceIds) {
            // Needs one id that matches all three values exactly; -1 and UNCHANGED are compared
            // here as plain values, not as wildcards.
            if (did.getManufacturer().equals(manufacturer) && did.getVersion() == version && did.getDeviceType().getValue() == deviceType) {
                return true;
            }
        }
        return false;
    }

}
