/*
 * The nested NoAutoRegistration marker stops KnownDevice constructors from adding the instance to
 * the registry.
 */
package com.prividex.tasks.api.warnings;

public interface IKnownDevice {

    public interface NoAutoRegistration {

    }
}
