/*
 * Runtime-retained container that groups several AgentInfo agent and key pairs.
 */
package com.prividex.tasks.api.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ForAgentAndKey {

	AgentInfo[] value();

}
