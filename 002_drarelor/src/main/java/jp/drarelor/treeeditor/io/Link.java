/*
 * Pairs a stored URL with its resolved form; when the resolved form is omitted or null, the stored
 * URL serves as both.
 */
package jp.drarelor.treeeditor.io;

/**
 * リンク先です。url は保存される形 (相対パスのこともある)、absoluteUrl は解決済みの形です。
 */
public class Link {

	private String url;
	private String absoluteUrl;

	public Link(String url) {
		this(url, url);
	}

	public Link(String url, String absoluteUrl) {
		if (url == null)
			throw new IllegalArgumentException();
		this.url = url;
		this.absoluteUrl = absoluteUrl == null ? url : absoluteUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getAbsoluteUrl() {
		return absoluteUrl;
	}
}
