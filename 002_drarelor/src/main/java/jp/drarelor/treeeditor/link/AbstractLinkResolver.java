/*
 * Gives resolvers an isEnable that throws IllegalArgumentException on a null link and otherwise
 * tests the link's stored url against getURLPattern.
 */
package jp.drarelor.treeeditor.link;

import jp.drarelor.treeeditor.io.Link;

/** URLPatternに合うリンクを扱うリゾルバの基本クラス. */
public abstract class AbstractLinkResolver implements LinkResolver {

    public boolean isEnable(Link url) {
        if (url == null)
            throw new IllegalArgumentException();
        return getURLPattern().match(url.getUrl());
    }
}
