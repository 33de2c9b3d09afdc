/*
 * Wraps a TreeEditorActionListener as a Swing action. On each event it finds the frame that
 * contains the source, sets that frame and its context on the listener, and then runs it. One
 * listener instance can therefore serve every frame, holding whatever the latest event set.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * new で作った TreeEditorActionListener を、イベント元のフレームとコンテキストを与えてから呼び出すアクションです。
 */
public class TreeEditorAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private TreeEditorActionListener listener;

	public TreeEditorAction(TreeEditorActionListener listener) {
		if (listener == null)
			throw new IllegalArgumentException();

		this.listener = listener;
	}

	public void actionPerformed(ActionEvent e) {
		// text areas of dialogs (the style preview) must not act on the document behind them
		if (!(SwingUtilities.getWindowAncestor((Component) e.getSource()) instanceof TreeEditorFrame))
			return;
		// The event source must be a Component or the casts throw ClassCastException; the guard
		// above has already made sure its window is a TreeEditorFrame.
		TreeEditorFrame frame = TreeEditorFrame.getFrame((Component) e.getSource());
		// Parent and context are set right before each call, so the listener works on the frame
		// that fired this event.
		listener.setParent(frame);
		listener.setContext(frame.getContext());
		listener.actionPerformed(e);
	}
}
