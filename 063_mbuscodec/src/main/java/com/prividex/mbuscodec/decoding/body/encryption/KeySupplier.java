package com.prividex.mbuscodec.decoding.body.encryption;

import java.util.List;

/**
 * Allows external non-stored keys databases to be utilized.
 */
public interface KeySupplier {

	/**
	 * Returns every candidate key for one meter; CipherBody iterates the result, so it must not be
	 * null.
	 */
	List<byte[]> getKey(String identification, String manufacturer, int version, int deviceType);

	/**
	 * The strategy that was required may set the status of same or other key(s).
	 * 
	 * @param key
	 * @param status
	 * @param identification
	 * @param manufacturer
	 * @param version
	 * @param deviceType
	 */
	void updateKeyStatus(byte[] key, KeyStatus status, String identification, String manufacturer, int version, int deviceType);

	/**
	 * Add a new key.
	 * 
	 * @param key
	 * @param keyStatus
	 * @param identification
	 * @param manufacturer
	 * @param version
	 * @param deviceType
	 */
	void addKey(byte[] key, KeyStatus keyStatus, String identification, String manufacturer, int version, int deviceType);

	/**
	 * Removes a key. The key is not anymore valid.
	 * 
	 * @param key
	 * @param identification
	 * @param manufacturer
	 * @param version
	 * @param deviceType
	 */
	void removeKey(byte[] key, String identification, String manufacturer, int version, int deviceType);

}
