/*
 * Turns a sequence of serializer calls for one element into XMLWriter output, choosing between a
 * leaf element and a begin/end pair only once it knows whether text or children follow. An integer
 * progress field enforces call order, and any call out of order throws IllegalStateException. Each
 * child element gets its own writer instance sharing the same XMLWriter, with the indent raised
 * around it.
 */
package jp.drarelor.common.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class XMLSerializerWriterImpl implements XMLSerializerWriter {
	private static final List<Attribute> EMPTY_ATTRIBUTE_LIST =
			Collections.emptyList();
	/**
	 * Progress values are compared with < and <=, so their order defines which calls remain legal.
	 */
	private static int START_TAG = 1;
	private static int WRITE_ATTRIBUTE = 2;
	private static int START_CHILD_NODE = 3;
	private static int WRITING_CHILD_NODE = 4;
	private static int END_CHILD_NODE = 5;
	private static int END_TEXT_NODE = 6;
	private static int END_TAG = 7;

	private XMLWriter writer;
	/**
	 * Zero means nothing written yet; attributes may already be added in this state, before
	 * writeStartTag.
	 */
	private int progress = 0;
	private String elementName;
	/**
	 * The shared empty list is replaced by a private ArrayList on the first attribute, so the
	 * immutable constant is never added to.
	 */
	private List<Attribute> attributeList =
			XMLSerializerWriterImpl.EMPTY_ATTRIBUTE_LIST;

	public XMLSerializerWriterImpl(XMLWriter writer) {
		this.writer = writer;
	}

	@Override
	public void writeStartTag(String elementName) {
		if (progress < START_TAG) {
			this.elementName = elementName;
			progress = START_TAG;
		} else {
			throw new IllegalStateException();
		}
	}

	@Override
	public void writeAttribute(Attribute attribute) {
		// Attributes stay legal only until content begins, because they are emitted together with
		// the start tag.
		if (progress <= WRITE_ATTRIBUTE) {
			if (attributeList == EMPTY_ATTRIBUTE_LIST) {
				attributeList = new ArrayList<Attribute>();
			}
			attributeList.add(attribute);
			progress = WRITE_ATTRIBUTE;
		} else {
			throw new IllegalStateException();
		}
	}

	@Override
	public void writeAttributes(Attribute[] attributes) {
		if (progress <= WRITE_ATTRIBUTE) {
			if (attributeList == EMPTY_ATTRIBUTE_LIST) {
				attributeList = new ArrayList<Attribute>();
			}
			attributeList.addAll(Arrays.asList(attributes));
			progress = WRITE_ATTRIBUTE;
		} else {
			throw new IllegalStateException();
		}
	}

	@Override
	public void writeTextNode(String text) throws IOException {
		// Text writes the complete element in one call, so it must come before any child and moves
		// progress past the point where children or further text are allowed.
		if (progress < START_CHILD_NODE) {
			Attribute[] attributes = attributeList.toArray(
					new Attribute[attributeList.size()]);
			writer.writeLeafElement(elementName, attributes, text);
			progress = END_TEXT_NODE;
		} else {
			throw new IllegalStateException();
		}
	}

	@Override
	public void writeChildElement(ElementSerializer childSerializer)
			throws IOException {
		if (progress < END_CHILD_NODE) {
			// Only the first child opens the parent's begin tag; later children find progress
			// already at or past START_CHILD_NODE.
			if (progress < START_CHILD_NODE) {
				Attribute[] attributes = attributeList.toArray(
						new Attribute[attributeList.size()]);
				writer.writeBeginElement(elementName, attributes);
				progress = START_CHILD_NODE;
			}
			XMLSerializerWriterImpl childWriter = new XMLSerializerWriterImpl(writer);
			writer.incrementIndent();
			childSerializer.serialize(childWriter);
			// A child that wrote anything leaves progress at START_CHILD_NODE or higher; a
			// filtered child writes nothing and the parent's progress is left as it was.
			if (childWriter.getProgress() >= START_CHILD_NODE) {
				progress = WRITING_CHILD_NODE;
			}
			// Closes the child's element if its serializer never called writeEndTag.
			childWriter.flush();
			writer.decrementIndent();
		} else {
			throw new IllegalStateException();
		}
	}

	public int getProgress() {
		return progress;
	}

	@Override
	public void writeEndTag() throws IOException {
		if (progress >= START_TAG && progress < END_TAG) {
			// Trace <a><b>x</b></a>: a's first child writes the begin tag (3); b writes its leaf
			// with text (6) then ends (7); a moves to 4 and this branch writes the end element for
			// "a".
			if (progress < END_TEXT_NODE) {
				if (progress < START_CHILD_NODE) {
					Attribute[] attributes = attributeList.toArray(
							new Attribute[attributeList.size()]);
					writer.writeLeafElement(elementName, attributes);
				} else {
					writer.writeEndElement(elementName);
				}
			}
			progress = END_TAG;
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * Called by the parent after a child serializer returns, so an element left open is still
	 * closed.
	 */
	public void flush() throws IOException {
		if (progress >= START_TAG && progress < END_TAG) {
			writeEndTag();
		}
	}
}
