/*
 * Checks ReadSq1ViewHelper's transformers: the HTML one must list the Superaqua1 read agent paired
 * with the unknown known device, and the CSV one must be an ExportTaskTransformer whose output
 * file is the read task's UI key.
 */
package com.prividex.tasks.sontexradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.warnings.KnownDevice;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

import org.junit.jupiter.api.Test;

class ReadSq1ViewHelperTest {

	/** The Superaqua1 read helper shows and exports its tasks under the Superaqua1 read agent and key. */
	@Test
	void transformersAreForTheSuperaqua1ReadAgent() throws Exception {
		// A plain JDK transformer is enough, since the test checks only what the helper builds
		// around it.
		Transformer t = TransformerFactory.newInstance().newTransformer();
		ReadSq1ViewHelper helper = new ReadSq1ViewHelper();
		assertTrue(helper.fromTransformer("text/html", t, null).getSupportedDevices()
				.contains(new Tuple<String, KnownDevice>(ReadSq1TaskFactory.AGENT, KnownDevice.UNKNOWN.instance)));
		assertEquals(ReadSq1TaskFactory.UI_KEY, ((ExportTaskTransformer) helper.fromTransformer("text/csv", t, null)).outputFile());
	}
}
