/*
 * Accepts an element by name and ignores what it contains: every child element gets a null
 * deserializer, so XMLDeserializer skips that child's subtree, and the text and end events do
 * nothing.
 */
package jp.drarelor.common.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EmptyElementDeserializer implements ElementDeserializer {
	private String elementName;

	public EmptyElementDeserializer(String elementName) {
		this.elementName = elementName;
	}

	@Override
	public ElementDeserializer getChildElementDeserializer(String name,
			Attributes attributes) throws SAXException {
		// Returning null makes XMLDeserializer push the child's name on its skip stack, so no
		// callbacks reach anything inside this element.
		return null;
	}

	@Override
	public String getElementName() {
		return this.elementName;
	}

	@Override
	public void endElement() {}

	@Override
	public void readTextNode(String text) throws SAXException {}
}
