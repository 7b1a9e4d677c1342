/*
 * Task alert whose nested Severity lists ERROR, DEVICE_ERROR, WARNING and INFO.
 */
package com.prividex.tasks.api;

public interface TaskWarning extends TaskAlert {

	enum Severity {
		ERROR,
		DEVICE_ERROR,
		WARNING,
		INFO
	}
}
