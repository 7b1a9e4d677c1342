/*
 * Keeps static registries shared by every subclass: one maps each identification to the model that
 * declared it, the other maps factory ids to identification factories. Constructing a subclass
 * records its ids and registers the instance, so creation alone makes find return it. find falls
 * back to the UNKNOWN singleton for ids no model registered. create routes a prefixed string to
 * the factory chosen by its prefix.
 */
package com.prividex.device.identification.core;

import com.prividex.device.identification.api.IKnownDeviceModel;
import com.prividex.device.identification.api.IModelIdentification;
import com.prividex.device.identification.api.IModelIdentificationType;
import com.prividex.device.identification.api.IModelIdentificationTypeFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class KnownDeviceModel<T extends IModelIdentification> implements IKnownDeviceModel<T> {

    /**
     * A later model registering an equal id replaces the earlier entry, because put overwrites.
     */
    private static Map<IModelIdentification, KnownDeviceModel> modelMap = new HashMap<IModelIdentification, KnownDeviceModel>();

    private static Map<String, IModelIdentificationTypeFactory> idFactoryMap = new HashMap<String, IModelIdentificationTypeFactory>();

    protected Set<IModelIdentification> validDeviceIds = new HashSet<IModelIdentification>();

    public boolean isUnique() {
        return false;
    }

    /**
     * The ids must be added first, since register copies exactly the ids present in validDeviceIds
     * at that moment into modelMap.
     */
    protected KnownDeviceModel(final IModelIdentification... devIds) {
        validDeviceIds.addAll(Arrays.asList(devIds));
        register(this);
    }

    protected static void register(final IModelIdentificationTypeFactory factory) {
        // A factory id may be registered only once; a second factory with the same id throws
        // instead of replacing the first.
        if (idFactoryMap.containsKey(factory.getFactoryId())) {
            throw new IllegalArgumentException("Duplicate factory id");
        }
        idFactoryMap.put(factory.getFactoryId(), factory);
    }

    protected static void register(final KnownDeviceModel<? extends IModelIdentification> instance) {
        // Instances implementing SubType keep their ids in validDeviceIds but never enter
        // modelMap, so find cannot return them.
        if (!(instance instanceof IModelIdentification.SubType)) {
            for (IModelIdentification did : instance.validDeviceIds) {
                modelMap.put(did, instance);
            }
        }

    }

    public static KnownDeviceModel find(final IModelIdentification id) {
        KnownDeviceModel ret = modelMap.get(id);
        if (ret == null) {
            ret = UNKNOWN.instance;
        }
        return ret;
    }

    public static IModelIdentification create(final String idStr) {
        // The text before the first colon picks the factory, e.g. "abc:123" looks up "abc" and
        // that factory receives the whole "abc:123"; a string without a colon is used entirely as
        // the factory id.
        String factoryId = idStr.split(":")[0];
        if (factoryId == null)
            return null;
        IModelIdentificationTypeFactory factory = idFactoryMap.get(factoryId);
        if (factory == null)
            return null;
        return factory.create(idStr);
    }

    public final static class UNKNOWN extends KnownDeviceModel {

        public final static UNKNOWN instance;

        static {
            instance = new UNKNOWN();
            register(instance);
        }

        private UNKNOWN() {
            // This anonymous id keeps Object's identity equality, so only this exact object counts
            // as valid for UNKNOWN.
            super(new IModelIdentification() {

                @Override
                public IModelIdentificationType getModelIdentificationType() {
                    return IModelIdentification.UNKNOWN_TYPE;
                }
            });
        }

        @Override
        public boolean isValidDevice(final String deviceModel) {
            return false;
        }

        @Override
        public Collection getRegisteredModelIds() {
            return null;
        }
    }

    @Override
    public boolean isValidDevice(final T did) {
        // Only ids this model was created with are valid.
        return validDeviceIds.contains(did);
    }

}
