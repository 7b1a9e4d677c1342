/*
 * Writes a tree of IElementXmlParams through a SonXmlWriter, depth first: each element opens its
 * tag, writes its children recursively, then its text, then closes the tag.
 */
package com.prividex.xmlfile.api;

import com.prividex.xmlfile.utils.SonXmlWriter;

import java.util.Stack;

public class GenericElmXmlWriter {

  public void generateXml(IElementXmlParams element, SonXmlWriter xmlWriter) {
    Stack<String[]> attributes = element.getAttrStack();
    if (attributes != null) {
      xmlWriter.createElement(element.getElmName(), attributes);
    } else {
      xmlWriter.createElement(element.getElmName());
    }
    Stack<IElementXmlParams> children = element.getChildrenList();
    if (children != null) {
      // Children are popped, so the last-pushed child is written first and the stack is empty
      // afterwards.
      while (!children.isEmpty()) {
        generateXml(children.pop(), xmlWriter);
      }
    }
    if (element.hasText()) {
      if (element.getText() != null) {
        xmlWriter.addElementText(element.getText());
      }
    }
    xmlWriter.endElement(element.getElmName());
  }
}
