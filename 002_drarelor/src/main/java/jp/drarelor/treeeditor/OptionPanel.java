/*
 * A BorderLayout panel for the right side of a split pane that collapses itself while empty: each
 * resize it is told about moves the split divider to the far right whenever the panel holds no
 * components.
 */
package jp.drarelor.treeeditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * エディタの右に置く補助パネルです。
 * 何も置かれていない間は分割の右端に畳んでおきます。
 */
public class OptionPanel extends JPanel implements ComponentListener {

	private static final long serialVersionUID = 1L;

	private JSplitPane owner;

	public OptionPanel() {
		super(new BorderLayout());
		// A zero minimum size lets the split pane shrink the panel to nothing.
		setMinimumSize(new Dimension(0, 0));
		this.owner = null;
	}

	public void setOwner(JSplitPane owner) {
		this.owner = owner;
	}

	public void componentResized(ComponentEvent e) {
		// Example: an owner 800 wide with a divider size of 5 gets location 795, flush with the
		// right edge; nothing happens before setOwner or while a child is present.
		if (owner != null && getComponentCount() == 0)
			owner.setDividerLocation(owner.getWidth() - owner.getDividerSize());
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}
}
