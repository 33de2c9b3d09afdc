/*
 * Serializable foreground and background colour pair for a line. The no-argument constructor gives
 * black on white, and copy makes a new pair holding the same Color references.
 */
package jp.drarelor.treeeditor.config;

import java.awt.Color;
import java.io.Serializable;

/**
 * 行の色スタイル(文字色と背景色)です。
 */
public class NodeColorStyle implements Serializable {

	private static final long serialVersionUID = 1L;

	private Color foreground;
	private Color background;

	public NodeColorStyle() {
		this(Color.black, Color.white);
	}

	public NodeColorStyle(Color foreground, Color background) {
		this.foreground = foreground;
		this.background = background;
	}

	/**
	 * Color objects are immutable, so sharing them still leaves the copy independent of later
	 * setter calls on the original.
	 */
	public NodeColorStyle copy() {
		return new NodeColorStyle(foreground, background);
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}
}
