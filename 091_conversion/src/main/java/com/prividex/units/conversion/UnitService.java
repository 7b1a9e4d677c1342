package com.prividex.units.conversion;

/**
 * 
 * Converts Physical units from one unit of measurement to another.
 * UnitService is not designed to do unit calculations it only converts two units that 
 * are the same PhysicalQuantity.
 * 
 */
public interface UnitService<S extends UnitService<?>> {

	/**
	 * Converts the unit argument to a PhysicalQuantity.
	 * @param from The PhysicalQuantity unit
	 * @return a PhysicalQuantity <T>
	 */
	< T extends PhysicalQuantity<?> > PhysicalQuantity<T> getUnit( final PhysicalQuantity<T> from );

	/**
	 * Converts unit to base unit of measurement that is passed in.
	 * @param value A numeric value
	 * @param unit The unit to convert to a unit of measurement
	 * @return <V extends Number> V
	 */
	<V extends Number,U extends PhysicalQuantity<?>> V getValue( V value, final PhysicalQuantity<U> unit );

	/**
	 * Converts from unit to unit passed in.
	 * @param value
	 * @param from
	 * @param to
	 */
	<V extends Number,U extends PhysicalQuantity<?>> V getValue( V value,
			final PhysicalQuantity<U> from, final PhysicalQuantity<U> to );

	/**
	 * Gets the unit service for the given name.
	 * @param name the name of the unit service
	 * @return the unit service
	 */
	S getUnitService( String name );
}
