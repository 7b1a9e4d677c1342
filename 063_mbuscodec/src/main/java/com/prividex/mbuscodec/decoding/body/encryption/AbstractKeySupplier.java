package com.prividex.mbuscodec.decoding.body.encryption;

/**
 * Base for suppliers that only look keys up: status reports, additions and removals are accepted
 * and dropped, so subclasses need implement only getKey.
 */
public abstract class AbstractKeySupplier implements KeySupplier {

	@Override
	public void updateKeyStatus(final byte[] key, final KeyStatus validationResult, final String identification,
			final String manufacturer, final int version, final int deviceType) {
		// Override if you want to know key status
	}

	@Override
	public void addKey(final byte[] key, final KeyStatus keyStatus, final String identification, final String manufacturer,
			final int version, final int deviceType) {
		// Override if you know how to store new keys
	}

	@Override
	public void removeKey(final byte[] key, final String identification, final String manufacturer, final int version,
			final int deviceType) {
		// Override if you know how to disable a key
	}

}
