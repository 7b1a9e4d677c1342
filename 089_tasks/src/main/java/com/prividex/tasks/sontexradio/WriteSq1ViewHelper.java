/*
 * Gives the display layer what it needs for this agent's tasks: a device image, an HTML
 * transformer built from the shared stylesheet whose path initialize passes to the superclass, and
 * the connection type.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.Mapper;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.annotations.ForAgent;
import com.prividex.tasks.api.annotations.ForDevices;
import com.prividex.tasks.api.warnings.ConnectionType;
import com.prividex.tasks.api.warnings.KnownDevice;
import com.prividex.tasks.sq1.SQ1;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Transformer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ForDevices(SQ1.class)
@ForAgent("http://www.prividex.com/SonSuperaqua1-param")
public class WriteSq1ViewHelper extends AbstractViewHelper {

  private static final int MAX_WAIT_TRANSFORMER_IN_SEC = 10;
  private static final int SEC_IN_MS = 1000;

  private static final String TASK_DISPLAY_XSL = "/xml/showmainhtml.xsl";

  /**
   * Default image that getImage returns when a device class has no entry; it points at the same
   * resource as that entry.
   */
  private static final URL IMAGE = WriteSq1ViewHelper.class.getResource("/images/sq1.png");

  private static final Logger LOG = LoggerFactory.getLogger(WriteSq1ViewHelper.class);

  /**
   * Lookups use the exact runtime class as key, so only SQ1's own instance class is found, not
   * subclasses.
   */
  private static Map<Class<? extends KnownDevice>, URL> deviceImages = new HashMap<>();

  static {
    deviceImages.put(SQ1.instance.getClass(),
        WriteSq1ViewHelper.class.getResource("/images/sq1.png"));
  }

  private static final List<String> supportedTypes = new ArrayList<String>();

  /**
   * Gives null for any device class missing from the map.
   */
  public static URL findImage(KnownDevice dev) {
    return deviceImages.get(dev.getClass());
  }

  /**
   * Same lookup as findImage, except that a missing entry yields IMAGE rather than null.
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
    // Any MIME type other than text/html produces no transformer and returns null.
    if ("text/html".equals(mime)) {
      return new SimpleDisplayTaskTransformer(t,
          "http://www.prividex.com/SonSuperaqua1-param");
    }
    return null;
  }

  @Override
  public ConnectionType getConnectionType() {
    return ConnectionType.PRIVIDEX;
  }

}
