/*
 * Wraps a BouncyCastle CMac over AES. Callers key it once with init, feed data with updateBlock
 * and take the tag with doFinal. The tag length is read from the MAC itself, not fixed in this
 * class.
 */
package com.prividex.mbuscodec.decoding.body.encryption;

import java.security.InvalidKeyException;
import java.security.Key;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * AES-CMAC (RFC 4493) with a 16-byte MAC, as used by the key derivation function.
 */
public final class AesCmac {

	private final CMac mac = new CMac(AESEngine.newInstance());

	public void init(final Key key) throws InvalidKeyException {
		try {
			mac.init(new KeyParameter(key.getEncoded()));
		} catch (final IllegalArgumentException e) {
			// BouncyCastle reports a bad key length with an unchecked IllegalArgumentException; it
			// is rethrown as the checked InvalidKeyException that init declares.
			throw new InvalidKeyException(e.getMessage(), e);
		}
	}

	public void updateBlock(final byte[] data) {
		mac.update(data, 0, data.length);
	}

	public byte[] doFinal() {
		final byte[] result = new byte[mac.getMacSize()];
		mac.doFinal(result, 0);
		return result;
	}
}
