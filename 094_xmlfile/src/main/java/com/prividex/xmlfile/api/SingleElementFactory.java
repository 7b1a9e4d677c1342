package com.prividex.xmlfile.api;

import com.fasterxml.aalto.AsyncByteArrayFeeder;
import com.fasterxml.aalto.AsyncXMLStreamReader;

/**
 * Element Factory that creates only one kind of Element.
 *
 * @param <T> type of the Element
 * @param <P> type of the Parent Element
 */
public interface SingleElementFactory<T, P> extends ElementFactory<T, P> {
  /** Create the element. */
  public T createElement(P parent, AsyncXMLStreamReader<AsyncByteArrayFeeder> parser);

  /**
   * This is the factory for children of this element, returned for every child name and every
   * element.
   */
  ElementFactory<Object, T> getElementFactory();
}
