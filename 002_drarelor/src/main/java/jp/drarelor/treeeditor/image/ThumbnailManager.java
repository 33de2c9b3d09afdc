/*
 * Keeps thumbnails in least-recently-used order and parks the oldest once more than maxThumbnails
 * are held. add registers a thumbnail, used moves one to the newest end, remove forgets it, and
 * dispose releases all of them. Every access to the list is synchronized on the manager.
 */
package jp.drarelor.treeeditor.image;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import jp.drarelor.treeeditor.FileManager;

/** サムネイルのうち、最近使われたmaxThumbnails個だけをメモリに置く. */
public class ThumbnailManager {

	private FileManager fileManager;
	private int maxThumbnails;
	private LinkedList<AbstractThumbnail> thumbnails;	// 古く使われた順

	public ThumbnailManager(FileManager fileManager, int maxThumbnails) {
		if (fileManager == null)
			throw new IllegalArgumentException();
		this.fileManager = fileManager;
		this.maxThumbnails = maxThumbnails;
		this.thumbnails = new LinkedList<AbstractThumbnail>();
	}

	public synchronized void add(AbstractThumbnail thumb) {
		if (thumb == null)
			throw new IllegalArgumentException();
		if (!thumbnails.contains(thumb))
			thumbnails.add(thumb);
	}

	public void dispose() {
		ArrayList<AbstractThumbnail> list;
		synchronized (this) {
			// The list is copied and cleared under the lock, and release is then called without
			// holding it.
			list = new ArrayList<AbstractThumbnail>(thumbnails);
			thumbnails.clear();
		}
		for (AbstractThumbnail thumb : list) {
			thumb.release();
		}
	}

	FileManager getFileManager() {
		return fileManager;
	}

	synchronized void remove(AbstractThumbnail thumb) {
		thumbnails.remove(thumb);
	}

	/** thumbを最新にし、あふれた古いものを退避する。 */
	synchronized void used(AbstractThumbnail thumb) {
		if (!thumbnails.remove(thumb))
			return;		// 処分済み
		thumbnails.add(thumb);
		// Parked entries are not removed by this loop; with maxThumbnails 3 and 5 entries, the two
		// oldest are parked each time used runs.
		int excess = thumbnails.size() - maxThumbnails;
		for (int i = 0; i < excess; i++) {
			try {
				thumbnails.get(i).park();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
