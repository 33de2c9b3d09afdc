/*
 * Test a resolver uses to claim urls; the manager uses the first one that matches.
 */
package jp.drarelor.treeeditor.link;

/** リゾルバが扱うURLの形. */
public interface URLPattern {

    boolean match(String url);
}
