/*
 * Acts as a FileThumbnailFactory that holds an ordered list of child factories and chooses among
 * them by filename. isTarget and createThumbnail both filter the children with each child's
 * isTarget, keeping list order. That order puts the most recently added factory first, because
 * additions go to the front. createThumbnail reads the whole input into memory once, then tries
 * the matching factories in turn on a new stream over those bytes, returning the first result. It
 * falls back to a dummy image when none match or all fail. The list methods are synchronized on
 * the manager, but the thumbnail attempts run outside that lock.
 */
package jp.drarelor.treeeditor.attachment.thumbnail;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.treeeditor.attachment.thumbnail.pdf.PDFThumbnailFactory;
import jp.drarelor.treeeditor.attachment.thumbnail.svg.SVGThumbnailFactory;
import jp.drarelor.treeeditor.attachment.win32.SHExtractImage;
import jp.drarelor.treeeditor.attachment.win32.Win32FileThumbnailFactory;
import jp.drarelor.treeeditor.link.TargetImage;

/**
 * <p>子FileThumbnailFactoryの管理および処理の決定をおこないます。</p>
 */
public class FileThumbnailFactoryManager implements FileThumbnailFactory {
    // -----------------------------------------------------------------
    /**
     * <p>デフォルトのFileThumbnailFactory管理クラスを作成します。</p>
     */
    public static FileThumbnailFactoryManager createDefault() {
        FileThumbnailFactoryManager manager
                        = new FileThumbnailFactoryManager();
        // Each add inserts at the front, so the final order tried is PDF, SVG, image, then Win32
        // last.
        manager.addFileThumbnailFactory(new Win32FileThumbnailFactory());
        manager.addFileThumbnailFactory(new ImageThumbnailFactory());
        manager.addFileThumbnailFactory(new SVGThumbnailFactory());
        manager.addFileThumbnailFactory(new PDFThumbnailFactory());
        return manager;
    }
    // -----------------------------------------------------------------
    // コンストラクタ
    // -----------------------------------------------------------------
    /**
     * <p>新しいFileThumbnailFactoryManagerを作成します。</p>
     */
    public FileThumbnailFactoryManager() {
    }
    // -----------------------------------------------------------------
    // メンバ変数
    // -----------------------------------------------------------------
    /** 保持する子のFactory */
    private ArrayList<FileThumbnailFactory> children
                            = new ArrayList<FileThumbnailFactory>();
    // -----------------------------------------------------------------
    // メンバメソッド
    // -----------------------------------------------------------------
    @Override
    public String getDescription() {
        return "ファイルサムネイルファクトリのマネージャ";
    }
    // -----------------------------------------------------------------
    /**
     * <p>FileThumbnailFactoryを追加します。後に追加したものほど優先順位は高くなります。</p>
     * @param factory 追加するFactory
     */
    public synchronized void addFileThumbnailFactory(FileThumbnailFactory factory) {
    	if (factory == null) {
            throw new IllegalArgumentException();
        }
        // Inserting at index 0 gives the newest factory the highest priority.
        children.add(0, factory);
    }
    // -----------------------------------------------------------------
    /** {@inheritDoc} */
    @Override
    public boolean isTarget(String filename) {
    	if (filename == null) {
            throw new IllegalArgumentException();
        }
        List<FileThumbnailFactory> factories = getFileThumbnailFactories(filename);
        // True when at least one child claims the name, since the helper returns null instead of
        // an empty list.
        if (factories != null) {
            return true;
        }
        return false;
    }
    // -----------------------------------------------------------------
    @Override
    public TargetImage createThumbnail(String filename, InputStream in, Dimension preferredSize) throws IOException {
    	if (filename == null || in == null || preferredSize == null) {
            throw new IllegalArgumentException();
        }
        List<FileThumbnailFactory> factories = getFileThumbnailFactories(filename);
        // When no factory matches, the dummy image is returned without reading the input.
        if (factories == null) {
            // 該当なし
            return new BufferedImageTargetImage(
                    SHExtractImage.createDummyImage(
                            filename, preferredSize));
        }
        // 優先順に試行 (どのFactoryにも始めから読める入力を渡す)
        byte[] data = in.readAllBytes();
        // Each attempt takes the head of the list; the list is a private copy, so children is
        // unchanged.
        while (factories.size() > 0) {
            try {
                FileThumbnailFactory factory = factories.remove(0);
                // A new ByteArrayInputStream per attempt means a factory that read part of the
                // data before failing does not affect the next one.
                return factory.createThumbnail(filename, new ByteArrayInputStream(data), preferredSize);
            } catch (Throwable t) {
                // Catching Throwable lets even Errors from one factory move on to the next; the
                // trace is printed.
                t.printStackTrace();
            }
        }
        // すべてのFactoryで作成に失敗した場合は、Dummyイメージを作成し返す
        return new BufferedImageTargetImage(
                SHExtractImage.createDummyImage(
                        filename, preferredSize));
    }
    // -----------------------------------------------------------------
    /**
     * <p>指定のFileThumbnailFactoryを、指定のFileThumbnailFactoryの前に挿入します。</p>
     * @param factory 追加するFactory
     * @param before 参照するFactory
     */
    public synchronized void insertFileThumbnailFactory
                (FileThumbnailFactory factory,
                 FileThumbnailFactory before) {
        if (factory == null || before == null) {
            throw new IllegalArgumentException();
        }
        // Takes before's index and shifts before back, so factory is tried just ahead of it. If
        // before is absent, indexOf gives -1 and add throws IndexOutOfBoundsException.
        children.add(children.indexOf(before), factory);
    }
    // -----------------------------------------------------------------
    /**
     * <p>指定のFileThumbnailFactoryを削除します。</p>
     * @param factory 削除するFactory
     */
    public synchronized void removeFileThumbnailFactory(FileThumbnailFactory factory) {
        if (factory == null) {
            throw new IllegalArgumentException();
        }
        // Removes the first equal entry; an absent factory leaves the list unchanged.
        children.remove(factory);
    }
    // -----------------------------------------------------------------
    /**
     * <p>設定されているFileThumbnailFactoryの一覧を取得します。</p>
     * @return 設定されているFileThumbnailFactoryの一覧
     */
    public synchronized FileThumbnailFactory[] listFileThumbnailFactories() {
        // Returns a snapshot in priority order; changing the array does not affect children.
        return children.toArray(new FileThumbnailFactory[0]);
    }
    // -----------------------------------------------------------------
    /**
     * <p>指定のファイルパスに適用するFactoryの一覧を取得します。
     * ファイルサムネイルに対応したFactoryが含まれない場合、nullを返します。</p>
     * @param filename ファイル名
     * @return ファイルサムネイルに対応したFactoryの一覧
     */
    private synchronized List<FileThumbnailFactory> getFileThumbnailFactories
            (String filename) {
        if (filename == null) {
            throw new IllegalArgumentException();
        }
        // 対象となるFactoryのリストを生成し返す
        ArrayList<FileThumbnailFactory> ret
                    = new ArrayList<FileThumbnailFactory>();
        // Keeps the children's priority order in the result.
        for (FileThumbnailFactory factory : children) {
            if (factory.isTarget(filename)) {
                ret.add(factory);
            }
        }
        // Returns null, not an empty list, when no factory matches, which callers test for.
        if (ret.size() == 0) {
            return null;
        }
        return ret;
    }
}
