/*
 * Fixes the task rule's type parameter to TaskWarning and adds no behaviour.
 */
package com.prividex.tasks.api.rules;

import com.prividex.tasks.api.TaskWarning;

public abstract class AbstractMBusTaskWarningRule
		extends
			AbstractMbusTaskRule<TaskWarning> {

}
