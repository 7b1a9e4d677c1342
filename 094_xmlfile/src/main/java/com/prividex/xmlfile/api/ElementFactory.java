package com.prividex.xmlfile.api;

import com.fasterxml.aalto.AsyncByteArrayFeeder;
import com.fasterxml.aalto.AsyncXMLStreamReader;

/** ElementFactory. */
public interface ElementFactory<T, P> {
  /** Create an element for P parent. */
  public abstract T createElement(
      String name, P parent, AsyncXMLStreamReader<AsyncByteArrayFeeder> parser);

  /** Add e of element E (created by factory getElementFactory(name)) to P. */
  public abstract void addToParent(String name, T elem, P parent);

  /** Get factory of the given element. */
  ElementFactory<?, T> getElementFactory(Object elem);

  /** Get factory of child element with given name. */
  ElementFactory<?, T> getElementFactory(String name);
}
