/*
 * Component that supplies the special liquids decryption key to its users.
 */
package com.prividex.fuji.osgi.storage.specialliquids;

import java.nio.charset.StandardCharsets;

import org.osgi.service.component.annotations.Component;

/**
 * Key of the special liquids file format (AES-128, see {@link SpecialLiquidsInputStream}).
 */
@Component(immediate = true, service = AESKeyProvider.class)
public class AESKeyProvider {

    private static final String SPECIAL_LIQUIDS_KEY = "SpecialLiquidsK1";

    public byte[] getSpecialLiquidsDecryptionKey() {
        // US-ASCII gives one byte per character, so the key length equals the string length. AES
        // accepts only 16, 24 or 32 bytes.
        return SPECIAL_LIQUIDS_KEY.getBytes(StandardCharsets.US_ASCII);
    }
}
