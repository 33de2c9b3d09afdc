/*
 * Checks that element trees written by XMLSerializer read back unchanged through XMLDeserializer.
 * The element helper builds serializers that write a start tag, its attributes, its children and
 * an end tag. The read helper flattens a parsed document into one map of element name to text. The
 * tests cover escaping of markup characters, number, date and colour round trips, rejection of
 * malformed values, and children that write nothing.
 */
package jp.drarelor.common.xml;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import junit.framework.TestCase;

public class XMLSerializerTest extends TestCase {

	/** An element with attributes and child elements. */
	private static ElementSerializer element(final String name, final Attribute[] attributes,
			final ElementSerializer... children) {
		return new ElementSerializer() {
			public String getElementName() {
				return name;
			}

			// Attributes are written straight after the start tag and before any child, so every
			// attribute belongs to the element just opened.
			public void serialize(XMLSerializerWriter writer) throws IOException {
				writer.writeStartTag(name);
				writer.writeAttributes(attributes);
				for (ElementSerializer child : children)
					writer.writeChildElement(child);
				writer.writeEndTag();
			}
		};
	}

	/** Reads the texts of the leaf elements below "root", by name, and the attributes of "item". */
	private static Map<String, String> read(byte[] xml) throws Exception {
		// Keys are leaf element names, plus "item@label" for the item attribute; a later element
		// with the same name overwrites an earlier value.
		final Map<String, String> values = new HashMap<String, String>();
		final ElementDeserializer root = new ElementDeserializer() {
			public String getElementName() {
				return "root";
			}

			public ElementDeserializer getChildElementDeserializer(final String name,
					Attributes attributes) {
				// Returning null skips the whole subtree: the "lost" text inside unknown comes
				// after the real "text", so without this skip it would overwrite "text" and the
				// assertion on "text" would fail.
				if (name.equals("unknown"))
					return null;
				if (name.equals("item")) {
					values.put("item@label", attributes.getValue("label"));
					// Handing back the root deserializer makes the children of item, such as
					// "inner", land in the same map.
					return this;
				}
				return new TextElementDeserializer(name) {
					public void readTextNode(String text) {
						values.put(name, text);
					}
				};
			}

			public void readTextNode(String text) {}

			public void endElement() {}
		};
		// The outer deserializer with an empty name receives the top-level element and gives it to
		// root whatever its name is.
		new XMLDeserializer().deserialize(new ByteArrayInputStream(xml), new EmptyElementDeserializer("") {
			public ElementDeserializer getChildElementDeserializer(String name, Attributes attributes) {
				return root;
			}
		});
		return values;
	}

	private static byte[] write(ElementSerializer serializer) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMLSerializer().serialize(out, serializer);
		return out.toByteArray();
	}

	public void testRoundTrip() throws Exception {
		Date date = new Date(1234567890123L);
		// The text and the label together hold every markup character (<, >, &, both quotes), so
		// escaping is checked in element text and in attribute values.
		byte[] xml = write(element("root", new Attribute[0],
				new TextElementSerializer("text", "a <b> & \"c\" 'd'"),
				new TextElementSerializer("count", 42L),
				new TextElementSerializer("ratio", 0.5),
				new TextElementSerializer("date", date),
				new TextElementSerializer("color", new Color(1, 2, 3, 128)),
				element("unknown", new Attribute[0], new TextElementSerializer("text", "lost")),
				element("item", new Attribute[] {new Attribute("label", "x<\"&'>y")},
						new TextElementSerializer("inner", true))));
		Map<String, String> values = read(xml);
		assertEquals("a <b> & \"c\" 'd'", values.get("text"));
		assertEquals(42L, DeserializeUtil.parseLong(values.get("count")));
		assertEquals(0.5, DeserializeUtil.parseDouble(values.get("ratio")));
		assertEquals(date, DeserializeUtil.parseDateTime(values.get("date")));
		assertEquals(new Color(1, 2, 3, 128), DeserializeUtil.parseColor(values.get("color")));
		assertEquals("x<\"&'>y", values.get("item@label"));
		assertEquals("true", values.get("inner"));
	}

	public void testParseErrors() throws Exception {
		// 1234567890000 ms is a whole second; the formatted text with ".0 " replaced by a space
		// must still parse to the same instant.
		assertEquals(new Date(1234567890000L),
				DeserializeUtil.parseDateTime(DateFormatUtil.format(new Date(1234567890000L))
						.replace(".0 ", " ")));
		try {
			DeserializeUtil.parseDateTime("2009/02/14");
			fail();
		} catch (SAXException e) {
			// expected
		}
		try {
			DeserializeUtil.parseInt("4x");
			fail();
		} catch (SAXException e) {
			// expected
		}
	}

	public void testEmptyFirstChild() throws Exception {
		ElementSerializer nothing = new ElementSerializer() {
			public String getElementName() {
				return "none";
			}

			// Writes nothing at all, not even a tag.
			public void serialize(XMLSerializerWriter writer) {}
		};
		StringWriter out = new StringWriter();
		new XMLSerializer().serialize(out, element("root", new Attribute[0],
				nothing, new TextElementSerializer("text", "t"), nothing));
		// The StringWriter overload is read back by encoding its text as UTF-8.
		Map<String, String> values = read(out.toString().getBytes("UTF-8"));
		assertEquals("t", values.get("text"));
		List<String> lines = new ArrayList<String>();
		for (String line : out.toString().split("\n"))
			lines.add(line.trim());
		// After trimming indentation there are exactly three lines, so both empty children leave
		// no line behind.
		assertEquals("[<root>, <text>t</text>, </root>]", lines.toString());
	}
}
