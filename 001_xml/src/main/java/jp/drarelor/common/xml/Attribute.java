/*
 * Holds one attribute's name and value; the constructor rejects null for either, so neither getter
 * can ever return null.
 */
package jp.drarelor.common.xml;

/**
 * 要素の属性。名前と値の組。
 */
public class Attribute {
	private String name;
	private String value;

	public Attribute(String name, String value) {
		if (name == null || value == null)
			throw new IllegalArgumentException();
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
