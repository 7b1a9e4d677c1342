package com.prividex.tasks.api;

/**
 * Task kinds, each mapped to the interfaces a task of that kind implements.
 */
public enum TaskType {

	/**
	 * Each type lists marker interfaces, and a task of that type implements them.
	 */
	READ(Read.class, ParametrizedReadTask.class),
	PARAMETRIZE(Parametrize.class, ParametrizedWriteTask.class);

	private Class<?>[] myInterfaceClass = null;

	private TaskType(Class<?>... interfaceClasses) {
		this.myInterfaceClass = interfaceClasses;
	}

	/**
	 * Returns the internal array itself, so changes to it alter the constant for every user.
	 */
	public Class<?>[] getInterfaceClass() {
		return myInterfaceClass;
	}

	public interface Parametrize {
	}

	public interface Read {
	}
}
