package com.prividex.mbuscodec.encoding;

import java.util.Collection;

/**
 * Provides additional record keys. These additional records will be used as metadata records,
 * and will contain properties which are required to define profiles.
 * 
 */
public interface ProfileKeyProvider {
	Collection<String> getProfileKeys();
}
