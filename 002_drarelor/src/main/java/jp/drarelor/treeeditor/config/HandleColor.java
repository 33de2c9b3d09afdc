/*
 * Serializable set of five colours for a line handle: two backgrounds, a border, and a face
 * highlight and shadow. Two static factories build the default sets for topic and text handles
 * through the shared create helper.
 */
package jp.drarelor.treeeditor.config;

import java.awt.Color;
import java.io.Serializable;

/**
 * 行のハンドル(分岐点)の色です。
 */
public class HandleColor implements Serializable {

	private static final long serialVersionUID = 1L;

	private Color background1;
	private Color background2;
	private Color border;
	private Color faceHighlight;
	private Color faceShadow;

	public static HandleColor getDefaultTopicColor() {
		// Each call builds new Color and HandleColor objects, so changing a returned set leaves
		// later defaults untouched.
		return create(new Color(0xfff5d0), new Color(0xf0c040), new Color(0x906000),
				new Color(0xffffff), new Color(0xb08000));
	}

	public static HandleColor getDefaultTextColor() {
		// Built the same way as the topic default, only with different colours.
		return create(new Color(0xf0f4ff), new Color(0x9db4e0), new Color(0x405c90),
				new Color(0xffffff), new Color(0x6080b0));
	}

	/**
	 * Shared builder for both defaults; its parameter order matches background1, background2,
	 * border, highlight, shadow.
	 */
	private static HandleColor create(Color bg1, Color bg2, Color border, Color highlight, Color shadow) {
		HandleColor color = new HandleColor();
		color.setBackground1(bg1);
		color.setBackground2(bg2);
		color.setBorder(border);
		color.setFaceHighlight(highlight);
		color.setFaceShadow(shadow);
		return color;
	}

	public Color getBackground1() {
		return background1;
	}

	public void setBackground1(Color background1) {
		this.background1 = background1;
	}

	public Color getBackground2() {
		return background2;
	}

	public void setBackground2(Color background2) {
		this.background2 = background2;
	}

	public Color getBorder() {
		return border;
	}

	public void setBorder(Color border) {
		this.border = border;
	}

	public Color getFaceHighlight() {
		return faceHighlight;
	}

	public void setFaceHighlight(Color faceHighlight) {
		this.faceHighlight = faceHighlight;
	}

	public Color getFaceShadow() {
		return faceShadow;
	}

	public void setFaceShadow(Color faceShadow) {
		this.faceShadow = faceShadow;
	}
}
