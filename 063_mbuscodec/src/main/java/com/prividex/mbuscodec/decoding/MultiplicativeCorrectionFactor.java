/*
 * Fixed set of eight decimal scale factors, each paired with a one-byte code.
 */
package com.prividex.mbuscodec.decoding;

public enum MultiplicativeCorrectionFactor {

    FACTOR_0_000001(0.000001, new byte[]{(byte) 0x70}),
    FACTOR_0_00001(0.00001, new byte[]{(byte) 0x71}),
    FACTOR_0_0001(0.0001, new byte[]{(byte) 0x72}),
    FACTOR_0_001(0.001, new byte[]{(byte) 0x73}),
    FACTOR_0_01(0.01, new byte[]{(byte) 0x74}),
    FACTOR_0_1(0.1, new byte[]{(byte) 0x75}),
    FACTOR_1_0(1.0, new byte[]{(byte) 0x76}),
    FACTOR_10_0(10.0, new byte[]{(byte) 0x77});

    private double factor;
    private byte[] code;

    private MultiplicativeCorrectionFactor(double factor, byte[] code) {
        this.factor = factor;
        this.code = code;
    }

    /**
     * Uses exact double comparison: the argument must equal a constant's factor bit for bit. A
     * value off by rounding, or one outside the eight factors such as 100.0, gives null.
     */
    public static MultiplicativeCorrectionFactor fromValue(double value) {
        for (MultiplicativeCorrectionFactor mcf : values()) {
            if (value == mcf.getFactor()) {
                return mcf;
            }
        }
        return null;
    }

    public double getFactor() {
        return factor;
    }

    /**
     * Returns the stored array itself.
     */
    public byte[] getCode() {
        return code;
    }
}
