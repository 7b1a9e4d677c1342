/*
 * Exposes the level read-only, so bound views see every change but cannot set it themselves.
 */
package com.prividex.osgi.accesslevel.api;

import javafx.beans.property.ReadOnlyIntegerProperty;

/**
 * Publishes the current access level as the integer value of an
 * {@link AccessLevelControl.AccessLevel}, so views can bind to it.
 */
public interface AccessLevelProviderService {

	ReadOnlyIntegerProperty getAccessLevelProperty();
}
