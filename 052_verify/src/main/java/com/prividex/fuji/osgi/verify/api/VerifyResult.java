/*
 * Immutable key and value pair holding one named verification result; setValue is unsupported.
 */
package com.prividex.fuji.osgi.verify.api;

import java.util.AbstractMap;

public class VerifyResult extends AbstractMap.SimpleImmutableEntry<String, Object> {

	private static final long serialVersionUID = 1L;

	public VerifyResult(String key, Object value) {
		super(key, value);
	}
}
