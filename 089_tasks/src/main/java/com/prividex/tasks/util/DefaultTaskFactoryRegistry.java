/*
 * Keeps three in-memory registries of task factories: by agent name, by device class and task
 * type, and by UI key plus agent. Device factories are filed by building a sample task from the
 * device class's static instance and matching the task's class against each task type's interface
 * classes. Lookups by device key on the device's exact runtime class.
 */
package com.prividex.tasks.util;

import com.prividex.tasks.api.DeviceTask;
import com.prividex.tasks.api.TaskFactoryRegistry;
import com.prividex.tasks.api.TaskFromAgentFactory;
import com.prividex.tasks.api.TaskFromDeviceFactory;
import com.prividex.tasks.api.TaskType;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Simple implementation of a task factory registry, which registers only one
 * factory per agent.
 *
 */
class DefaultTaskFactoryRegistry implements TaskFactoryRegistry {
    /**
     * One factory per agent name; registering the same agent again replaces the earlier factory.
     */
    Map<String, TaskFromAgentFactory> agentFactoryMap = new HashMap<String, TaskFromAgentFactory>();
    /**
     * Device class, then task type, then factories in registration order; one factory may sit
     * under several task types, and registering it twice lists it twice.
     */
    Map<Class<? extends KnownDevice>, Map<TaskType, Collection<TaskFromDeviceFactory>>> deviceFactoryMap = new HashMap<Class<? extends KnownDevice>, Map<TaskType, Collection<TaskFromDeviceFactory>>>();
    /**
     * Keyed by the pair (UI key, agent); the UI name lookups below scan only the left part of each
     * key.
     */
    Map<Tuple<String, String>, TaskFromAgentFactory> createFactoryMap = new HashMap<Tuple<String, String>, TaskFromAgentFactory>();

    @Override
    public void registerTaskFactory(String agent, TaskFromAgentFactory factory) {
        agentFactoryMap.put(agent, factory);
    }

    @Override
    public void registerTaskFactory(Class<? extends KnownDevice> deviceClass, TaskFromDeviceFactory factory) {
        KnownDevice device = null;
        // A device class without a readable static instance field yields null here, and the
        // factory is then dropped without any error.
        device = getInstance(deviceClass);
        if (device != null) {
            // a sample task tells which task types the factory produces
            DeviceTask task = factory.create(device, "", "", "", 0L);
            // A factory that returns no sample task is not registered at all.
            if (task == null) return;
            // Each task type is checked on its own, so a task implementing the interfaces of two
            // types lands in both lists.
            for (TaskType taskType : TaskType.values()) {
                for (@SuppressWarnings("unchecked")
                Class<?> interfaceClass : taskType.getInterfaceClass()) {
                    if (interfaceClass.isAssignableFrom(task.getClass())) {
                        Map<TaskType, Collection<TaskFromDeviceFactory>> taskTypeMap = deviceFactoryMap.get(deviceClass);
                        if (null == taskTypeMap) {
                            taskTypeMap = new HashMap<TaskType, Collection<TaskFromDeviceFactory>>();
                            deviceFactoryMap.put(deviceClass, taskTypeMap);
                        }
                        Collection<TaskFromDeviceFactory> taskCollection = taskTypeMap.get(taskType);
                        if (null == taskCollection) {
                            taskCollection = new ArrayList<TaskFromDeviceFactory>();
                            taskTypeMap.put(taskType, taskCollection);
                        }
                        taskCollection.add(factory);
                        // Ends only the interface loop, so the factory is added once per task type
                        // even when several of its interfaces match.
                        break;
                    }
                }
            }

        }

    }

    /**
     * Reads the static {@code instance} field of the device class.
     * @param deviceClass the device class
     * @return the device instance, or {@code null} if it cannot be read
     */
    protected KnownDevice getInstance(Class<? extends KnownDevice> deviceClass) {
        KnownDevice device = null;
        // Scans declared fields only, so an instance field inherited from a superclass is not
        // found.
        for (Field field : deviceClass.getDeclaredFields()) {
            if ("instance".equals(field.getName())) {
                try {
                    // Passing null reads a static field; an inaccessible or wrongly typed value is
                    // swallowed and the method returns null.
                    device = (KnownDevice) field.get(null);
                    break;
                } catch (IllegalArgumentException | IllegalAccessException | ClassCastException ignored) {}
            }
        }
        return device;
    }

    @Override
    public void registerCreateTaskFactory(
            String key, String agent, TaskFromAgentFactory factory, String name) {
        createFactoryMap.put(new Tuple<String, String>(key, agent), factory);

    }

    @Override
    public TaskFromAgentFactory findTaskFactory(String agent) {
        return agentFactoryMap.get(agent);
    }

    public TaskFromDeviceFactory findTaskFactory(KnownDevice visualDevice) {
        // Returns the first factory of whichever task type the HashMap iterates first, so with
        // several types the choice is unspecified.
        Map<TaskType, Collection<TaskFromDeviceFactory>> taskTypeMap = deviceFactoryMap.get(visualDevice.getClass());
        if (null != taskTypeMap) {
            for (Collection<TaskFromDeviceFactory> factories : taskTypeMap.values()) {
                if (factories != null) {
                    Iterator<TaskFromDeviceFactory> iterator = factories.iterator();
                    if (iterator.hasNext()) {
                        return iterator.next();
                    }
                }
            }
        }
        return null;
    }

    public Collection<TaskFromDeviceFactory> findTaskFactory(Class<? extends KnownDevice> visualDevice, TaskType type) {
        // Returns null when no instance can be read, but an empty collection from the overload
        // below when nothing is registered.
        KnownDevice device = getInstance(visualDevice);
        if (device != null) {
            return findTaskFactory(device, type);
        } else {
            return null;
        }
    }

    public Collection<TaskFromDeviceFactory> findTaskFactory(KnownDevice visualDevice, TaskType type) {
        Collection<TaskFromDeviceFactory> ret = new ArrayList<TaskFromDeviceFactory>();
        Map<TaskType, Collection<TaskFromDeviceFactory>> taskTypeMap = deviceFactoryMap.get(visualDevice.getClass());
        if (null != taskTypeMap) {
            Collection<TaskFromDeviceFactory> factories = taskTypeMap.get(type);
            if (factories != null) {
                // Copies into a new list, so callers cannot change the registry through the
                // result.
                ret.addAll(taskTypeMap.get(type));
            }
        }
        return ret;
    }

    public Collection<String> getRegisteredAgents() {
        return agentFactoryMap.keySet();
    }

    public Collection<String> getRegisteredUiNames() {
        // A set, so a UI key registered for several agents is reported once.
        Collection<String> ret = new HashSet<String>();
        for (Tuple<String, String> tuple : createFactoryMap.keySet()) {
            ret.add(tuple.getLeft());
        }
        return ret;
    }

    TaskFromAgentFactory findCreateFactory(String uiName) {
        for (Tuple<String, String> tuple : createFactoryMap.keySet()) {
            // Matches only on the UI key; with several agents for one key, the factory returned
            // depends on HashMap iteration order.
            if (tuple.getLeft().equals(uiName)) {
                return createFactoryMap.get(tuple);
            }
        }
        return null;
    }


    public Collection<Class<? extends KnownDevice>> getRegisteredDevices() {
        return deviceFactoryMap.keySet();
    }

}
