/*
 * A metadata column definition: a name, a width in pixels, visibility, and whether the text may be
 * edited. LevelMarker reads the width and visibility for layout, and copies every field when it
 * builds a resized definition.
 */
package jp.drarelor.treeeditor;

import java.io.Serializable;

/**
 * メタデータ列の定義 (DocumentStyle に保存されます)。
 */
public class MetadataDef implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";
	/**
	 * A column starts 100 pixels wide, visible and editable. LevelMarker never makes it narrower
	 * than 16 pixels when resizing.
	 */
	private int width = 100;
	private boolean visible = true;
	private boolean textEditable = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Painting shows a null name as no text.
		this.name = name;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isTextEditable() {
		return textEditable;
	}

	public void setTextEditable(boolean textEditable) {
		this.textEditable = textEditable;
	}
}
