package com.prividex.osgi.lora.api;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * LoRa service is a convenience interface to expose functions and features of
 * the underlying LoRaWAN connection service that is currently used by the
 * framework.
 * <p>
 * The features that are exposed by this service depend on the implementation.
 */
public interface LoRaService {

    /**
     * The version data structure that represents the version information of this
     * LoRa service implementation version.
     *
     */
    public static interface LoRaVersion {
        /**
         * Returns the major version value.
         *
         * @return the value of the major version.
         */
        public int getMajor();

        /**
         * Returns the minor version value.
         *
         * @return the value of the minor version.
         */
        public int getMinor();

        /**
         * Returns the patch version value.
         *
         * @return the value of the patch version.
         */
        public int getPatch();
    }

    /**
     * Features that represents an availability option or possible action on the
     * implementation of the LoRa service.
     * <p>
     * The processes that want to use this check first the availability of an option
     * or action to ensure that the code will be executed only with proper
     * initialization by support of the ecosystem and that the runtime crashes will
     * not happen. For example if an implementation does not have a full functional
     * LoRa system but only a proxy (a layer that sends data to cloud environment),
     * does not implement the disable radio function. For that reason this interface
     * is expected to be called everywhere and each feature address to different
     * users of the interface.
     *
     *
     */
    public static interface LoRaFeature {

    }

    /**
     * Features that describe the implementation rather than a user action.
     */
    public static enum LoRaCommonFeature implements LoRaFeature {
        /**
         * This serves to inidicate that the implementation holds a version scheme
         * using semantic numbers (x.y.z)
         */
        HAS_SEMANTIC_VERSION;
    }

    /**
     * The set of available features that are related to command actions that can be
     * triggered by the user at runtime.
     *
     *
     */
    public static enum LoRaCommandFeature implements LoRaFeature {
        /**
         * Device rejoins to the network (send of telegram).
         */
        FORCE_REJOIN_COMMAND,
        /**
         * Disable radio - Sleep mode.
         */
        DISABLE_RADIO_COMMAND,
        /**
         * Send of telegram.
         */
        FORCE_UPLINK_COMMAND;
    }
    /**
     * Kinds of LoRa service implementation; Unknown is the value to use when none of the others
     * applies.
     */
    public static enum LoRaImplementationType{
        Prividex_LoRaPlatform, Prividex_DeviceSpecific,Innotas,Codea,Unknown;
    }
    /**
     * Shared read-only constant: set() is a no-op, so no caller can change it. Because it is a
     * public static shared instance, bindings on it never fire.
     */
    public static final BooleanProperty falseProperty = new SimpleBooleanProperty(false) {
        public void set(boolean value) {
        };
    };
    /**
     * Same as falseProperty, fixed at true.
     */
    public static final BooleanProperty trueProperty = new SimpleBooleanProperty(true) {
        public void set(boolean value) {
        };
    };

    /**
     * Return tue is the requested feature is supported by the LoRa stack
     * infrustructure of the device, otherwise false
     *
     * @param feature the feature to check
     * @return true if the feature is supported
     */
    default boolean isSupported(LoRaFeature feature) {
        // With no feature supported, implementations that only use the defaults expose no
        // commands.
        return false;
    }

    /**
     * Returns true if the property that represents the requested feature is
     * enabled, otherwise false. Is case the feature is not supported the method
     * always returns false.
     *
     * @param feature the feature to check
     * @return the property telling whether the feature is enabled
     */
    default ReadOnlyBooleanProperty enabledProperty(LoRaFeature feature) {
        // Returns the shared constant, so bindings on it never change.
        return falseProperty;
    }

    /**
     * Executes the given command
     *
     * @param cmd the command to execute
     * @return true if the command executed successfully and false otherwise
     */
    default boolean execute(LoRaCommandFeature cmd) {
        // Nothing runs by default.
        return false;
    }

    /**
     * Returns the version string of the used LoRa service implementation
     * in this Java package.
     * <p>
     * The concrete implementation may not be aware of this or it may be aware of
     * another version number but this method fills up the requirement to have a
     * version number of all implementation services.
     *
     * @return the version string; the default implementation returns
     *         "Unknown".
     */
    default String getVersionString() {
        return "Unknown";
    }

    /**
     * Returns the instance name of the used LoRaService. This method is mainly
     * targeted to return the name of the actual device running the LoRa
     * implementation or the underlying maintainer of the code (so that contatacting
     * the company or user has a separate name for reference rather than the
     * compnent version).
     *
     * @return the name of the instance (the Java package name or the name of the
     *         device or company supporting this LoRaService implementation).
     */
    default String getInstanceName() {
        // Callers must handle null when the implementation does not override this.
        return null;
    }

    /**
     * Returns the semantic version of the currently implementation.
     *
     * @return the {@link LoRaVersion} object for the running LoRa implementation or
     *         <code>null</code> if the implementation doesn't support semantic
     *         version.
     */
    default LoRaVersion getVersion() {
        // Null here matches not supporting LoRaCommonFeature.HAS_SEMANTIC_VERSION.
        return null;
    }

}
