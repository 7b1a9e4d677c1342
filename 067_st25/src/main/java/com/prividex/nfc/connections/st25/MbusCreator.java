/*
 * Builds fixed five-byte request frames and variable-length send frames, each closed by a wrapping
 * byte checksum, and parses a fixed-layout response frame into hex or numeric strings. The control
 * bytes C and C_TX persist between calls. Send_NKE sets both to their second value, so the next
 * REQ_UD2 and SND_UD start on the first value, and later calls alternate. RSP_UD must run before
 * any getter, since the getters read the fields it fills.
 */
package com.prividex.nfc.connections.st25;

import com.prividex.nfc.MsgException;

import java.nio.ByteBuffer;

public class MbusCreator {

    // NFC CONTROL FRAME
    private final byte REQ_START = 0x10;
    private final byte SND_START = 0x68;
    private final byte STOP = 0x16;

    // MBUS FRAME CONTROL
    private final byte REQ_C1 = 0x7B;
    private final byte REQ_C2 = 0x5B;
    private final byte SND_C1 = 0x73;
    private final byte SND_C2 = 0x53;
    private final byte RESET = 0x40;

    // MBUS FRAME ADDR
    private final byte ADDRESS = (byte) 0xFE;

    // MBUS FRAME CTRL
    private final byte CTRL = (byte) 0x08;


    // NORMALIZATION
    private final byte NOT = 0x00;

    private byte[] id;
    private byte[] release;
    private byte[] manufacturer;
    private byte[] temperature;
    private byte[] internal_voltage;
    private byte[] external_voltage;
    private byte[] checksum;
    private final byte[] summable = new byte[1];


    private byte C;
    private byte C_TX;


    public byte[] Send_NKE() {

        // The frame is start, control, address, checksum, stop. For example, 0x40 + 0xFE sums to
        // 0x13E, kept as 0x3E, giving 10 40 FE 3E 16.
        ByteBuffer bytebuffer = ByteBuffer.allocate(5);

        final byte[] summable = { RESET, ADDRESS };
        try {
            bytebuffer.put(REQ_START);
            bytebuffer.put(summable);
            bytebuffer.put(toCheckSum(summable));
            bytebuffer.put(STOP);
        } catch (Exception e) {
            throw new MsgException("Concat Failed", e);
        }
        // With the second values stored here, the following REQ_UD2 switches C to REQ_C1 and the
        // following SND_UD switches C_TX to SND_C1.
        C = REQ_C2;   // Change  for toggle bit
        C_TX = SND_C2;
		return bytebuffer.array();
    }

    public byte[] REQ_UD2() {
        return REQ_UD2(true);
    }

    public byte[] REQ_UD2(boolean toggleFcb) {
        final byte[] summable;
        ByteBuffer bytebuffer = ByteBuffer.allocate(5);

        // Before any Send_NKE, C is 0, so the first request still uses REQ_C1.
        if (C != REQ_C1)
            C = REQ_C1;
        else
            C = REQ_C2;
        summable = new byte[] { C, ADDRESS };


        // With toggleFcb false, the flip is undone after the control byte is taken. For example,
        // with C at REQ_C2 the frame carries REQ_C1, but C returns to REQ_C2, so the next call
        // sends REQ_C1 again.
        if (!toggleFcb) {
            if (C != REQ_C1)
                C = REQ_C1;
            else
                C = REQ_C2;
        }

        try {

            bytebuffer.put(REQ_START);
            bytebuffer.put(summable);
            bytebuffer.put(toCheckSum(summable));
            bytebuffer.put(STOP);
        } catch (Exception e) {
            throw new MsgException("Concat Failed", e);
        }

        return bytebuffer.array();
    }

    public byte []SND_UD(byte[] data) {




        if (C_TX  != SND_C1)
            C_TX = SND_C1;
        else
            C_TX = SND_C2;


        final byte[] load = new byte[] { C_TX, ADDRESS };
		ByteBuffer summablebuffer = ByteBuffer.allocate(load.length + data.length);
		try {
			summablebuffer.put(load);
			summablebuffer.put(data);
		} catch (Exception e) {
			throw new MsgException("Concat Failed", e);
		}
		byte[] summable = summablebuffer.array();
        // The length byte counts control, address and data, i.e. data.length + 2, kept to its low
        // 8 bits. For example, 3 data bytes give 05, and the whole frame is 4 + 5 + 2 = 11 bytes.
        final byte[] start = new byte[] { SND_START,
                (byte) (summable.length),
                (byte) (summable.length), SND_START };


        ByteBuffer bytebuffer = ByteBuffer.allocate(start.length + summable.length + 2);
        try {

            bytebuffer.put(start);
            bytebuffer.put(summable);
            // The checksum covers only control, address and data, not the four-byte header.
            bytebuffer.put(toCheckSum(summable));
            bytebuffer.put(STOP);
        } catch (Exception e) {
            throw new MsgException("Concat Failed", e);
        }
		
		return bytebuffer.array();
	}

    /**
     * The sum wraps modulo 256 through byte overflow, and an empty array gives 0.
     */
    private byte toCheckSum(byte[] summable) {
        byte checksum = 0;

        for (byte b : summable)
            checksum += b;
        return checksum;
    }

    /**
     * Offsets are fixed and inclusive, so the frame needs at least 250 bytes or arraycopy throws.
     * summable holds the locally computed sum of bytes 5 to 248, for comparison with byte 249,
     * which is stored in checksum.
     */
    public void RSP_UD(byte[] frame) {
        id = ExtractByteArray(frame, 8, 11);
        release = ExtractByteArray(frame, 14, 14);
        manufacturer = ExtractByteArray(frame, 12, 13);
        temperature = ExtractByteArray(frame, 25, 26);
        internal_voltage = ExtractByteArray(frame, 28, 29);
        external_voltage = ExtractByteArray(frame, 31, 32);
        checksum = ExtractByteArray(frame, 249, 249);
        summable[0] = toCheckSum(ExtractByteArray(frame, 5, 248));
    }

    private byte[] ExtractByteArray(byte[] source, int start, int end) {
        byte[] destination = new byte[end - start + 1];
        System.arraycopy(source, start, destination, 0, end - start + 1);
        return destination;
    }

    /**
     * Each byte is masked to unsigned and written as two uppercase hex digits. For example, {0x0A,
     * (byte) 0xFF} gives "0AFF".
     */
    public String ByteToString(byte[] data) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[data.length * 2];
        for (int j = 0; j < data.length; j++) {
            int v = data[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public String getDeviceId() {
        return ByteToString(id);
    }

    public String getRelease() {
        return ByteToString(release);
    }

    public String getManufacturer() {
        return ByteToString(manufacturer);
    }

    /**
     * The two bytes are read as a big-endian signed short, ByteBuffer's default order. For
     * example, 0x00 0x19 gives "25" and 0xFF 0xFF gives "-1".
     */
    public String getTemperature() {
        return String.valueOf(ByteBuffer.wrap(temperature).getShort());
    }

    public String getInternal_voltage() {
        return String.valueOf(ByteBuffer.wrap(internal_voltage).getShort());
    }

    public String getExternal_voltage() {
        return String.valueOf(ByteBuffer.wrap(external_voltage).getShort());
    }

    public String getChecksum() {
        return ByteToString(checksum);
    }

    public String getSummable() {
        return ByteToString(summable);
    }

}
