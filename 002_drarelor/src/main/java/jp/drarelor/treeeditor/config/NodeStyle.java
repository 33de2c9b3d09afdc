/*
 * Serializable per-level layout settings. They hold an indent in pixels, a vertical margin and
 * line spacing as ratios of the font height, and the font name, size and style, which default to
 * Dialog, 12, plain. copy duplicates every field into a new instance, so one level's style can be
 * edited apart from another's.
 */
package jp.drarelor.treeeditor.config;

import java.awt.Font;
import java.io.Serializable;

/**
 * 一つのレベルのノードスタイル(インデント、上下の余白、行間、フォント)です。
 */
public class NodeStyle implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 親レベルからのインデント幅(px) **/
	private int indentSize = 24;
	/** 行の上下の余白(フォントの高さに対する比) **/
	private double lineMargin = 0.1d;
	/** 行間(フォントの高さに足す比) **/
	private double lineSpacer = 0.2d;
	private String fontName = Font.DIALOG;
	private int fontSize = 12;
	/**
	 * Holds a java.awt.Font style constant; BOLD and ITALIC are bit flags that can be or-ed
	 * together.
	 */
	private int fontStyle = Font.PLAIN;

	public NodeStyle copy() {
		NodeStyle style = new NodeStyle();
		style.indentSize = indentSize;
		style.lineMargin = lineMargin;
		style.lineSpacer = lineSpacer;
		style.fontName = fontName;
		style.fontSize = fontSize;
		style.fontStyle = fontStyle;
		return style;
	}

	public int getIndentSize() {
		return indentSize;
	}

	public void setIndentSize(int indentSize) {
		this.indentSize = indentSize;
	}

	public double getLineMargin() {
		return lineMargin;
	}

	public void setLineMargin(double lineMargin) {
		this.lineMargin = lineMargin;
	}

	public double getLineSpacer() {
		return lineSpacer;
	}

	public void setLineSpacer(double lineSpacer) {
		this.lineSpacer = lineSpacer;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}
}
