package com.prividex.xmlfile.api;

/**
 * Class that hold element with its factory, used to process current element created with factory of
 * its parent.
 */
public class FactoryAndElement<T> {
  /**
   * The element is held as Object because elements made by unknown or child factories need not be
   * of type T.
   */
  private ElementFactory<T, Object> ef;
  private Object elem;

  public FactoryAndElement(ElementFactory<T, Object> ef, T elem) {
    this.ef = ef;
    this.elem = elem;
  }

  /**
   * Get the factory that was used to create this element. Factory of child to get: this factory.
   *
   * @return factory
   */
  public ElementFactory<T, Object> getStackElementFactory() {
    return ef;
  }

  /**
   * Get created element.
   *
   * @return element
   */
  public Object getElement() {
    return elem;
  }

  /**
   * The setters allow a stack entry to be swapped in place without a pop and a push.
   */
  public void setElementFactory(ElementFactory<T, Object> ef) {
    this.ef = ef;
  }

  public void setElement(Object elem) {
    this.elem = elem;
  }
}
