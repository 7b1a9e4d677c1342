/*
 * Tracks how much of a device's datalog memory remains free, and exposes that figure as a JavaFX
 * property that updates whenever one datalog's usage is recorded.
 */
package com.prividex.fuji.osgi.datalog.entities;

import com.prividex.tasks.api.BitMaskEnum;
import com.prividex.tasks.api.DataLogEnum;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class Memory<T extends Enum<T> & DataLogEnum<T>&BitMaskEnum> {
	private int deviceTotalMemory;
	private IntegerProperty deviceFreeMemory = new SimpleIntegerProperty();
	private Map<Datalog<T>, Integer> usedMemoryMap = new HashMap<>();

	public Memory(int deviceTotalMemory, Map<Datalog<T>, Integer> usedMemoryMap) {
		this.deviceTotalMemory = deviceTotalMemory;
		// The caller's map is kept rather than copied, so edits made to it, or through
		// getUsedMemoryMap, bypass the free-memory property.
		this.usedMemoryMap = usedMemoryMap;
		deviceFreeMemory = new SimpleIntegerProperty(getFreeMemory());
	}

	/**
	 * Subtracts the sum of all usages from the total. For example, a total of 1000 with usages 300
	 * and 200 gives 500. The result can go negative, and a null usage throws on unboxing.
	 */
	public int getFreeMemory() {
		int totalUsedMemory = 0;
		for (Integer usedMemory : usedMemoryMap.values()) {
			totalUsedMemory += usedMemory;
		}
		return deviceTotalMemory - totalUsedMemory;
	}

	public void setUsedMemoryFor(Datalog<T> datalog, int memory) {
		usedMemoryMap.put(datalog, memory);
		int freeMemory = getFreeMemory();
		deviceFreeMemory.setValue(freeMemory);
	}

	public int getDeviceTotalMemory() {
		return deviceTotalMemory;
	}

	/**
	 * Does not refresh deviceFreeMemory; the property catches up on the next setUsedMemoryFor
	 * call.
	 */
	public void setDeviceTotalMemory(int deviceTotalMemory) {
		this.deviceTotalMemory = deviceTotalMemory;
	}

	public IntegerProperty deviceFreeMemoryProperty() {
		return deviceFreeMemory;
	}

	public Map<Datalog<T>, Integer> getUsedMemoryMap() {
		return usedMemoryMap;
	}
}
