/*
 * Round-trips a VirtualDevice through the xmlfile FileModel, which pairs VirtualDeviceFactory for
 * reading with VirtualDeviceWriter for writing. The first test fills every field, writes the
 * device to bytes and matches it back, checking values, attribute numbers and the order of frame
 * sets and frames. The second reads a hand-written file with a byte order mark, unknown elements
 * and a date without zone, and checks which values come through and which stay null.
 */
package com.prividex.virtualdevice.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.prividex.virtualdevice.file.matcher.VirtualDeviceFactory;
import com.prividex.virtualdevice.file.matcher.VirtualDeviceWriter;
import com.prividex.virtualdevice.file.model.FrameSet;
import com.prividex.virtualdevice.file.model.Pdu;
import com.prividex.virtualdevice.file.model.SavedBy;
import com.prividex.virtualdevice.file.model.VirtualDevice;
import com.prividex.xmlfile.api.FileModel;
import com.prividex.xmlfile.api.Model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** Virtual device file: written and matched back through the xmlfile API, as 053 does. */
class VirtualDeviceFileTest {

    /**
     * A new model is built on each call, so nothing held in one model instance can carry from
     * writing over to reading.
     */
    private static Model<VirtualDevice> model() {
        return new FileModel<>("VirtualDevice", new VirtualDeviceFactory(), new VirtualDeviceWriter());
    }

    private static VirtualDevice read(byte[] xml) {
        ByteArrayInputStream in = new ByteArrayInputStream(xml);
        // For a ByteArrayInputStream, available() is the whole array's length, which is passed as
        // the size of the input.
        return model().create(in, in.available());
    }

    private static Pdu pdu(int number, byte[] value) {
        Pdu pdu = new Pdu();
        pdu.setFrameNumber(number);
        pdu.setValue(value);
        return pdu;
    }

    @Test
    void writtenFileIsMatchedBackIntoTheSameDevice() {
        VirtualDevice vd = new VirtualDevice();
        vd.setVersion("1.0");
        SavedBy savedBy = new SavedBy();
        savedBy.setSwName("Superprog");
        savedBy.setSwVersion("0.0.1");
        vd.setSavedBy(savedBy);
        // The value ends in 000 ms, so it can come back equal even though a seconds-precision
        // pattern writes no milliseconds.
        Date saved = new Date(1_557_821_730_000L);
        vd.setSaveDate(saved);
        FrameSet cfg = new FrameSet();
        // Set to 0 here so it must come back as 0 and not null; the second test shows that a
        // missing value stays null.
        cfg.setApplicationReset(0);
        cfg.addFrame(pdu(1, new byte[] {0x68, 0x0A, 0x0A, 0x68, 0x08}));
        // The cast is needed because 0xE5 is above 127, the largest byte value.
        cfg.addFrame(pdu(2, new byte[] {(byte) 0xE5}));
        vd.addFrameSet(cfg);
        FrameSet data = new FrameSet();
        data.setApplicationReset(8);
        data.addFrame(pdu(1, new byte[] {0x10, 0x5B, (byte) 0xFE, 0x59, 0x16}));
        vd.addFrameSet(data);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model().output(out, vd);
        byte[] xml = out.toByteArray();

        // The root name is read from a fresh stream over the same bytes, so it does not consume
        // the input that read uses below.
        assertEquals("VirtualDevice", model().getRootName(new ByteArrayInputStream(xml), xml.length));
        VirtualDevice rd = read(xml);
        assertEquals("1.0", rd.getVersion());
        assertEquals("Superprog", rd.getSavedBy().getSwName());
        assertEquals("0.0.1", rd.getSavedBy().getSwVersion());
        assertEquals(saved, rd.getSaveDate());
        // Frame sets and frames must come back in the order they were added, since they are
        // checked by index.
        assertEquals(2, rd.getFrameSets().size());
        FrameSet rcfg = rd.getFrameSets().get(0);
        assertEquals(0, rcfg.getApplicationReset());
        assertEquals(2, rcfg.getFrames().size());
        assertEquals(1, rcfg.getFrames().get(0).getFrameNumber());
        assertArrayEquals(new byte[] {0x68, 0x0A, 0x0A, 0x68, 0x08}, rcfg.getFrames().get(0).getValue());
        assertEquals(2, rcfg.getFrames().get(1).getFrameNumber());
        assertArrayEquals(new byte[] {(byte) 0xE5}, rcfg.getFrames().get(1).getValue());
        FrameSet rdata = rd.getFrameSets().get(1);
        assertEquals(8, rdata.getApplicationReset());
        // The string form is upper-case hex, two digits per byte: 10 5B FE 59 16 gives
        // "105BFE5916".
        assertEquals("105BFE5916", rdata.getFrames().get(0).getStrValue());
    }

    @Test
    void handWrittenFileWithBomUnknownElementsAndLocalDateIsMatched() throws Exception {
        String text = "\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<VirtualDevice Version=\"2\">\n"
                + "  <Comment><Note>ignored</Note></Comment>\n"
                + "  <SaveDate>2019-05-14T10:15:30</SaveDate>\n"
                + "  <FrameSet>\n"
                + "    <Unknown/>\n"
                + "    <Pdu FrameNumber=\"3\">E5</Pdu>\n"
                + "  </FrameSet>\n"
                + "</VirtualDevice>\n";
        VirtualDevice rd = read(text.getBytes(StandardCharsets.UTF_8));

        // The Version attribute comes back as the string "2", not as a number.
        assertEquals("2", rd.getVersion());
        // No SavedBy element was written, so none is created.
        assertNull(rd.getSavedBy());
        // a date without zone is taken as local time
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2019-05-14 10:15:30"), rd.getSaveDate());
        assertEquals(1, rd.getFrameSets().size());
        FrameSet fs = rd.getFrameSets().get(0);
        // The FrameSet has no ApplicationReset, so the getter returns null rather than 0.
        assertNull(fs.getApplicationReset());
        assertEquals(1, fs.getFrames().size());
        // FrameNumber comes from the attribute, and the element text E5 is read as hex into one
        // byte.
        assertEquals(3, fs.getFrames().get(0).getFrameNumber());
        assertArrayEquals(new byte[] {(byte) 0xE5}, fs.getFrames().get(0).getValue());
    }
}
