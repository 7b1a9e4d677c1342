/*
 * Builds a codec from its type name with a string switch, returning a new instance on every call
 * so no codec object is shared between callers. Names must match a case label exactly; any other
 * name raises UnsupportedOperationException.
 */
package com.prividex.mbuscodec.codec;

/**
 * Class factory to instantiate the right codec for the right job.
 *    
 */
public final class CodecFactory {

    /**
     * Private so the class is used only through its static method.
     */
    private CodecFactory() {
    }

    /**
     * Static method design pattern to create the codec.
     * 
     * @param codecType type of codec needed
     * @return built {@link Codec} object
     */
    public static Codec<?> createCodec(String codecType) {
        // Switching on a String compares with equals, so matching is case-sensitive, and a null
        // name throws NullPointerException before any case is tried.
        switch (codecType) {
            case ("TypeA"):
                return new CodecA();
            case ("TypeB"):
                return new CodecB();
            case ("TypeC"):
                return new CodecC();
            case ("TypeD"):
                return new CodecD();               
            case ("TypeDouble"):
                return new CodecDouble();                
            case ("TypeF"):
                return new CodecF();
            case ("TypeG"):
                return new CodecG();
            case ("TypeH"):
                return new CodecH();                
            case ("TypeHardwareA"):
                return new CodecHardwareA();
            case ("TypeHardwareC"):
                return new CodecHardwareC();                
            case ("TypeManufacturer"):
                return new CodecManufacturer();
            case ("TypeNoData"):
                return new CodecNoData();
            case ("TypeSoftwareA"):
                return new CodecSoftwareA();
            case ("TypeString"):
                return new CodecString(); 
            // BinaryData and CodecFGIJM return null from decode and code; their getFinalCodec
            // picks the concrete codec from the underlying codec and the data length.
            case ("TypeBinaryData"):
                return new BinaryData();
            case ("TypeSoftwareVersion"):
                return new SoftwareVersion();
            case ("TypeHardwareVersion"):
                return new HardwareVersion();
            case ("TypeFGIJM"):
                return new CodecFGIJM();
            default:
                throw new UnsupportedOperationException("String " + codecType + " isn't supported !");
        }
    }
}
