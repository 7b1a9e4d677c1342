/*
 * Runs ReadonlySession and Prividex580 over a real Transport and WiredMbus link against the
 * in-memory MbusSlave, so framing, FCB and checksum code runs on both ends. Each test first
 * changes the slave's identity or flags, then reads or writes, and then checks the returned
 * frames, the slave's stored records or the causes inside the SessionException.
 */
package com.prividex.mbuscomm.session;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.libserial.api.Baudrate;
import com.prividex.mbuscomm.DeviceIdentification;
import com.prividex.mbuscomm.PrividexModelIdentification;
import com.prividex.mbuscomm.datalink.DatalinkException;
import com.prividex.mbuscomm.datalink.FilteredPhysical.FilterMode;
import com.prividex.mbuscomm.datalink.WiredMbus;
import com.prividex.mbuscomm.network.NetworkException;
import com.prividex.mbuscomm.session.exceptions.BadPasswordException;
import com.prividex.mbuscomm.session.exceptions.SessionException;
import com.prividex.mbuscomm.session.exceptions.UnsupportedDeviceException;
import com.prividex.mbuscomm.transport.Transport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SessionTest
{
    private static final byte[] ID = { 0x78, 0x56, 0x34, 0x12 }; // 12345678
    private static final byte[] PASSWORD = { 0x21, 0x43, 0x65, (byte) 0x87 };
    /**
     * Its last data byte differs from the slave's initial operating-mode record, so only a write
     * that was applied changes the stored value.
     */
    private static final byte[] MODE_RECORD = { 0x02, (byte) 0xFD, 0x17, 0x00, 0x04 };
    /**
     * It carries the password header 0C FD 13, so the slave compares its FF bytes with the
     * password.
     */
    private static final byte[] FINAL_DUMMY = { 0x0C, (byte) 0xFD, 0x13, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xFF };

    /**
     * JUnit creates a new instance for each test, so every test starts from a fresh slave.
     */
    private final MbusSlave slave = new MbusSlave(ID, PASSWORD);

    /**
     * Every call builds a new link and Transport on the same slave, so a write and a later read
     * see the same records.
     */
    private Transport transport(FilterMode filter) throws IOException
    {
        WiredMbus link = new WiredMbus(slave, Baudrate.BR_2400, filter);
        link.open();
        return new Transport(link);
    }

    private List<byte[]> read(FilterMode filter) throws Exception
    {
        ReadonlySession session = new ReadonlySession(transport(filter),
                new DeviceIdentification(PrividexModelIdentification.PRIVIDEX_580, ID));
        List<byte[]> frames = new ArrayList<>();
        ((ReadSession) session).read(true, (byte) 0, 2, false).forEach(frames::add);
        return frames;
    }

    private void write(byte[] password) throws Exception
    {
        byte[] passwordRecord = { 0x0C, (byte) 0xFD, 0x13, password[0], password[1], password[2], password[3] };
        // The main set is password then mode record; the final set is password then FINAL_DUMMY.
        new Prividex580(transport(FilterMode.NONE), ID).write(Arrays.asList(passwordRecord, MODE_RECORD),
                Arrays.asList(passwordRecord, FINAL_DUMMY));
    }

    private static String hex(byte[] frame)
    {
        return MbusSlave.hex(frame);
    }

    @Test
    void readFetchesTheFramesOfTheSelectedDeviceInOrder() throws Exception
    {
        List<byte[]> frames = read(FilterMode.NONE);

        assertEquals(2, frames.size());
        // C field RSP_UD, CI with long header, then the slave's identification
        assertEquals("080072" + hex(ID) + "EE4D0A07", hex(frames.get(0)).substring(0, 22));
        // Frame 0 ends with the volume record 0C 13 45 23 01 00 and then the 0x1F marker.
        assertTrue(hex(frames.get(0)).endsWith("0C134523010" + "01F"));
        assertTrue(hex(frames.get(1)).endsWith("02FD170000"));
    }

    @Test
    void echoOfTheSentFramesIsDroppedInAutoMode() throws Exception
    {
        slave.echo = true;

        // With FilterMode.AUTO the echoed requests are dropped, and still exactly two frames come
        // back.
        assertEquals(2, read(FilterMode.AUTO).size());
    }

    @Test
    void writeSendsTheRecordsWithTheInstallerPassword() throws Exception
    {
        write(PASSWORD);

        // Stored only if the password record unlocked the slave before the mode record arrived.
        assertArrayEquals(MODE_RECORD, slave.records.get("02FD17"));
    }

    @Test
    void wrongPasswordEndsInBadPasswordException()
    {
        SessionException e = assertThrows(SessionException.class, () -> write(new byte[] { 1, 2, 3, 4 }));

        assertTrue(e.hasCauseInstanceOf(BadPasswordException.class));
        // The refused mode record leaves the initial value in place.
        assertEquals("02FD170000", hex(slave.records.get("02FD17")));
    }

    @Test
    void badChecksumEndsInDatalinkException()
    {
        slave.corruptChecksum = true;

        SessionException e = assertThrows(SessionException.class, () -> read(FilterMode.NONE));

        assertTrue(e.hasCauseInstanceOf(NetworkException.class));
        assertTrue(e.hasCauseInstanceOf(DatalinkException.class));
        // The chain is SessionException, then NetworkException, then DatalinkException, which
        // holds the message; it is reached only after all three tries of the request fail.
        assertEquals("Bad checksum", e.getCause().getCause().getMessage());
    }

    @Test
    void missingAckEndsInDatalinkException()
    {
        // Only CI 0x51 frames go unanswered; the select is still acknowledged, so the failure
        // comes on the data.
        slave.ackDataSends = false;

        SessionException e = assertThrows(SessionException.class, () -> write(PASSWORD));

        assertTrue(e.hasCauseInstanceOf(DatalinkException.class));
        assertTrue(e.getCause().getCause().getMessage().startsWith("No answer"));
        // Unacknowledged frames are dropped before store(), so nothing changes.
        assertEquals("02FD170000", hex(slave.records.get("02FD17")));
    }

    @Test
    void answerOfAnotherModelEndsInUnsupportedDeviceException()
    {
        // The select leaves version open, so the slave is still selected and answers; check() then
        // rejects the header.
        slave.version = 0x0B;

        SessionException e = assertThrows(SessionException.class, () -> read(FilterMode.NONE));

        assertTrue(e.hasCauseInstanceOf(UnsupportedDeviceException.class));
    }
}
