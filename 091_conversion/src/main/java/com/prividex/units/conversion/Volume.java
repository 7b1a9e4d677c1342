/*
 * Marker type so volume units are only converted with each other.
 */
package com.prividex.units.conversion;

public interface Volume extends PhysicalQuantity<Volume> {
	
}
