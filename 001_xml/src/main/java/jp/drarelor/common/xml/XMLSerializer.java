/*
 * Writes an XML document by wrapping the destination in an XMLWriter that takes this serializer's
 * pretty setting, wrapping that in an XMLSerializerWriterImpl, and handing it to the given
 * ElementSerializer as the root writer. When serialize returns, the root writer is flushed, then
 * the destination-side writer, and the finally block closes what the caller passed in. The
 * OutputStream and Writer overloads buffer the output and write an XML declaration first; the
 * StringWriter overload does neither.
 */
package jp.drarelor.common.xml;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

public class XMLSerializer {
	/**
	 * A negative value selects the buffered classes' default size; any other value is passed
	 * through as given, and those constructors reject zero with IllegalArgumentException.
	 */
	private int buffferSize = -1;
  private boolean pretty = true;

	public XMLSerializer() {
	}

	/**
	 * 整形したときのフォーマットで出力するかどうかを設定する。
	 * @param pretty 整形して出力する場合はtrue
	 */
	public void setPretty(boolean pretty) {
	  this.pretty = pretty;
	}

	/**
	 * 整形したときのフォーマットで出力するかどうかを取得する。
	 * @return 整形済みの場合はtrue
	 */
	public boolean isPretty() {
	  return pretty;
	}

	/**
	 * バッファーサイズを設定する。設定しなければデフォルトのバッファーサイズで動作する。
	 * @param buffferSize バッファーサイズ
	 */
	public void setBuffferSize(int buffferSize) {
		this.buffferSize = buffferSize;
	}


  /**
   * XML文書をシリアライズする。
   * @param os シリアライズ先のOutputStream
   * @param elementSerializer 要素を実際にシリアライズするElementSerializer
   * @throws IOException シリアライズ時に入出力例外が発生した。例えばOutputStreamの出力エラー
   */
	public void serialize(OutputStream os, ElementSerializer elementSerializer)
	    throws IOException {
	  BufferedOutputStream bos = null;
	  Writer writer = null;
	  try {
	    if (buffferSize < 0) {
	      bos = new BufferedOutputStream(os);
	    } else {
	      bos = new BufferedOutputStream(os, buffferSize);
	    }
	    // The declaration written next names UTF-8, so the byte encoding is fixed to match it
	    // here.
	    writer = new OutputStreamWriter(bos, "UTF-8");
	    writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	    XMLWriter xmlWriter = new XMLWriter(writer);
	    xmlWriter.setPretty(pretty);
	    XMLSerializerWriterImpl rootWriter = new XMLSerializerWriterImpl(xmlWriter);
	    elementSerializer.serialize(rootWriter);
	    // The root writer is flushed first so that anything it still holds reaches the character
	    // writer before that writer pushes its bytes to the stream.
	    rootWriter.flush();
	    writer.flush();
	  } finally {
	    // Only the outermost wrapper that was built is closed, because closing an
	    // OutputStreamWriter or BufferedOutputStream also closes the stream beneath it, down to
	    // os.
	    if (writer != null) {
	      writer.close();
	    } else if (bos != null) {
	      bos.close();
	    } else if (os != null) {
	      os.close();
	    }
	  }
	}

	/**
	 * XML文書をシリアライズする。
	 * @param writer シリアライズ先のWriter
	 * @param elementSerializer 要素を実際にシリアライズするElementSerializer
	 * @param encoding XML宣言に書き出すエンコーディング名
	 * @throws IOException シリアライズ時に入出力例外が発生した。例えばWriterの出力エラー
	 */
	public void serialize(Writer writer, ElementSerializer elementSerializer, String encoding)
	    throws IOException {
	  try {
	    BufferedWriter bufferedWriter;
	    if (buffferSize < 0) {
	      bufferedWriter = new BufferedWriter(writer);
	    } else {
	      bufferedWriter = new BufferedWriter(writer, buffferSize);
	    }
	    // The encoding name is inserted as given into the declaration only; the real character
	    // encoding is whatever the caller's Writer uses, so the two must agree.
	    bufferedWriter.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
	    XMLWriter xmlWriter = new XMLWriter(bufferedWriter);
	    xmlWriter.setPretty(pretty);
	    XMLSerializerWriterImpl rootWriter = new XMLSerializerWriterImpl(xmlWriter);
	    elementSerializer.serialize(rootWriter);
	    rootWriter.flush();
	    bufferedWriter.flush();
	  } finally {
	    if (writer != null) {
	      writer.close();
	    }
	  }
	}

	/**
	 * XML文書をシリアライズする。
	 * @param writer シリアライズ先のWriter
	 * @param elementSerializer 要素を実際にシリアライズするElementSerializer
	 * @throws IOException シリアライズ時に入出力例外が発生した場合
	 */
	public void serialize(StringWriter writer, ElementSerializer elementSerializer)
			throws IOException {
		try {
			XMLWriter xmlWriter = new XMLWriter(writer);		
	    xmlWriter.setPretty(pretty);
			XMLSerializerWriterImpl rootWriter = new XMLSerializerWriterImpl(xmlWriter);
			elementSerializer.serialize(rootWriter);
			rootWriter.flush();
			writer.flush();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
