/*
 * Derives a 16-byte key for one meter and message by running AES-CMAC, keyed with the master key,
 * over a single block. The block holds a derivation constant, the message counter and the meter
 * identification. CipherBody uses the result directly as the AES key in mode 7.
 */
package com.prividex.mbuscodec.decoding.body.encryption;

import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecC;
import com.prividex.mbusutils.ByteUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Key Derivation Function, KDF.
 */
public class KeyDerivationFunction {

	private static CodecA codecA = new CodecA();
	private static CodecC codecC = new CodecC();
	private static final Logger LOG = LoggerFactory.getLogger(KeyDerivationFunction.class);

	/**
	 * Calculates a symmetric key.
	 * 
	 * @param masterKey
	 * @param constant
	 * @param messageCounter
	 * @param longId
	 * @return the symmetric key for a device.
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 */
	public static byte[] calculateKey(final byte[] masterKey, final DerivationConstant constant, final long messageCounter,
			final long longId) throws NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {
		// Block layout: byte 0 is the constant, bytes 1 to 4 are the counter, bytes 5 to 8 are the
		// identification, and bytes 9 to 15 are filled with 0x07.
		byte[] input = new byte[16];
		input[0] = constant.get();
		System.arraycopy(codecC.code(Long.valueOf(messageCounter), 4), 0, input, 1, 4);
		// The numeric id is turned back into its decimal digits, so 12345678 becomes "12345678"
		// before CodecA packs it into 4 bytes.
		System.arraycopy(codecA.code(Long.toString(longId, 10), 4), 0, input, 5, 4);
		Arrays.fill(input, 9, input.length, (byte) 0x07);
		LOG.info("Input to AesCmac: " + ByteUtils.toHexString(input));

		AesCmac mac = null;
		mac = new AesCmac();
		SecretKey key = new SecretKeySpec(masterKey, "AES");
		mac.init(key);
		mac.updateBlock(input);
		// The CMAC output of a single block is returned as the derived key.
		return mac.doFinal();
	}
}
