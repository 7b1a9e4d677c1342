/*
 * Produces random strings from AES keys made by a KeyGenerator that the constructor initialises
 * once with a bit length and a SecureRandom. The shorter constructors default to 128 bits, to a
 * fresh SecureRandom, or to one built from a given seed.
 */
package com.prividex.fxcomponents.utils;

import com.prividex.mbusutils.ByteUtils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.KeyGenerator;

public class SonAESRandom {

    private static final int AES128_LEN = 128;
    private static final int AES256_LEN = 256;
    private static final int AES512_LEN = 512;
    private final Set<Integer> VALIDLENGTHS_ARRAY = new HashSet<Integer>(Arrays.asList(AES128_LEN, AES256_LEN, AES512_LEN));

    private final KeyGenerator generator;

    public SonAESRandom(int length, SecureRandom random) {
        KeyGenerator gen = null;
        // Any length outside the accepted set is rejected before a generator is created.
        if (!VALIDLENGTHS_ARRAY.contains(length)) {
            throw new IllegalArgumentException();
        }
        try {
            gen = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {

        }
        gen.init(length, random);
        generator = gen;
    }

    public SonAESRandom(int length, byte[] seed) {
        this(length, new SecureRandom(seed));
    }

    public SonAESRandom(byte[] seed) {
        this(AES128_LEN, seed);
    }

    public SonAESRandom(int length) {
        this(length, new SecureRandom());
    }

    public SonAESRandom() {
        this(AES128_LEN);
    }

    public String nextString() {
        // Each call makes a new key, so successive strings are separate draws from the same
        // generator.
        return ByteUtils.toHexString(generator.generateKey().getEncoded()).toUpperCase();
    }
}
