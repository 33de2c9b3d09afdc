/*
 * Holds one recent-file entry; equality and hash use only the path, so entries with different
 * titles or times but the same path count as one.
 */
package jp.drarelor.treeeditor.config;

import java.io.Serializable;

/**
 * 最近使ったファイルです。パスが同じなら同じファイルとみなします。
 */
public class RecentFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private long createTime;
	private String path;
	private String title;

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RecentFile))
			return false;
		String other = ((RecentFile)obj).path;
		// Two null paths are equal, and hashCode gives 0 for null, which keeps the pair
		// consistent.
		return path == null ? other == null : path.equals(other);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
