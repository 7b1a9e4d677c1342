/*
 * Implements PhysicalSerial in memory. write() appends bytes to an input buffer, parse() cuts
 * complete frames out of it and passes valid ones to onShortFrame or onLongFrame, and these queue
 * answer bytes that read() and readAvailable() drain. Between frames it keeps the selection, the
 * last FCB of each frame kind, the answer index and the unlock state, so a repeated frame is
 * acknowledged or answered again but never applied twice. Tests change its package-visible fields
 * before a session to alter its identity, corrupt checksums, withhold acknowledgements or echo
 * written bytes.
 */
package com.prividex.mbuscomm.session;

import com.prividex.libserial.api.Baudrate;
import com.prividex.libserial.api.Databit;
import com.prividex.libserial.api.Parity;
import com.prividex.libserial.api.PhysicalSerial;
import com.prividex.libserial.api.Stopbit;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The far end of a serial line with one M-Bus slave on it: it parses every frame the master
 * writes (checksum, stop byte, FCB), answers as EN 13757-2/-3 describe and keeps its records.
 * Secondary addressing only (0xFD after a select). Records written while the installer password
 * (0C FD 13) does not match are refused and reported in the status byte (application error).
 */
final class MbusSlave implements PhysicalSerial
{
    final byte[] id;
    byte[] manufacturer = { (byte) 0xEE, 0x4D }; // SON
    byte version = 0x0A;
    byte medium = 0x07; // water
    /**
     * Replaced by the value of a 4C FD 13 record written while unlocked.
     */
    byte[] password;
    /** Records by their DIF/VIF header; the volume goes in the first answer, the rest in the second. */
    final Map<String, byte[]> records = new LinkedHashMap<>();
    /**
     * Flips bit 0 of the checksum in every answer frame built while set.
     */
    boolean corruptChecksum;
    /**
     * When false, CI 0x51 frames from a selected master get no answer at all, so every try of the
     * master times out.
     */
    boolean ackDataSends = true;
    /**
     * When set, written bytes are queued for reading ahead of any answer, so the master reads its
     * own frame first.
     */
    boolean echo;

    /**
     * in holds bytes not yet parsed, including an incomplete frame; out holds answer bytes in send
     * order.
     */
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();
    private final ArrayDeque<Byte> out = new ArrayDeque<>();
    private boolean open;
    private boolean selected;
    private boolean unlocked;
    private boolean refused;
    /**
     * -1 means no frame of that kind has been seen yet, so the first one counts as new whatever
     * its bit.
     */
    private int lastSndFcb = -1;
    private int lastReqFcb = -1;
    /**
     * Stays 0 or 1: 0 picks the answer with the volume, 1 the answer with everything else.
     */
    private int frameIndex;
    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the number seen on the wire
     * wraps after 255.
     */
    private int accessNumber;
    /**
     * Kept so that a repeated REQ_UD2 gets the same frame, access number included.
     */
    private byte[] lastAnswer;

    MbusSlave(byte[] id, byte[] password)
    {
        this.id = id;
        this.password = password;
        records.put("0C13", new byte[] { 0x0C, 0x13, 0x45, 0x23, 0x01, 0x00 }); // volume 12345 l
        records.put("02FD17", new byte[] { 0x02, (byte) 0xFD, 0x17, 0x00, 0x00 }); // operating mode
    }

    @Override
    public void write(byte[] b)
    {
        if (echo)
        {
            // The echo is queued before parsing, so it comes out ahead of any answer to the same
            // bytes.
            send(b);
        }
        in.write(b, 0, b.length);
        parse();
    }

    /**
     * Loops as long as whole frames or stray bytes can be consumed, and returns on an incomplete
     * frame so that the next write completes it.
     */
    private void parse()
    {
        while (true)
        {
            byte[] buf = in.toByteArray();
            if (buf.length == 0)
            {
                return;
            }
            int used;
            if (buf[0] == 0x10)
            {
                if (buf.length < 5)
                {
                    return;
                }
                used = 5;
                // The short-frame checksum is C + A modulo 256. A frame with a bad checksum or
                // stop byte is dropped silently, so the master sees no answer.
                if (buf[4] == 0x16 && buf[3] == (byte) (buf[1] + buf[2]))
                {
                    onShortFrame(buf[1], buf[2]);
                }
            }
            else if (buf[0] == 0x68)
            {
                // A long frame takes L + 6 bytes (68 L L 68, L bytes, checksum, 16); for L = 5
                // that is 11.
                if (buf.length < 4 || buf.length < (buf[1] & 0xFF) + 6)
                {
                    return;
                }
                int l = buf[1] & 0xFF;
                used = l + 6;
                // The checksum covers the L bytes from C on; data passed on starts at CI, leaving
                // out C and A.
                if (buf[2] == buf[1] && buf[3] == 0x68 && buf[l + 5] == 0x16 && buf[l + 4] == sum(buf, 4, l))
                {
                    onLongFrame(buf[4], buf[5], Arrays.copyOfRange(buf, 6, l + 4));
                }
            }
            else
            {
                // A byte that starts no frame is skipped one at a time until a start byte comes
                // up.
                used = 1;
            }
            // The buffer is rebuilt from what is left after the consumed bytes.
            in.reset();
            in.write(buf, used, buf.length - used);
        }
    }

    private void onShortFrame(byte c, byte a)
    {
        // Until a select matches, short frames get no answer, including the reset frame
        // Transport.select() sends first.
        if (a != (byte) 0xFD || !selected)
        {
            return;
        }
        // C 0x40 to 0xFD clears the selection and is acknowledged.
        if (c == 0x40)
        {
            selected = false;
            send(new byte[] { (byte) 0xE5 });
        }
        else if ((c & 0xDF) == 0x5B)
        {
            // Bit 5 is the FCB: 0x7B gives 1 and 0x5B gives 0.
            int fcb = (c >> 5) & 1;
            if (fcb != lastReqFcb)
            {
                lastReqFcb = fcb;
                lastAnswer = answer(frameIndex);
                // Capped at 1: the first request after a select or application reset gets the
                // volume answer, and every later one gets the rest.
                frameIndex = Math.min(frameIndex + 1, 1);
            }
            send(lastAnswer);
        }
    }

    private void onLongFrame(byte c, byte a, byte[] data)
    {
        // Only SND_UD C fields (0x53 or 0x73) to 0xFD are handled.
        if ((c & 0xDF) != 0x53 || a != (byte) 0xFD)
        {
            return;
        }
        int fcb = (c >> 5) & 1;
        // A select is handled even when unselected; one that does not match clears the selection
        // and gets no answer.
        if (data[0] == 0x52)
        {
            selected = matches(data);
            if (selected)
            {
                // Taking the select's FCB means the next SND_UD, sent with the bit toggled, counts
                // as new.
                lastSndFcb = fcb;
                // Reset to -1 so the first REQ_UD2 after a select always builds a fresh answer.
                lastReqFcb = -1;
                frameIndex = 0;
                unlocked = false;
                refused = false;
                send(new byte[] { (byte) 0xE5 });
            }
            return;
        }
        if (!selected || (data[0] == 0x51 && !ackDataSends))
        {
            return;
        }
        // A frame whose FCB equals the last one is a repetition: it is acknowledged but not
        // applied again.
        if (fcb != lastSndFcb)
        {
            lastSndFcb = fcb;
            if (data[0] == 0x50)
            {
                // Any subcode after CI 0x50 is ignored; answers just start again at the volume
                // frame.
                frameIndex = 0;
            }
            else if (data[0] == 0x51)
            {
                store(data);
            }
        }
        send(new byte[] { (byte) 0xE5 });
    }

    private boolean matches(byte[] select)
    {
        return Arrays.equals(Arrays.copyOfRange(select, 1, 5), id)
                && (select[5] == (byte) 0xFF && select[6] == (byte) 0xFF
                        || select[5] == manufacturer[0] && select[6] == manufacturer[1])
                && (select[7] == (byte) 0xFF || select[7] == version)
                && (select[8] == (byte) 0xFF || select[8] == medium);
    }

    /** Data records after CI 0x51: DIF (DIFEs), VIF (VIFEs), data of the DIF's length. */
    private void store(byte[] data)
    {
        // Data length by the low four bits of the DIF: DIF 0x0C gives lengths[12] = 4 bytes, and
        // 0x02 gives 2.
        final int[] lengths = { 0, 1, 2, 3, 4, 4, 6, 8, 0, 1, 2, 3, 4, 0, 6, 0 };
        // Index 0 is the CI field, so records start at 1.
        int i = 1;
        while (i < data.length)
        {
            int start = i;
            int dif = data[i++] & 0xFF;
            int ext = dif;
            // DIFEs follow as long as the last byte read has bit 0x80 set.
            while ((ext & 0x80) != 0)
            {
                ext = data[i++] & 0xFF;
            }
            // Forcing bit 0x80 makes the loop read at least one byte, the VIF, and then VIFEs
            // while bit 0x80 stays set.
            ext = 0x80;
            while ((ext & 0x80) != 0)
            {
                ext = data[i++] & 0xFF;
            }
            int headerEnd = i;
            // Example 0C FD 13 plus 4 data bytes: DIF 0x0C, VIF 0xFD with bit 7 set, VIFE 0x13, so
            // the header is 3 bytes and the value 4.
            i += lengths[dif & 0x0F];
            byte[] header = Arrays.copyOfRange(data, start, headerEnd);
            byte[] value = Arrays.copyOfRange(data, headerEnd, i);
            String key = hex(header);
            // A password record sets or clears the unlock on each occurrence, so it must come
            // before the other records of a frame; the state lasts until the next select.
            if (key.equals("0CFD13"))
            {
                unlocked = Arrays.equals(value, password);
            }
            else if (!unlocked)
            {
                // A refusal stores nothing, and it shows in the status byte of every answer until
                // the next select.
                refused = true;
            }
            else if (key.equals("4CFD13"))
            {
                password = value;
            }
            else
            {
                // The whole record, header included, is stored under the hex of its header; a
                // LinkedHashMap keeps an existing key in its first position when the value is
                // replaced.
                records.put(key, Arrays.copyOfRange(data, start, i));
            }
        }
    }

    private byte[] answer(int index)
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // C 0x08, A 0x00 and CI 0x72 come first; after the identity, access number and status, two
        // zero bytes complete the 12-byte long header.
        body.write(0x08);
        body.write(0x00);
        body.write(0x72);
        body.writeBytes(id);
        body.writeBytes(manufacturer);
        body.write(version);
        body.write(medium);
        body.write(accessNumber++);
        body.write(refused ? 0x02 : 0x00);
        body.write(0);
        body.write(0);
        for (Map.Entry<String, byte[]> e : records.entrySet())
        {
            // The volume record goes only into answer 0, and every other record only into answer
            // 1.
            if (e.getKey().equals("0C13") == (index == 0))
            {
                body.writeBytes(e.getValue());
            }
        }
        if (index == 0)
        {
            // Only answer 0 ends in 0x1F, so a reader stopping at the last frame ends after answer
            // 1.
            body.write(0x1F);
        }
        byte[] b = body.toByteArray();
        byte[] frame = new byte[b.length + 6];
        frame[0] = 0x68;
        // L is a single byte, which these small bodies never exceed.
        frame[1] = (byte) b.length;
        frame[2] = (byte) b.length;
        frame[3] = 0x68;
        System.arraycopy(b, 0, frame, 4, b.length);
        frame[b.length + 4] = (byte) (sum(b, 0, b.length) ^ (corruptChecksum ? 1 : 0));
        frame[b.length + 5] = 0x16;
        return frame;
    }

    private void send(byte[] b)
    {
        for (byte x : b)
        {
            out.add(x);
        }
    }

    private static byte sum(byte[] b, int offset, int length)
    {
        // Summing into an int and casting keeps the result modulo 256: 0x7B + 0xFE = 0x179 gives
        // 0x79.
        int s = 0;
        for (int i = offset; i < offset + length; i++)
        {
            s += b[i];
        }
        return (byte) s;
    }

    static String hex(byte[] b)
    {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
        {
            // Two upper-case hex digits per byte; record keys and the tests' comparisons both use
            // this form.
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    @Override
    public byte[] read(int size)
    {
        // Never waits: it returns the queued bytes up to size, possibly none.
        return readAvailable(size);
    }

    @Override
    public byte[] readAvailable(int size)
    {
        byte[] b = new byte[Math.min(size, out.size())];
        for (int i = 0; i < b.length; i++)
        {
            b[i] = out.poll();
        }
        return b;
    }

    @Override
    public void configure(Baudrate baudrate, Databit databit, Stopbit stopbit, Parity parity)
    {
    }

    @Override
    public String getName()
    {
        return "slave";
    }

    @Override
    public void open()
    {
        // The open flag is only reported back; write() and read() work whatever its value.
        open = true;
    }

    @Override
    public void close()
    {
        open = false;
    }

    @Override
    public boolean isOpen()
    {
        return open;
    }
}
