package com.prividex.mbuscodec.decoding.body.encryption;

import com.prividex.mbuscodec.CodecException;
import com.prividex.mbuscodec.codec.CodecA;
import com.prividex.mbuscodec.codec.CodecManufacturer;
import com.prividex.mbuscodec.decoding.Decodable;
import com.prividex.mbuscodec.decoding.DecodingResult;
import com.prividex.mbuscodec.decoding.KeyOrigin;
import com.prividex.mbuscodec.decoding.body.PlainBody;
import com.prividex.mbusutils.AESCBC;
import com.prividex.mbusutils.ByteUtils;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decrypts a whole body by trying every candidate key in turn; the first key whose plaintext
 * starts with 2F 2F wins and the rest is decoded as a plain body.
 */
public final class CipherBody implements Decodable<DecodingResult> {

	private final CipherRecords meta;
	private final KeySupplier keySupplier;
	private final AESCBC cipher;
	private static final Logger LOG = LoggerFactory.getLogger(CipherBody.class);

	/**
	 * Auxiliary class. Possible masterkeys for a particular meter and where they were discovered.
	 */
	private static class KeyList {
		private KeyOrigin origin;
		private List<byte[]> keys;

		KeyList(KeyOrigin origin, List<byte[]> keys) {
			this.origin = origin;
			this.keys = keys;
		}

		KeyOrigin getOrigin() {
			return origin;
		}

		List<byte[]> getKeys() {
			return keys;
		}
	}

	/**
	 * Gets an instance for a telegram.
	 * 
	 * @param meta
	 *            The telegram metadata descriptor
	 * @param keySupplier
	 *            The key provider
	 * @see CipherRecords
	 * @see AbstractKeySupplier
	 */
	public CipherBody(final CipherRecords meta, final KeySupplier keySupplier) {
		this.meta = meta;
		this.keySupplier = keySupplier;
		this.cipher = new AESCBC();
	}

	@Override
	public DecodingResult yieldResult(final byte[] source) {
		// All-zero IV is kept for mode 7, where only the key is derived; other modes overwrite it
		// per key.
		byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		byte[] masterkey;
		byte[] decrypted = null;
		KeyOrigin initVectorOrigin = KeyOrigin.Data_link;
		// an encryption mode, for derivation of the applicable decryption key
		final EncryptionMode mode = meta.getMode();
		LOG.debug("meta mfg " + meta.manufacturer());
		LOG.debug("meta idn " + meta.identification());
		LOG.debug("meta ver " + meta.version());
		LOG.debug("meta dev " + meta.deviceType());
		LOG.debug("meta acc " + meta.accessNumber());
		// a candidate list of masterkeys for this particular meter
		List<KeyList> allKeys = new ArrayList<>(3);
		allKeys.add(new KeyList(null, keySupplier.getKey(meta.identification(), meta.manufacturer(), meta.version(),
				meta.deviceType())));
		// add the list of keys to try, from possible multiple origins
		if (meta.manufacturer(KeyOrigin.Data_link) != null) {
			allKeys.add(new KeyList(KeyOrigin.Data_link,
					keySupplier.getKey(meta.identification(KeyOrigin.Data_link),
							meta.manufacturer(KeyOrigin.Data_link), meta.version(KeyOrigin.Data_link),
							meta.deviceType(KeyOrigin.Data_link))));
			initVectorOrigin = KeyOrigin.Data_link;
		}
		if (meta.manufacturer(KeyOrigin.Header) != null) {
			allKeys.add(new KeyList(KeyOrigin.Header, keySupplier.getKey(meta.identification(KeyOrigin.Header),
					meta.manufacturer(KeyOrigin.Header), meta.version(KeyOrigin.Header), meta.deviceType(KeyOrigin.Header))));
			// Header is checked last, so when both origins exist the IV is built from header
			// metadata.
			initVectorOrigin = KeyOrigin.Header;
		}
		for (final KeyList kl : allKeys) {
			for (final byte[] lkey : kl.keys) {
				// Suppliers may return null or empty entries; these are skipped without reporting
				// a status.
				if (lkey == null || lkey.length == 0) {
					continue;
				}
				masterkey = lkey;
				// Try to decrypt the body:
				try {
					if (EncryptionMode.MODE_7.equals(mode)) {
						// Mode 7 derives a per-message key from the master key, the message
						// counter and the long id, so the key changes with every counter value.
						masterkey = KeyDerivationFunction.calculateKey(lkey, DerivationConstant.K_ENC,
								meta.messageCounter(), meta.longId());
					} else {
						// Build the initialization vector only for modes without key derivation
						iv = createInitializationVector(meta.identification(initVectorOrigin), meta.manufacturer(initVectorOrigin),
								meta.version(initVectorOrigin), meta.deviceType(initVectorOrigin), meta.accessNumber());
					}
					decrypted = cipher.decrypt(source, masterkey, iv);
					LOG.info("Decrypting body into " + ByteUtils.toHexString(decrypted, ' '));
				} catch (GeneralSecurityException e) {
					// A crypto failure aborts the whole decode instead of moving on to the next
					// candidate key.
					throw new CodecException("Error while decrypting !", e);
				}
				// the key is considered VALID when the 2 first bytes are detected as "/ /", hex 2F 2F
				KeyStatus status = decrypted != null && decrypted.length >= 2 && (decrypted[0] == ((byte) 0x2F))
						&& (decrypted[1] == ((byte) 0x2F)) ? KeyStatus.VALID : KeyStatus.INVALID;
				// inform the supplier of the status, in particular regarding the key
				keySupplier.updateKeyStatus(lkey, status, meta.identification(kl.getOrigin()), meta.manufacturer(kl.getOrigin()),
						meta.version(kl.getOrigin()), meta.deviceType(kl.getOrigin()));
				if (KeyStatus.VALID.equals(status)) {
					return new PlainBody().yieldResult(decrypted);
				}
			}
		}
		// No key worked: nothing decoded, and the source is returned whole as not decoded.
		return new DecodingResult(new ArrayList<>(), source, new byte[0]);
	}

	/**
	 * Creates the IV, initialisation vector, from a set of metadata.
	 * 
	 * @param identification
	 * @param manufacturer
	 * @param version
	 * @param deviceType
	 * @param accessNumber
	 * @return the IV, initialisation vector.
	 */
	private static byte[] createInitializationVector(final String identification, final String manufacturer,
			final int version, final int deviceType, final int accessNumber) {
		// Layout: manufacturer in bytes 0-1, identification in 2-5, version in 6, device type in
		// 7, and the access number repeated in bytes 8-15.
		byte[] iv = new byte[16];
		ByteUtils.insert(iv, new CodecManufacturer().code(manufacturer, 2), 0);
		ByteUtils.insert(iv, new CodecA().code(identification, 4), 2);
		iv[6] = (byte) version;
		iv[7] = (byte) deviceType;
		for (int i = 8; i < iv.length; i++) {
			iv[i] = (byte) accessNumber;
		}
		return iv;
	}
}
