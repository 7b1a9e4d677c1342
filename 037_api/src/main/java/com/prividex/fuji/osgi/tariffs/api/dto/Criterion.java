/*
 * Marker type for one activation condition; it declares no methods.
 */
package com.prividex.fuji.osgi.tariffs.api.dto;

public interface Criterion {

}
