/*
 * Checks that deviation curves survive the trip through XML. Every shipped standard curve must
 * pass the deviation_curve.xsd schema and carry the id, version and revision from its file name. A
 * truncated or absent file must read as null, and a meter listing two PN values must be found once
 * per PN. A curve built in memory must be written, validated against the same schema and read back
 * with its values intact.
 */
package com.prividex.deviationcurves.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Validator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.prividex.deviationcurves.dom.DeviationCurve;

class DeviationCurveUtilsTest {

    private static Validator validator() throws Exception {
        // The schema is loaded from the classpath beside DeviationCurve; each call builds a new
        // validator, used both on shipped files and on written output.
        return javax.xml.validation.SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(DeviationCurve.class.getResource("/deviation_curve.xsd")).newValidator();
    }

    @Test
    void standardCurvesLoadValidateAndCarryTheIdentificationOfTheirName() throws Exception {
        // The curves are copied into a list so they can be fetched by index. The loop pairs curve
        // i with stdCurveFiles[i], so the test passes only if getStandardCurves keeps that array's
        // order.
        List<IDeviationCurve> curves = new ArrayList<>(DeviationCurveUtils.getStandardCurves());
        assertEquals(DeviationCurveUtils.stdCurveFiles.length, curves.size());
        Validator validator = validator();
        for (int i = 0; i < curves.size(); i++) {
            String file = DeviationCurveUtils.stdCurveFiles[i];
            // The raw resource is validated on its own stream, apart from the loader, so a file
            // the loader accepts but the schema rejects still fails here.
            try (InputStream in = DeviationCurveUtils.class.getResourceAsStream(file)) {
                validator.validate(new StreamSource(in));
            }
            IDeviationCurve curve = curves.get(i);
            assertNotNull(curve, file);
            // StandardCurve_<id>_<version>_<revision>.xml
            String[] parts = file.replaceAll(".*StandardCurve_|\\.xml", "").split("_");
            assertEquals(parts[0] + "." + parts[1] + "." + parts[2],
                    curve.getIdNumber() + "." + curve.getVersionNumber() + "." + curve.getRevisionNumber(), file);
            assertEquals(false, curve.getFlowError().isEmpty(), file);
        }
    }

    @Test
    void malformedCurveFileIsRefused(@TempDir Path dir) throws Exception {
        String good = new String(DeviationCurveUtils.class
                .getResourceAsStream(DeviationCurveUtils.stdCurveFiles[0]).readAllBytes(), StandardCharsets.UTF_8);
        Path broken = dir.resolve("broken.xml");
        // Cutting the text just before <Data> leaves the root element unclosed, so the document is
        // not well-formed. readDeviationCurve must return null for it, and also for a path that
        // does not exist, rather than throw.
        Files.writeString(broken, good.substring(0, good.indexOf("<Data>")));
        assertNull(DeviationCurveUtils.readDeviationCurve(broken.toString()));
        assertNull(DeviationCurveUtils.readDeviationCurve(dir.resolve("missing.xml").toString()));
    }

    @Test
    void eachPnOfAMeterWithSeveralPnsCarriesTheMetersMaximumFrequency() {
        // A minimal curve whose single FlowMeter lists PN 16 and PN 25 but only one MaxFrequency
        // of 5. The reader must register the meter under its article number plus each PN, and both
        // entries carry that frequency.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<DeviationCurve FormatVersion=\"1\" Identification=\"0\" Version=\"0\" CurveName=\"c\""
                + " Temperature=\"20.0\" UseTempCompensation=\"false\">\n"
                + "<DefaultParameters><FlowCutoff>0.0</FlowCutoff><FlowSaturation>10.0</FlowSaturation>"
                + "<PulseFactor>1.0</PulseFactor></DefaultParameters>\n"
                + "<FlowMeter><qi>0.1</qi><qp>1.5</qp><qs>3.0</qs><class>2</class><PS>16</PS><PN>16</PN><PN>25</PN>"
                + "<ThetaqMin>5</ThetaqMin><ThetaqMax>90</ThetaqMax><DN>20</DN><ArticleNumber>FM1</ArticleNumber>"
                + "<MaxFrequency>5</MaxFrequency></FlowMeter>\n"
                + "<Data><FlowDeviation><Flow>1.0</Flow><Deviation>0.5</Deviation></FlowDeviation></Data>\n"
                + "</DeviationCurve>\n";
        IDeviationCurve curve = DeviationCurveUtils.readDeviationCurve(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals(5, curve.getFlowMeterInformation("FM1 (PN 16)").getMaximumFrequency());
        assertEquals(5, curve.getFlowMeterInformation("FM1 (PN 25)").getMaximumFrequency());
    }

    @Test
    void writtenCurveMatchesTheSchemaAndReadsBack() throws Exception {
        // The last constructor argument, 3, is what comes back as the revision number. The second
        // point's negative deviation checks that the sign and the order both survive.
        SimpleDeviationCurve curve = new SimpleDeviationCurve("custom",
                Arrays.asList(new SimpleFlowError(0.5, 1.25), new SimpleFlowError(2.0, -0.5)), 20.0, true, 0, 0, 3);
        SimpleFlowMeterInfo fm = new SimpleFlowMeterInfo();
        fm.setArticle("A1");
        fm.setPN(16);
        fm.setQp(1.5f);
        curve.addFlowMeter("A1", fm);
        curve.setPulseFactor(2.0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The written curve arrives as a stream, so it is drained into a byte array that can be
        // read twice: by the validator and by the reader.
        try (InputStream in = DeviationCurveUtils.writeDeviationCurve(curve)) {
            in.transferTo(out);
        }
        validator().validate(new StreamSource(new ByteArrayInputStream(out.toByteArray())));

        IDeviationCurve read = DeviationCurveUtils.readDeviationCurve(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(3, read.getRevisionNumber());
        assertEquals(2.0, read.getPulseFactor());
        assertEquals(2, read.getFlowError().size());
        assertEquals(-0.5, new ArrayList<>(read.getFlowError()).get(1).getError());
        assertEquals(16, read.getFlowMeterInformation("A1").getPN());
        // The float qp is compared exactly, so writing and reading must keep 1.5f unchanged.
        assertEquals(1.5f, read.getFlowMeterInformation("A1").getQp());
    }
}
