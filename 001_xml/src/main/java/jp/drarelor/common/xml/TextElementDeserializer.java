/*
 * Base for elements that hold only text: every child element is refused with null, so it is
 * skipped, and subclasses supply readTextNode to take the element's text.
 */
package jp.drarelor.common.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class TextElementDeserializer implements ElementDeserializer {
  private String elementName;
  
  public TextElementDeserializer(String elementName) {
    this.elementName = elementName;
  }
  
  @Override
  public String getElementName() {
    return elementName;
  }
  
  @Override
  public ElementDeserializer getChildElementDeserializer(String name,
      Attributes attributes) throws SAXException {
    // Null tells XMLDeserializer to skip the child, so the element's text reaches readTextNode
    // whole, with no child event clearing the text buffer.
    return null;
  }
  
  @Override
  public void endElement() {
    // NO-OP
  }
}
