/*
 * Supplies the display side of the read agent: which image to show for a known device, how a
 * device id resolves to a known device, and which transformers render tasks. A static block fills
 * two shared maps through addDevice before any instance exists, and findDevice and the image
 * getters only read them. initialize registers the HTML display stylesheet and a CSV export
 * stylesheet with the base class. getTransformer then limits CSV export to four devices.
 */
package com.prividex.tasks.wMBus;

import com.prividex.tasks.api.Mapper;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.warnings.DeviceId;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sontexradio.AbstractViewHelper;
import com.prividex.tasks.sontexradio.KnownDanfossDevice;
import com.prividex.tasks.sontexradio.KnownPrividexDevice;
import com.prividex.tasks.sontexradio.KnownPrividexWMBusDevice;
import com.prividex.tasks.sontexradio.KnownWehrleDevice;
import com.prividex.tasks.sontexradio.KnownZennerDevice;
import com.prividex.tasks.sontexradio.WMBusReadExportTaskTransformer;
import com.prividex.tasks.sq1.SQ1;
import com.prividex.tasks.supercomw1.SupercomW1;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForDevices({ KnownPrividexDevice.PRIVIDEX_566.class,
		KnownPrividexDevice.SUPERCAL_7x9.class,
		KnownPrividexWMBusDevice.SUPERCOM_587.class,
		KnownPrividexWMBusDevice.SUPERCOM_547.class, SQ1.class,
		SQ1.WEHRLE_EWZ2.class, SQ1.SENSUS_SQS.class, SupercomW1.class,
		KnownDanfossDevice.SONOREAD_HCA.class,
		KnownWehrleDevice.WEHRLE_EWZ.class,
		KnownPrividexDevice.EI_6500_OMS.class,
		KnownWehrleDevice.WEHRLE_FAM.class,
		KnownZennerDevice.MINOMESS_MICRO.class, KnownDevice.UNKNOWN.class })
@ForAgent(value = { WMBusReadTaskFactory.AGENT })
public class WMBusReadViewHelper extends AbstractViewHelper {

	private static final int MAX_WAIT_TRANSFORMER_IN_SEC = 10;
	private static final int SEC_IN_MS = 1000;
	// Stylesheet handed to the base class as the main task display.
	private static final String TASK_DISPLAY_XSL = "/xml/showmainhtml.xsl";
	// Generic image that getImage returns when a device class has no entry; Class.getResource
	// yields null if the file is absent from the classpath.
	private static final URL IMAGE = WMBusReadViewHelper.class
			.getResource("/images/WirelessMBusDevice.png");

	private static final Logger LOG = LoggerFactory
			.getLogger(WMBusReadViewHelper.class);

	// Keyed by the device's class, so every instance of one class shares a single image.
	private static Map<Class<? extends KnownDevice>, URL> deviceImages = new HashMap<Class<? extends KnownDevice>, URL>();
	// Maps each device id that a registered device accepts back to that device. If two devices
	// list the same id, the one added later in the static block wins, because put replaces the
	// value.
	private static Map<DeviceId, KnownDevice> myRegisteredDevices = new HashMap<DeviceId, KnownDevice>();

	static {
		addDevice(KnownPrividexDevice.PRIVIDEX_566.instance,
				WMBusReadViewHelper.class.getResource("/images/868.png"));
		addDevice(
				KnownPrividexWMBusDevice.SUPERCOM_327.instance,
				WMBusReadViewHelper.class.getResource("/images/327.png"));
		addDevice(
				KnownPrividexWMBusDevice.SUPERCOM_587.instance,
				WMBusReadViewHelper.class.getResource("/images/587.png"));
		addDevice(
				KnownPrividexWMBusDevice.SUPERCOM_547.instance,
				WMBusReadViewHelper.class.getResource("/images/547.png"));
		addDevice(KnownPrividexDevice.SUPERCAL_7x9.instance,
				WMBusReadViewHelper.class.getResource("/images/7x9.png"));
		addDevice(
				KnownDanfossDevice.SONOREAD_HCA.instance,
				WMBusReadViewHelper.class.getResource("/images/dfs868.png"));
		addDevice(KnownWehrleDevice.WEHRLE_EWZ.instance,
				WMBusReadViewHelper.class.getResource("/images/etk_eam.png"));
		addDevice(KnownWehrleDevice.WEHRLE_FAM.instance,
				WMBusReadViewHelper.class.getResource("/images/fam_skyw2.png"));
		addDevice(KnownPrividexDevice.SUPERCOM_SAC.instance,
				WMBusReadViewHelper.class.getResource("/images/sac.png"));
		addDevice(KnownPrividexDevice.EI_6500_OMS.instance,
				WMBusReadViewHelper.class.getResource("/images/ei6500oms.png"));
		addDevice(SQ1.instance,
				WMBusReadViewHelper.class.getResource("/images/sq1.png"));
		addDevice(
				SQ1.WEHRLE_EWZ2.instance,
				WMBusReadViewHelper.class
						.getResource("/images/wehrle_ewz2.png"));
		addDevice(SQ1.SENSUS_SQS.instance,
				WMBusReadViewHelper.class.getResource("/images/sensus_domo.png"));
		addDevice(KnownZennerDevice.MINOMESS_MICRO.instance,
				WMBusReadViewHelper.class.getResource("/images/minol_micro.png"));
		addDevice(SupercomW1.instance,
				WMBusReadViewHelper.class.getResource("/images/supercom_w1o.png"));
	}

	// Writes to both shared maps; it is called only from the static block, so the plain HashMaps
	// are filled once during class initialization and only read afterwards.
	private static void addDevice(KnownDevice dev, URL url) {
		deviceImages.put(dev.getClass(), url);
		// Every id the device reports is registered, so lookups by any of them return this same
		// device instance.
		for (DeviceId did : dev.getValidDeviceIds()) {
			myRegisteredDevices.put(did, dev);
		}
	}

	@Override
	public KnownDevice findDevice(DeviceId dev) {
		// Local registrations take precedence; only ids not registered here fall through to
		// KnownDevice.find.
		if (myRegisteredDevices.get(dev) != null)
			return myRegisteredDevices.get(dev);
		return KnownDevice.find(dev);
	}

	// Unlike getImage, returns null for a device class with no registered image instead of the
	// generic one.
	public static URL findImage(KnownDevice dev) {
		return deviceImages.get(dev.getClass());
	}


	public final URL getImage(KnownDevice dev) {
		if (deviceImages.get(dev.getClass()) != null) {
			return deviceImages.get(dev.getClass());
		} else {
			return IMAGE;
		}
	}

	@Override
	public final void initialize() {
		super.initialize(TASK_DISPLAY_XSL);
		// CSV export is registered under the MIME type text/csv, the same string that
		// fromTransformer and getTransformer test for.
		super.addTransformer("text/csv", "/xml/exportmaincsv.xsl");
	}

	@Override
	protected TaskTransformer fromTransformer(String mime, Transformer t,
			Mapper<String, InputStream> resolver) {
		// Only CSV gets a transformer, built by wrapping t in the export transformer; any other
		// MIME type yields null.
		if ("text/csv".equals(mime)) {
			return new WMBusReadExportTaskTransformer(t);
		} else {
			return null;
		}
	}

	@Override
	public TaskTransformer getTransformer(KnownDevice dev, String mimeType,
			Mapper<String, InputStream> resolver) {
		// CSV is offered only for the unknown device and three specific device classes. For any
		// other device, any other MIME type, or a null dev (equals returns false for a null
		// argument), the result is null without consulting the base class.
		if ("text/csv".equals(mimeType)
				&& (KnownDevice.UNKNOWN.instance.equals(dev)
						|| KnownWehrleDevice.WEHRLE_EWZ.instance.equals(dev)
						|| KnownWehrleDevice.WEHRLE_FAM.instance.equals(dev) || KnownZennerDevice.MINOMESS_MICRO.instance.equals(dev)
		)) {
			return super.getTransformer(dev, mimeType, resolver);
		}
		return null;
	}
}
