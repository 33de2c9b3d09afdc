/*
 * Parses XML with SAX and routes each element to a tree of ElementDeserializer objects supplied by
 * the caller. The caller's deserializer stands for the document itself, so the root element is
 * requested as its child; each deserializer hands out deserializers for its own children, and the
 * handler keeps them on a stack that mirrors the open elements. Elements for which no deserializer
 * is given are skipped along with everything inside them. Text is buffered between events and
 * delivered to a deserializer just before its endElement call.
 */
package jp.drarelor.common.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLDeserializer {
  private static SAXParserFactory factory = SAXParserFactory.newInstance();

  static {
    // 外部エンティティ・外部DTDを読み込まない
    try {
      // The factory is shared by every call, so these features are set once; a parser that rejects
      // a feature keeps working with its defaults because the exception is swallowed.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (ParserConfigurationException | SAXException e) {
      // 未対応のパーサではそのまま使う
    }
  }

  /**
   * Tracks parse depth with two stacks: deserializers for accepted elements, and names of elements
   * opened while skipping; only the count of skipped names is ever used.
   */
  private static class DeserializeContext {
    private Stack<ElementDeserializer> stack = new Stack<ElementDeserializer>();
    private Stack<String> skipStack = new Stack<String>();

    public DeserializeContext(ElementDeserializer initialElementDeserializer) {
      pushElementDeserializer(initialElementDeserializer);
    }

    public ElementDeserializer getCurrentElementDeserializer() {
      // The initial deserializer is never popped by the handler, so during a parse this stack
      // holds at least that one entry.
      if (stack.isEmpty()) {
        return null;
      }
      return stack.peek();
    }

    public void pushElementDeserializer(ElementDeserializer elementDeserializer) {
      stack.push(elementDeserializer);
    }

    public void skipElement(String name) {
      skipStack.push(name);
    }

    public boolean isElementSkipping() {
      return !skipStack.isEmpty();
    }

    /**
     * While any skipped element is open the closing tag must belong to it, since skipped elements
     * are always nested inside the accepted ones.
     */
    public void pop() {
      if (isElementSkipping()) {
        skipStack.pop();
      } else {
        stack.pop();
      }
    }
  }

  public XMLDeserializer() {
  }

  public void deserialize(InputStream is, ElementDeserializer elementDeserializer)
      throws SAXException, IOException, ParserConfigurationException {
    deserialize(new InputSource(is), elementDeserializer);
  }

  public void deserialize(InputSource is, ElementDeserializer elementDeserializer)
      throws SAXException, IOException, ParserConfigurationException {

    // One buffer and context per call, so separate calls do not share parse state even though the
    // factory is static.
    final StringBuilder textBuffer = new StringBuilder();
    final DeserializeContext context = new DeserializeContext(elementDeserializer);
    SAXParser parser = factory.newSAXParser();
    parser.parse(is, new DefaultHandler() {
      @Override
      public void startElement(String uri, String localName, String qName,
          Attributes attributes) throws SAXException {

        // Once one element is skipped, every descendant is pushed on the skip stack too, so its
        // end tag pops that stack instead of a deserializer.
        if (context.isElementSkipping()) {
          // 現在要素をスキップ中
          context.skipElement(qName);
        } else {
          // 現在要素に対応する要素デシリアライザを取得
          ElementDeserializer elementDeserializer =
              context.getCurrentElementDeserializer();
          // 現在要素デシリアライザに対し処理中の要素から呼び出し、子要素デシリアライザを取得。
          ElementDeserializer childElementDeserializer =
              elementDeserializer.getChildElementDeserializer(qName, attributes);
          // For example, if the root deserializer returns null for "b" in <a><b><c/></b></a>, "b"
          // and "c" both go on the skip stack and neither end tag calls any deserializer.
          if (childElementDeserializer == null) {
            // 対応する子要素デシリアライザがないので、この要素以下を無視する。
            context.skipElement(qName);
          } else {
            context.pushElementDeserializer(childElementDeserializer);
          }
        }
        // Clearing here drops text that came before a child element, so a parent only receives
        // text written after its last child closes.
        if (textBuffer.length() > 0) {
          // テキストバッファのお掃除
          textBuffer.delete(0, textBuffer.length());
        }
      }

      @Override
      public void endElement(String uri, String localName, String qName)
          throws SAXException {
        if (!context.isElementSkipping()) {
          ElementDeserializer elementDeserializer =
              context.getCurrentElementDeserializer();
          // For a leaf such as <n>5</n> the buffer holds "5" here; an element with no text still
          // gets a call, with an empty string.
          elementDeserializer.readTextNode(textBuffer.toString());
          elementDeserializer.endElement();
        }
        if (textBuffer.length() > 0) {
          // テキストバッファのお掃除
          textBuffer.delete(0, textBuffer.length());
        }

        // Pop comes last so the callbacks above run on the deserializer that belongs to this
        // closing element.
        context.pop();
      }

      @Override
      public void characters(char[] ch, int start, int length)
          throws SAXException {
        textBuffer.append(ch, start, length);
      }
    });

    // The document-level deserializer gets its endElement after parsing succeeds; it never
    // receives readTextNode, since no closing tag maps to it.
    elementDeserializer.endElement();
  }
}
