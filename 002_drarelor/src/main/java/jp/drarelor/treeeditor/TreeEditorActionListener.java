/*
 * Base for editor actions: subclasses implement actionPerformed and use parent and context, which
 * stay null until Guice injects them or a caller sets them.
 */
package jp.drarelor.treeeditor;

import java.awt.event.ActionListener;

import com.google.inject.Inject;

/**
 * フレームとコンテキストを受け取って動くアクションリスナの基底クラスです。
 */
public abstract class TreeEditorActionListener implements ActionListener {

	protected TreeEditorFrame parent = null;

	protected TreeEditorContext context = null;

	@Inject
	public void setParent(TreeEditorFrame parent) {
		this.parent = parent;
	}

	@Inject
	public void setContext(TreeEditorContext context) {
		this.context = context;
	}
}
