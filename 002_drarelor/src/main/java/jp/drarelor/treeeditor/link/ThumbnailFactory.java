package jp.drarelor.treeeditor.link;

/** リンク先の見本（画像かテキスト）を作るものの共通の型. */
public interface ThumbnailFactory {
}
