/*
 * Adapts a SingleElementFactory to the full ElementFactory contract: the element name and the
 * element argument are ignored, so creation goes to createElement(parent, parser).
 */
package com.prividex.xmlfile.api;

import com.fasterxml.aalto.AsyncByteArrayFeeder;
import com.fasterxml.aalto.AsyncXMLStreamReader;

/** Abstract SingleElementFactory. */
public abstract class AbstractSingleElementFactory<T, P> implements SingleElementFactory<T, P> {

  /** Create the element by calling createElement(parent, parser). */
  @Override
  public T createElement(String name, P parent, AsyncXMLStreamReader<AsyncByteArrayFeeder> parser) {
    return createElement(parent, parser);
  }

  @Override
  public ElementFactory<?, T> getElementFactory(Object elem) {
    // Both child lookups return the same factory from getElementFactory().
    return getElementFactory();
  }

  @Override
  public ElementFactory<?, T> getElementFactory(String name) {
    return getElementFactory();
  }
}
