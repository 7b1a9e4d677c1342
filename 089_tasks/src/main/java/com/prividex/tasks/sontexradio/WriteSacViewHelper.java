/*
 * Supplies display support for this agent's tasks: an image per known device and, once initialize
 * has passed the stylesheet path to the superclass, an HTML transformer. It also reports the
 * connection type used for these devices.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.Mapper;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForDevices(KnownPrividexDevice.SUPERCOM_SAC.class)
@ForAgent("http://www.prividex.com/SonSac-param")
public class WriteSacViewHelper extends AbstractViewHelper {

  private static final int MAX_WAIT_TRANSFORMER_IN_SEC = 10;
  private static final int SEC_IN_MS = 1000;

  private static final String TASK_DISPLAY_XSL = "/xml/showmainhtml.xsl";

  /**
   * Fallback image returned by getImage for unregistered devices; it names the same resource as
   * the map's only entry.
   */
  private static final URL IMAGE = WriteSacViewHelper.class.getResource("/images/sac.png");

  private static final Logger LOG = LoggerFactory.getLogger(WriteSacViewHelper.class);

  /**
   * Keyed by exact runtime class, so a subclass of a registered device finds no entry.
   */
  private static Map<Class<? extends KnownDevice>, URL> deviceImages = new HashMap<>();

  static {
    deviceImages.put(KnownPrividexDevice.SUPERCOM_SAC.instance.getClass(),
        WriteSacViewHelper.class.getResource("/images/sac.png"));
  }

  private static final List<String> supportedTypes = new ArrayList<String>();

  /**
   * Returns null when the device's class is not registered.
   */
  public static URL findImage(KnownDevice dev) {
    return deviceImages.get(dev.getClass());
  }

  /**
   * Unlike findImage, falls back to IMAGE instead of returning null.
   */
  public final URL getImage(KnownDevice dev) {
    if (deviceImages.get(dev.getClass()) != null) {
      return deviceImages.get(dev.getClass());
    } else {
      return IMAGE;
    }
  }

  @Override
  public void initialize() {
    super.initialize(TASK_DISPLAY_XSL);
  }

  @Override
  protected TaskTransformer fromTransformer(final String mime, final Transformer t,
      final Mapper<String, InputStream> mapper) {
    // Only the text/html MIME type yields a transformer; any other type gets null.
    if ("text/html".equals(mime)) {
      return new SimpleDisplayTaskTransformer(t,
          "http://www.prividex.com/SonSac-param");
    }
    return null;
  }

  @Override
  public ConnectionType getConnectionType() {
    return ConnectionType.PRIVIDEX;
  }

}
