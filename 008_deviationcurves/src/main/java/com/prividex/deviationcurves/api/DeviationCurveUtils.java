/*
 * Converts deviation curves between XML and the IDeviationCurve API through one JAXB context,
 * built in the static initializer, whose shared marshaller and unmarshaller every read and write
 * uses. Reading parses a stream with a StAX reader, unmarshals it to the generated DeviationCurve
 * and wraps the result in a SimpleDeviationCurve; the file and standard-curve readers both end in
 * the stream reader. Writing runs the other way: the API curve is copied field by field into a new
 * DeviationCurve, marshalled to a DOM tree, and serialized by a background thread into a pipe
 * whose read end is returned, which the file writer then drains into the target file. Most
 * failures print a trace and give null, except the file copy, which throws UncheckedIOException.
 */
package com.prividex.deviationcurves.api;

import com.prividex.deviationcurves.dom.Data;
import com.prividex.deviationcurves.dom.DefaultParameters;
import com.prividex.deviationcurves.dom.DeviationCurve;
import com.prividex.deviationcurves.dom.FlowDeviation;
import com.prividex.deviationcurves.dom.FlowMeter;
import com.prividex.deviationcurves.dom.ObjectFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Holds some tools for reading and writing deviation curves.
 *
 */
public class DeviationCurveUtils {

	public static final String RSAwithSHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
	private static final int RSA_SIGNATURE_KEY_LENGTH = 2048;
	private static final Logger LOG = LoggerFactory.getLogger(DeviationCurveUtils.class);

	private static ObjectFactory omsFactory = new ObjectFactory();
	/**
	 * Created once in the static block and shared by every read and write; they stay null if the
	 * JAXB context cannot be built.
	 */
	private static Marshaller marshaller;
	private static Unmarshaller unmarshaller;
	/**
	 * Built from the loaded schema; stays null when the context or the schema fails, because each
	 * failure is only logged.
	 */
	private static Validator validator;
	static {
		// Both failures are logged and swallowed, so class loading still succeeds; fields assigned
		// before the failure keep their values and the rest stay null.
		try {
			LOG.info("Create validator");
			// The context is built from DeviationCurve, so it binds that root type and the classes
			// it references, such as FlowMeter and FlowDeviation.
			JAXBContext context = JAXBContext.newInstance(DeviationCurve.class);
			marshaller = context.createMarshaller();
			unmarshaller = context.createUnmarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			SchemaFactory sf = SchemaFactory.newInstance( XMLConstants.W3C_XML_SCHEMA_NS_URI );
			// The schema is looked up at the class-path root through DeviationCurve's class.
			Schema schema = sf.newSchema(DeviationCurve.class.getResource( "/deviation_curve.xsd" ));
		// create a Validator instance from the loaded schema
			LOG.info("Call new schema");
			validator = schema.newValidator();
			LOG.info("Create validator DONE");
		}catch (JAXBException e) {
			LOG.error("Unable to create JAXB context due to malformated binding classes !",e);
		} catch (SAXException e) {
			LOG.error("Unable to load XSD Schema. Could not find/open file or malformated schema !",e);
		}
	}

	/**
	 * Class-path resources that getStandardCurves reads in this order.
	 */
	static String[] stdCurveFiles = { 
			"/deviationCurves/StandardCurve_4_0_1.xml",
			"/deviationCurves/StandardCurve_10_0_1.xml",
			"/deviationCurves/StandardCurve_11_0_3.xml",
			"/deviationCurves/StandardCurve_12_0_4.xml",
			"/deviationCurves/StandardCurve_13_0_2.xml",
			"/deviationCurves/StandardCurve_14_0_1.xml",
			"/deviationCurves/StandardCurve_16_0_1.xml",
			"/deviationCurves/StandardCurve_19_0_1.xml",
			"/deviationCurves/StandardCurve_21_0_0.xml",
			"/deviationCurves/StandardCurve_21_1_1.xml",
			"/deviationCurves/StandardCurve_22_0_0.xml",
			"/deviationCurves/StandardCurve_22_1_0.xml",
			"/deviationCurves/StandardCurve_23_0_1.xml",
			"/deviationCurves/StandardCurve_24_0_1.xml",
			"/deviationCurves/StandardCurve_25_0_0.xml",
			"/deviationCurves/StandardCurve_26_0_0.xml",
			"/deviationCurves/StandardCurve_27_0_1.xml",
			"/deviationCurves/StandardCurve_29_0_1.xml",
			"/deviationCurves/StandardCurve_30_0_0.xml",
			"/deviationCurves/StandardCurve_31_0_1.xml",
			"/deviationCurves/StandardCurve_32_0_1.xml",
			"/deviationCurves/StandardCurve_33_0_1.xml",
			"/deviationCurves/StandardCurve_34_0_1.xml",
			"/deviationCurves/StandardCurve_35_0_1.xml",
			"/deviationCurves/StandardCurve_36_0_1.xml",
			"/deviationCurves/StandardCurve_37_0_1.xml",
			"/deviationCurves/StandardCurve_38_0_1.xml",
			"/deviationCurves/StandardCurve_39_0_0.xml",
			"/deviationCurves/StandardCurve_40_0_0.xml",
			"/deviationCurves/StandardCurve_41_0_0.xml"
	};
	
	private DeviationCurveUtils() {
		// no instances
	}

	/**
	 * Load all standard curves we know
	 * @return all standard curves we know
	 */
	public static Collection<IDeviationCurve> getStandardCurves(){
		// The list keeps the resource order, and a curve that fails to parse is added as a null
		// element rather than skipped.
		Collection<IDeviationCurve> ret=new ArrayList<>();
		for (String fn:stdCurveFiles) {
			LOG.info("Load standard curve {}", fn); 
			ret.add(readDeviationCurve(DeviationCurveUtils.class.getResourceAsStream(fn)));
		}
		return ret;
	}

	/**
	 * Read and return a {@link IDeviationCurve} from file 'fileName'.
	 * @param fileName
	 * @return the curve or null if the file could not be read
	 */
	public static IDeviationCurve readDeviationCurve( String fileName ) {
		LOG.info("readDeviationCurve "+fileName);
		try {
			// Only a missing or unopenable file is caught here and gives null; parse failures come
			// back as null from the stream overload.
			return readDeviationCurve(new FileInputStream(new File(fileName)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} 

	}

	/**
	 * Read and return a {@link IDeviationCurve} from an input stream e.g opened file ;-) or received stream...
	 * @param stream
	 * @return the curve or null if the stream could not be parsed
	 */
	public static IDeviationCurve readDeviationCurve( InputStream stream ) {
		DeviationCurve dc;
		try {
			// DTDs and external entities are not resolved; the JDK's own parser reports a
			// malformed file as XMLStreamException (a StAX parser found on the class path may not)
			XMLInputFactory xif = XMLInputFactory.newDefaultFactory();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			// The shared unmarshaller reads from the configured StAX reader rather than the raw
			// stream, so the factory settings above apply to this parse.
			dc = (DeviationCurve) unmarshaller.unmarshal(xif.createXMLStreamReader(stream));
			LOG.info("unmarshal done");

			// The wrapper copies name, temperature, id, version, revision, default parameters,
			// flow deviations and meters out of the JAXB object.
			return new SimpleDeviationCurve(dc);
		} catch (JAXBException | XMLStreamException e) {
			e.printStackTrace();
		}
		// Reached only after a JAXB or StAX error whose trace has been printed.
		return null;		
	}

	/**
	 * Write a {@link IDeviationCurve} to file 'fileName'.
	 * @param fileName
	 * @param curve
	 */
	public static void writeDeviationCurve( String fileName, IDeviationCurve curve ) {
		LOG.info("writeDeviationCurve");
		
		// Gets the read end of a pipe a background thread is still filling, or null if marshalling
		// failed.
		InputStream is=writeDeviationCurve(curve);
		if (is == null) {
			LOG.info("Null stream");
			return;
		}
		File targetFile = new File(fileName);
		try {
			LOG.info("copy files to "+targetFile.toPath());
			// Files.copy reads until the writer thread closes its end, so this call blocks for the
			// whole serialization; REPLACE_EXISTING overwrites an existing file.
			java.nio.file.Files.copy(is, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}catch (IOException e) {
			e.printStackTrace();
			// The cause is printed, then rethrown unchecked with the target path; the finally
			// block still closes the pipe.
			throw new UncheckedIOException("Unable to write deviation curve to " + targetFile.toPath(), e);
		}
		finally {
			try {
				// Closing the read end on every path makes a writer still producing output get an
				// IOException instead of waiting for a reader.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		LOG.info("all done");
	}

	/**
	 * Write a {@link IDeviationCurve} as XML into a stream.
	 * @param curve
	 * @return stream to read the XML from or null on error
	 */
	public static InputStream writeDeviationCurve( IDeviationCurve curve ) {

		// Filled only through the interface getters, so any IDeviationCurve implementation can be
		// written.
		DeviationCurve c = new DeviationCurve();

		// load data from curve and add it to jaxb
		c.setCurveName(curve.getName());
		// The numeric parts are written, not getVersion's text: for SimpleDeviationCurve,
		// identification 12003004 gives id 12, version 3, revision 4.
		c.setVersion(curve.getVersionNumber());
		c.setIdentification(curve.getIdNumber());
		c.setRevision(curve.getRevisionNumber());
		c.setTemperature(curve.getReferenceTemperature());
		c.setUseTempCompensation(curve.useTemperatureShift());
		//
		DefaultParameters dp = new DefaultParameters();
		dp.setFlowCutoff(curve.getFlowCutoff());
		dp.setFlowSaturation(curve.getFlowSaturation());
		dp.setPulseFactor(curve.getPulseFactor());
		c.setDefaultParameters(dp);
		//
		Map<String, FlowMeter> fmMap = new HashMap<>(); 
		// Entries are looked up under the article key but stored under the meter's article number;
		// when one already exists under that key, the later info overwrites its scalar fields and
		// appends its PN.
		for (String article:curve.getArticles()) {
			FlowMeter fm = fmMap.get(article);
			if (fm == null)
				fm=new FlowMeter();
			IFlowMeterInfo fmi=curve.getFlowMeterInformation(article);
			fm.setArticleNumber(fmi.getArticle());
			fm.setDN(fmi.getDN());
			fm.setPS(fmi.getPS());
			
			fm.setQi(fmi.getQi());
			fm.setQp(fmi.getQp());
			fm.setQs(fmi.getQs());
			fm.setThetaqMax(fmi.getThetaQmax());
			fm.setThetaqMin(fmi.getThetaQmin());
			fm.setMaxFrequency(fmi.getMaximumFrequency());
			//
			fm.getPN().add(fmi.getPN());
			fm.setClazz(fmi.getDeviceClass());
			fmMap.put(fm.getArticleNumber(), fm);
		}
		// HashMap values come out in no set order, so flowMeter elements need not follow
		// getArticles order.
		c.getFlowMeter().addAll(fmMap.values());

		// add measuremnent data
		Data d = new Data();
		// Data is attached first because the loop reaches the list through c.getData().
		c.setData(d);

		// Points are written in the order getFlowError returns them.
		for (IFlowError fe:curve.getFlowError()) { 
			FlowDeviation tmp = new FlowDeviation();
			tmp.setDeviation(fe.getError());
			tmp.setFlow(fe.getFlow());
			c.getData().getFlowDeviation().add(tmp); 
		}

		
        // Marshalling into a DOM tree happens on the caller's thread, so JAXB errors still give
        // null before any thread exists.
        final DOMResult node = new DOMResult();
        try {
			marshaller.marshal(c, node);
	        // Connected before the thread starts so the first write has a reader; the pipe's
	        // default buffer is 1024 bytes, so the writer blocks whenever the caller stops
	        // reading.
	        final PipedOutputStream outputStream = new PipedOutputStream();
	        final PipedInputStream inputStream = new PipedInputStream();		
	        outputStream.connect(inputStream);
			// start a separate thread writing the transformed XML into the pipe
			final Thread parseXmlThread=new Thread( new Runnable () {
				@Override
				public void run() {
			        // On the writer thread the DOM is re-serialized as UTF-8 with two-space
			        // indentation, set both as a factory attribute and as an output property.
			        final TransformerFactory tf = TransformerFactory.newInstance();
			        tf.setAttribute("indent-number", 2);	
					try {
						final Transformer trans = tf.newTransformer();
						trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
						trans.setOutputProperty(OutputKeys.INDENT, "yes");
						trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			     	   	trans.transform(new DOMSource(node.getNode()), new StreamResult(outputStream));

					} catch (TransformerException e) {
						e.printStackTrace();
					} 
					finally {
						try {
							// Closing the write end signals end of stream even when the transform
							// fails, so a reader such as Files.copy returns with whatever was
							// written.
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} 
			});
			parseXmlThread.setName("parse XML Thread");
			// The read end is returned as soon as the thread starts; the caller must read it to
			// the end and close it, or the writer stays blocked once the buffer fills.
			parseXmlThread.start();
			return inputStream;
		} catch (IOException | JAXBException e1) {
			e1.printStackTrace();
		} 
        // Reached after a marshal or pipe connect failure, before any thread was started.
        return null;

	}

}
