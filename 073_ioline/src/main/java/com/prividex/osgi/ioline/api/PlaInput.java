/*
 * Empty marker type for the inputs that PlaService hands out.
 */
package com.prividex.osgi.ioline.api;

public interface PlaInput {
}
