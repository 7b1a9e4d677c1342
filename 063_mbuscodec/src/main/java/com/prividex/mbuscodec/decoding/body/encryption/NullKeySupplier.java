package com.prividex.mbuscodec.decoding.body.encryption;

import java.util.ArrayList;
import java.util.List;

/**
 * Naive implementation of a key supplier, returning a single all-zero 16-byte key for every meter.
 */
public final class NullKeySupplier extends AbstractKeySupplier implements KeySupplier {

	@Override
	public List<byte[]> getKey(final String identification, final String manufacturer, final int version,
			final int deviceType) {
		List<byte[]> keyList = new ArrayList<byte[]>();
		// Each call returns a fresh all-zero 16-byte key.
		keyList.add(new byte[16]);
		return keyList;
	}
}
