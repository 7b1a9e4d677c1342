/*
 * Reads and writes installation protocol XML through a FileModel that pairs
 * InstallProtocolFactory, which turns a stream into an InstallProtocol, with
 * InstallProtocolWriter, which writes one out. Every read goes through read, which first checks
 * that the root element is named InstallProtocol and only then builds the object tree. The tests
 * parse a hand-written file, a block with no number, and a protocol written by the model itself.
 * One test also starts a second JVM whose default charset is US-ASCII and runs this class's main,
 * to show that the writer's output does not depend on that charset.
 */
package com.prividex.install.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.prividex.install.protocol.matcher.InstallProtocolFactory;
import com.prividex.install.protocol.matcher.InstallProtocolWriter;
import com.prividex.install.protocol.model.Data;
import com.prividex.install.protocol.model.Device;
import com.prividex.install.protocol.model.FrameSet;
import com.prividex.install.protocol.model.InstallProtocol;
import com.prividex.install.protocol.model.MbusBlock;
import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusKey;
import com.prividex.xmlfile.api.FileModel;
import com.prividex.xmlfile.api.Model;
import com.prividex.xmlfile.common.elements.MbusRecord;
import com.prividex.xmlfile.common.elements.Origin;
import com.prividex.xmlfile.common.elements.Properties;
import com.prividex.xmlfile.common.elements.SavedBy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Installation protocol: matched from a file (as 007 imports it) and written (as 028 exports it). */
class InstallProtocolFileTest {

    /**
     * Each call builds a fresh model, so no test shares model state with another.
     */
    private static Model<InstallProtocol> model() {
        return new FileModel<>("InstallProtocol", new InstallProtocolFactory(), new InstallProtocolWriter());
    }

    /**
     * Parses the bytes only after asserting their root name, so a wrong root fails the test
     * instead of yielding a partly built protocol.
     */
    private static InstallProtocol read(byte[] xml) {
        Model<InstallProtocol> m = model();
        assertEquals("InstallProtocol", m.getRootName(new ByteArrayInputStream(xml), xml.length));
        // getRootName has consumed the first stream, so a new one is opened; on a fresh
        // ByteArrayInputStream, available() is the whole array length.
        ByteArrayInputStream in = new ByteArrayInputStream(xml);
        return m.create(in, in.available());
    }

    @Test
    void protocolFileIsMatchedIntoDeviceFramesAndRecords() {
        // The second record leaves out FrameCount, IndexInFrame, Raw and Origin, and it carries
        // Decimals, which is not a named attribute. The history count is padded with spaces.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<InstallProtocol FileVersion=\"1.1\">\n"
                + "  <SavedBy SwName=\"Superprog\" SwVersion=\"2.3.0\"/>\n"
                + "  <SaveDate>2021-03-04T05:06:07+01:00</SaveDate>\n"
                + "  <Properties>\n"
                + "    <Property Key=\"TITLE\">SQ1</Property>\n"
                + "    <Property Key=\"NumberOfHistoryRecords\"> 18 </Property>\n"
                + "  </Properties>\n"
                + "  <Device Name=\"SQ1\">\n"
                + "    <Data>\n"
                + "      <FrameSet ApplicationReset=\"8\">\n"
                + "        <MbusBlock Number=\"1\">\n"
                + "          <MbusRecord FrameCount=\"1\" IndexInFrame=\"0\" Raw=\"0406\">\n"
                + "            <Key AccessKey=\"Energy-0-0-0-0\" Name=\"Energy\" Subunit=\"0\" Tariff=\"0\""
                + " Storage=\"0\" Function=\"0\" Origin=\"Records\"/>\n"
                + "            <Value PhysicalUnit=\"kWh\">1234</Value>\n"
                + "          </MbusRecord>\n"
                + "          <MbusRecord>\n"
                + "            <Key AccessKey=\"Volume-1-2-3-0\" Name=\"Volume\" Subunit=\"1\" Tariff=\"2\" Storage=\"3\"/>\n"
                + "            <Value PhysicalUnit=\"m3\" Decimals=\"3\">12.5</Value>\n"
                + "          </MbusRecord>\n"
                + "        </MbusBlock>\n"
                + "      </FrameSet>\n"
                + "    </Data>\n"
                + "  </Device>\n"
                + "</InstallProtocol>\n";

        InstallProtocol ip = read(xml.getBytes(StandardCharsets.UTF_8));

        assertEquals("1.1", ip.getVersion());
        assertEquals("Superprog", ip.getSavedBy().getSwName());
        // Date equality compares milliseconds, so this value is the SaveDate instant with its
        // +01:00 offset applied.
        assertEquals(new Date(1_614_830_767_000L), ip.getSaveDate());
        assertEquals("SQ1", ip.getProperties().getPropertyValue("TITLE"));
        // The expected value has no surrounding spaces, so property values are trimmed on reading.
        assertEquals("18", ip.getProperties().getPropertyValue("NumberOfHistoryRecords"));
        assertEquals("SQ1", ip.getDevice().getDevName());
        List<FrameSet> frameSets = ip.getDevice().getData().getFrameSets();
        assertEquals(1, frameSets.size());
        assertEquals(8, frameSets.get(0).getApplicationReset());
        MbusBlock block = frameSets.get(0).getFrames().get(0);
        assertEquals(1, block.getNumber());
        List<MbusRecord> records = block.getMbusRecord();
        assertEquals(2, records.size());

        MbusRecord energy = records.get(0);
        assertEquals(1, energy.getFrameCount());
        assertEquals(0, energy.getIndexInFrame());
        assertEquals("0406", energy.getRaw());
        // The Origin attribute text Records maps onto the enum constant RECORDS.
        assertEquals(Origin.RECORDS, energy.getKey().getOrigin());
        // toOriginalMbus turns the XML record into a codec record. Its key string must match the
        // AccessKey attribute, and its value and unit come from the Value element.
        IMbusRecord original = MbusRecord.toOriginalMbus(energy);
        assertEquals("Energy-0-0-0-0", original.getKey().toString());
        assertEquals("1234", original.getValueAsString());
        assertEquals("kWh", original.getUnit());

        MbusRecord volume = records.get(1);
        // Decimals has no field of its own, so it is kept as a string among the Value element's
        // other attributes.
        assertEquals("3", volume.getValue().getOtherAttributes().get("Decimals"));
        assertEquals("Volume-1-2-3-0", MbusRecord.toOriginalMbus(volume).getKey().toString());
        assertEquals("12.5", MbusRecord.toOriginalMbus(volume).getValueAsString());
    }

    @Test
    void blockWithoutNumberReadsBackAsNumberless() {
        InstallProtocol ip = read(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<InstallProtocol FileVersion=\"1.1\">"
                + "<Device Name=\"SQ1\"><Data><FrameSet ApplicationReset=\"0\"><MbusBlock/></FrameSet></Data></Device>"
                + "</InstallProtocol>\n").getBytes(StandardCharsets.UTF_8));
        // getNumber returns a boxed value that stays null when the Number attribute is absent,
        // rather than defaulting to 0.
        assertNull(ip.getDevice().getData().getFrameSets().get(0).getFrames().get(0).getNumber());
    }

    /** Writes a protocol with non-ASCII text to stdout; run by the test below in a US-ASCII JVM. */
    public static void main(String[] args) {
        InstallProtocol ip = new InstallProtocol();
        Properties props = new Properties();
        // This text holds characters outside US-ASCII, which a writer using the child JVM's
        // default charset would not keep.
        props.addProperty("CustomerName", "M\u00fcller \u00b0C");
        ip.setProperties(props);
        model().output(System.out, ip);
        // Flushing puts every byte into the pipe before main returns and the JVM exits.
        System.out.flush();
    }

    @Test
    void nonAsciiTextIsWrittenIntactWhateverTheDefaultCharset() throws Exception {
        // The child uses this JVM's java binary and class path and runs main above. Its stderr is
        // discarded, so an unread error pipe cannot fill up and stall it.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dfile.encoding=US-ASCII", "-cp", System.getProperty("java.class.path"),
                InstallProtocolFileTest.class.getName()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // All of stdout is read before waitFor, so the child never blocks on a full output pipe.
        byte[] xml = p.getInputStream().readAllBytes();
        // Exit code 0 means main finished without an exception.
        assertEquals(0, p.waitFor());
        // The bytes are parsed in this JVM; a writer bound to the child's US-ASCII default would
        // have replaced the two non-ASCII characters with question marks.
        assertEquals("M\u00fcller \u00b0C", read(xml).getProperties().getPropertyValue("CustomerName"));
    }

    @Test
    void writtenProtocolIsMatchedBack() {
        InstallProtocol ip = new InstallProtocol();
        SavedBy sb = new SavedBy();
        sb.setSwName("Superprog");
        sb.setSwVersion("2.3.0");
        ip.setSavedBy(sb);
        Date saved = new Date(1_614_830_767_000L);
        ip.setSaveDate(saved);
        Properties props = new Properties();
        props.addProperty("TITLE", "SQ1");
        ip.setProperties(props);
        Device dev = new Device();
        Data data = new Data();
        FrameSet fs = new FrameSet();
        fs.setApplicationReset(0);
        MbusBlock frame = new MbusBlock();
        // fromOriginalMBus turns a codec record (a key name with four numbers, a value and a unit)
        // into the XML record the writer emits.
        frame.addMbusRecord(MbusRecord.fromOriginalMBus(
                new com.prividex.mbuscodec.decoding.MbusRecord(new MbusKey("Volume", 1, 0, 2, 0), "12.5", "m3")));
        frame.addMbusRecord(MbusRecord.fromOriginalMBus(
                new com.prividex.mbuscodec.decoding.MbusRecord(new MbusKey("Fabrication_no", 0, 0, 0, 0), "7 < 8 & 9", "")));
        fs.getFrames().add(frame);
        data.addFrameSet(fs);
        dev.setData(data);
        ip.setDevice(dev);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The written bytes go through read, so the root name check also applies to the writer's
        // output.
        model().output(out, ip);
        InstallProtocol rd = read(out.toByteArray());

        assertNotNull(rd);
        assertEquals("Superprog", rd.getSavedBy().getSwName());
        assertEquals("2.3.0", rd.getSavedBy().getSwVersion());
        // The whole instant, to the millisecond, must survive writing and reading.
        assertEquals(saved, rd.getSaveDate());
        assertEquals("SQ1", rd.getProperties().getPropertyValue("TITLE"));
        FrameSet rfs = rd.getDevice().getData().getFrameSets().get(0);
        assertEquals(0, rfs.getApplicationReset());
        List<MbusRecord> records = rfs.getFrames().get(0).getMbusRecord();
        assertEquals(2, records.size());
        IMbusRecord volume = MbusRecord.toOriginalMbus(records.get(0));
        assertEquals("Volume-1-0-2-0", volume.getKey().toString());
        assertEquals("12.5", volume.getValueAsString());
        assertEquals("m3", volume.getUnit());
        // The access key on the XML element, set by fromOriginalMBus, must match the codec key's
        // string form.
        assertEquals("Volume-1-0-2-0", records.get(0).getKey().getAccessKey());
        assertEquals("7 < 8 & 9", MbusRecord.toOriginalMbus(records.get(1)).getValueAsString());
    }
}
