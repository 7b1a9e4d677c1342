package com.prividex.xmlfile.api;

import com.fasterxml.aalto.AsyncByteArrayFeeder;
import com.fasterxml.aalto.AsyncXMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** ElementFactory for elements with no known factory. */
public class UnknownElementFactory<T> implements ElementFactory<Object, T> {
  private static final Logger LOG = LoggerFactory.getLogger(UnknownElementFactory.class);

  @Override
  public Object createElement(
      String name, T parent, AsyncXMLStreamReader<AsyncByteArrayFeeder> parser) {
    LOG.info("Unknown element " + name);
    // Each unknown tag becomes a fresh placeholder whose toString carries the name for logging.
    // Its children also resolve to this factory and are dropped.
    return new Object() {
      @Override
      public String toString() {
        return super.toString() + " UnknownElement:" + name;
      }
    };
  }

  /** Get ElementFactory of the element. The same as 'this'. */
  public ElementFactory getElementFactory() {
    return this;
  }

  /** Get ElementFactory of the element. The same as 'this'. */
  @Override
  public ElementFactory getElementFactory(String s) {
    return this;
  }

  /** Get ElementFactory of the element. The same as 'this'. */
  @Override
  public ElementFactory getElementFactory(Object o) {
    return this;
  }

  /** Unknown elements are not added to their parent. */
  @Override
  public void addToParent(String name, Object o, T parent) {
    // Attaching does nothing here, so a whole unknown subtree is skipped without failing the
    // parse.
    LOG.debug("No child for unknown factory");
  }
}
