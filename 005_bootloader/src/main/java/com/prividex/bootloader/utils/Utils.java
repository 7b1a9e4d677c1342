/*
 * Supplies the byte-level helpers behind the bootloader protocol: frame length encoding, an
 * additive checksum, a bitwise CRC-32, big-endian conversions with optional reversal, unsigned
 * decoding, hex parsing and array chunking. The request-length helpers use the field widths
 * declared at the top. They return the total frame size as two little-endian bytes, which the
 * command builders decode to size their arrays. All methods are static and keep no state.
 */
package com.prividex.bootloader.utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {

	/**
	 * Byte widths of the frame fields; the request length counts every one of them, including the
	 * length field itself.
	 */
	protected static final int LENGTH_LEN   = 2;
	protected static final int CMD_LEN      = 1;
	protected static final int ADDR_LEN     = 4;
	protected static final int SIZE_LEN     = 2;
	protected static final int CRC_LEN      = 4;
	protected static final int CS_LEN       = 1;

  	/**
  	 * Adds every byte using byte arithmetic, so the sum wraps modulo 256; 0xF0 + 0x20 gives 0x10.
  	 */
  	public static byte CalculateChecksum(byte[] payload) {
		byte cs = 0;
		for(byte b : payload)
			if (Byte.valueOf(b) != null)
				cs += b;
		
		return cs;
	}

	/**
	 * Gives the total frame size for a request with no data: 10 bytes when size is true, because
	 * the 2-byte size field is added, and 8 bytes otherwise. The result is always two bytes, low
	 * byte first.
	 */
	public static byte[] CalculateRequestLength(Boolean size) {
		int len = LENGTH_LEN;
		byte[] res = new byte[len];
		if (size) len += SIZE_LEN;
		len += CMD_LEN + ADDR_LEN + CS_LEN;
		int i = 0;
		while(len != 0) {
			res[i] = (byte)(len & 0xff);
			i++;
			len = len >>> 8;
		}

		return res;
	}
	
	/**
	 * Gives the total frame size for a request carrying bytes_len data bytes, low byte first. A
	 * total above 0xFFFF needs a third byte and throws ArrayIndexOutOfBoundsException.
	 */
	public static byte[] CalculateRequestLength(long bytes_len) {
		int len = LENGTH_LEN;
		byte[] res = new byte[len];
		len += bytes_len;
		len += CMD_LEN + ADDR_LEN + CS_LEN;
		int i = 0;
		while(len != 0) {
			res[i] = (byte)(len & 0xff);
			i++;
			len = len >>> 8;
		}

		return res;
	}
	
	/**
	 * Decodes an unsigned little-endian length of up to four bytes; {0x0A, 0x01} gives 0x010A =
	 * 266.
	 */
	public static int CalculateResponseLength(byte[] length) {
		int len = 0;
		for(int i = 0; i < length.length; i++)
			len += (length[i] & 0xFF) << 8*i;

		return len;
	}
	
    /**
     * Computes a bitwise reflected CRC-32 with polynomial 0xEDB88320, handling each byte least
     * significant bit first. No initial or final inversion is applied, so the caller supplies the
     * starting value. Chunks can be chained by passing the previous result back in.
     */
    public static int CalculateCRC(int crc, byte[] data) {
        final int polynom = 0xEDB88320;
        for (int size = data.length; size > 0; size--) {
            crc = crc ^ (data[data.length - size] & 0xFF);
            for (int bit = 0; bit <= 7; bit++)
                if ((crc & 0x01) != 0) 
                	crc = (crc >>> 1) ^ polynom;
                else 
                	crc = crc >>> 1;
        }
        return crc;
    }


    /**
     * ByteBuffer writes big-endian, so the most significant byte comes first.
     */
    public static byte[] LongToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(x);
        return buffer.array();
    }
    
    public static byte[] IntToBytes(int x) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(x);
        return buffer.array();
    }
    
    public static byte[] ShortToBytes(short x) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort(x);
        return buffer.array();
    }

    /**
     * With reverse set, the bytes come out little-endian; the reversal is done in place on the new
     * array.
     */
    public static byte[] ShortToBytes(short x, boolean reverse) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort(x);
		byte[] buff = buffer.array();
		if(reverse) reverse(buff);

        return buff;
    }

    public static byte[] IntToBytes(int x, boolean reverse) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(x);
		byte[] buff = buffer.array();
		if(reverse) reverse(buff);

        return buff;
    }
    
    // Reverse array
    public static byte[] reverse(byte[] array) {
    	if (array == null) {
            return null;
        }
        // Swaps bytes from both ends toward the middle, changing the given array in place and
        // returning that same array; the middle byte of an odd-length array stays where it is.
        int i = 0;
        int j = array.length - 1;
        byte tmp;
        while (j > i) {
            tmp = array[j];
            array[j] = array[i];
            array[i] = tmp;
            j--;
            i++;
        }
        return array;
    }

	/**
	 * Reads size bytes from src at offset as an unsigned number in the chosen byte order. For size
	 * 8 the top bit of the most significant byte is dropped, so the result stays non-negative.
	 * Little-endian {0x18, 0x00} with offset 0 and size 2 gives 24.
	 */
	public static long getUnsignedValue(final boolean is_big_endian, final byte [] src, final int offset, final int size)
	{
		long result;
		int i;
		
		if(is_big_endian)
		{
			result = (src[offset] & (size == 8 ? 0x7F : 0xFF));       //Big endian
			for(i = offset + 1; i < offset + size; i++)
			{
				result  = (result << 8) + (src[i] & 0xFF);
			}
		}
		else
		{
			result = (src[offset + size - 1] & (size == 8 ? 0x7F : 0xFF));    //Little endian
			for(i = offset + size - 2; i >= offset; i--)
			{
				result  = (result << 8) + (src[i] & 0xFF);
			}
		}
		return result;
	}
	
    // Parsing hex string with custom separator
	public static byte[] fromHexString(String s, char separator) {
		// Separators are removed first, then each pair of hex digits becomes one byte; with ':'
		// the string "0A:FF" gives {0x0A, 0xFF}. An odd number of digits throws
		// StringIndexOutOfBoundsException.
		String tmp = s.replace(String.valueOf(separator), "");
	    int len = tmp.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i+=2) {
	        data[i / 2] = (byte) ((Character.digit(tmp.charAt(i), 16) << 4)
	                             + Character.digit(tmp.charAt(i+1), 16));
	    }
	    return data;
	}
	
	/**
	 * Splits source into copies of chunksize bytes, with a shorter last chunk; 10 bytes in chunks
	 * of 4 give 4, 4 and 2. An empty source gives an empty list, and chunksize must be positive
	 * for start to advance.
	 */
	public static List<byte[]> divideArray(byte[] source, int chunksize) {

	    List<byte[]> result = new ArrayList<byte[]>();
	    int start = 0;
	    while (start < source.length) {
	        int end = Math.min(source.length, start + chunksize);
	        result.add(Arrays.copyOfRange(source, start, end));
	        start += chunksize ;
	    }

	    return result;
	}
}
