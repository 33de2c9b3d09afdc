/*
 * Holds editor-wide state shared by every window: a lazily loaded config, ownership of the system
 * clipboard for copied nodes, routing of undo and redo between a core operation list and an
 * optional per-file list, per-model temp directories under the temp folder's TreeEditor subfolder,
 * and the shared color list models. Registered TreeEditorContextListeners hear about dirty-state
 * changes and config reloads. Guice sets the ComponentMaker and Injector through the @Inject
 * setters after construction, so createPopupMenu must not run before that. dispose tears down
 * model contexts, color models and operation lists, then detaches from the config file.
 */
package jp.drarelor.treeeditor;

import com.google.inject.Inject;
import com.google.inject.Injector;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import jp.drarelor.tarp.desktop.ComponentMaker;
import jp.drarelor.tarp.desktop.ContainerDef;
import jp.drarelor.tarp.desktop.ItemDef;
import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.tarp.desktop.config.ConfigFile;
import jp.drarelor.tarp.desktop.config.ConfigFileListener;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.tarp.desktop.op.OperationListListener;
import jp.drarelor.tarp.desktop.ui.ColorComboBoxModel;
import jp.drarelor.treeeditor.action.TypeSelectionDialog;
import jp.drarelor.treeeditor.attachment.thumbnail.FileThumbnailFactoryManager;
import jp.drarelor.treeeditor.image.ThumbnailManager;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.io.ModelTypeManager;
import jp.drarelor.treeeditor.link.LinkResolverManager;
import jp.drarelor.treeeditor.link.TargetImage;

public class TreeEditorContext implements ClipboardOwner, ConfigFileListener {

	private static final String DEFAULT_CONFIG_XML = "beitel.config.xml";

	/**
	 * Upper bound on characters kept from a node's text when it is turned into a temp file name.
	 */
	private static final int MAX_TRANSFER_FILENAME = 20;
	/**
	 * Capacity handed to each model context's ThumbnailManager.
	 */
	private static final int MAX_THUMBNAILS = 5;


	// シングルトン
	private static ConfigFile<TreeEditorConfig> configInstance = null;
	/**
	 * Lazily builds one ConfigFile in the user's home directory, shared by every TreeEditorContext
	 * in the process, so a save from one context reaches all of them through their listeners.
	 */
	private static ConfigFile<TreeEditorConfig> getConfigInstance() {
		if (configInstance == null)
			configInstance = new ConfigFile<TreeEditorConfig>(ConfigFile.USER_HOME, DEFAULT_CONFIG_XML, TreeEditorConfig.class);
		return configInstance;
	}

	/**
	 * Taken from the shared instance at field initialisation; dispose sets it to null, so config
	 * access after dispose is not supported.
	 */
	private ConfigFile<TreeEditorConfig> configFile = getConfigInstance();
	private TreeEditorConfig config = null;

	private ComponentMaker componentMaker;

	/**
	 * A value of -1 means not yet read; any negative value sends the getter back to the config.
	 */
	private double scale;
	private int thumbnailSize;
	private ArrayList<TreeEditorContextListener> listeners;
	private ContainerDef popupItemDefs;
	private Injector injector;

	// ウィンドウのサイズ、位置。未設定なら設定ファイルから読み込む。
	private Rectangle windowRect = null;

	private ArrayList<ColorComboBoxModel> colorModels;
	private ListModel baseColorModel = null;
	private DefaultListModel recentColorModel = null;

	private ModelTypeManager modelTypeManager;
	private LinkResolverManager linkResolverManager;
	private FileThumbnailFactoryManager fileThumbnailFactoryManager;

	// tempBaseDirの下に、名前が付いたサブディレクトリを作成、それをルートとして使う。
	private File tempBaseDir;

	private OperationList extOpList;
	private ListenerImpl currentExtOpListListener;
	private OperationList coreOpList;

	private TreeModelContextImpl systemModelContext;
	private ArrayList<TreeModelContextImpl> modelContexts;

	/**
	 * Non-null only while this context owns the clipboard with nodes it copied; getCopyObject uses
	 * it to decide whether to offer the paste-format dialog.
	 */
	private TreeNode[] lastCopyNodes;


	public TreeEditorContext() {

		colorModels = new ArrayList<ColorComboBoxModel>();
		tempBaseDir = new File(System.getProperty("java.io.tmpdir"), "TreeEditor");

		// 初期状態では、外部オペレーションリストは無し
		extOpList = null;
		currentExtOpListListener = null;

		// これは、一度だけ生成
		coreOpList = new OperationList();
		// The system context uses allRemovable false, so its directory is neither wiped on startup
		// nor deleted on exit or dispose.
		systemModelContext = new TreeModelContextImpl(tempBaseDir, "system", false);

		modelContexts = new ArrayList<TreeModelContextImpl>();
		modelContexts.add(systemModelContext);

		listeners = new ArrayList<TreeEditorContextListener>();

		popupItemDefs = new ContainerDef();

		// リスナ登録
		coreOpList.addOperationListListener( new ListenerImpl() );
		configFile.addConfigFileListener(this);

		scale = -1;
		thumbnailSize = -1;
		injector = null;

		modelTypeManager = ModelTypeManager.createDefault();
		linkResolverManager = LinkResolverManager.createDefault();
		fileThumbnailFactoryManager = FileThumbnailFactoryManager.createDefault();

		lastCopyNodes = null;

	}

	public synchronized void dispose() {


		// Walks backwards because each TreeModelContextImpl.dispose removes itself from
		// modelContexts, which would skip entries in a forward loop.
		for ( int i=modelContexts.size() - 1 ; i >= 0 ; i-- ) {
			TreeModelContextImpl mc = modelContexts.get(i);
			mc.dispose();
		}

		// Backwards for the same reason: disposeColorComboBoxModel removes the model from
		// colorModels.
		for ( int i=colorModels.size() - 1 ; i >= 0 ; i-- ) {
			ColorComboBoxModel model = colorModels.get(i);
			disposeColorComboBoxModel(model);
		}

		modelContexts.clear();

		coreOpList.dispose();

		if ( extOpList != null ) {
			extOpList.dispose();
			extOpList = null;
		}

		// Detaching stops configFileSaved from firing into a disposed object; configFile is null
		// afterwards, so getConfig on a disposed context with no cached config fails.
		if ( configFile != null ) {

			configFile.removeConfigFileListener(this);
			configFile = null;

		}

	}

	@Inject
	public void setInjector(Injector injector) {

		if  ( injector == null )
			throw new IllegalArgumentException();

		this.injector = injector;

	}

	public synchronized void addTreeEditorContextListener(TreeEditorContextListener l) {

		if ( l == null ) throw new IllegalArgumentException();
		this.listeners.add(l);

	}

	public synchronized void removeTreeEditorContextListener(TreeEditorContextListener l) {

		if ( l == null ) throw new IllegalArgumentException();
		this.listeners.remove(l);

	}

	/**
	 * The directory name is "N" plus the current time in hex milliseconds, so each new unsaved
	 * model gets its own wiped and delete-on-exit folder.
	 */
	public synchronized TreeEditorModelContext createNewModelContext() throws IOException {

		long currentTime = System.currentTimeMillis();
		TreeModelContextImpl context = new TreeModelContextImpl(
				tempBaseDir, "N" + Long.toString(currentTime, 16) , true);
		modelContexts.add(context);
		return context;

	}

	public synchronized TreeEditorModelContext createModelContext(ModelLocation file) throws IOException {

		try {

			MessageDigest digest = MessageDigest.getInstance("SHA-1");

			String path = file.toString();
			digest.update(path.getBytes());

			// BigInteger(byte[]) reads the digest as a signed two's-complement number, so a digest
			// whose first bit is set gives a hex string with a leading minus sign; the same path
			// always maps to the same "F" directory.
			BigInteger bi = new BigInteger(digest.digest());
			String sdigest = bi.toString(16);

			TreeModelContextImpl context = new TreeModelContextImpl(
				tempBaseDir, "F" + sdigest, true);
			modelContexts.add(context);
			return context;

		} catch (NoSuchAlgorithmException e) {
			// 仕様上あり得ない
			throw new RuntimeException(e);
		}

	}

	public FileManager getSystemFileManager() {
		return systemModelContext.getFileManager();
	}

	public TreeEditorModelContext getSystemModelContext() {
		return systemModelContext;
	}

	public ComponentMaker getComponentMaker() {
		return componentMaker;
	}

	@Inject
	public void setComponentMaker(ComponentMaker componentMaker) {
		this.componentMaker = componentMaker;
	}

	/**
	 * Returns null when the clipboard is empty or the user cancels, a List of Link for link-type
	 * choices, and otherwise whatever the chosen flavor finder or TransferableNode extracts.
	 */
	public Object getCopyObject(
			TreeEditorFrame frame,
			TransferableTypeSelector selector) throws UnsupportedFlavorException, IOException {

		if ( frame == null || selector == null ) {
			throw new IllegalArgumentException();
		}

		// The dialog is offered only for nodes this context placed on the clipboard; content from
		// other applications goes straight to the selector path at the end.
		if ( lastCopyNodes != null ) {

			TypeSelectionDialog dialog = new TypeSelectionDialog(
					frame, "貼り付け形式の選択", "貼り付け形式を選択してください。"
					);

			// When prepareSelectionDialog returns false, no dialog is shown and control falls
			// through to the plain clipboard read below.
			if ( AbstractDnDManager.prepareSelectionDialog(
					dialog, lastCopyNodes, true, frame.getContext().getLinkResolverManager()
					)) {

				dialog.addItem("テキストとして貼り付け(T)",	'T',
						ContentTextArea.TYPE_TEXT);

				dialog.addItem("ノードとして貼り付け(N)",	'N',
						ContentTextArea.TYPE_TREE_NODES);

				dialog.addItem("キャンセル(C)", 'C',
						ContentTextArea.TYPE_CANCELED);

				// ダイアログを表示して、ユーザの選択を待つ
				Integer selected = dialog.showDialog();

				// A null result means the dialog was closed without a choice and is treated like
				// cancel.
				if ( selected == null )
					return null;

				if ( selected.intValue() == ContentTextArea.TYPE_CANCELED )
					return null;

				TransferableFinder finder = null;

				// Link choices are answered from the remembered nodes themselves, without reading
				// the clipboard.
				if ( AbstractDnDManager.isLinkType(selected) ) {

					// ユーザの指定に従って、リンクの一覧を生成して返す。
					List<Link> links = new ArrayList<Link>();
					for ( Link link : AbstractDnDManager.getLinkURLs(selected, frame, lastCopyNodes) )
						links.add(link);

					return links;

				} else {

					// Text pastes accept only the string flavor; node pastes try the XML node
					// flavor first and then fall back to plain text.
					if ( selected.intValue() == ContentTextArea.TYPE_TEXT ) {
						finder = new FlavorTransferableFinder(
								new DataFlavor[] { DataFlavor.stringFlavor } );
					} else if ( selected.intValue() == ContentTextArea.TYPE_TREE_NODES ) {
						finder = new FlavorTransferableFinder(
								new DataFlavor[] { TransferableNode.getXmlFlavor(), DataFlavor.stringFlavor } );
					} else {
						throw new IllegalStateException();
					}

					Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
					Transferable t = c.getContents(this);
					if ( t == null )
						return null;	// 無視
					return finder.findFrom(t);

				}

			}

		}

		Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable t = c.getContents(this);
		if ( t == null )
			return null;	// 無視

		return TransferableNode.getTransferObject(t, selector);

	}

	/**
	 * A null or empty node array returns quietly and leaves any earlier lastCopyNodes and
	 * clipboard contents in place.
	 */
	public void setCopyNode(
			TreeEditorFrame ownerFrame,
			TreeNode[] copyNodes,
			DataStore dataStore) {

		if ( ownerFrame == null )
			throw new IllegalArgumentException();

		if ( copyNodes == null )
			return;
		if ( copyNodes.length == 0 )
			return;

		this.lastCopyNodes = copyNodes;
		Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();

		// Passing this as owner means lostOwnership is called once another copy replaces these
		// contents, which clears lastCopyNodes.
		c.setContents(

			new TransferableNode(
				ownerFrame,
				this.systemModelContext.getFileManager(),
				copyNodes,
				dataStore),

			this
			);

	}



	/* ----- Clipboard Implement ----- */
	@Override
	public void lostOwnership(Clipboard source, Transferable trans) {
		// Clearing first means getCopyObject stops offering the node paste dialog as soon as
		// something else owns the clipboard.
		lastCopyNodes = null;
		if ( trans instanceof TransferableNode ) {
			TransferableNode transNode = (TransferableNode)trans;
			transNode.dispose();	//	 現状時点では、ここで片づけている
			return;
		}
	}

	/* ----- TreeEditorConfigFile ----- */
	public TreeEditorConfig getConfig() {

		// Loads on first use and after each configFileSaved, which clears the cache so the next
		// call rereads the file.
		if ( this.config == null )
			this.config = this.configFile.load();

		return this.config;

	}

	public void saveConfig() {

		// 読み込まれていない場合は何もしない
		if ( this.config == null )
			return;

		this.configFile.save(config);

	}

	/* ----- ConfigFileListener ----- */
	@Override
	public void configFileSaved(ConfigFile<?> configFile) {
		// Dropping the cached object forces the next getConfig to reload; scale, thumbnailSize and
		// windowRect keep their own caches and are not reset here.
		this.config = null;
		fireConfigUpdated();
	}

	public double getScale() {

		// Example: right after construction scale is -1, so the first call copies the config's
		// scale and later calls return the cached value.
		if ( this.scale < 0 )
			this.scale = this.getConfig().getScale();

		return this.scale;

	}

	public void setScale(double scale) {

		// Both the cache and the config object are updated, so a later saveConfig keeps the value.
		this.scale = scale;
		this.getConfig().setScale(scale);

	}

	public int getThumbnailSize() {

	if ( this.thumbnailSize < 0 )
		this.thumbnailSize = this.getConfig().getThumbnailSize();

	return this.thumbnailSize;
}


	public void setThumbnailSize(int thumbnailSize) {

		this.thumbnailSize =  thumbnailSize;
		this.getConfig().setThumbnailSize(thumbnailSize);

	}

	public Rectangle getWindowRect() {

		// The returned Rectangle is the cached object itself, so a caller that changes it also
		// changes what later calls return.
		if ( this.windowRect == null ) {

			TreeEditorConfig config = getConfig();

			this.windowRect = new Rectangle(

					config.getWindowX(),
					config.getWindowY(),
					config.getWindowWidth(),
					config.getWindowHeight());

		}

		return this.windowRect;

	}

	public void setWindowRect(Rectangle windowRect) {

		if ( windowRect == null ) throw new IllegalArgumentException();
		// The caller's rectangle is kept by reference, and its four values are copied into the
		// config fields.
		this.windowRect = windowRect;

		TreeEditorConfig config = getConfig();

		config.setWindowX(windowRect.x);
		config.setWindowY(windowRect.y);
		config.setWindowWidth(windowRect.width);
		config.setWindowHeight(windowRect.height);

	}

	public void addOperationFinishHandler(
			Operation op,
			Operation.OnFinishHandler handler) {

		if ( op == null || handler == null ) throw new IllegalArgumentException();

		getOpList().addOperationFinishHandler(op, handler);

	}

	public void execute(Operation op) {
		getOpList().execute(op);
	}

	public void addExecuted(Operation op) {
		getOpList().addExecuted(op);
	}

	public void undo() {
		getOpList().undo();
	}

	/**
	 * If the active list reports a repeatable operation, repeat wins over redo; only otherwise is
	 * redo attempted.
	 */
	public void redoOrRepeat() {

		if ( getOpList().canRepeat() )
			getOpList().repeat();
		else
			getOpList().redo();

	}

	public OperationList getOperationList() {
		return getOpList();
	}

	// TODO クラス設計は再考の余地あり
	public synchronized void fileOpened(boolean enableUndo, OperationList opList) {

		// 今までのリスナは除去
		if ( extOpList != null && currentExtOpListListener != null ) {
			// The old external list keeps its own state, but losing this listener stops its dirty
			// changes from reaching this context's listeners.
			extOpList.removeOperationListListener(currentExtOpListListener);
			currentExtOpListListener = null;
		}

		// 入れ替え
		extOpList = opList;

		// リセットして、再度取り込み
		coreOpList.reset(enableUndo);

		// A null opList leaves coreOpList, just reset with the given undo setting, as the target
		// of execute, undo and isDirty.
		if ( extOpList != null ) {
			currentExtOpListListener = new ListenerImpl();
			extOpList.addOperationListListener(currentExtOpListListener);
		}

	}


	public void fileSaved() {
		getOpList().setSaved();
	}

	/**
	 * Follows the same choice as getOpList: the external list when one is set, otherwise the core
	 * list.
	 */
	public synchronized boolean isDirty() {

		if ( extOpList != null )
			return extOpList.isDirty();

		return getOpList().isDirty();

	}

	public void openSystemViewer(File file) throws IOException {

		if ( file == null ) throw new IllegalArgumentException();
		Desktop.getDesktop().open(file);

	}

	public void openSystemViewer(URI fileURI) throws IOException{

		if ( fileURI == null ) throw new IllegalArgumentException();
		Desktop.getDesktop().browse(fileURI);

	}

	public ContainerDef getPopupItemDefs() {
		return popupItemDefs;
	}

	public JPopupMenu createPopupMenu() {

		// componentMaker comes from injection; items from popupItemDefs are appended after the
		// menu built for "SELECTED_NODE", and injector is passed along unchanged.
		JPopupMenu popupMenu = componentMaker.createPopupMenu("SELECTED_NODE");

		for ( int i = 0 ; i < popupItemDefs.size() ; i++ ) {
			ItemDef item = popupItemDefs.get(i);
			WidgetMaker.addComponent(popupMenu, item, injector);
		}

		return popupMenu;

	}

	public ColorComboBoxModel createColorComboBoxModel() {

		// The base palette and the recent-colors list are built once and shared by every combo
		// model this context creates, so a color chosen in one combo shows up in the others.
		if ( baseColorModel == null )
			baseColorModel = Colors.createDefaultColorModel();

		if ( recentColorModel == null ) {
			TreeEditorConfig config = getConfig();
			recentColorModel = toColorListModel(config.getRecentColors());
		}

		// Tracked so dispose can release every model still open; callers should hand models back
		// through disposeColorComboBoxModel.
		ColorComboBoxModel model = new ColorComboBoxModel(baseColorModel, recentColorModel);
		colorModels.add(model);

		return model;

	}

	public void disposeColorComboBoxModel(ColorComboBoxModel model) {

		if ( model == null ) throw new IllegalArgumentException();
		colorModels.remove(model);

		model.dispose();

	}

	public ModelTypeManager getModelTypeManager() {
		return modelTypeManager;
	}

	public LinkResolverManager getLinkResolverManager() {
		return linkResolverManager;
	}

	public FileThumbnailFactoryManager getFileThumbnailFactoryManager() {
		return fileThumbnailFactoryManager;
	}

	private void fireDirtyChanged() {

		for ( int i= 0 ; i < listeners.size() ; i++ ) {
			TreeEditorContextListener l = listeners.get(i);
			l.dirtyChanged(this);
		}

	}

	private void fireConfigUpdated() {

		for ( int i= 0 ; i < listeners.size() ; i++ ) {
			TreeEditorContextListener l = listeners.get(i);
			l.configUpdated(this);
		}

	}

	private DefaultListModel toColorListModel(List<Integer> values) {

		if ( values == null ) throw new IllegalArgumentException();
		DefaultListModel ret = new DefaultListModel();
		// Each stored int becomes an opaque Color, because the single-int Color constructor
		// ignores the top byte.
		for ( int i=0 ; i<values.size() ; i++ )
			ret.addElement( new Color(values.get(i)) );

		// The observer writes the list back to the config on every add, remove or change event.
		ret.addListDataListener( new RecentColorObserver() );

		return ret;

	}

	private List<Integer> toColorList(ListModel model) {

		if ( model == null ) throw new IllegalArgumentException();
		ArrayList<Integer> ret = new ArrayList<Integer>();
		// getRGB includes the alpha byte: a color built from 0xFF0000 comes back as 0xFFFF0000,
		// which is negative as an int.
		for ( int i=0 ; i<model.getSize() ; i++ ) {
			Color color = (Color)model.getElementAt(i);
			ret.add(color.getRGB());
		}
		return ret;

	}

	/**
	 * The same rule is used by every operation method, so callers never choose between the two
	 * lists themselves.
	 */
	private synchronized OperationList getOpList() {
		if ( extOpList != null )
			return extOpList;
		return coreOpList;
	}

	private class ListenerImpl implements OperationListListener {
		public ListenerImpl() {}
		@Override
		public void propertyChanged(OperationList opList, int prop) {
			// Only the dirty property is forwarded; other property changes of the operation list
			// are dropped.
			if ( prop != OperationList.PROP_DIRTY )
				return;
			fireDirtyChanged();
		}
	}


	/**
	 * Manages one temp directory per model context and tracks the files it hands out so dispose
	 * can delete them.
	 */
	private class FileManagerImpl implements FileManager {

		private File tempDir;
		private ArrayList<File> tempFileList;
		private boolean allRemovable;

		public FileManagerImpl(File baseDir, String name, boolean allRemovable) {

			// mkdirs is called for every context; when the directory already exists it is left as
			// it is.
			tempDir = new File(baseDir, name);
			this.allRemovable = allRemovable;

			tempDir.mkdirs();

			// 自分で作ったディレクトリに終了時削除のフラグをつけ、
			// 中に残っているファイルも削除しておく
			if ( allRemovable ) {
				// File.deleteOnExit removes entries in reverse order of registration, so temp
				// files registered later are deleted before this directory.
				tempDir.deleteOnExit();
				clean();
			}

			tempFileList = new ArrayList<File>();

		}

		public void dispose() {

			// Only files created through this manager are deleted; anything else in the directory
			// stays, and the directory delete then fails quietly.
			for ( int i=0 ; i<tempFileList.size() ; i++ ) {
				File f = tempFileList.get(i);
				f.delete();
			}

			tempFileList.clear();

			// Setting tempDir to null makes a second dispose skip the directory step.
			if ( tempDir != null ) {
				if ( allRemovable ) {
					tempDir.delete();
				}
				tempDir = null;
			}

		}

		/* --- FileManager --- */
		@Override
		public InputStream createThumbnail(
				String filename,
				InputStream in,
				Dimension preferredSize)
				throws IOException {

			if ( filename == null || in == null || preferredSize == null )
				throw new IllegalArgumentException();

			// Uses the enclosing context's thumbnail factories; an image that is not valid is
			// reported as IllegalArgumentException.
			TargetImage image = fileThumbnailFactoryManager.createThumbnail(
					filename,
					in,
					preferredSize);
			if ( !image.isValid() )
				throw new IllegalArgumentException();

			return image.open();

		}

		@Override
		public synchronized File createTempFile(TreeNode node) throws IOException {
			// The node's cleaned text plus the zip extension is the starting name, with numbered
			// variants if that name is taken.
			String fileName = createTempFileName(node);
			return createTempFile(fileName, TreeNodeDataManager.EXT_ZIP);
		}

		@Override
		public synchronized File createTempFile(String prefix, String suffix) throws IOException {

			File file = new File(tempDir, prefix + suffix);

			int count = 1;
			// Example: if "memo.zip" exists, "memo_1.zip", "memo_2.zip" and so on are tried, the
			// last one being suffix 9999.
			while( file.exists() && 10000 > count ) {
				file = new File(tempDir, prefix+"_"+count+suffix );
				count++;
			}

			// Still existing here means all 10000 names were taken.
			if ( file.exists() )
				throw new IOException("一時ファイルが作成できません。");

			file.createNewFile();
			file.deleteOnExit();

			tempFileList.add(file);

			return file;

		}

		@Override
		public synchronized File createTempFile() throws IOException {

			// Names come from File.createTempFile, so the prefix and suffix stay fixed and
			// uniqueness comes from the generated middle part.
			File file = File.createTempFile("treeeditor", ".tmp", tempDir);
			file.deleteOnExit();

			tempFileList.add(file);

			return file;

		}

		@Override
		public synchronized void releaseTempFile(File file) {
			// Removing the file from the list first keeps dispose from trying to delete it a
			// second time.
			tempFileList.remove(file);
			file.delete();
		}

		/* --- ローカルメソッド --- */
		private String createTempFileName(TreeNode node) {

			// Trimming happens before the forbidden characters are removed, so spaces that become
			// outer ones after removal stay.
			String text = node.getText();
			text = text.trim();
			// Removes backslash, slash, colon, asterisk, question mark, double quote, angle
			// brackets, pipe, single quote, newline, tab and carriage return; example: " a/b:c "
			// becomes "abc".
			text = text.replaceAll("[\\\\\\/\\:\\*\\?\\\"\\>\\<\\|\\'\n\t\r]", "");	// ファイル名として使えない文字を除去

			// The cut is at 20 characters and counts UTF-16 units, not bytes.
			if ( text.length() > MAX_TRANSFER_FILENAME )
				text = text.substring(0, MAX_TRANSFER_FILENAME);

			// Windowsの予約デバイス名を避ける
			String conRemoved = text.toLowerCase();
			// Only an exact match after lowercasing is cleared: "CON" and "lpt1" fall back to the
			// default name, while "console" is kept.
			conRemoved = conRemoved.replaceAll("^(con|prn|aux|nul|lpt[0-9])$", "");

			// The default name is used both for text that is empty after cleaning and for reserved
			// device names.
			if ( ( text.length() != 0 ) && ( conRemoved.length() != 0 ) )
				return text;

			return "名称未設定";	//todo 国際化対応

		}

		private void clean() {

			// Only top-level entries are deleted; a subdirectory that is not empty fails to delete
			// and is skipped without error.
			File[] files = tempDir.listFiles();
			if ( files == null )
				return;

			// 以前に消えなかったファイルの一掃
			for ( int i=0 ; i<files.length ; i++ )
				files[i].delete();

		}


	}


	/**
	 * Pairs one FileManagerImpl with a ThumbnailManager built on it, and takes itself out of the
	 * outer modelContexts list when disposed.
	 */
	private class TreeModelContextImpl implements TreeEditorModelContext {

		private ThumbnailManager thumbManager;
		private FileManagerImpl fileManager;

		public TreeModelContextImpl(File baseDir, String name, boolean allRemovable) {

			fileManager = new FileManagerImpl(baseDir, name, allRemovable);
			// The thumbnail manager receives this file manager, so it has to be disposed first.
			thumbManager = new ThumbnailManager(fileManager, MAX_THUMBNAILS);

		}

		@Override
		public void dispose() {

			// Null checks make dispose safe to repeat; after it both getters return null.
			if (thumbManager != null) {
				thumbManager.dispose();
				thumbManager = null;
			}

			if ( fileManager != null ) {

				fileManager.dispose();
				fileManager = null;

			}

			// This removal is why the outer dispose loop runs from the end of the list.
			TreeEditorContext.this.modelContexts.remove(this);

		}

		/* --- ModelContext --- */
		@Override
		public ThumbnailManager getThumbnailManager() {
			return thumbManager;
		}

		@Override
		public FileManager getFileManager() {
			return fileManager;
		}

	}

	/**
	 * Keeps the config's recent-color list in step with the shared recentColorModel.
	 */
	private class RecentColorObserver implements ListDataListener{

		@Override
		public void contentsChanged(ListDataEvent event) {
			saveRecentColor();
		}

		@Override
		public void intervalAdded(ListDataEvent event) {
			saveRecentColor();
		}

		@Override
		public void intervalRemoved(ListDataEvent event) {
			saveRecentColor();
		}

		/**
		 * Saving happens only when the model really differs from the stored list, so events that
		 * leave the same values cause no write.
		 */
		private void saveRecentColor() {

			// 更新が無い場合はnull
			List<Integer> updatedList = getUpdatedList();
			if ( updatedList == null )
				return;

			TreeEditorConfig config = getConfig();
			config.setRecentColors(updatedList);
			saveConfig();

		}

		private List<Integer> getUpdatedList() {

			// Compares the model's current colors, converted with getRGB, with the list held by
			// the current config.
			List<Integer> currentList = toColorList(recentColorModel);
			TreeEditorConfig config = getConfig();
			List<Integer> oldList = config.getRecentColors();

			// A different length is enough to count as changed, so no element comparison is
			// needed.
			if (currentList.size() != oldList.size())
				return currentList;


			for (int i = 0 ; i < currentList.size() ; i++ ) {

				Integer currentValue = currentList.get(i);
				Integer oldValue = oldList.get(i);

				if ( ! currentValue.equals(oldValue) )
						return currentList;

			}

			// Null means same length and equal values in every position, so nothing has to be
			// saved.
			return null;

		}

	}

}
