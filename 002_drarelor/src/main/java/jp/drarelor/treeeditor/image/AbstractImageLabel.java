/*
 * Shows an image held by a tree node as a thumbnail with a border, and leaves room for subclasses
 * to paint areas to its left and right. Painting asks getThumbnail for the cached thumbnail. It
 * drops the cached one when the configured size changed or the thumbnail reports an update; if
 * none is cached, it starts a ThumbnailLoader task through the frame. The task decodes the image,
 * computes trim and target size, lets the subclass build the thumbnail and hands it back via
 * thumbnailLoaded, which asks for a relayout. A double click opens a temp copy in the system
 * viewer, and a drag offers the selected nodes as names, image or temp files.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.AbstractDnDManager;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DisposableLabel;
import jp.drarelor.treeeditor.DisposableTransferable;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentListener;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.TreeNodePanel;

/** 画像表示用のコンポーネントの基本クラス.
  */
public abstract class AbstractImageLabel extends JComponent implements RichContentListener, DisposableLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * Border width in pixels on each side of the thumbnail; sizes add it twice per axis, so a
	 * 100-pixel thumbnail gets a 104-pixel component.
	 */
	public static final int BORDER_SIZE = 2;

	private TreeNodePanel panel;
	private TreeEditorPanel editorPanel;
	private TreeEditorContext context;
	private AbstractThumbnail thumbImage;
	/**
	 * Holds -1 until startLoadThumbnail records the size in use.
	 */
	private int currentThumbnailSize;		// サムネイル作成時の大きさ。設定変更時に自動的に再作成するために使う。
	/**
	 * True from the start of a load task until thumbnailLoaded runs; it keeps getThumbnail from
	 * starting a second task meanwhile.
	 */
	private boolean loading;
	/**
	 * Temp copy of the content made on the first double click; it is reused afterwards and
	 * released in dispose.
	 */
	private File viewerFile;

	public AbstractImageLabel(TreeEditorContext context, TreeNodePanel panel) {
		this.context = context;
		this.panel = panel;
		this.thumbImage = null;
		this.loading = false;
		this.currentThumbnailSize = -1;
		this.viewerFile = null;

		this.editorPanel = panel.getTreeEditorPanel();

		// フォーカスを持たないようにする。
		setFocusable(false);
		setRequestFocusEnabled(false);
		// Until a thumbnail exists, getPreferredSize falls back to this square of the configured
		// size plus both borders.
		this.setPreferredSize(new Dimension(getPreferredThumbnailSize() + 2 * BORDER_SIZE, getPreferredThumbnailSize() + 2 * BORDER_SIZE));	// 初期の大きさを決めておく。

		// リスナーを登録する。
		addFocusListener(new FocusListenerImpl());
		addMouseListener(new MouseListenerImpl());

		// ドラッグの開始を受け付ける。
		new ContentDnDManager(panel.getTreeEditorPanel());
	}

	/**
	 * Releases the viewer temp file through the model's file manager and disposes the thumbnail;
	 * both are nulled, so a second call does nothing.
	 */
	public void dispose() {
		// ファイルがあれば処分する
		if (viewerFile != null) {
			getModelContext().getFileManager().releaseTempFile(viewerFile);
			viewerFile = null;
		}

		// サムネイル画像があれば処分する
		if (thumbImage != null) {
			thumbImage.dispose();
			thumbImage = null;
		}
	}

	/**
	 * Passes false so a size query never starts a load, though it may still discard a stale
	 * thumbnail.
	 */
	public Dimension getPreferredSize() {
		AbstractThumbnail thumb = getThumbnail(false);
		if (thumb == null) {
			return super.getPreferredSize();
		}

		Dimension d = thumb.getSize();
		if (d == null) {
			return super.getPreferredSize();
		}

		return new Dimension(d.width + 2 * BORDER_SIZE, d.height + 2 * BORDER_SIZE);
	}

	/** 内容が変更された時のイベント。
	  * <p> 再描画することで、選択状態などの実際に必要になるまでは取得を遅らせることができる。</p> */
	public void richContentChanged(RichContent source) {
		repaint();
	}

	protected File getViewerFile() {
		return this.viewerFile;
	}

	/**
	 * Lays out left to right: paintLeft's width, then the thumbnail inset by BORDER_SIZE, then
	 * paintRight. For example, if paintLeft returns 0 and draw returns 100, paintRight gets x =
	 * 100 + 4 = 104.
	 */
	protected void paintComponent(Graphics g) {
		// 背景色の処理
		Color col = getBackground();
		if (col != null) {
			Dimension d = getSize();
			g.setColor(col);
			g.fillRect(0, 0, d.width, d.height);
		}
		
		super.paintComponent(g);

		// On the first paint this starts loading and returns null, so only the background is drawn
		// until thumbnailLoaded triggers a relayout.
		AbstractThumbnail thumb = getThumbnail(true);
		if (thumb == null) {
			return;
		}

		Dimension target = thumb.getSize();

		int offset = 0;
		offset += paintLeft(g, target);

		Point thumbOffset = new Point(offset, 0);
		try {
			offset += thumb.draw(g, thumbOffset.x + BORDER_SIZE, thumbOffset.y + BORDER_SIZE);
			offset += 2 * BORDER_SIZE;
		} catch (Exception e) {
			e.printStackTrace();
		}

		paintRight(g, target, offset);

		// サムネイルの枠を描くのはここだけ。
		drawBorder(g, thumbOffset, target);
	}

	/** 画像の左側を描くためのメソッド。
	  * @return 描画した領域の幅。
	  */
	protected int paintLeft(Graphics g, Dimension size) {
		// The default rejects null arguments like any override should, and returns 0 so the
		// thumbnail starts at x = 0.
		if ((g == null) || (size == null)) {
			throw new IllegalArgumentException();
		}

		// 何も描かないのがデフォルト。
		return 0;
	}

	/** 画像の右側を描くためのメソッド.
	  * @param x 左から何ピクセルめから描くか。
	  */
	protected void paintRight(Graphics g, Dimension size, int x) {
		// The default only checks its arguments; x is where the thumbnail area ends.
		if ((g == null) || (size == null)) {
			throw new IllegalArgumentException();
		}

		// 何も描かないのがデフォルト。
	}

	/**
	 * Holder shown by this label; it may be null, and the thumbnail code checks for that.
	 */
	protected abstract ImageHolder getContent();

	/**
	 * Maps any node's content to a holder for dragging, so a selection of several nodes can be
	 * transferred.
	 */
	protected abstract ImageHolder getDnDContent(RichContent source);
	
	/**
	 * Called from the loader task with the decoded image, the trim rectangle and the target size.
	 */
	protected abstract AbstractThumbnail createThumbnail(ThumbnailManager thumbManager, 	BufferedImage image, Rectangle trimRect, Dimension thumbnailSize) throws IOException;

	// R/W - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	protected void openSystemViewer(File viewerFile) throws IOException {
		if (viewerFile == null) {
			throw new IllegalArgumentException();
		}
		
		context.openSystemViewer(viewerFile);
	}
	
	protected void openSystemViewer(URI viewerFile) throws IOException {
		if (viewerFile == null) {
			throw new IllegalArgumentException();
		}
		
		context.openSystemViewer(viewerFile);
	}


	/**
	 * Copies the content only on the first call; later calls open the same file again without
	 * copying.
	 */
	protected void openViewer() throws IOException {
		// 一時ファイルが作られていなかったら作る。
		if (viewerFile == null) {
			viewerFile = createContentTempFile(getModelContext().getFileManager(), getContent(), getModel().getDataStore());
		}

		// ビューワーを開く。
		openSystemViewer(viewerFile);
	}

	// 状態管理 - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 

	/** サムネイルの読み込みが終了したので、読み込み後の処理をする。 */
	private synchronized void thumbnailLoaded(AbstractThumbnail thumb) {
		// Synchronized with getThumbnail because it is reached from the loader task. thumb is null
		// when there was no content or stream; loading is then false, so the next paint starts
		// another load.
		thumbImage = thumb;
		loading = false;	// サムネイルの読み込み状態
		// The relayout lets the new thumbnail's size reach getPreferredSize.
		panel.requestLayout(true);
	}

	private synchronized AbstractThumbnail getThumbnail(boolean load) {
		// サムネイルのファイルが更新されたか調べる。（リロードするため）
		if (thumbImage != null) {
			// The size setting changed since this thumbnail was made, so it is dropped and rebuilt
			// at the new size.
			if (currentThumbnailSize != context.getThumbnailSize()) {
				thumbImage.dispose();
				thumbImage = null;
			}
		}
		if (thumbImage != null) {
			if (thumbImage.isUpdated()) {
				thumbImage.dispose();
				thumbImage = null;
			}
		}

		if (thumbImage != null) {
			return thumbImage;
		}

		// Only reached when no thumbnail is cached; the html wrapper lets the holder's tooltip
		// text carry markup.
		ImageHolder holder = getContent();
		if (holder != null) {
			StringBuffer buf = new StringBuffer();
			buf.append("<html>");
			buf.append(holder.getToolTipText());
			buf.append("</html>");
			this.setToolTipText(buf.toString());
		}

		// 画像がなくて、読み込まれていなかったら読み込む。
		if (!loading && load) {
			startLoadThumbnail();
			return null;
		}

		return null;
	}

	/** コンテンツの読み込みを開始する.
	  * <p> サムネイルの読み込みをタスクとして開始する。</p> */
	private void startLoadThumbnail() {
		// 読み込み中にする。
		loading = true;
		// Recorded before the task runs, so calcThumbnailSize scales to it and getThumbnail can
		// detect a later change.
		currentThumbnailSize = context.getThumbnailSize();

		// メインフレームを取得する。
		TreeEditorFrame.getFrame(this).startTask(new ThumbnailLoader(this));	// タスクを開始する。
	}

	private int getPreferredThumbnailSize() {
		return context.getThumbnailSize();
	}

	private TreeEditorModelContext getModelContext() {
		return editorPanel.getModelContext();
	}

	/** サムネイルの読み込み・作製をする。 */
	private class ThumbnailLoader implements Task {

		/**
		 * Used as the component for the MediaTracker.
		 */
		private AbstractImageLabel owner;

		public ThumbnailLoader(AbstractImageLabel owner) {
			this.owner = owner;
		}

		public String getName() {
			ImageHolder content = getContent();
			return "サムネイルを作成しています... " + content.getFilename();
		}

		public void run(TaskStatus status) {
			try {
				AbstractThumbnail thumbnail = loadThumbnail();
				// thumbnailLoaded also receives null when loadThumbnail finds no content or
				// stream.
				thumbnailLoaded(thumbnail);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private AbstractThumbnail loadThumbnail() throws IOException, InterruptedException {
			// 画像を読み込む。
			ImageHolder content = getContent();
			if (content == null) {
				return null;
			}
			InputStream in = content.getImageInputStream(getModel().getDataStore());
			if (in == null) {
				return null;
			}

			try {
				BufferedImage image = ImageIO.read(in);

				// Waits until the decoded image is fully loaded; waitForAll's InterruptedException
				// is declared by loadThumbnail.
				MediaTracker tracker = new MediaTracker(owner);
				tracker.addImage(image, 0);
				tracker.waitForAll();

				// サムネイルを生成する。
				Rectangle trimRect = calcTrimRect(image);
				Dimension targetSize = calcThumbnailSize(image);

				ThumbnailManager thumbManager = getModelContext().getThumbnailManager();
				AbstractThumbnail thumb = createThumbnail(thumbManager, image, trimRect, targetSize);
				// Flushes the full-size image once the thumbnail has been built from it.
				image.flush();

				return thumb;
			} finally {
				// The stream is closed on every path, including failures inside createThumbnail.
				TreeNodeDataManager.close(in);
			}
		}
	}

	/** このコンポーネントに表示するイメージの大きさを求める。 */
	private Dimension calcThumbnailSize(Image image) {
		ImageHolder content = getContent();
		if (content == null) {
			return null;
		}
		Dimension contentSize = content.getSize();	// サムネイルサイズは固定
		if (contentSize != null) {
			return contentSize;
		}

		Dimension d = new Dimension(image.getWidth(null), image.getHeight(null));
		if (d.height < currentThumbnailSize) {
			return d;
		}
		double scale = (double)currentThumbnailSize / d.height;
		return new Dimension((int)(d.width * scale), (int)(d.height * scale));
	}

	/**
	 * Uses the holder's trim rectangle when it has one, otherwise the whole image from (0,0).
	 */
	private Rectangle calcTrimRect(Image image) {
		if (image == null) {
			return null;
		}

		ImageHolder content = getContent();
		if (content == null) {
			return null;
		}

		Rectangle trimRect = content.getTrim();
		if (trimRect != null) {
			return trimRect;
		}
		return new Rectangle(0, 0, image.getWidth(null), image.getHeight(null));
	}

	/** コンポーネントの枠を描く */
	private void drawBorder(Graphics g, Point offset, Dimension target) {

		Color color = Color.GRAY;
		if (hasFocus()) {
			color = Color.BLUE;
		}
		g.setColor(color);

		for (int i = 0; i < BORDER_SIZE; i++) {
			int border  = BORDER_SIZE - i;
			g.drawRect(i + offset.x, i + offset.y, target.width + border * 2 - 1, target.height + border * 2 - 1);
		}
	}

	private TreeEditorModel getModel() {
		return editorPanel.getModel();
	}

	// リスナークラス - - - - - - - - - - - - - - - - - - - - - - - - -

	/**	フォーカスが当たった場合、その処理と、再描画をする */
	private class FocusListenerImpl implements FocusListener {

		public FocusListenerImpl() {
		}

		/**
		 * Repaints so the border color follows focus: blue with focus, gray without.
		 */
		public void focusGained(FocusEvent ev) {
			repaint();
		}

		public void focusLost(FocusEvent ev) {
			repaint();
		}
	}

	private class MouseListenerImpl extends MouseAdapter {

		public MouseListenerImpl() {
		}

		/**
		 * Every click requests focus; a double click opens the viewer, and any failure is shown in
		 * an ExceptionDialog.
		 */
		public void mouseClicked(MouseEvent ev) {
			requestFocus();

			if (ev.getClickCount() == 2) {
				try {
					openViewer();
				} catch (Exception e) {
					new ExceptionDialog(e).show();
				}
			}
		}
	}

	/**
	 * Drag data for the selected nodes; temp files are written only when a file list is requested
	 * and are released in dispose.
	 */
	private class TransferableContent implements DisposableTransferable {

		private FileManager fileManager;
		private TreeNode[] nodes;
		private DataStore dataStore;
		private File[] tempFiles;

		public TransferableContent(FileManager fileManager, TreeNode[] nodes, DataStore dataStore) {
			this.fileManager = fileManager;
			this.nodes = nodes;
			this.dataStore = dataStore;
			this.tempFiles = null;
		}

		public void dispose() {
			// 一時ファイルが作ってあれば、すべて消す
			if (tempFiles != null) {
				for (int i = 0; i < tempFiles.length; i++) {
					fileManager.releaseTempFile(tempFiles[i]);
				}
				tempFiles = null;
			}
		}

		/** 適当にサポートするデータを判断して、その形に返す。 */
		public Object getTransferData(DataFlavor flavor) {
			if (flavor == null) {
				return null;
			}

			// 画像の場合
			if (isImage() && flavor.equals(DataFlavor.imageFlavor)) {
				return getImage();
			}

			// 文字列
			if (flavor.equals(DataFlavor.stringFlavor)) {
				return getString();
			}

			// ファイルの場合
			if (flavor.equals(DataFlavor.javaFileListFlavor)) {
				return getFileList(new NullTaskStatus());
			}

			return null;
		}

		/**
		 * The image flavor is listed only when isImage is true, matching isDataFlavorSupported.
		 */
		public DataFlavor[] getTransferDataFlavors() {
			if (isImage()) {
				return new DataFlavor[] { DataFlavor.stringFlavor, DataFlavor.imageFlavor, DataFlavor.javaFileListFlavor };
			}
			return new DataFlavor[] { DataFlavor.stringFlavor, DataFlavor.javaFileListFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			if (flavor == null) {
				return false;
			}

			// 画像の場合
			if (isImage() && flavor.equals(DataFlavor.imageFlavor)) {
				return true;
			}

			if (flavor.equals(DataFlavor.stringFlavor)) {
				return true;
			}

			if (flavor.equals(DataFlavor.javaFileListFlavor)) {
				return true;
			}

			return false;
		}

		// R/W -------------------------------------------------------------------------------------------------

		/** java.lang.Stringのデータを返す。
		  * <p> ファイル名を空白区切りで返す。</p> */
		private String getString() {
			StringBuffer buf = new StringBuffer();
			for (ImageHolder holder : getContentHolders()) {
				if (buf.length() > 0) {
					buf.append(" ");
				}
				buf.append(holder.getFilename());
			}
			return buf.toString();
		}

		/** java.util.List&lt;java.io.File&gt;のデータを返す。
		  * <p> このデータを要求された時点で、一時ファイルとして出力する。
		  * 出力された一時ファイルは、dispose()で解放される。</p> */
		private List<File> getFileList(TaskStatus taskStatus) {
			ArrayList<File> fileList = new ArrayList<File>();
			try {
				// 一時ファイルが作られていなかったら作る。
				if (tempFiles == null) {
					for (ImageHolder holder : getContentHolders()) {
						// 新規の一時ファイルを作る。ファイルの拡張子は元のものを使う。
						String filename = holder.getFilename();
						int pos = filename.lastIndexOf(".");
						String prefix = filename, suffix = ".tmp";
						if (pos > 0) {
							prefix = filename.substring(0, pos);
							suffix = filename.substring(pos);
						}
						File file = fileManager.createTempFile(prefix, suffix);
						fileList.add(file);
						// 一時ファイルに出力する。
						InputStream in = null;
						OutputStream out = null;
						try {
							in = holder.getContentInputStream(dataStore);
							out = new FileOutputStream(file);
							TreeNodeDataManager.copy(in, out);
						} finally {
							TreeNodeDataManager.close(in);
							TreeNodeDataManager.close(out);
						}
					}

					// tempFiles is set only after every copy succeeds; the finally block uses this
					// to release the files of a partial run.
					tempFiles = fileList.toArray(new File[0]);
					return fileList;
				}

				// 出力済みのファイルを返す。
				for (int i = 0; i < tempFiles.length; i++) {
					File tempFile = tempFiles[i];
					fileList.add(tempFile);
				}

				return fileList;
			} catch (IOException e) {
				// Wrapped because getTransferData declares no checked exception.
				throw new RuntimeException(e);
			} finally {
				// 途中で失敗したら、作った一時ファイルを解放する
				if (tempFiles == null) {
					for (File file : fileList)
						fileManager.releaseTempFile(file);
				}
			}
		}

		/** 画像のコンテントであるかを返す。 */
		private boolean isImage() {
			// Only a selection of exactly one node with content can count as an image.
			if (nodes.length != 1) {
				return false;
			}

			TreeNode node = nodes[0];
			RichContent content = node.getContent();
			if (content == null) {
				return false;
			}

			ImageHolder holder = getDnDContent(content);
			if (holder.isImageContent()) {
				return true;
			}
			return false;
		}

		/** java.awt.image.RenderedImageのデータを返す。 */
		private RenderedImage getImage() {
			InputStream in = null;
			try {
				if (nodes.length != 1) {
					throw new IllegalStateException();
				}

				TreeNode node = nodes[0];
				RichContent content = node.getContent();
				if (content == null) {
					throw new IllegalStateException();
				}

				// 画像を読み込む
				ImageHolder holder = getDnDContent(content);

				in = holder.getContentInputStream(dataStore);
				BufferedImage image = ImageIO.read(in);
				if (image == null) {
					throw new IOException("画像が読み込めません: " + holder.getFilename());
				}
				return image;
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				TreeNodeDataManager.close(in);
			}
		}

		/** 対象ノードのリッチコンテントを取得する。 */
		private List<ImageHolder> getContentHolders() {
			ArrayList<ImageHolder> holders = new ArrayList<ImageHolder>();
			for (int i = 0; i < nodes.length; i++) {
				TreeNode node = nodes[i];
				RichContent content = node.getContent();
				if (content != null) {
					ImageHolder holder = getDnDContent(content);
					holders.add(holder);
				}
			}

			return holders;
		}
	}

	private class ContentDnDManager extends AbstractDnDManager<TransferableContent> {

		public ContentDnDManager(TreeEditorPanel owner) {
			super(owner, AbstractImageLabel.this);
		}

		/**
		 * 選択されたノードから、ドラッグの開始に必要なTransferableを取得する。
		 */
		protected TransferableContent getDragSource(DragGestureEvent dge) {
			if ((panel == null) || (editorPanel == null) || (context == null)) {
				return null;
			}

			TreeNode[] nodes = editorPanel.getSelectedNodes(TreeEditorPanel.SELECTED_ALL);

			// パネルが選択されていない場合は、自動的に選択する。
			if (!panel.isSelected()) {
				TreeEditorModel model = editorPanel.getModel();
				editorPanel.setSelectedAll(model.getRootNode(), false);
				panel.setSelected(true);
				nodes = new TreeNode[] { panel.getNode() };
			}

			if (nodes == null) {
				return null;
			}

			// 選択範囲を調べる。
			System.out.println("From.dragGestureRecognized()\n " + dge + nodes);

			// コピーまたは移動のドラッグの場合のみ、転送データを作る。
			if ((dge.getDragAction() & (DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE)) != 0) {
				// Temp files made for the transfer come from the system file manager, not the
				// model's.
				return new TransferableContent(context.getSystemFileManager(), nodes, getPanel().getModel().getDataStore());
			}
			return null;
		}

		/**
		 * ドロップ先から、ドロップを実行するのに必要な情報を抜き出して、戻り値に保存する。
		 */
		protected SelectedData getSelectedData(Object source, Point point, Transferable t) {
			// Drops are not handled: this throws for any input.
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Splits the name at the last dot with pos >= 0, so ".hidden" gives an empty body and the
	 * extension ".hidden", and a name without a dot gets an empty extension. It then copies the
	 * content byte by byte through buffered streams.
	 */
	public static File createContentTempFile(FileManager fileManager, ImageHolder content, DataStore dataStore) throws IOException {
		// 一時ファイルを作る。
		String filename = content.getFilename();
		String ext = "";
		String filebody = filename;
		int pos = filename.lastIndexOf(".");
		if (pos >= 0) {
			filebody = filename.substring(0, pos);
			ext = filename.substring(pos);
		}
		File tempFile = fileManager.createTempFile(filebody, ext);

		// 一時ファイルに出力する。
		OutputStream out = null;
		InputStream in = null;
		try {
			in = content.getContentInputStream(dataStore);
			out = new FileOutputStream(tempFile);
			BufferedInputStream bufIn = new BufferedInputStream(in);
			BufferedOutputStream bufOut = new BufferedOutputStream(out);

			int ch = -1;
			while ((ch = bufIn.read()) >= 0) {
				bufOut.write(ch);
			}
			// Needed because bufOut itself is never closed; closing only the underlying stream
			// would lose bytes still in the buffer.
			bufOut.flush();
		} finally {
			TreeNodeDataManager.close(in);
			TreeNodeDataManager.close(out);
		}

		return tempFile;
	}
}
