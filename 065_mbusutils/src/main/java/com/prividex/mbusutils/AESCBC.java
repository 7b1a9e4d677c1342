/*
 * Encrypts and decrypts byte arrays with AES in CBC mode without padding. Each call reinitializes
 * the one Cipher built in the constructor with its own key and IV, so one instance should not
 * serve concurrent calls.
 */
package com.prividex.mbusutils;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AESCBC {
  private final Cipher cipher;

  public AESCBC() {
    try {
      // With NoPadding, doFinal throws unless the source length is a multiple of the 16-byte AES
      // block.
      this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }

  public byte[] decrypt(byte[] source, byte[] key, byte[] iv) throws GeneralSecurityException {
    Key secretKey = new SecretKeySpec(key, "AES");
    AlgorithmParameterSpec parameterSpec = new IvParameterSpec(iv);
    // init discards the state left by any earlier call.
    cipher.init(Cipher.DECRYPT_MODE, secretKey, parameterSpec);
    return cipher.doFinal(source);
  }

  public byte[] encrypt(byte[] source, byte[] key, byte[] iv) throws GeneralSecurityException {
    Key secretKey = new SecretKeySpec(key, "AES");
    AlgorithmParameterSpec parameterSpec = new IvParameterSpec(iv);
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, parameterSpec);
    return cipher.doFinal(source);
  }

}
