/*
 * Reads and writes tree documents as .zte archives that hold the node tree in root.xml and the
 * document style in style.xml, both written with XMLEncoder. Saving imports the model's tree into
 * a zip-backed store, encodes the tree and the style into a byte buffer and stores each one as an
 * entry; saving by file name goes through a temporary file first. Loading opens the archive,
 * decodes both entries, uses the default style when style.xml is absent, and copies the tree for
 * the caller's DataStore. Every XML read first goes through createDecoder, which parses the bytes
 * with SAX against the allow-lists built in the static block. The class also imports images and
 * files as attachments, exports a tree as tab-indented text, and provides stream close and copy
 * helpers.
 */
package jp.drarelor.treeeditor;

import java.awt.image.RenderedImage;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.config.DocumentStyle;

public class TreeNodeDataManager {

    /**
     * Entry names inside the archive; load requires ROOT_XML, while STYLE_XML may be absent.
     */
    public static final String ROOT_XML = "root.xml";
    public static final String STYLE_XML = "style.xml";
    /**
     * Includes the leading dot and is matched case-insensitively by isZip.
     */
    public static final String EXT_ZIP = ".zte";

    // 文書のXMLに読めるもの: XMLEncoderの書く要素、文書のBeanとその値のクラス、
    // それらのプロパティを読むメソッドと、リスト、列挙、公開フィールドのメソッド
    private static final List<String> BEAN_ELEMENTS = Arrays.asList("java", "object", "void", "array", "class",
            "null", "string", "char", "byte", "short", "int", "long", "float", "double", "boolean");
    /**
     * A mutable copy, so the static block can append classes after the getter names have been
     * collected.
     */
    private static final List<String> BEAN_CLASSES = new ArrayList<String>(Arrays.asList(
            "jp.drarelor.treeeditor.TreeNode", "jp.drarelor.treeeditor.Metadata", "jp.drarelor.treeeditor.MetadataDef",
            "jp.drarelor.treeeditor.attachment.AttachedContent", "jp.drarelor.treeeditor.image.ImageContent",
            "jp.drarelor.treeeditor.link.LinkedContent", "jp.drarelor.treeeditor.config.DocumentStyle",
            "jp.drarelor.treeeditor.config.NodeStyle", "jp.drarelor.treeeditor.config.NodeColorStyle",
            "jp.drarelor.treeeditor.config.HandleColor", "java.awt.Color", "java.awt.Dimension", "java.awt.Rectangle"));
    /**
     * Starts with the list, enum and field methods; the static block appends the getter names of
     * every bean class.
     */
    private static final List<String> BEAN_METHODS = new ArrayList<String>(Arrays.asList(
            "add", "set", "remove", "clear", "valueOf", "getField"));
    static {
        // Introspection stops at Object, so getClass never becomes an allowed method. A missing
        // class or a failed introspection aborts class loading with ExceptionInInitializerError.
        try {
            for (String name : BEAN_CLASSES) {
                for (PropertyDescriptor p : Introspector.getBeanInfo(Class.forName(name), Object.class)
                        .getPropertyDescriptors()) {
                    if (p.getReadMethod() != null)
                        BEAN_METHODS.add(p.getReadMethod().getName());
                }
            }
        } catch (ClassNotFoundException | IntrospectionException e) {
            throw new ExceptionInInitializerError(e);
        }
        // These are added after the loop, so they may appear as class names while none of their
        // getters become allowed methods.
        BEAN_CLASSES.addAll(Arrays.asList("jp.drarelor.treeeditor.link.LinkedContent$ThumbnailType",
                "java.lang.Enum", "java.util.ArrayList", "java.beans.XMLDecoder"));
    }

    /**
     * ファイル名がzipかどうかを返します。
     * @param filename ファイル名
     * @return zipの場合はtrue
     */
    public static boolean isZip(String filename) {
        if (filename == null) {
            return false;
        }
        // The name is lower-cased first, so "Doc.ZTE" counts as a zip.
        String lfilename = filename.toLowerCase();
        if (lfilename.endsWith(EXT_ZIP)) {
            return true;
        }
        return false;
    }

    /**
     * ファイル名が画像かどうかを返します。
     * @param filename ファイル名
     * @return 画像の場合true
     */
    public static boolean isImage(String filename) {
        if (filename == null) {
            return false;
        }
        String lfilename = filename.toLowerCase();
        if (lfilename.endsWith(".jpg")
                || lfilename.endsWith(".jpeg")
                || lfilename.endsWith(".png")
                || lfilename.endsWith(".gif") || lfilename.endsWith(".bmp")) {
            return true;
        }
        return false;
    }

    /**
     * ファイルの拡張子を置き換えます。
     * @param filename ファイル名
     * @param newext 新しい拡張子
     * @return 置き換え後のファイル名
     */
    public static String replaceExt(String filename, String newext) {
        if (filename == null || newext == null) {
            throw new IllegalArgumentException();
        }
        // pos > 0 keeps a name made only of a leading dot: ".zte" with ".xml" gives ".zte.xml",
        // while "note.txt" with ".zte" gives "note.zte". A name with no dot just gets newext
        // appended.
        final int pos = filename.lastIndexOf(".");
        if (pos > 0) {
            filename = filename.substring(0, pos);
        }
        return filename + newext;
    }

    // 一時ファイルに保存してから指定のファイルへコピーする
    public static void save(TreeEditorModel model, String filename, TaskStatus taskStatus) throws IOException {
        File tempFile = null;
        try {
            // The target file is opened only after the whole archive has been written, so a
            // failure while building the archive never touches it. deleteOnExit backs up the
            // delete in the finally block.
            tempFile = File.createTempFile("treeNodeData", ".tmp");
            tempFile.deleteOnExit();

            OutputStream out = new FileOutputStream(tempFile);
            // The stream overload closes the stream it is given, so the temp file is complete and
            // closed before the copy starts.
            save(model, new BufferedOutputStream(out), taskStatus);

            // The variable is cleared so it can hold the target stream, and the finally below
            // closes only the streams opened here.
            out = null;

            InputStream in = null;
            try {
                in = new FileInputStream(tempFile);
                out = new FileOutputStream(filename);
                copy(in, out);
            } finally {
                close(in);
                close(out);
            }
        } finally {
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    // XMLファイルだけをロードする
    public static TreeNode loadNode(String filename) throws IOException {
        // createDecoder reads the whole file and closes it. A root object that is not a TreeNode
        // gives ClassCastException.
        XMLDecoder d = createDecoder(new FileInputStream(filename));
        Object obj = d.readObject();
        d.close();
        return (TreeNode) obj;
    }

    public static TreeEditorModel load(FileManager fileManager, String filename, DataStore dataStore,
            TaskStatus taskStatus) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(filename);
            // filename only labels the progress message; the file stream is closed here after the
            // overload returns.
            return load(fileManager, filename, new BufferedInputStream(in), dataStore, taskStatus);
        } finally {
            close(in);
        }
    }

    public static TreeEditorModel load(FileManager fileManager, String filename, InputStream in, DataStore dataStore,
            TaskStatus taskStatus) throws IOException {
        String msgopt = "";
        if (filename != null) {
            msgopt = (" " + filename);
        }
        // There are four sub-steps, in this order: open the archive, decode root.xml, decode or
        // default the style, then copy the nodes.
        TaskStatus[] subStatus = taskStatus.beginSubTask(
                "ZTEファイルを読み込んでいます..." + msgopt, 4);
        try {
            InputStream in2 = null;
            subStatus[0].begin("ZTEファイルを読み込んでいます...", 1, true);
            ZipInputDataStore sourceStore = new ZipInputDataStore(fileManager, in);

            subStatus[0].progress();
            subStatus[0].end();

            subStatus[1].begin("root.xmlを読み込んでいます...", 1, true);
            in2 = sourceStore.load(ROOT_XML);
            TreeNode node = loadNode(in2);

            subStatus[1].progress();
            subStatus[1].end();

            subStatus[2].begin("style.xmlを読み込んでいます...", 1, true);
            DocumentStyle style = null;
            if (sourceStore.exists(STYLE_XML)) {
                in2 = sourceStore.load(STYLE_XML);
                style = loadStyle(in2);
            } else {
                style = DocumentStyle.getDefault();
            }

            subStatus[2].progress();
            subStatus[2].end();

            // This step is sized by the node count of the decoded tree. copyNode gets both the
            // archive store and dataStore, and its copy, not the decoded tree, goes into the
            // model.
            subStatus[3].begin("データを解析しています...", TreeNodeUtil.countNodes(node), false);

            TreeNode copied = node.copyNode(sourceStore, dataStore, subStatus[3]);
            subStatus[3].end();

            // The store is disposed only after the copy, because copyNode still uses it.
            sourceStore.dispose();

            return new TreeEditorModel(copied, style, dataStore);
        } finally {
            // taskStatus is ended even when a step throws.
            taskStatus.end();
        }
    }

    public static void save(TreeEditorModel model, OutputStream out, TaskStatus taskStatus) throws IOException {
        // The 4 covers the four progress() calls below; the node count covers importNode, which
        // gets the same taskStatus.
        taskStatus.begin("保存しています...",
                4 + TreeNodeUtil.countNodes(model.getRootNode()), false);
        try {
            ZipOutputDataStore dataStore = new ZipOutputDataStore(model.getDataStore(), out);

            // The model's tree is imported into a new TreeNode with the model's store as the
            // source and the zip store as the target, and the result is what root.xml encodes.
            TreeNode rootNode = new TreeNode().importNode(
                    model.getRootNode(), model.getDataStore(), dataStore, taskStatus);

            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            XMLEncoder e = new XMLEncoder(byteOut);

            e.writeObject(rootNode);
            // close finishes the XML document, so the buffer is complete only after this call.
            e.close();

            byteOut.flush();

            taskStatus.progress();

            dataStore.save(ROOT_XML, new ByteArrayInputStream(byteOut.toByteArray()));

            taskStatus.progress();

            // The buffer is emptied so the same one can hold style.xml next.
            byteOut.reset();

            e = new XMLEncoder(byteOut);

            // The model's style is copied into a new DocumentStyle, and that copy is what gets
            // encoded.
            DocumentStyle saveDocStyle = new DocumentStyle();
            DocumentStyle.copy(model.getStyle(), saveDocStyle);

            e.writeObject(saveDocStyle);
            e.close();

            byteOut.flush();

            taskStatus.progress();

            dataStore.save(STYLE_XML, new ByteArrayInputStream(byteOut.toByteArray()));
            // The store is disposed only after both entries have been saved.
            dataStore.dispose();

            taskStatus.progress();

            out.flush();
        } finally {
            // out is closed here in every case, so callers cannot write to it afterwards.
            close(out);
            taskStatus.end();
        }
    }

    // XMLの内容だけ読み込む
    public static TreeNode loadNode(InputStream in) throws IOException {
        // in is closed even when decoding fails. A root object of another type gives
        // ClassCastException.
        try {
            XMLDecoder d = createDecoder(in);
            Object obj = d.readObject();
            d.close();
            return (TreeNode) obj;
        } finally {
            close(in);
        }
    }

    /** XMLを読み切って閉じ、上の要素とクラスとメソッドだけで書かれていれば、それを読むデコーダを返す。 */
    private static XMLDecoder createDecoder(InputStream in) throws IOException {
        byte[] xml;
        try {
            // The whole stream is kept in memory because it is parsed twice: once by SAX to check
            // it, then by XMLDecoder.
            xml = in.readAllBytes();
        } finally {
            close(in);
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Any DOCTYPE declaration makes the parse fail.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler() {
                // Holds the character data seen since the last start tag; endElement reads it for
                // class elements.
                private StringBuilder text = new StringBuilder();

                // A stack of the method attribute of each open element, with null when the
                // attribute is absent, so the top is always the enclosing element's method.
                private ArrayList<String> methods = new ArrayList<String>();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes)
                        throws SAXException {
                    String method = attributes.getValue("method");
                    String property = attributes.getValue("property");
                    // Any name missing from its list fails the whole parse, but an absent
                    // attribute (null) passes.
                    check(BEAN_ELEMENTS, qName);
                    check(BEAN_CLASSES, attributes.getValue("class"));
                    check(BEAN_METHODS, method);
                    // クラスには届かない: プロパティのclassは読まず、getFieldのフィールドには値を入れるだけ
                    if (property != null && property.toLowerCase().endsWith("class"))
                        reject(property);
                    // The stack top is still the parent here, because the current element is
                    // pushed afterwards. A void directly inside a getField element is accepted
                    // only with method="set"; one with another method or no method attribute is
                    // refused.
                    if (qName.equals("void") && !"set".equals(method) && !methods.isEmpty()
                            && "getField".equals(methods.get(methods.size() - 1)))
                        reject(qName);
                    // A value is pushed for every element, null included, so each pop in
                    // endElement matches its start.
                    methods.add(method);
                    text.setLength(0);
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    methods.remove(methods.size() - 1);
                    // For a class element such as java.awt.Color written as text, the trimmed text
                    // is checked against BEAN_CLASSES, just like a class attribute.
                    if (qName.equals("class"))
                        check(BEAN_CLASSES, text.toString().trim());
                }

                private void check(List<String> allowed, String name) throws SAXException {
                    if (name != null && !allowed.contains(name))
                        reject(name);
                }

                private void reject(String name) throws SAXException {
                    throw new SAXException("文書に読めない要素です: " + name);
                }
            });
        } catch (ParserConfigurationException | SAXException e) {
            // Any parse failure or rejection reaches callers as an IOException that carries the
            // SAX message.
            throw new IOException(e.getMessage(), e);
        }
        // The decoder reads the same bytes that passed the check.
        return new XMLDecoder(new ByteArrayInputStream(xml));
    }

    public static DocumentStyle loadStyleFromZip(FileManager fileManager, File file) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return loadStyleFromZip(fileManager, new BufferedInputStream(in));
        } finally {
            if (in != null) {
                close(in);
            }
        }
    }

    public static DocumentStyle loadStyleFromZip(FileManager fileManager, InputStream in) throws IOException {
        InputStream in2 = null;
        ZipInputDataStore sourceStore = null;
        try {
            sourceStore = new ZipInputDataStore(fileManager, in);
            // Unlike load, this requires the style entry and does not fall back to the default
            // style.
            in2 = sourceStore.load(STYLE_XML);
            return loadStyle(in2);
        } finally {
            if (sourceStore != null) {
                // The archive store is disposed whether or not decoding succeeds.
                sourceStore.dispose();
            }
        }
    }

    public static DocumentStyle loadStyle(InputStream in) throws IOException {
        try {
            XMLDecoder d = createDecoder(in);
            Object obj = d.readObject();
            d.close();
            // A root object that is not a DocumentStyle gives ClassCastException.
            return (DocumentStyle) obj;
        } finally {
            close(in);
        }
    }

    public static AttachedContent loadImage(TreeNode context, RenderedImage image, FileManager fileManager,
            DataStore dataStore, TaskStatus taskStatus)
            throws IOException {
        // Every argument is required; a null one throws IllegalArgumentException before any
        // progress starts.
        if (context == null || image == null || fileManager == null || dataStore == null || taskStatus == null) {
            throw new IllegalArgumentException();
        }

        taskStatus.begin("画像のインポート中...", 2, false);

        File file = null;
        try {
            // The image is written as PNG to a temp file from fileManager, and that file's name is
            // used both as the content name and as its filename.
            file = fileManager.createTempFile("importedimage", ".png");

            ImageIO.write(image, "png", file);

            taskStatus.progress();

            // The factory comes from context for AttachedContent and is given dataStore and the
            // temp file.
            AttachedContent content = (AttachedContent) context.getRichContentFactory(
                    AttachedContent.class).create(dataStore, file.getName(), file);
            content.setFilename(file.getName());

            taskStatus.progress();

            return content;
        } finally {
            taskStatus.end();
            // The temp file is deleted when the method ends, whether it succeeds or not, so the
            // returned content cannot depend on that file.
            if (file != null) {
                file.delete();
            }
        }
    }

    public static AttachedContent loadAttachment(TreeNode context, File file,
            DataStore dataStore, TaskStatus taskStatus) throws IOException {
        if (context == null || file == null || dataStore == null || taskStatus == null) {
            throw new IllegalArgumentException();
        }

        // This is a single progress step; unlike loadImage, it uses the caller's file directly and
        // leaves it in place.
        taskStatus.begin("ファイルのインポート中... " + file.getName(), 1, true);
        try {
            AttachedContent content = (AttachedContent) context.getRichContentFactory(
                    AttachedContent.class).create(dataStore, file.getName(), file);

            content.setFilename(file.getName());

            taskStatus.progress();

            return content;
        } finally {
            taskStatus.end();
        }
    }

    /**
     * Writes the subtree in pre-order, one line per node, starting with no indentation.
     */
    public static void exportText(TreeNode node, PrintStream ps) throws IOException {
        writeNode(node, ps, 0);
    }

    // ノードのテキストを階層に応じたタブ付きで出力する
    private static void writeNode(TreeNode node, PrintStream ps, int level) {
        // Each line gets level tabs before its text, so a root, its child and a grandchild print
        // as "root", "\tchild" and "\t\tgrandchild".
        for (int i = 0; i < level; i++) {
            ps.print("\t");
        }

        ps.println(node.getText());

        // The recursion depth equals the tree depth.
        for (int c = 0; c < node.getChildrenCount(); c++) {
            TreeNode cnode = node.getChild(c);
            writeNode(cnode, ps, level + 1);
        }

    }

    /**
     * A null stream is ignored and a failing close is swallowed, so these helpers can run in
     * finally blocks without replacing an earlier exception.
     */
    public static void close(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ex) {
        }
    }

    public static void close(OutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException ex) {
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) {
            throw new IllegalArgumentException();
        }
        // Copies byte by byte through buffered wrappers, so each read or write does not go
        // straight to the underlying stream. Neither stream is closed here.
        InputStream bin = new BufferedInputStream(in);
        OutputStream bout = new BufferedOutputStream(out);

        int ch = -1;
        while ((ch = bin.read()) != -1) {
            bout.write(ch);
        }
        // This flush pushes the last buffered bytes into out; closing out is left to the caller,
        // as save does.
        bout.flush();
    }
}
