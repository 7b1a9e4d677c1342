/*
 * Builds the Reflections index used to find task classes such as PrividexRadioDevice subtypes. On
 * Android, detected by whether android.app.AppGlobals can be loaded, it returns the
 * AndroidReflections result unchecked. Elsewhere it tries saved indexes via Reflections.collect(),
 * then a scan of the com.prividex.tasks package, then an XML index read from the classpath, moving
 * on only while the result is null or has no PrividexRadioDevice subtypes; the last attempt's
 * result is returned even if still empty.
 */
package com.prividex.tasks.util;

import com.prividex.tasks.sontexradio.PrividexRadioDevice;
import com.prividex.tasks.util.android.AndroidReflections;

import java.io.IOException;
import java.io.InputStream;

import org.reflections.Configuration;
import org.reflections.Reflections;
import org.reflections.serializers.XmlSerializer;
import org.reflections.util.ConfigurationBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonReflections {
	private static final Logger LOG = LoggerFactory.getLogger(SonReflections.class);

	public static Reflections getReflections() {
		Reflections reflections = null;
		try {
			// A missing class throws ClassNotFoundException, sending control into the catch block
			// that holds the whole non-Android path; a SecurityException or
			// IllegalArgumentException from the Android call lands there too.
			Class.forName("android.app.AppGlobals");
			LOG.info("Initialize reflections in Android");
			reflections = AndroidReflections.getReflections();
		} catch (ClassNotFoundException | SecurityException
				| IllegalArgumentException e) {
			// we are not in android
			LOG.info("Initialize reflections in Windows");
			reflections = Reflections.collect();
			LOG.info("Reflections after collect " + reflections);
			if (reflections != null) {
				LOG.info("Object classes : " + reflections.getSubTypesOf(Object.class).size());
				LOG.info("PrividexRadioDevice classes : " + reflections.getSubTypesOf(PrividexRadioDevice.class).size());
			}
			// An empty result for PrividexRadioDevice subtypes counts as a failed load, triggering a
			// classpath scan of com.prividex.tasks.
			if (reflections == null || reflections.getSubTypesOf(PrividexRadioDevice.class).isEmpty()) {
				LOG.info("Create reflections dynamically");
				reflections = new Reflections("com.prividex.tasks");
			}
			LOG.info("Reflections after dynamic init " + reflections);
			if (reflections != null) {
				LOG.info("Object classes : " + reflections.getSubTypesOf(Object.class).size());
				LOG.info("PrividexRadioDevice classes : " + reflections.getSubTypesOf(PrividexRadioDevice.class).size());
			}
			if (reflections == null || reflections.getSubTypesOf(PrividexRadioDevice.class).isEmpty()) {
				// ClassLoader resource names resolve from the classpath root and take no leading
				// slash.
				InputStream iStream = SonReflections.class.getClassLoader().getResourceAsStream("META-INF/reflections/tasklibrary-tasks-reflections.xml");
				if (iStream != null) {
					try {
						LOG.info("Initialize reflections with stream " + iStream + ", available() returns " + iStream.available());
					} catch (IOException ioException) {
						ioException.printStackTrace();
					}
				}
				// Without the resource, the scan result from above is kept.
				if (iStream != null) {
					Configuration config = ConfigurationBuilder.build(
							SonReflections.class.getClassLoader()).setSerializer(new XmlSerializer());
					Reflections configuredReflections = new Reflections(config);
					// The XmlSerializer configured above is what lets this parse the XML index
					// from the stream.
					reflections = configuredReflections.collect(iStream);
				}
				LOG.info("Reflections after stream " + reflections);
				if (reflections != null) {
					LOG.info("Object classes : " + reflections.getSubTypesOf(Object.class).size());
					LOG.info("PrividexRadioDevice classes : " + reflections.getSubTypesOf(PrividexRadioDevice.class).size());
				}
			}
		}
		return reflections;
	}
}
