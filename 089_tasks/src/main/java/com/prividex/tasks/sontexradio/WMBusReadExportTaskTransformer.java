/*
 * Exports the data of WirelessMBus-read tasks once for each device identity, meaning each
 * manufacturer and device type pair. It runs a caller-supplied XSLT Transformer and hands the
 * bytes it produces to an output listener. For each identity not yet seen, process first scans the
 * same input with an embedded stylesheet to build a column list and stores it in columnContent. It
 * then runs the main transform, which can fetch that list through the wrapped URI resolver. The
 * processedTypes set is shared by process, isProcessed and initialize, so an identity is exported
 * at most once until initialize clears it. setOutputListener must have been called before process
 * produces any non-empty output.
 */
package com.prividex.tasks.sontexradio;

import com.prividex.tasks.api.Supplier;
import com.prividex.tasks.api.TaskTransformer;
import com.prividex.tasks.api.TaskTransformerOutputListener;
import com.prividex.tasks.api.Tuple;
import com.prividex.tasks.api.warnings.DeviceId;
import com.prividex.tasks.api.warnings.KnownDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WMBusReadExportTaskTransformer implements TaskTransformer {
  private static final Logger LOG = LoggerFactory.getLogger(WMBusReadExportTaskTransformer.class);
  /**
   * The caller's transformer for the main export; its parameters and URI resolver are changed in
   * place, so its state carries over from one call to the next.
   */
  private Transformer taskExportTransformer;
  private TaskTransformerOutputListener myOutputListener;
  private boolean needHeaders;

  public WMBusReadExportTaskTransformer(Transformer transformer) {
    if (transformer == null)
      throw new IllegalArgumentException("Agent or Transformer cannot be null");
    this.taskExportTransformer = transformer;
    // Forces UTF-8 output whatever the stylesheet declares, so the bytes later passed to
    // concatenate are UTF-8.
    taskExportTransformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    needHeaders = true;
  }

  @Override
  public void initialize() {
    // Emptying the set lets a new run export every identity again.
    processedTypes.clear();
    clearParameters();
  }

  @Override
  public void clearParameters() {
    taskExportTransformer.clearParameters();
  }

  @Override
  public void setParameter(String name, Object value) {
    taskExportTransformer.setParameter(name, value);
  }

  @Override
  public void setOutputListener(TaskTransformerOutputListener listener) {
    myOutputListener = listener;
  }

  @Override
  public void setURIResolver(URIResolver uriResolver) {
    // Wraps the resolvers. The special href is served from getColumnContent(). Any other href goes
    // first to the transformer's previous resolver and then to the given one, but only if the
    // first returned null. Calling this again nests the current wrapper as the new primary.
    taskExportTransformer.setURIResolver(new URIResolver() {
      private URIResolver primaryResolver;
      private URIResolver fallbackResolver;

      @Override
      public Source resolve(String href, String base)
          throws TransformerException {
        Source ret = null;
        // The href must match this exact string, spelling included, for the column list to be
        // served.
        if ("internal:colums.xml".equals(href)) {
          LOG.info("returning content: " + getColumnContent());
          // The content is read at resolve time, so it is whatever the latest process call stored.
          return new StreamSource(new StringReader(getColumnContent()));
        } else {
          if (primaryResolver != null)
            ret = primaryResolver.resolve(href, base);
          if (ret == null && fallbackResolver != null)
            ret = fallbackResolver.resolve(href, base);
        }
        return ret;
      }

      public URIResolver setResolvers(URIResolver primaryResolver,
          URIResolver fallbackResolver) {
        this.primaryResolver = primaryResolver;
        this.fallbackResolver = fallbackResolver;
        return this;
      }
    }.setResolvers(taskExportTransformer.getURIResolver(), uriResolver));
  }

  /**
   * An empty column list until the first process call replaces it.
   */
  String columnContent = "<columns/>";

  protected String getColumnContent() {
    return columnContent;
  }

  /**
   * Identities already exported; duplicates are decided by DeviceId equality.
   */
  Set<DeviceId> processedTypes = new HashSet<>();

  @Override
  public void process(String agent, KnownDevice kd, DeviceId devId,
      com.prividex.tasks.api.Supplier<Source> inSupplier) {
    // A repeat identity returns before the supplier is asked for input.
    if (processedTypes.contains(devId)) {
      LOG.info("Already processed type " + devId);
      return;
    }
    // For example, manufacturer "SON" with a device type value of 7 gives
    // "WirelessMBus-read-SON-7".
    String fileName = "WirelessMBus-read-" + devId.getManufacturer() + "-"
        + devId.getDeviceType().getValue();
    // The supplier is asked again inside getHeaders, so the column scan and the main transform
    // each take their own Source from it.
    Source in = inSupplier.get();
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    Result out = new StreamResult(outputStream);
    LOG.info("Set device to "+agent);
    // These four parameters (agent, header flag, manufacturer, device type) are what the main
    // stylesheet receives for this identity.
    taskExportTransformer.setParameter("device", agent);
    LOG.info("Set addheader to yes");
    taskExportTransformer.setParameter("addheader", "yes");
    taskExportTransformer.setParameter("manufacturerId", devId.getManufacturer());
    taskExportTransformer.setParameter("deviceType", new Integer((int) devId.getDeviceType().getValue()));
    // The columns must be stored before transform runs, because the stylesheet may resolve
    // internal:colums.xml during the transform.
    columnContent = getHeaders(devId.getManufacturer(), (int) devId.getDeviceType().getValue(), inSupplier);
    try {
      taskExportTransformer.transform(in, out);
    } catch (TransformerException e) {
      // On a failed transform no partial output is passed on and the type is not marked processed.
      LOG.info("Task transform failed", e);
      return;
    }
    LOG.info("outputStream.size() = " + outputStream.size());
    // With empty output the listener is not called, yet the identity is still marked processed
    // below.
    if (outputStream.size() > 0) {
      LOG.info("call concatenate for  = " + fileName);
      myOutputListener.concatenate(
          fileName, new ByteArrayInputStream(outputStream.toByteArray()));
    }
    // This is reached only after a successful transform, so a failed identity can be tried again.
    processedTypes.add(devId);
  }

  /**
   * For every MbusRecord under a WirelessMBus-read Task whose RadioAddr matches both parameters,
   * the stylesheet emits that record's AccessKey followed by "|". The defaults -1 and '###' make
   * it match nothing when the parameters are unset.
   */
  String cols = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"text\" encoding=\"UTF-8\" media-type=\"text/csv\"/>"
      + "<xsl:param name=\"deviceType\" select=\"-1\"/>"
      + "<xsl:param name=\"manufacturerId\" select=\"'###'\"/>"
      + "<xsl:template match=\"/\">"
      + "<xsl:for-each select=\".//Task[@Agent='http://www.prividex.com/WirelessMBus-read' and "
      + "(.//Param/RadioAddr/@ManufacturerId=$manufacturerId)and "
      + "(.//Param/RadioAddr/@DeviceType=$deviceType)]/Data/MbusRecord\">"
      + "<xsl:call-template name=\"TemplateUnknownM-Bus\"></xsl:call-template>"
      + "</xsl:for-each></xsl:template><xsl:template name=\"TemplateUnknownM-Bus\">"
      + "<xsl:value-of select=\".//Key/@AccessKey\"/>" + "<xsl:text>|</xsl:text>"
      + "</xsl:template></xsl:stylesheet>";

  /**
   * Builds a <columns> element with one <column key> per distinct AccessKey, sorted
   * case-insensitively. For example, the text "B|a|B|" splits into ["B","a","B"] (trailing empty
   * strings are dropped), which gives the set {a,B} and then <column key="a"/><column key="B"/>.
   * Empty text splits into [""], which gives one column with an empty key.
   */
  private String getHeaders(String mfg, int deviceType,
      com.prividex.tasks.api.Supplier<Source> inSupplier) {
    Set<String> keys = new HashSet<>();
    Source xslStream = new StreamSource(new StringReader(cols));
    try {
      // A new Transformer is compiled from cols on every call.
      Transformer tr = TransformerFactory.newInstance().newTransformer(xslStream);
      tr.setParameter("manufacturerId", mfg);
      tr.setParameter("deviceType", new Integer(deviceType));
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      StreamResult out = new StreamResult(outputStream);
      tr.transform(inSupplier.get(), out);
      for (String s : outputStream.toString("UTF-8").split("\\|")) {
        LOG.info("add col " + s);
        keys.add(s);
      }
    } catch (TransformerFactoryConfigurationError | TransformerException
        | UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    List<String> sortedKeys = new ArrayList<>(keys);
    Collections.sort(sortedKeys, String.CASE_INSENSITIVE_ORDER);

    StringBuffer columns = new StringBuffer(1024);
    columns.append("<columns>");
    for (String col : sortedKeys) {
      columns.append("<column key=\"");
      columns.append(col);
      columns.append("\"/>");
    }
    columns.append("</columns>");
    return columns.toString();
  }

  @Override
  public boolean isProcessed(String agent, KnownDevice kd,
      DeviceId devId) {
    return processedTypes.contains(devId);
  }

  /**
   * A single entry, the WirelessMBus-read agent paired with the UNKNOWN device;
   * getSupportedDevices returns this list itself, not a copy.
   */
  private static List<Tuple<String, KnownDevice>> supportedDevices = new ArrayList<>();
  static {
    supportedDevices.add(new Tuple<>("http://www.prividex.com/WirelessMBus-read",
        KnownDevice.UNKNOWN.instance));
  }

  @Override
  public Collection<Tuple<String, KnownDevice>> getSupportedDevices() {
    return supportedDevices;
  }

}
