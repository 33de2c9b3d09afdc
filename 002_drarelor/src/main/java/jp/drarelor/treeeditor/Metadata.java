/*
 * A metadata cell value holding text and whether that text may be edited. Its Javadoc says
 * instances are shared between nodes and are replaced rather than changed.
 */
package jp.drarelor.treeeditor;

import java.io.Serializable;

/**
 * ノードのメタデータ列の値です。ノード間で共有されるので、変更せずに置き換えて使います。
 */
public class Metadata implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text;
	private boolean textEditable;

	public Metadata() {
		// Starts with empty text.
		this("");
	}

	public Metadata(String text) {
		// The constructor rejects null text; text starts out editable.
		if (text == null)
			throw new IllegalArgumentException();
		this.text = text;
		this.textEditable = true;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isTextEditable() {
		return textEditable;
	}

	public void setTextEditable(boolean textEditable) {
		this.textEditable = textEditable;
	}
}
