package jp.drarelor.treeeditor.link;

import java.io.IOException;
import java.io.InputStream;

/** リンク先・ファイルのサムネイル画像. */
public interface TargetImage {

    /** 画像データ（PNGなど）を開く。 */
    InputStream open() throws IOException;

    /** 対象から作れた画像ならtrue、代わりの画像ならfalse。 */
    boolean isValid();
}
