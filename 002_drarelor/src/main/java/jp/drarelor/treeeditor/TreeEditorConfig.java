/*
 * Serializable settings for the editor: view scale, thumbnail size, window bounds, last file path,
 * recent files, recent colors and a default document style. A new instance centres a 500 by 500
 * window on the current screen. Recent files are kept oldest first and capped at 30 entries.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.RecentFile;

public class TreeEditorConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final int DEFAULT_THUMBNAIL_SIZE = 200;
	private static final Dimension DEFAULT_WINDOW_SIZE = new Dimension(500, 500);
	private static final int MAX_RECENT_FILES = 30;

	private static Rectangle getDefaultWindowRect() {
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		Dimension windowSize = DEFAULT_WINDOW_SIZE;
		// Centres the window; on a 1920 by 1080 screen a 500 by 500 window gets origin (710, 290).
		return new Rectangle(new Point(
				(screenSize.width - windowSize.width) / 2,
				(screenSize.height - windowSize.height) / 2
		), windowSize);
	}

	private double scale = 1.0;
	private int thumbnailSize = DEFAULT_THUMBNAIL_SIZE;
	/**
	 * Computed per instance at construction, so creating a config queries the default Toolkit for
	 * the screen size.
	 */
	private Rectangle windowRect = getDefaultWindowRect();
	private String lastFilePath = null;
	private List<RecentFile> recentFiles = new ArrayList<RecentFile>();
	private List<Integer> recentColors = new ArrayList<Integer>();
	private DocumentStyle defaultDocumentStyle = null;

	public double getScale() {
		return scale;
	}

	public void setScale(final double scale) {
		this.scale = scale;
	}

	public int getThumbnailSize() {
		return thumbnailSize;
	}

	public void setThumbnailSize(final int thumbnailSize) {
		this.thumbnailSize = thumbnailSize;
	}

	/**
	 * The window getters and setters read and change the one Rectangle in place, so bounds set
	 * here persist with the object.
	 */
	public int getWindowX() {
		return windowRect.x;
	}

	public void setWindowX(final int x) {
		windowRect.x = x;
	}

	public int getWindowY() {
		return windowRect.y;
	}

	public void setWindowY(final int y) {
		windowRect.y = y;
	}

	public int getWindowWidth() {
		return windowRect.width;
	}

	public void setWindowWidth(final int width) {
		windowRect.width = width;
	}

	public int getWindowHeight() {
		return windowRect.height;
	}

	public void setWindowHeight(final int height) {
		windowRect.height = height;
	}

	public String getLastFilePath() {
		return lastFilePath;
	}

	public void setLastFilePath(final String lastFilePath) {
		this.lastFilePath = lastFilePath;
	}

	/**
	 * Returns the last file if its path is set and still exists; otherwise it returns the user's
	 * home directory.
	 */
	public File getDefaultFile() {
		File lastFile = null;
		if ((lastFilePath != null) && ((lastFile = new File(lastFilePath)).exists())) {
			return lastFile;
		} else {
			return new File(System.getProperty("user.home"));
		}
	}

	public List<RecentFile> getRecentFiles() {
		return recentFiles;
	}

	/**
	 * The given list itself is stored, so later addRecentFile calls modify the caller's list.
	 */
	public void setRecentFiles(final List<RecentFile> recentFiles) {
		this.recentFiles = recentFiles;
	}

	/**
	 * An entry equal to an existing one under RecentFile.equals replaces it and moves to the end.
	 * If the list then holds more than 30 entries, index 0, the oldest, is dropped, so adding a
	 * 31st distinct path removes the first one added.
	 */
	public void addRecentFile(final String path, final String description) {
		RecentFile recentFile = new RecentFile();
		recentFile.setCreateTime(System.currentTimeMillis());
		recentFile.setPath(path);
		recentFile.setTitle(description);
		if (recentFiles.contains(recentFile)) {
			recentFiles.remove(recentFile);
		}
		recentFiles.add(recentFile);
		if (recentFiles.size() > MAX_RECENT_FILES) {
			recentFiles.remove(0);
		}
	}

	public List<Integer> getRecentColors() {
		return recentColors;
	}

	public void setRecentColors(final List<Integer> recentColors) {
		this.recentColors = recentColors;
	}

	public DocumentStyle getDefaultDocumentStyle() {
		return defaultDocumentStyle;
	}

	public void setDefaultDocumentStyle(final DocumentStyle defaultDocumentStyle) {
		this.defaultDocumentStyle = defaultDocumentStyle;
	}
}
