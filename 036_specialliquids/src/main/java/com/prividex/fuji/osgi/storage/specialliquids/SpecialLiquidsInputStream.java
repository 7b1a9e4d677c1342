/*
 * Decrypts while reading. The constructor decodes the Base64 text, takes the first 16 bytes as the
 * IV and sets up AES. The stream then yields plaintext as the rest of the ciphertext is decoded
 * and decrypted. A short file or a cipher setup error fails in the constructor; bad padding or a
 * wrong key can only show up during later reads.
 */
package com.prividex.fuji.osgi.storage.specialliquids;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the plain CSV text out of a special liquids file (.stx). The file is text (it is stored
 * through the licence file utilities, which read files as text): Base64 of a 16-byte IV followed by
 * the CSV encrypted with AES/CBC/PKCS5Padding.
 */
class SpecialLiquidsInputStream extends FilterInputStream {

    private static final int IV_LENGTH = 16;

    SpecialLiquidsInputStream(InputStream source, byte[] key) throws IOException {
        super(decrypt(source, key));
    }

    private static InputStream decrypt(InputStream source, byte[] key) throws IOException {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // text wrapped into lines still decodes.
        InputStream decoded = Base64.getMimeDecoder().wrap(source);
        // readNBytes returns fewer than 16 bytes only when the input ends, which the check below
        // refuses.
        byte[] iv = decoded.readNBytes(IV_LENGTH);
        if (iv.length != IV_LENGTH) {
            throw new IOException("Special liquids file is too short");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new CipherInputStream(decoded, cipher);
        } catch (GeneralSecurityException e) {
            throw new IOException("Unable to decrypt special liquids file", e);
        }
    }
}
