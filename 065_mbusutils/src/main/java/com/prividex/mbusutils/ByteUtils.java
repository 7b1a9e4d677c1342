package com.prividex.mbusutils;

/**
 * A general purpose byte manipulation utility class.
 * <p>Notes, common pitfalls, best practices</p>
 * <ul>
 * <li>index and size are always measured in bytes unless otherwise stated</li>
 * <li>for any array usage, non-null arguments are implied</li>
 * <li>bigEndian=false is the "normal" byte order for MbusObjects and similar types of data. bigEndian=true is used for more human readable data like strings or dates. This terminology is misleading as bigEndian and littleEndian are normally used the other way around. It is what it is for now.</li>
 * </ul>
 */
public final class ByteUtils {

    /**
     * Shared zero-length array; it should be treated as read-only, since every caller sees the
     * same instance.
     */
    public static final byte[] EMPTY = new byte[]{};

    private static final String HEX_DIGITS = "0123456789abcdef";

    private static final String BASE64_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private ByteUtils() {
    }

    /**
     * Convert an array of primitive type to an array of class type.
     *
     * @param b the byte array to convert
     * @return a Byte array built from its byte parameter
     */
    public static Byte[] byteArrayToByteArray(byte[] b) {
        Byte[] result = new Byte[b.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = byteValueToObject(b[i]);
        }
        return result;
    }

    /**
     * Convert an array of class type to an array of primitive type.
     *
     * @param b the byte array to convert
     * @return a byte array built from its byte parameter
     */
    public static byte[] ByteArrayTobyteArray(Byte[] b) {
        byte[] result = new byte[b.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = byteObjectToValue(b[i]);
        }
        return result;
    }


    /**
     * Convert a primitive value into a a class type instance.
     *
     * @param b the byte value to convert
     * @return an instance of the corresponding class type
     */
    public static Byte byteValueToObject(byte b) {
        return b;
    }

    /**
     * Convert a class type into its primitive type
     *
     * @param b the class to convert
     * @return primitive byte
     */
    public static byte byteObjectToValue(Byte b) {
        return b;
    }

    /**
     * Use this method when you need a byte array to pass to another method, but you only have a single byte.
     *
     * @param value
     * @return byte[]
     */
    public static byte[] byteToBytes(byte value) {
        byte[] bytes = new byte[1];
        bytes[0] = value;
        return bytes;
    }

    /**
     * Calculate the checksum of the specified bytes in the src byte[].
     *
     * @param src
     * @param index
     * @param count
     * @return byte
     */
    public static byte checkSum(byte[] src, int index, int count) {
        // Signed bytes are added into an int and only the low 8 bits are kept, so the result is
        // the sum modulo 256; a count of zero gives 0.
        int sum = 0;
        for (int i = index; i < index + count; i++) {
            sum += src[i];
        }
        return (byte) sum;
    }

    public static byte checkSum(byte[] src) {
        return checkSum(src, 0, src.length);
    }

    /**
     * Clears the bit. Sometimes referred to as turning off the bit.
     *
     * @param bit The bit to clear. Bit position 0 would clear the least significant bit.
     */
    public static void clearBit(int bit, byte[] data) {
        // Bit 0 is the low bit of data[0], and bit 9 is bit 1 of data[1].
        int index = (bit / 8);
        int offset = (bit % 8);
        data[index] &= ~(1 << offset);
    }

    /**
     * Creates and returns a deep copy of the src byte array.
     *
     * @param src
     * @return byte[]
     */
    public static byte[] clone(byte[] src) {
        byte[] result = new byte[src.length];
        System.arraycopy(src, 0, result, 0, result.length);
        return result;
    }

    /**
     * Concatenates two byte arrays.
     *
     * @param left
     * @param right
     * @return byte[]
     */
    public static byte[] concat(byte[] left, byte[] right) {
        byte[] result = new byte[left.length + right.length];
        System.arraycopy(left, 0, result, 0, left.length);
        System.arraycopy(right, 0, result, left.length, right.length);
        return result;
    }

    /**
     * Concatenates arbitrarily many byte arrays.
     *
     * @param args
     * @return byte[]
     */
    public static byte[] concat(byte[]... args) {
        // Each argument copies the whole result so far, so the work grows with the square of the
        // number of arrays; no arguments give an empty array.
        byte[] result = new byte[0];
        for (byte[] arg : args) {
            result = concat(result, arg);
        }
        return result;
    }

    /**
     * Deletes a range of bytes from the byte[], returning the result.
     *
     * @param src
     * @param index
     * @param count
     * @return byte[]
     */
    public static byte[] delete(byte[] src, int index, int count) {
        // A null source, an index outside the array or a non-positive count returns the source
        // itself, not a copy.
        if (src == null || index < 0 || index >= src.length || count <= 0) {
            return src;
        }
        // A count running past the end is trimmed: deleting 5 bytes at index 8 of 10 removes only
        // 2.
        count = Math.min(count, src.length - index); // prevent overflow
        byte[] result = new byte[src.length - count];
        // Copies the bytes before the deleted range, then any tail after it into the gap.
        if (index > 0) {
            System.arraycopy(src, 0, result, 0, index);
        }
        if (index + count < src.length) {
            System.arraycopy(src, index + count, result, index, src.length - (count + index));
        }
        return result;
    }

    /**
     * Convert a double type into a byte array
     *
     * @param d
     * @param isBigEndian
     * @return byte[]
     */
    public static byte[] doubleToBytes(double d, boolean isBigEndian) {
        byte[] result = new byte[8];
        putValue(Double.doubleToLongBits(d), isBigEndian, 8, result, 0);
        return result;
    }

    /**
     * clones a sub-sequence of the byte[] passed in, starting at the specified index and going for the specified number of bytes.
     * Also performs error checking like <code>System.arraycopy()</code>
     *
     * @param src
     * @param index
     * @param count
     * @return byte[]
     */
    public static byte[] extract(byte[] src, int index, int count) {
        // No bounds check of its own; an index or count outside src throws
        // ArrayIndexOutOfBoundsException from the array access.
        byte[] result = new byte[count];
        for (int i = 0; i < count; i++) {
            result[i] = src[i + index];
        }
        return result;
    }

    /**
     * Convert a float type into a byte array
     *
     * @param f
     * @param isBigEndian
     * @return byte[]
     */
    public static byte[] floatToBytes(float f, boolean isBigEndian) {
        byte[] result = new byte[4];
        putValue(Float.floatToIntBits(f), isBigEndian, 4, result, 0);
        return result;
    }

    /**
     * Reads a hex string and returns a byte[].
     *
     * @param hexStr
     * @param delimiter
     * @return byte[] of decoded value
     */
    public static byte[] fromHexString(String hexStr, char delimiter) {
        byte[] bytes = null;
        if (hexStr != null) {
            // The delimiter is removed anywhere in the string; the no-delimiter overload passes
            // '\0', which never matches ordinary hex text.
            hexStr = hexStr.replace(String.valueOf(delimiter), "");
            int L = hexStr.length();
            // An odd length makes the last pair read past the end and throw
            // StringIndexOutOfBoundsException; a non-hex character gives a digit of -1 and a wrong
            // byte.
            bytes = new byte[L / 2];
            for (int i = 0; i < L; i += 2) {
                // Each byte is read high nibble first, so "1a" gives 0x1a.
                bytes[i / 2] = (byte) ((Character.digit(hexStr.charAt(i), 16) << 4)
                        + Character.digit(hexStr.charAt(i + 1), 16));
            }
        }
        return bytes;
    }

    /**
     * Returns the unsigned (always positive) quantity that was encoded in BCD format in the specified range of bytes.
     *
     * @param isBigEndian
     * @param src
     * @param index
     * @param count
     * @return long
     */
    public static long getBcdValue(boolean isBigEndian, byte[] src, int index, int count) {
        // Each byte holds two decimal digits, high nibble first. With isBigEndian, bytes {0x12,
        // 0x34} give 1234; otherwise they give 3412.
        long result = 0;
        if (isBigEndian) {
            for (int i = index; i < index + count; i++) {
                result = (result * 100) + ((src[i] >> 4) & 0x0f) * 10 + (src[i] & 0x0f);
            }
        } else {
            for (int i = index + count - 1; i >= index; i--) {
                result = (result * 100) + ((src[i] >> 4) & 0x0f) * 10 + (src[i] & 0x0f);
            }
        }
        return result;
    }

    /**
     * Returns a specific bit in the byte[], converted from a boolean to an integer (0 or 1).
     *
     * @param index
     * @param src
     * @return byte
     */
    public static byte getBit(int index, byte[] src) {
        // Bit numbering is the same as in clearBit: index 10 is bit 2 of src[1].
        boolean value = (byte) ((src[index / 8] & (1 << (index % 8)))) != 0;
        return (value ? (byte) 1 : (byte) 0);
    }

    /**
     * Returns a specific bit in the byte[], as a boolean
     *
     * @param index
     * @param src
     * @return true or false
     */
    public static boolean getBitAsBoolean(int index, byte[] src) {
        byte value = getBit(index, src);
        return (value == 0 ? false : true);
    }

    /**
     * Returns a specific bit in the byte[], as a char
     *
     * @param index
     * @param src
     * @return char '0' or '1'
     */
    public static char getBitAsChar(int index, byte[] src) {
        byte value = getBit(index, src);
        return (value == 0 ? '0' : '1');
    }

    public static byte getBits(int index, int len, byte[] src) {
        // A field starting in one byte cannot continue into the next; the shift is arithmetic, but
        // the mask removes sign bits for len up to 8 - index % 8.
        byte result = (byte) (src[index / 8] >>> (index % 8));
        byte mask = 0;
        // Builds len low one-bits: len 3 gives 0x07. A len of 8 or more gives 0xff.
        for (int i = 0; i < len; i++) {
            mask = (byte) ((mask << 1) | 0x01);
        }
        result = (byte) (result & mask);
        return result;
    }

    /**
     * Returns a byte from the specified position in the byte[].
     *
     * @param src
     * @param index The number of bytes from the beginning of the src byte[] (starting from 0).
     * @return byte
     */
    public static byte getByte(byte[] src, int index) {
        return (src[index]);
    }

    /**
     * Returns a double value from the byte[].
     */
    public static double getDouble(boolean isBigEndian, byte[] src, int index) {
        return (Double.longBitsToDouble(getSignedValue(isBigEndian, src, index, 8)));
    }

    /**
     * Returns a float value from the byte[].
     */
    public static float getFloat(boolean isBigEndian, byte[] src, int index) {
        return (Float.intBitsToFloat((int) getSignedValue(isBigEndian, src, index, 4)));
    }

    /**
     * Returns an int value taken from four bytes in the byte[].
     *
     * @param isBigEndian
     * @param src
     * @param index
     * @return int
     */
    public static int getInt(boolean isBigEndian, byte[] src, int index) {
        return ((int) getSignedValue(isBigEndian, src, index, 4));
    }

    /**
     * Returns a long value taken from eight bytes in the byte[].
     *
     * @param isBigEndian
     * @param src
     * @param index
     * @return long
     */
    public static long getLong(boolean isBigEndian, byte[] src, int index) {
        return (getSignedValue(isBigEndian, src, index, 8));
    }

    /**
     * Returns a 2 byte short value from the byte[].
     *
     * @param isBigEndian
     * @param src
     * @param index
     * @return short
     */
    public static short getShort(boolean isBigEndian, byte[] src, int index) {
        return ((short) getSignedValue(isBigEndian, src, index, 2));
    }

    /**
     * Gets a signed value from a byte[], leading zero bytes are padded appropriately.
     *
     * @param isBigEndian
     * @param src
     * @param index
     * @param count
     * @return long containing the limited signed value
     */
    public static long getSignedValue(boolean isBigEndian, byte[] src, int index, int count) {
        long result;
        if (isBigEndian) {
            // The most significant byte is kept signed so the result is sign-extended; {0xff,
            // 0xfe} read big-endian gives -2.
            result = src[index];
            for (int i = index + 1; i < index + count; i++) {
                result = (result << 8) + (src[i] & 0xFF);
            }
        } else {
            // Little-endian: the last byte is the most significant and carries the sign.
            result = src[index + count - 1];
            for (int i = (index + count - 2); i >= index; i--) {
                result = (result << 8) + (src[i] & 0xFF);
            }
        }

        return (result);
    }

    /**
     * Returns a non-negative value from the specified position in the byte array.
     *
     * @param src
     * @param index
     * @return byte as an int
     */
    public static int getUnsignedByte(byte[] src, int index) {
        return (src[index] & 0xFF);
    }

    /**
     * Returns a 32-bit integer value from 4 bytes at the specified position in the byte[], ignoring the int sign bit.
     * The use of a long instead of an int is necessary for this procedure, due to the lack of an unsigned int data type.
     *
     * @param isBigEndian
     * @param src
     * @param index
     * @return long
     */
    public static long getUnsignedInt(boolean isBigEndian, byte[] src, int index) {
        return getUnsignedValue(isBigEndian, src, index, 4);
    }

    /**
     * Returns a non-negative 16-bit integer value from the specified 2 byte range.
     *
     * @param isBigEndian // may be false for Mbus, true for other stuff
     * @param src
     * @param index
     * @return int, guaranteed to be non-negative.
     */
    public static int getUnsignedShort(boolean isBigEndian, byte[] src, int index) {
        return (int) getUnsignedValue(isBigEndian, src, index, 2);
    }

    /**
     * Gets an unsigned (positive) value from a byte[].
     *
     * @param isBigEndian
     * @param src
     * @param index
     * @param count
     * @return a positive long containing the bytes as a number; for 8 bytes the top bit is dropped
     */
    public static long getUnsignedValue(boolean isBigEndian, byte[] src, int index, int count) {
        long result;
        if (isBigEndian) {
            // With isBigEndian, {0xff, 0xff} gives 65535; an 8-byte value of all 0xff gives
            // Long.MAX_VALUE.
            result = (src[index] & (count == 8 ? 0x7f : 0xff));  // an 8-byte value drops its top bit to stay non-negative
            for (int i = index + 1; i < index + count; i++) {
                result = (result << 8) + (src[i] & 0xFF);
            }
        } else {
            result = (src[index + count - 1] & (count == 8 ? 0x7f : 0xff));  // an 8-byte value drops its top bit to stay non-negative
            for (int i = (index + count - 2); i >= index; i--) {
                result = (result << 8) + (src[i] & 0xFF);
            }
        }

        return (result);
    }

    /**
     * Overwrites count bytes of dest starting at destIndex; it does not shift or grow dest.
     */
    public static void insert(byte[] dest, byte[] source, int destIndex) {
        for (int i = 0; i < source.length; i++) {
            dest[i + destIndex] = source[i];
        }
    }

    /**
     * Returns true if the byte[] is null or zero-length.
     *
     * @param src
     * @return true if src is null or zero-length
     */
    public static boolean isNullOrEmpty(byte[] src) {
        return (src == null || src.length == 0);
    }

    /**
     * Convert an int type into a byte array. 4 bytes.
     *
     * @param value
     * @param isBigEndian
     * @return byte[]
     */
    public static byte[] intToBytes(int value, boolean isBigEndian) {
        byte[] result = new byte[4];
        putValue(value, isBigEndian, 4, result, 0);
        return result;
    }

    /**
     * Convert a long into a byte array. 8 bytes.
     *
     * @param value
     * @param bigEndian
     * @return byte[] result
     */
    public static byte[] longToBytes(long value, boolean bigEndian) {
        byte[] result = new byte[8];
        putValue(value, bigEndian, 8, result, 0);
        return result;
    }

    /**
     * Convert a short to a byte array. 2 bytes.
     *
     * @param value
     * @param bigEndian
     * @return byte[] result
     */
    public static byte[] shortToBytes(short value, boolean bigEndian) {
        byte[] result = new byte[2];
        putValue(value, bigEndian, 2, result, 0);
        return result;
    }

    /**
     * Encodes a long as BCD in a range of bytes.
     *
     * @param value     non-negative
     * @param isBigEndian
     * @param count     number of bytes
     * @param dest
     * @param index
     */
    public static void putBcdValue(long value, boolean isBigEndian, int count, byte[] dest, int index) {
        // The sign is dropped, so -12 is written as 12. Long.MIN_VALUE stays negative under
        // Math.abs and produces wrong digits.
        value = Math.abs(value);
        if (isBigEndian) {
            // With isBigEndian, the lowest two digits go to the last byte: 1234 in 2 bytes gives
            // {0x12, 0x34}. Digits beyond 2*count are lost.
            for (int i = index + count - 1; i >= index; i--) {
                dest[i] = (byte) (((value / 10 % 10) << 4) | (value % 10));
                value /= 100;
            }
        } else {
            for (int i = index; i < index + count; i++) {
                dest[i] = (byte) (((value / 10 % 10) << 4) | (value % 10));
                value /= 100;
            }
        }
    }

    /**
     * Assigns a bit in the byte[]. The underlying bitwise arithmetic handles sign extension for negative bytes.
     *
     * @param index
     * @param value
     * @param dest
     */
    public static void putBit(int index, boolean value, byte[] dest) {
        if (value) {
            dest[index / 8] |= (byte) (1 << (index % 8));
        } else {
            // 255 minus the bit gives an inverted mask; for bit 3, 255 - 8 = 0xf7.
            dest[index / 8] &= (byte) (255 - (1 << (index % 8)));
        }
    }

    /**
     * ORs a byte into the specified position of the byte[].
     *
     * @param value
     * @param dest
     * @param index
     */
    public static void putByte(byte value, byte[] dest, int index) {
        // Existing bits in dest are kept, so writing 0x01 over 0x10 gives 0x11.
        dest[index] |= value;
    }

    /**
     * Writes a double value into the byte[].
     *
     * @param value
     * @param isBigEndian
     * @param dest
     * @param index
     */
    public static void putDouble(double value, boolean isBigEndian, byte[] dest, int index) {
        putValue(Double.doubleToLongBits(value), isBigEndian, 8, dest, index);
    }

    /**
     * Writes a float value into the byte[].
     *
     * @param value
     * @param isBigEndian
     * @param dest
     * @param index
     */
    public static void putFloat(float value, boolean isBigEndian, byte[] dest, int index) {
        putValue(Float.floatToIntBits(value), isBigEndian, 4, dest, index);
    }

    /**
     * Writes an int value into four bytes of the byte[].
     *
     * @param value
     * @param isBigEndian
     * @param dest
     * @param index
     */
    public static void putInt(int value, boolean isBigEndian, byte[] dest, int index) {
        putValue(value, isBigEndian, 4, dest, index);
    }

    /**
     * Writes a long value into eight bytes of the byte[].
     *
     * @param value
     * @param isBigEndian
     * @param dest
     * @param index
     */
    public static void putLong(long value, boolean isBigEndian, byte[] dest, int index) {
        putValue(value, isBigEndian, 8, dest, index);
    }

    /**
     * Writes a 2 byte short value into the byte[].
     *
     * @param value
     * @param isBigEndian
     * @param dest
     * @param index
     */
    public static void putShort(short value, boolean isBigEndian, byte[] dest, int index) {
        putValue(value, isBigEndian, 2, dest, index);
    }

    /**
     * Encodes a long in a range of bytes, leading zeros encoded appropriately.
     *
     * @param value
     * @param isBigEndian
     * @param count
     * @param dest
     * @param index
     */
    public static void putValue(long value, boolean isBigEndian, int count, byte[] dest, int index) {
        if (isBigEndian) {
            // This branch assigns into dest, like the little-endian branch.
            for (int i = index + count - 1; i >= index; i--) {
                dest[i] = (byte) value;
                // Arithmetic shift; bytes beyond the value's width repeat its sign byte, and
                // higher bits beyond count bytes are dropped.
                value >>= 8;
            }
        } else {
            for (int i = index; i < index + count; i++) {
                // Little-endian: the least significant byte goes first, so 0x0102 in 2 bytes gives
                // {0x02, 0x01}.
                dest[i] = (byte) value;
                value >>= 8;
            }
        }
    }

    /**
     * Reverses the order of the bytes in place.
     *
     * @param src
     */
    public static void reverse(byte[] src) {
        reverse(src, 0, src.length);
    }

    public static void reverse(byte[] src, int index, int count) {
        int i = index;
        int j = index + count - 1;
        while (i < j) {
            byte swap = src[i];
            src[i] = src[j];
            src[j] = swap;
            i++;
            j--;
        }
    }

    /**
     * Sets the bit. Sometimes referred to as turning on the bit.
     *
     * @param index The index of the bit to set.
     * @param src
     */
    public static void setBit(int index, byte[] src) {
        int offset1 = index / 8;
        int offset2 = index % 8;
        src[offset1] |= 1 << offset2;
    }

    /**
     * Encodes a byte range in base64.
     *
     * @param src
     * @param index
     * @param count
     * @return Base 64 representation of byte range
     */
    public static String toBase64(byte[] src, int index, int count) {
        // Capacity is sized from the whole array rather than the range; it is only a starting
        // size.
        StringBuffer result = new StringBuffer(((src.length + 2) / 3) * 4);
        int i;
        // Each group of 3 bytes becomes 4 characters; 3 bytes {0x4d, 0x61, 0x6e} give "TWFu".
        for (i = index; count >= 3; count -= 3) {
            int n = ((src[i] & 0xFF) << 16) | ((src[i + 1] & 0xFF) << 8) | (src[i + 2] & 0xFF);
            result.append(BASE64_DIGITS.charAt(n >> 18));
            result.append(BASE64_DIGITS.charAt((n >> 12) & 0x3F));
            result.append(BASE64_DIGITS.charAt((n >> 6) & 0x3F));
            result.append(BASE64_DIGITS.charAt(n & 0x3F));
            i += 3;
        }

        // A leftover of 2 bytes gives 3 characters plus '='; a leftover of 1 gives 2 characters
        // plus "==", the second '=' coming from the shared append below.
        if (count > 0) {
            int n;
            if(count >= 2) {
                n = ((src[i] & 0xFF) << 16) | ((src[i + 1] & 0xFF) << 8);
                result.append(BASE64_DIGITS.charAt(n >> 18));
                result.append(BASE64_DIGITS.charAt((n >> 12) & 0x3F));
                result.append(BASE64_DIGITS.charAt((n >> 6) & 0x3F));
            } else {
                n = ((src[i] & 0xFF) << 16);
                result.append(BASE64_DIGITS.charAt(n >> 18));
                result.append(BASE64_DIGITS.charAt((n >> 12) & 0x3F));
                result.append('=');

            }
            result.append('=');
        }
        return result.toString();
    }

    public static String toBase64(byte[] src) {
        return toBase64(src, 0, src.length);
    }

    /**
     * Toggles the bit. Sometimes called the flip bit function.
     *
     * @param index The index of the bit to set.
     * @param src
     */
    public static void toggleBit(int index, byte[] src) {
        int offset1 = index / 8;
        int offset2 = index % 8;
        src[offset1] ^= 1 << offset2;
    }

    /**
     * Returns a hex code that represents a byte range.
     *
     * @param src
     * @param index
     * @param count
     * @param delimiter
     * @return String hex representation of byte values in the byte[].
     */
    public static String toHexString(byte[] src, int index, int count, char delimiter) {
        // Sized for two hex digits plus a delimiter per byte.
        StringBuffer bb = new StringBuffer(count * 3);
        for (int i = index; i < index + count; i++) {
            bb.append(HEX_DIGITS.charAt((src[i] >> 4) & 0x0f)).append(HEX_DIGITS.charAt(src[i] & 0x0f));
            // '\0' means no delimiter.
            if (delimiter != '\0') {
                bb.append(delimiter);
            }
        }
        // The last delimiter is removed only if something was written, so an empty range gives "".
        if (delimiter != '\0' && bb.length() > 0) {
            bb.deleteCharAt(bb.length() - 1);   // delete last delimiter
        }
        return bb.toString();
    }

    /**
     * Returns a hex code that represents a byte range.  The characters are all lower case.
     *
     * @param src
     * @param delimiter optional delimiter character to separate character pairs
     * @return String hex representation of byte values in the byte[].
     */
    public static String toHexString(byte[] src, char delimiter) {
        if (src == null) {
            return ("");
        }
        return (toHexString(src, 0, src.length, delimiter));
    }

    /**
     * Returns a hex code that represents a byte range.  The characters are all lower case.
     *
     * @param src
     * @return String hex representation of byte values in the byte[].
     */
    public static String toHexString(byte[] src) {
        if (src == null) {
            return ("");
        }
        int index = 0;
        int count = src.length;
        StringBuffer bb = new StringBuffer(count * 2);
        for (int i = index; i < index + count; i++) {
            bb.append(HEX_DIGITS.charAt((src[i] >> 4) & 0x0f)).append(HEX_DIGITS.charAt(src[i] & 0x0f));
        }
        return bb.toString();
    }

    public static byte[] fromHexString(final String wrapKey) {
        return fromHexString(wrapKey, '\0');
    }
}
