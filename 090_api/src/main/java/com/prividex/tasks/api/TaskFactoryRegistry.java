package com.prividex.tasks.api;

import com.prividex.tasks.api.warnings.KnownDevice;

import java.util.Collection;

/**
 * Maps device classes and agent names to the factories that build their tasks.
 */
public interface TaskFactoryRegistry {

	/**
	 *
	 * @param deviceClass
	 * @param taskFactoryFactory
	 */
	void registerTaskFactory(Class<? extends KnownDevice> deviceClass, TaskFromDeviceFactory taskFactoryFactory);

	/**
	 *
	 * @param device
	 * @param taskType
	 * @return TaskFactories, which fit the device instance and taskType
	 */
	Collection<TaskFromDeviceFactory> findTaskFactory(KnownDevice device, TaskType taskType);

	/**
	 *
	 * @param deviceClass
	 * @param taskType
	 * @return Collection of TaskFactories, which fit the device class and taskType
	 */
	Collection<TaskFromDeviceFactory> findTaskFactory(Class<? extends KnownDevice> deviceClass, TaskType taskType);

	/**
	 *
	 * @param device
	 * @return TaskFactory, which exactly fits the device instance
	 */
	@Deprecated
	TaskFromDeviceFactory findTaskFactory(KnownDevice device);

	/**
	 *
	 * @param agent
	 * @param taskFactoryFactory
	 */
	void registerTaskFactory(String agent, TaskFromAgentFactory taskFactoryFactory);

	/*
	* @param agent
	* @return TaskFactory, which exactly fits the agent
	* */
	TaskFromAgentFactory findTaskFactory(String agent);

	/**
	 * @return registered agents
	 */
	Collection<String> getRegisteredAgents();

	/**
	 * @return registered UI names
	 */
	Collection<String> getRegisteredUiNames();

	/**
	 * @return registered KnownDevice
	 */
	Collection<Class<? extends KnownDevice>> getRegisteredDevices();

	/**
	 * @param agent
	 * @param uiName
	 * @param factory
	 * @param comment
	 */
	void registerCreateTaskFactory(String agent, String uiName, TaskFromAgentFactory factory, String comment);
}
