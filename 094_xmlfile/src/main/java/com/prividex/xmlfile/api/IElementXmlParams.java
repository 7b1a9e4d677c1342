package com.prividex.xmlfile.api;

import java.util.Stack;

/**
 * This is the tree shape read by GenericElmXmlWriter. A null attribute stack or a null child stack
 * means there are none.
 */
public interface IElementXmlParams {
  /**
   * get Element name
   *
   * @return element name
   */
  public String getElmName();

  /**
   * get Attribute stack
   *
   * @return attribute stack
   */
  public Stack<String[]> getAttrStack();

  /**
   * Get Children list
   *
   * @return children
   */
  public Stack<IElementXmlParams> getChildrenList();

  /**
   * whether the element has text
   *
   * @return true if the element has text
   */
  public boolean hasText();

  /**
   * get element text
   *
   * @return element text
   */
  public String getText();
}
