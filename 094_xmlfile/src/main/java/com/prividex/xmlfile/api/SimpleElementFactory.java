package com.prividex.xmlfile.api;

import com.fasterxml.aalto.AsyncByteArrayFeeder;
import com.fasterxml.aalto.AsyncXMLStreamReader;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Element factory delegating to SingleElementFactory instances registered by element name. */
public class SimpleElementFactory<T> implements ElementFactory<Object, T> {
  private static final Logger LOG = LoggerFactory.getLogger(SimpleElementFactory.class);

  /** Map of factories. */
  Map<String, SingleElementFactory<Object, T>> simpleEf = new HashMap<>();

  /**
   * This is a reverse index from an element's class to its registered name, used to find the
   * factory that adds an existing element to its parent.
   */
  Map<Class<?>, String> class2name = new HashMap<>();
  /** Factory of unknown elements. */
  UnknownElementFactory uf = new UnknownElementFactory<>();

  @Override
  public Object createElement(
      String name, T parent, AsyncXMLStreamReader<AsyncByteArrayFeeder> parser) {
    return getElementFactory(name).createElement(name, parent, parser);
  }

  /** Add named element factory to SimpleElementFactory. */
  public void addFactory(String name, Class<?> clazz, SingleElementFactory factory) {
	  // Registering a name again replaces the earlier factory. The class mapping is replaced too,
	  // so the old class stays in the map pointing at the new factory.
	  simpleEf.put(name, factory);
	  class2name.put(clazz,name);
  }

  /** Get the element factory with given name. */
  @Override
  public ElementFactory getElementFactory(String name) {
    if (simpleEf.containsKey(name)) {
      return simpleEf.get(name);
    }
    return uf;
  }

  public Map<String, SingleElementFactory<Object, T>> getElementMap() {
    return simpleEf;
  }

  /** Add element <name> to parent. */
  @Override
  public void addToParent(String name, Object o, T parent) {
	getElementFactory(o).addToParent(name,o,parent);
  }

/**
 * The first class in HashMap order that o is assignable to wins. If registered classes are
 * related, a superclass entry can shadow a subclass entry. A null o throws.
 */
@Override
public ElementFactory getElementFactory(Object o) {
	// check if elm is instance of a factory's class
	for (Class<?> cl : class2name.keySet()) {
		if (cl.isAssignableFrom(o.getClass())) {
			return getElementFactory(class2name.get(cl));
		}
	}
	return uf;
}
};
