package com.prividex.xmlfile.api;

import com.fasterxml.aalto.AsyncByteArrayFeeder;
import com.fasterxml.aalto.AsyncXMLStreamReader;
import com.fasterxml.aalto.stax.InputFactoryImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.io.input.BoundedInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The API implementation class to read/write XML files. The model must be of a kind known to the
 * element factories.
 *
 * @param <T> class of the model
 * @see Model
 */
public class FileModel<T> implements Model<T> {
  /**
   * The stack, model and factories are instance fields, so one FileModel should parse one document
   * at a time.
   */
  private static final Logger LOG = LoggerFactory.getLogger(FileModel.class);

  /** Map of element factories. */
  Map<String, ElementFactory<Object, T>> factoryMap = new HashMap<>();

  /** Generic writer factory. */
  WriterFactory<T> wf;

  /**
   * Stack used for stacking elements and factories. The top holds the element being built together
   * with the factory to use for it. When an element ends it is popped and added to the element
   * below it, which is its parent.
   */
  Stack<FactoryAndElement> factAndElemStack = new Stack<>();

  /** Unknown Element Factory. */
  UnknownElementFactory<Object> unknownFactory = new UnknownElementFactory<>();

  /** Current model. */
  T model;

  /** Factory for the root element. */
  ElementFactory<T, Object> rootElement;

  /** Default name of the root element. Used in particular to write the root element. */
  String rootName;

  /** Create the Model. */
  public FileModel() {
    this.rootElement = null;
    this.rootName = null;
    this.wf = null;
  }

  /**
   * Create Model with root element name and factory and writer factory.
   *
   * @param rootName default root name
   */
  public FileModel(String rootName, ElementFactory<T, Object> rootElement, WriterFactory<T> wf) {
    this.rootElement = rootElement;
    this.rootName = rootName;
    this.wf = wf;
  }

  /** Set root name. Used in particular when writing a Model. */
  @Override
  public void setRootName(String root) {
    rootName = root;
  }

  /** Set WriterFactory. Used to write the model. */
  @Override
  public void setWriterFactory(WriterFactory<T> wf) {
    this.wf = wf;
  }

  /** Set the root Element Factory. */
  @Override
  public void setRootElementFactory(ElementFactory<T, Object> rootElement) {
    this.rootElement = rootElement;
  }

  /**
   * Get root name. Reads at most count bytes and stops at the first start element.
   *
   * @param in InputStream
   * @param count read size in bytes
   * @return root name
   */
  @Override
  public String getRootName(InputStream in, int count) {
    // This takes at most count bytes from what in.available() reports, so a stream that reports
    // fewer bytes than the file holds gives a truncated read. An empty result is returned if no
    // start element is seen before EVENT_INCOMPLETE.
    InputFactoryImpl impl = new InputFactoryImpl();
    String elmName = "";
    try {
      LOG.info("bytes available: " + in.available());
      byte[] dataInput;
      if (count < in.available()) {
        dataInput = new byte[count];
        in.read(dataInput, 0, count);
      } else {
        dataInput = new byte[in.available()];
        in.read(dataInput, 0, in.available());
      }
      AsyncXMLStreamReader<AsyncByteArrayFeeder> parser = impl.createAsyncForByteArray();
      parser.getInputFeeder().feedInput(dataInput, 0, dataInput.length);
      while (parser.hasNext() && parser.next() != AsyncXMLStreamReader.EVENT_INCOMPLETE) {
        if (parser.isStartElement()) {
          elmName = parser.getName().getLocalPart();
          LOG.info("Root element " + elmName);
          break;
        }
      }
    } catch (Exception e) {
      // unreadable input: return the name found so far
    }

    return elmName;
  }

  /**
   * Create model.
   *
   * @param in The InputStream of the XML file
   * @return model
   */
  @Override
  public T create(InputStream in, int count) {
    try {
      // The BOM wrapper strips a leading byte order mark so that the parser sees the XML
      // declaration first.
      BOMInputStream bomIn = new BOMInputStream(in);
      if (bomIn.hasBOM()) {
        LOG.info("File with BOM: " + bomIn.getBOM());
      }
      return structureMatching(bomIn, count);
    } catch (Exception e) {
      // Any parse or factory failure gives null rather than a thrown exception, so callers must
      // check for null.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * The XML is parsed from a single buffer with no further feeding. Parsing stops at
   * EVENT_INCOMPLETE, so a document longer than count bytes yields a partly built model. The stack
   * is never cleared, so a second call on the same instance starts with leftover entries.
   */
  private T structureMatching(InputStream in, int count) throws Exception {
    InputFactoryImpl impl = new InputFactoryImpl();

    String elmName = "";
    ElementFactory ef = null;

    LOG.info("bytes available: " + in.available());
    byte[] dataInput = IOUtils.toByteArray(new BoundedInputStream(in, count));
    AsyncXMLStreamReader<AsyncByteArrayFeeder> parser = impl.createAsyncForByteArray();
    parser.getInputFeeder().feedInput(dataInput, 0, dataInput.length);
    while (parser.hasNext() && parser.next() != AsyncXMLStreamReader.EVENT_INCOMPLETE) {
      if (parser.isStartElement()) {
        // Starting of an element
        elmName = parser.getName().getLocalPart();
        LOG.debug(
            "Thread {} Starting element {} ", Thread.currentThread().getId(), elmName);
        // The first start element always becomes the model and is built by rootElement, whatever
        // its name. rootElement must be set beforehand.
        if (factAndElemStack.isEmpty()) {
          // This is the root element
          model = rootElement.createElement(rootName, null, parser);
          factAndElemStack.push(new FactoryAndElement<T>(rootElement, model));
        } else if (!factAndElemStack.isEmpty()) {
          // This an element that has an element factory
          // peek the top factory and get factory of its child
          FactoryAndElement fAndE = factAndElemStack.peek();
          // The child is created by the factory that the parent's factory maps to the parent's
          // runtime type. A null result sends the tag to unknownFactory, which adds nothing to the
          // parent.
          Object o =
              fAndE
                  .getStackElementFactory()
                  .getElementFactory(fAndE.getElement())
                  .createElement(elmName, fAndE.getElement(), parser);
          if (o == null) {
            ef = unknownFactory.getElementFactory();
            o = unknownFactory.createElement(elmName, fAndE.getElement(), parser);
          } else {
            ef = fAndE.getStackElementFactory().getElementFactory(fAndE.getElement()).getElementFactory(elmName);
          }

          LOG.debug(
              "192-Thread {} Push {} {} ",
              Thread.currentThread().getId(),
              ef,
              o);
          // The pushed factory is the one that ends up calling addToParent for this element when
          // its end tag is popped.
          factAndElemStack.push(new FactoryAndElement<>(ef, o));

          // At a start event isEndElement is false, so this branch does not run. End tags are
          // handled further down.
          if (parser.isEndElement()) {
            if (!factAndElemStack.isEmpty()) {
              elmName = parser.getName().getLocalPart();
              LOG.debug(
                  "198-Thread {} Ending element {}",
                  Thread.currentThread().getId(),
                  elmName);

              FactoryAndElement elemFactory = factAndElemStack.pop();

              LOG.debug(
                  "199-Thread {} Current element {}, factory {} ",
                  Thread.currentThread().getId(),
                  elemFactory.getElement(),
                  elemFactory.getStackElementFactory());
              Object elm = elemFactory.getElement();

              if (factAndElemStack.isEmpty()) {
                LOG.debug("204-Current element is root");
                continue;
              }
              if (ef != null) {
                Object pelem = factAndElemStack.peek().getElement();
                LOG.debug(
                    "209-Thread {} Add-1 {} {} to parent {}, factory {}",
                    Thread.currentThread().getId(),
                    elmName,
                    elm,
                    pelem,
                    ef);
                ef.addToParent(elmName, elm, pelem);
              }
            }
          }
        } else {
          // This branch is only reached if both tests above fail. Since the second test is the
          // negation of the first, it does not run.
          LOG.debug("217-unknown element " + elmName);
          factAndElemStack.push(
              new FactoryAndElement<>(
                  unknownFactory.getElementFactory(),
                  unknownFactory.createElement(
                      elmName, factAndElemStack.peek().getElement(), parser)));
        }
      } else if (parser.isEndElement() && !factAndElemStack.isEmpty()) {
        elmName = parser.getName().getLocalPart();
        LOG.debug(
            "225-Thread {} Ending element {}",
            Thread.currentThread().getId(),
            elmName);

        FactoryAndElement elemFactory = factAndElemStack.pop();

        LOG.debug(
            "227-Thread {} Current element {}, factory {} ",
            Thread.currentThread().getId(),
            elemFactory.getElement(),
            elemFactory.getStackElementFactory());
        // The child's own factory, taken from its stack entry, attaches it to the element now on
        // top, which is its parent.
        ef = elemFactory.getStackElementFactory();
        Object elm = elemFactory.getElement();

        // The root is not added to anything. It stays in model.
        if (factAndElemStack.isEmpty()) {
          LOG.debug("234-Current element is root");
          continue;
        }
        Object pelem = factAndElemStack.peek().getElement();
        LOG.debug(
            "239-Thread {} Add-2 {} {} to parent {}, factory {}",
            Thread.currentThread().getId(),
            elmName,
            elm,
            pelem,
            ef);
        if (ef != null) {
          ef.addToParent(elmName, elm, pelem);
        }
      } else {
        LOG.debug(
            "247-Thread {} Unhandled event {}",
            Thread.currentThread().getId(),
            parser.getEventType());
      }
    }
    return model;
  }

  /**
   * Stream out the model
   * @param out OutputStream
   * @param model model to write
   */
  @Override
  public void output(OutputStream out, T model) {
	  // A null model writes nothing. wf must be set before a non-null model is passed in.
	  this.model = model;
    if (this.model != null) {
      wf.createWriter(out, model);
      wf.createOutput();
    }
  }
}
