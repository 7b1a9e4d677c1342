/*
 * Immutable identifier of a record: a name plus subunit, tariff, storage and function numbers,
 * with an optional origin. It can be built from fields or parsed from the same dash-separated text
 * that toString produces. Equality compares all five fields and treats a null origin as matching
 * any origin.
 */
package com.prividex.mbuscodec.decoding;

import java.security.InvalidParameterException;
import java.util.Arrays;

public final class MbusKey implements IMbusKey {
	private final String name;
	private final int subunit;
	private final int tariff;
	private final long storage;
	private final int function;
	private final KeyOrigin origin;

	public MbusKey(final String name, final int subunit, final int tariff, final long storage, final int function) {
		this(name, subunit, tariff, storage, function, null);
	}

	public MbusKey(final String name, final int subunit, final int tariff, final long storage, final int function, KeyOrigin origin) {
		this.name = name;
		this.subunit = subunit;
		this.tariff = tariff;
		this.storage = storage;
		this.function = function;
		this.origin = origin;
	}

	public MbusKey(final String key) {
		this(key, null);
	}

	public MbusKey(final String key, KeyOrigin origin) {
		// Exactly five parts are needed: "Energy-1-0-2-0" gives name Energy, subunit 1, tariff 0,
		// storage 2 and function 0. A name containing '-' produces more parts and throws, and a
		// non-numeric part makes parseInt throw NumberFormatException.
		String[] strs = key.split("-");
		if (strs.length != 5) {
			throw new InvalidParameterException("Wrong format for MBusKey string");
		}
		this.name = strs[0];
		this.subunit = Integer.parseInt(strs[1]);
		this.tariff = Integer.parseInt(strs[2]);
		this.storage = Integer.parseInt(strs[3]);
		this.function = Integer.parseInt(strs[4]);
		this.origin = origin;
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if (obj instanceof IMbusKey) {
			IMbusKey that = (IMbusKey) obj;
			ret = this.name.equals(that.getName());
			ret = ret && (this.subunit == that.getSubunit());
			ret = ret && (this.tariff == that.getTariff());
			ret = ret && (this.storage == that.getStorage());
			ret = ret && (this.function == that.getFunction());
			// Origins are compared by reference, and only when both are set.
			ret = ret && ((this.origin == null) || (that.getOrigin() == null) || (this.origin == that.getOrigin()));
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// Origin is left out so that keys equal under the null-origin rule also hash alike.
		return Arrays.hashCode(new Object[]{name, subunit, tariff, storage, function});
	}

	@Override
	public String toString() {
		return name + "-" + subunit + "-" + tariff + "-" + storage + "-" + function;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getSubunit() {
		return subunit;
	}

	@Override
	public int getTariff() {
		return tariff;
	}

	@Override
	public long getStorage() {
		return storage;
	}

	@Override
	public int getFunction() {
		return function;
	}

	@Override
	public KeyOrigin getOrigin() {
		return origin;
	}

}
