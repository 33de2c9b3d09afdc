/*
 * Wraps an array of tree nodes as a clipboard or drag-and-drop payload, and its static helpers
 * turn incoming transfer objects back into tree nodes. On export, the same nodes are offered as
 * XML (a copy serialized into a byte stream), as exported text, as a list of temp files, and, when
 * there is one image node, as a decoded image. The temp files written for the file-list flavor are
 * cached in tempFiles until dispose releases them. On import, getTransferObject lets a
 * TransferableTypeSelector pick how to extract data, and getTreeNode then builds nodes according
 * to the runtime type of the extracted object.
 */
package jp.drarelor.treeeditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.action.DefaultModelStatus;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.io.FilePath;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelLoader;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.io.ModelSaver;
import jp.drarelor.treeeditor.io.ModelTypeManager;
import jp.drarelor.treeeditor.link.ImageThumbnailFactory;
import jp.drarelor.treeeditor.link.LinkResolver;
import jp.drarelor.treeeditor.link.LinkedContent;
import jp.drarelor.treeeditor.link.TargetImage;
import jp.drarelor.treeeditor.link.TargetText;
import jp.drarelor.treeeditor.link.TextThumbnailFactory;
import jp.drarelor.treeeditor.link.ThumbnailFactory;

/**
 * {@link TreeNode}をTransferable化するためのクラスです。
 * 
 * <p>
 * ノードが1つだけで、そのコンテンツが画像の場合に限り、
 * {@link java.awt.datatransfer.DataFlavor#imageFlavor}をサポートします。
 * </p>
 */
public class TransferableNode implements DisposableTransferable {
	
	/**
	 * The XML flavor is built from this string without a class parameter, so DataFlavor uses
	 * InputStream as its representation class; that is why getTreeNode treats an InputStream as
	 * XML data.
	 */
	public static final String XML_MIME_TYPE = "application/treeeditor+xml";
	/**
	 * Context values for isAcceptable: only CONTEXT_CLIPBOARD and CONTEXT_DND_NODE accept plain
	 * strings, while CONTEXT_DND_ALL and unknown values do not.
	 */
	public static final int CONTEXT_DND_ALL = 0;
	public static final int CONTEXT_DND_NODE = 1;
	public static final int CONTEXT_CLIPBOARD = 2;
	
	/**
	 * Both caches stay null until the first call to getDefaultFlavors or getXmlFlavor fills them.
	 */
	private static DataFlavor[] defaultFlavors = null;
	private static DataFlavor xmlFlavor = null;
	
	

	private TreeEditorFrame ownerFrame;
	private ModelTypeManager modelTypeManager;
	private FileManager fileManager;
	private TreeNode[] nodes;
	private DataStore dataStore;
	/**
	 * Files written by getFileList, reused on later file-list requests so repeated calls return
	 * the same files; null before the first request and again after dispose.
	 */
	private File[] tempFiles;
	


	/**
	 * Null arguments throw IllegalArgumentException; a selector that finds no usable type yields
	 * null rather than an exception.
	 */
	public static Object getTransferObject(Transferable trans,
			TransferableTypeSelector selector)
			throws IOException, UnsupportedFlavorException {

		if ((trans == null) || (selector == null)) {
			throw new IllegalArgumentException();
		}

		TransferableFinder finder = selector.selectType(trans);
		if (finder == null) {
			return null;
		}
		return finder.findFrom(trans);
	}
	
	/**
	 * 引数として渡されたTransferableをTreeNodeに変換可能かどうか調べます。
	 * 
	 * @param context
	 *            Transferableの利用状況を示す定数を指定します。
	 * @param trans
	 *            調べる対象のTransferableを引数に渡します。
	 * @return 調べた結果の真偽を返します。変換可能な場合は{@code true}を、そうでない場合は{@code false}を返します。
	 */
	public static boolean isAcceptable(int context, Transferable trans) {
		
		if (trans == null) {
			return false;
		}
		
		// This local shadows the static field of the same name but holds the same cached flavor.
		DataFlavor xmlFlavor = getXmlFlavor();
		// XML, file lists and images are accepted in every context, checked before the context
		// matters.
		if (trans.isDataFlavorSupported(xmlFlavor)) {
			return true;
		}
		
		if (trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return true;
		}
		
		if (trans.isDataFlavorSupported(DataFlavor.imageFlavor)) {
			return true;
		}
		
		// A transferable that offers only stringFlavor is accepted for clipboard and node drags,
		// but rejected for CONTEXT_DND_ALL.
		switch (context) {
		case CONTEXT_CLIPBOARD:
		case CONTEXT_DND_NODE:
			if (trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				return true;
			}
			break;
		case CONTEXT_DND_ALL:
			break;
		default:
			break;
		}
		
		return false;
	}

	
	
	
	/**
	 * Dispatches on the runtime type of transObj: InputStream is read as XML, List as files or
	 * links, RenderedImage as an image node, String as a text node, and Link as a link node. Any
	 * other type, a null XML result, or a file list that yields no nodes falls through to null.
	 */
	public static TreeNode[] getTreeNode(TreeEditorFrame editorFrame,
			TreeEditorModel model, Object transObj,
			FileManager fileManager, DataStore dataStore,
			TaskStatus taskStatus)
			throws IOException, UnsupportedFlavorException {

		if (editorFrame == null || model == null) {
			throw new IllegalArgumentException();
		}
		
		if (transObj instanceof InputStream) {
			TreeNode[] nodes = getXmlTreeNodes(model.getRootNode(),
					transObj, fileManager, dataStore, taskStatus);
			if (nodes != null) {
				return nodes;
			}
		} else if (transObj instanceof List<?>) {
			TreeNode[] nodes = getFileTreeNodes(editorFrame, model,
					transObj, fileManager, dataStore, taskStatus);
			// An empty array is not returned; it falls through to null so callers see a single
			// "nothing usable" value.
			if ((nodes != null) && (nodes.length > 0)) {
				return nodes;
			}
		} else if (transObj instanceof RenderedImage) {
			TreeNode node = getImageTreeNode(model,
					(RenderedImage) transObj, fileManager, dataStore,
					taskStatus);
			return new TreeNode[] { node };
		} else if (transObj instanceof String) {
			TreeNode node = getTextTreeNode(model, (String) transObj,
					taskStatus);
			return new TreeNode[] { node };
		} else if (transObj instanceof Link) {
			TreeNode node = getLinkTreeNode(editorFrame.getContext(),
					model, (Link) transObj, fileManager, dataStore,
					taskStatus);
			return new TreeNode[] { node };
		}
		return null;
	}
	
	/**
	 * XMLデータを表す{@link DataFlavor}を取得します。
	 * 
	 * @return {@link DataFlavor}がXMLデータだと判定するための、{@link DataFlavor}
	 */
	public static DataFlavor getXmlFlavor() {
		
		// Built once. The checked ClassNotFoundException from the DataFlavor constructor is
		// rethrown unchecked so callers need not handle it.
		if (xmlFlavor == null) {
			try {
				xmlFlavor = new DataFlavor(XML_MIME_TYPE);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		return xmlFlavor;
	}	
	
	/**
	 * TreeNode へ変換できるdataFlavorを取得します。
	 * @return TreeNode へ変換できるdataFlavorが配列として返されます。
	 */
	public static DataFlavor[] getDefaultFlavors() {
		
		// Same flavors in the same order that isAcceptable tests them: XML, file list, image, then
		// string.
		if (defaultFlavors == null) {
			defaultFlavors = new DataFlavor[] {
					getXmlFlavor(),
					DataFlavor.javaFileListFlavor,
					DataFlavor.imageFlavor,
					DataFlavor.stringFlavor
					};
		}
		return defaultFlavors;
	}
	
	private static TreeNode[] getXmlTreeNodes(TreeNode context, Object transObj,
			FileManager fileManager, DataStore dataStore,
			TaskStatus taskStatus)
			throws IOException, UnsupportedFlavorException {
		
		// Two sub-steps: subTasks[0] loads the stream into a temporary model, and subTasks[1]
		// imports it into the target tree.
		TaskStatus[] subTasks = taskStatus.beginSubTask("読み込んでいます", 2);
		InputStream in = (InputStream) transObj;
		TreeEditorModel model = TreeNodeDataManager.load(fileManager, null, in, dataStore, subTasks[0]);
		TreeNode containerNode = model.getRootNode();
		
		if (containerNode == null) {
			return null;
		}
		// The loaded tree is imported under the target model's root node, with the same store used
		// as source and destination, producing a copy whose children are returned.
		TreeNode newNode = context.importNode(containerNode, dataStore, dataStore, subTasks[1]);
		// The loaded container's contents are released once the imported copy exists, so the
		// temporary model does not keep its data alive.
		dispose(containerNode, dataStore);
		containerNode = newNode;
		
		ArrayList<TreeNode> nodeList = new ArrayList<TreeNode>();
		for (int i = 0; i < containerNode.getChildrenCount(); i++) {
			TreeNode node = containerNode.getChild(i);
			nodeList.add(node);
		}
		
		return nodeList.toArray(new TreeNode[0]);
	}
	
	private static TreeNode[] getFileTreeNodes(TreeEditorFrame editorFrame,
			TreeEditorModel model, Object transObj,
			FileManager fileManager, DataStore dataStore,
			TaskStatus taskStatus)
			throws IOException, UnsupportedFlavorException {
		
		List<?> fileList = (List<?>) transObj;
		if (fileList.size() <= 0) {
			return null;
		}

		ArrayList<TreeNode> nodeList = new ArrayList<TreeNode>();
		// The first element decides how the whole list is handled, either as links or as files,
		// and every element is then cast to that type.
		if (fileList.get(0) instanceof Link) {
			TaskStatus[] subTasks = taskStatus.beginSubTask("サムネイルを作成しています", fileList.size());
			int index = 0;
			for (Object linkObj: fileList) {
				Link link = (Link) linkObj;
				nodeList.add(getLinkTreeNode(editorFrame.getContext(), model, link,
						fileManager, dataStore, subTasks[index]));
				index++;
			}
		} else {
			File file = null;
			// Directories and files that loadNode cannot turn into a node are skipped, so the
			// result can be shorter than the list; for example, three dropped items including one
			// folder give two nodes.
			TaskStatus[] subTaskStatuses = taskStatus.beginSubTask("ファイルをインポートしています", fileList.size());
			for (int i = 0; i < fileList.size(); i++) {
				file = (File) fileList.get(i);
				TreeNode node = loadNode(editorFrame, model, file, fileManager,
						dataStore, subTaskStatuses[i]);
				if (node != null) {
					nodeList.add(node);
				}
			}
			taskStatus.end();
		}
		return nodeList.toArray(new TreeNode[0]);
	}
	
	private static TreeNode getImageTreeNode(TreeEditorModel model,
			RenderedImage image, FileManager fileManager,
			DataStore dataStore, TaskStatus taskStatus)
			throws IOException {
		if ((image == null) || (fileManager == null)
				|| (dataStore == null) || (taskStatus == null)) {
			throw new IllegalArgumentException();
		}
		// The image is stored as attached content relative to the target model's root, then placed
		// on a fresh node.
		AttachedContent content = TreeNodeDataManager.loadImage(model.getRootNode(), image,
				fileManager, dataStore, taskStatus);
		TreeNode node = model.createNewNode();
		node.setContent(content);
		return node;
	}
	
	private static TreeNode getLinkTreeNode(TreeEditorContext editorContext,
			TreeEditorModel model, Link link, FileManager fileManager,
			DataStore dataStore, TaskStatus taskStatus)
			throws IOException {
		
		if ((editorContext == null) || (link == null) || (fileManager == null)
				|| (dataStore == null) || (taskStatus == null)) {
			throw new IllegalArgumentException();
		}
		LinkResolver resolver = editorContext.getLinkResolverManager();
		InputStream thumbIn = null;
		try {
			// The factory type chooses the thumbnail: an image factory gives a stream of the
			// thumbnail image, and a text factory gives UTF-8 bytes of a summary. Any other
			// factory leaves the stream and type null and validThumb true.
			ThumbnailFactory thumbFactory = resolver.getThumbnailFactory(link);
			
			boolean validThumb = true;
			LinkedContent.ThumbnailType thumbType = null;
			if (thumbFactory instanceof ImageThumbnailFactory) {
				// サムネイルを作成して、それをコンテンツデータとする
				TargetImage image = null;
				try {
					image = ((ImageThumbnailFactory) thumbFactory).createThumbnail(editorContext, model,
							link, taskStatus, true);
				} catch (NoSuchMethodError e) {
					image = ((ImageThumbnailFactory) thumbFactory).createThumbnail(editorContext, model, link, true);
				} catch (AbstractMethodError e) {
					image = ((ImageThumbnailFactory) thumbFactory).createThumbnail(editorContext, model, link, true);
				}
				
				thumbIn = image.open();
				validThumb = image.isValid();
				thumbType = LinkedContent.ThumbnailType.IMAGE;
			} else if (thumbFactory instanceof TextThumbnailFactory) {
				// サムネイルを作成して、それをコンテンツデータとする
				TargetText text = null;
				try {
					text = ((TextThumbnailFactory) thumbFactory).createSummary(editorContext, model,
							link, taskStatus, true);
				} catch (NoSuchMethodError e) {
					text = ((TextThumbnailFactory) thumbFactory).createSummary(editorContext, model, link, true);
				} catch (AbstractMethodError e) {
					text = ((TextThumbnailFactory) thumbFactory).createSummary(editorContext, model, link, true);
				}
				
				// The summary is encoded as UTF-8 so it can be handed to the content factory as a
				// stream, just like an image thumbnail.
				thumbIn = new ByteArrayInputStream(text.getText().getBytes("utf-8"));
				validThumb = text.isValid();
				thumbType = LinkedContent.ThumbnailType.TEXT;
			}
			long lastModified = resolver.getLastModified(editorContext, model, link, null);
			TreeNode node = model.createNewNode();
			RichContentFactory factory = node.getRichContentFactory(LinkedContent.class);
			// The creation arguments are passed positionally as URL, thumbnail stream,
			// last-modified time, validity flag, null and thumbnail type, so their order must be
			// kept.
			LinkedContent content = (LinkedContent)
					factory.create(dataStore, new Object[] {link.getUrl(),
					thumbIn, lastModified, validThumb, null, thumbType });
			// The content is given the target model's current file path together with its node
			// before being attached.
			content.changePath(editorContext, model, model.getCurrentFilePath(), node);
			node.setContent(content);
			
			
			return node;
		} finally {
			// The thumbnail stream is closed whether or not node creation succeeds.
			TreeNodeDataManager.close(thumbIn);
		}
		

	}

	private static TreeNode getTextTreeNode(TreeEditorModel model, String text,
			TaskStatus taskStatus)
			throws IOException {
		if ((model == null) || (text == null) || (taskStatus == null)) {
			throw new IllegalArgumentException();
		}
		// A one-step progress; begin and end are paired through finally even if node creation
		// throws.
		taskStatus.begin("テキストのインポート中...", 1, false);
		try {
			TreeNode node = model.createNewNode();
			node.setText(text);
			taskStatus.progress();
			return node;
		} finally {
			taskStatus.end();
		}
	}
	
	private static TreeNode loadNode(TreeEditorFrame editorFrame,
			TreeEditorModel model, File file, FileManager fileManager,
			DataStore dataStore, TaskStatus taskStatus)
			throws IOException {
		
		if ((editorFrame == null) || (model == null)) {
			throw new IllegalArgumentException();
		}
		
		TreeNode node = null;
		AttachedContent content = null;
		TreeEditorContext editorContext = editorFrame.getContext();
		// The canonical path is used both to pick a loader and to locate the model.
		String path = file.getCanonicalPath();
		ModelLoader loader = null;
		
		// A file that some registered loader recognizes is read as a whole model and imported as a
		// subtree; any other file becomes a single node with attached content.
		if ((loader = editorContext.getModelTypeManager().getLoader(path)) != null) {
			TaskStatus[] subTasks = taskStatus.beginSubTask("読み込んでいます", 2);
			DefaultModelStatus modelStatus = new DefaultModelStatus(subTasks[0]);
			TreeEditorModel containerModel = loader.load(editorContext
					.getModelTypeManager().getLocation(path), fileManager,
					dataStore, modelStatus);
			// The loaded model gets the file's own path before its root is imported into the
			// target model.
			containerModel.changePath(editorContext, FilePath.getPath(path));
			TreeNode containerNode = containerModel.getRootNode();
			node = model.getRootNode().importNode(containerNode,
					dataStore, dataStore, subTasks[1]);
			dispose(containerNode, dataStore);
			// Shows the results gathered by modelStatus during the load, with the editor frame as
			// the dialog owner.
			modelStatus.showResultDialog(editorFrame);
		} else {
			// Directories without a loader produce no node, and getFileTreeNodes skips them.
			if (file.isDirectory()) {
				return null;
			}
			content = TreeNodeDataManager.loadAttachment(model.getRootNode(), file, dataStore, taskStatus);
			node = model.createNewNode();
			node.setContent(content);
		}
		
	
		return node;
	}

	/**
	 * Recursively releases content depth-first; a null node is ignored.
	 */
	private static void dispose(TreeNode containerNode, DataStore ds) {
		
		if (containerNode == null) {
			return;
		}
		
		RichContent content = containerNode.getContent();
		if (content != null) {
			// The content is detached before it is disposed, so the node no longer refers to
			// released data.
			containerNode.setContent(null);
			content.dispose(ds);
		}
		
		for (int i = 0; i < containerNode.getChildrenCount(); i++) {
			TreeNode childNode = containerNode.getChild(i);
			dispose(childNode, ds);
		}
	}
	

	
	
	
	
	
	
	/**
	 * {@link TreeNode}の配列をラップしたTransferableを生成します。
	 * 
	 * @param ownerFrame
	 *            このTransferableを所有する{@link TreeEditorFrame}を設定します。
	 * @param fileManager
	 *            ドキュメントを扱うための{@link FileManager}を設定します。
	 * @param nodes
	 *            ラップするノード
	 * @param dataStore
	 *            ラップするノードのデータを保持している{@link DataStore}を指定します。
	 * @throws IllegalArgumentException
	 *             ownerFrameがnullである場合例外を投げます。
	 */
	public TransferableNode(TreeEditorFrame ownerFrame, FileManager fileManager,
			TreeNode[] nodes, DataStore dataStore) {

		// Only ownerFrame is checked here; nodes must still be non-null for the export methods to
		// work.
		if (ownerFrame == null) {
			throw new IllegalArgumentException();
		}
		
		this.ownerFrame = ownerFrame;
		// The model type manager is read once from the frame's context and later used by
		// getFileList to pick savers.
		this.modelTypeManager = ownerFrame.getContext().getModelTypeManager();
		this.fileManager = fileManager;
		this.nodes = nodes;
		this.dataStore = dataStore;
		this.tempFiles = null;
	}

	/**
	 * 管理しているデータを破棄します。
	 */
	@Override
	public void dispose() {
		// Releases the cached temp files and clears the cache, so a later file-list request writes
		// fresh files.
		if (tempFiles != null) {
			for (int i = 0; i < tempFiles.length; i++) {
				this.fileManager.releaseTempFile(tempFiles[i]);
			}
			tempFiles = null;
		}
	}

	/**
	 * データをTransferableから抽出します。 <br>
	 * サポートしていないフレーバーが指定された場合はnullが返ります。
	 * 
	 * @param which
	 *            取得するデータのフレーバーを指定します。
	 * @return 取得したデータが返されます。
	 */
	@Override
	public Object getTransferData(DataFlavor which) {

		// Unsupported or null flavors return null instead of throwing UnsupportedFlavorException.
		if (which == null) {
			return null;
		}
		
		if (which.equals(getXmlFlavor())) {
			// Each XML request serializes the nodes again into a new stream.
			return getXmlInputStream(new NullTaskStatus());
		}
		
		// The image flavor is served only when isImage holds, matching isDataFlavorSupported.
		if (isImage() && which.equals(DataFlavor.imageFlavor)) {
			return getImage();
		}

		if (which.equals(DataFlavor.stringFlavor)) {
			return getString();
		}
		
		if (which.equals(DataFlavor.javaFileListFlavor)) {
			return getFileList(new NullTaskStatus());
		}

		return null;
	}

	/**
	 * サポートしているフレーバーの一覧を配列として返します。
	 * 
	 * @return サポートしているフレーバーの一覧が返されます。
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() {

		// サポートフレーバーを定義します。
		if (isImage()) {
			// The image flavor is listed only for a single image node; every other case offers
			// XML, string and file list.
			return new DataFlavor[] {
					getXmlFlavor(),
					DataFlavor.stringFlavor,
					DataFlavor.imageFlavor,
					DataFlavor.javaFileListFlavor,
				};
		}
		
		return new DataFlavor[] {
				getXmlFlavor(),
				DataFlavor.stringFlavor,
				DataFlavor.javaFileListFlavor,
				};
	}

	/**
	 * そのフレーバーをサポートしているかどうかを返します。 <br>
	 * dataFlavorがXmlの場合、含まれるコンテンツの数に関わらずサポートされています。 <br>
	 * dataFlavorがimageFlavorの場合、nodeが含むコンテンツの数が１つでない場合はサポートされていません。
	 * また、コンテンツがImageContent以外の場合もサポートされていません。
	 * 
	 * @param dataFlavor
	 *            調べたいデータのフレーバーを引数として渡します。
	 * @return 真偽値が返されます。
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor dataFlavor) {

		if (dataFlavor == null) {
			return false;
		}

		// Mirrors the checks in getTransferData, so every flavor reported here gets a non-null
		// result there.
		if (dataFlavor.equals(getXmlFlavor())) {
			return true;
		}
		
		if (isImage() && dataFlavor.equals(DataFlavor.imageFlavor)) {
			return true;
		}
		
		if (dataFlavor.equals(DataFlavor.stringFlavor)) {
			return true;
		}
		
		if (dataFlavor.equals(DataFlavor.javaFileListFlavor)) {
			return true;
		}
		
		return false;
	}
	
	public TreeNode[] getNodes() {
		return this.nodes;
	}
	
	private InputStream getXmlInputStream(TaskStatus taskStatus) {
		
		// Copies are written to a temporary store so the originals and their store stay untouched;
		// that store is disposed in finally after the bytes are taken.
		DataStore tempDataStore = new DefaultDataStore(fileManager);
		try {
			// The first node creates the container, so an empty nodes array throws
			// IllegalStateException.
			TreeNode containerNode = getContext().createNewNode();
			for (int i = 0; i < nodes.length; i++) {
				TreeNode node = nodes[i];
				containerNode.add(node.copyNode(dataStore, tempDataStore, taskStatus));
			}
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// The copied nodes become children of the container, which is saved as the root of a
			// model whose bytes form the XML payload.
			TreeNodeDataManager.save(new TreeEditorModel(containerNode, tempDataStore), bout, taskStatus);
			bout.flush();
			return new ByteArrayInputStream(bout.toByteArray());
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			tempDataStore.dispose();
		}
	}
	
	private String getString() {
		
		try {
			// The same encoding is used for writing and decoding, so the text round-trips; an
			// empty nodes array yields an empty string.
			String encoding = "UTF-8";
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(bout, true, encoding);
			for (int i = 0; i < nodes.length; i++) {
				TreeNode node = nodes[i];
				TreeNodeDataManager.exportText(node, ps);
			}
			ps.flush();
			return new String(bout.toByteArray(), encoding);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private List<File> getFileList(TaskStatus taskStatus) {

		ArrayList<File> fileList = new ArrayList<File>();
		try {
			if (tempFiles == null) {
				// Each node gets its own temp file, and the saver and location are chosen from
				// that file's path; for example, three nodes give three files, each holding one
				// node as the root of a model.
				for (int i = 0; i < nodes.length; i++) {
					TreeNode node = nodes[i];
					File file = fileManager.createTempFile(node);
					// The file is recorded before saving, so the cleanup in finally also releases
					// a file whose save failed.
					fileList.add(file);
					String path = file.getCanonicalPath();
					ModelLocation location = modelTypeManager.getLocation(path);
					ModelSaver saver = modelTypeManager.getSaver(path);
					// A temp-file path with no registered location or saver is treated as a broken
					// state, not as an I/O error.
					if ((location == null) || (saver == null)) {
						throw new IllegalStateException();
					}
					DefaultModelStatus modelStatus = new DefaultModelStatus(taskStatus);
					saver.save(
							location,
							fileManager,
							new TreeEditorModel(node, dataStore),
							modelStatus);
					modelStatus.showResultDialog(ownerFrame);
				}
				// Caching happens only after every node has been saved; this is what tells the
				// finally block that the files must be kept.
				tempFiles = fileList.toArray(new File[0]);
				return fileList;
			} else {
				// Later requests return a new list holding the cached files, without saving again.
				for (int i = 0; i < tempFiles.length; i++) {
					File tempFile = tempFiles[i];
					fileList.add(tempFile);
				}
				return fileList;
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// 途中で失敗したら、作った一時ファイルを解放する
			if (tempFiles == null) {
				for (File file : fileList)
					fileManager.releaseTempFile(file);
			}
		}
	}
	
	/**
	 * True only for exactly one node whose content is an ImageContent; zero nodes, several nodes
	 * or a null content give false.
	 */
	private boolean isImage() {
		if (nodes.length != 1) {
			return false;
		}
		TreeNode node = nodes[0];
		RichContent content = node.getContent();
		if (content == null) {
			return false;
		}
		if (content instanceof ImageContent) {
			return true;
		}
		return false;
	}
	
	private RenderedImage getImage() {
		InputStream in = null;
		try {
			// Same conditions as isImage, but raised as errors, since callers reach this only
			// after isImage has passed.
			if (nodes.length != 1) {
				throw new IllegalStateException();
			}
			TreeNode node = nodes[0];
			RichContent content = node.getContent();
			if (content == null) {
				throw new IllegalStateException();
			}
			if (!(content instanceof ImageContent)) {
				throw new IllegalStateException();
			}
			ImageContent imageContent = (ImageContent) content;
			in = imageContent.getInputStream(dataStore);
			// ImageIO.read returns null when no installed reader recognizes the data, which is
			// turned into an IOException naming the file.
			BufferedImage image = ImageIO.read(in);
			if (image == null) {
				throw new IOException("画像が読み込めません: " + imageContent.getFilename());
			}
			return image;
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			TreeNodeDataManager.close(in);
		}
	}
	
	/**
	 * The first node acts as the factory for the temporary container in getXmlInputStream.
	 */
	private TreeNode getContext() {
		if (nodes.length == 0) {
			throw new IllegalStateException();
		}
		return nodes[0];
	}
	

	

}
