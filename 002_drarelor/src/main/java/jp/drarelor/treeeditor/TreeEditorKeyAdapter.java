/*
 * Key handling for one node's editing component in a tree editor, with the editing and
 * neighbour-lookup operations left to subclasses. Page Up and Page Down are turned into page
 * action listeners built from the enclosing frame. Without Control, Enter, Tab, Backspace and
 * Delete go to the editing hooks, but only while the component is editable. The arrow keys move
 * focus to a neighbouring component and carry the caret position across. The panel, node and
 * component are fixed at construction and shared by every handler.
 */
package jp.drarelor.treeeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

import jp.drarelor.tarp.desktop.WidgetMaker;
import jp.drarelor.treeeditor.action.PageDownActionListener;
import jp.drarelor.treeeditor.action.PageUpActionListener;

public abstract class TreeEditorKeyAdapter <T extends FocusableContentComponent>
        extends KeyAdapter {
    
    /**
     * These values name a movement direction and are also passed to setCaretX and setCaretY as the
     * side from which the caret enters.
     */
    public static final int DIRECTION_TOP = 0;
    public static final int DIRECTION_BOTTOM = 1;
    
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_LEFT = 3;

    private TreeEditorPanel panel;
    private TreeNode node;
    private T component;
    
    public TreeEditorKeyAdapter(TreeEditorPanel panel, TreeNode node,
            T component) {
        // All three references are required, so the getters and handlers below never see null.
        if (panel == null || node == null || component == null) {
            throw new IllegalArgumentException();
        }
        this.panel = panel;
        this.node = node;
        this.component = component;
    }

    @Override
    public void keyPressed(KeyEvent event) {

        // Page keys are checked before any modifier, so Ctrl+Page Up still pages; the event is
        // consumed in the pressed, released and typed phases alike.
        if (isPageKey(event)) {
            pageKeyPressed(event);
            event.consume();
            return;
        }

        int keyCode = event.getKeyCode();

        // Any event for which WidgetMaker reports Control is ignored here and left unconsumed.
        if (!WidgetMaker.isControlDown(event)) {
            if (event.isShiftDown()) {
                if (keyCode == KeyEvent.VK_TAB) {
                    // The finally block consumes Shift+Tab even when the component is read-only or
                    // doTab throws.
                    try {
                        if (component.isEditable()) {
                            doTab(true);
                        }
                    } finally {
                        event.consume();
                    }
                } else if (keyCode == KeyEvent.VK_DELETE) {
                    if (component.isEditable()) {
                        doAllDelete();
                    }
                }
            } else if (event.isAltDown()) {
                
                // Alt with any key other than Enter falls through with nothing done.
                if (keyCode == KeyEvent.VK_ENTER) {
                    try {
                        if (component.isEditable()) {
                            doEnter(true);
                        }
                    } finally {
                        event.consume();
                    }
                }
            } else if (keyCode == KeyEvent.VK_ENTER) {
                try {
                    if (component.isEditable()) {
                        doEnter(false);
                    }
                } finally {
                    event.consume();
                }
            } else if (keyCode == KeyEvent.VK_TAB) {
                try {
                    if (component.isEditable()) {
                        doTab(false);
                    }
                } finally {
                    event.consume();
                }
            } else if (keyCode == KeyEvent.VK_BACK_SPACE) {
                // Backspace is consumed only when doBackSpace reports it handled the key;
                // otherwise the component's own handling still runs.
                if (component.isEditable()) {
                    if (doBackSpace()) {
                        event.consume();
                    }
                }
            } else if (keyCode == KeyEvent.VK_UP) {
                // Arrow keys are never consumed here, whether or not focus moves.
                moveFocus(DIRECTION_TOP);
            } else if (keyCode == KeyEvent.VK_DOWN) {
                moveFocus(DIRECTION_BOTTOM);
            } else if (keyCode == KeyEvent.VK_LEFT) {
                moveFocus(DIRECTION_LEFT);
            } else if (keyCode == KeyEvent.VK_RIGHT) {
                moveFocus(DIRECTION_RIGHT);
            } else if (keyCode == KeyEvent.VK_DELETE) {
                if (component.isEditable()) {
                    if (doDelete()) {
                        event.consume();
                    }
                }
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent ev) {
        if (isPageKey(ev)) {
            pageKeyReleased(ev);
            ev.consume();
            return;
        }
        super.keyReleased(ev);
    }

    @Override
    public void keyTyped(KeyEvent ev) {
        if (isPageKey(ev)) {
            pageKeyTyped(ev);
            ev.consume();
            return;
        }
        super.keyTyped(ev);
    }

    /**
     * Returns a negative value to keep focus in place; otherwise it returns the caret position to
     * carry into the next component.
     */
    protected abstract int acceptMoving(int direction);

    /**
     * A neighbour that is not a FocusableContentComponent just gets focus and the cursor is
     * dropped. Vertical moves carry an X position and horizontal moves carry a Y position, each
     * entering from the opposite side. For example, moving up calls setCaretX with
     * DIRECTION_BOTTOM.
     */
    protected void moveFocus(JComponent component, int cursor, int direction) {
        if (component == null) {
            throw new IllegalArgumentException();
        }
        if (!(component instanceof FocusableContentComponent)) {
            component.requestFocus();
            return;
        }
        FocusableContentComponent fcomp = (FocusableContentComponent) component;
        // the caret enters the next component from the side opposite to the movement
        if (direction == DIRECTION_TOP) {
            moveXFocus(fcomp, cursor, DIRECTION_BOTTOM);
        } else if (direction == DIRECTION_BOTTOM) {
            moveXFocus(fcomp, cursor, DIRECTION_TOP);
        } else if (direction == DIRECTION_LEFT) {
            moveYFocus(fcomp, cursor, DIRECTION_BOTTOM);
        } else if (direction == DIRECTION_RIGHT) {
            moveYFocus(fcomp, cursor, DIRECTION_TOP);
        }
    }

    /**
     * May return null when there is no neighbour in that direction; moveFocus and
     * setPreviousEndOfCaret both then do nothing.
     */
    protected abstract JComponent getComponentRelative(int direction, boolean focusable);

    protected abstract void doTab(boolean shift);

    protected abstract void doEnter(boolean alt);

    protected abstract boolean doBackSpace();

    protected abstract boolean doDelete();

    protected abstract void doAllDelete();

    protected T getComponent() {
        return component;
    }

    protected TreeEditorPanel getPanel() {
        return panel;
    }

    protected TreeNode getNode() {
        return node;
    }

    /**
     * Places the caret at the bottom edge of the focusable component above by passing that
     * component's full height as Y.
     */
    protected void setPreviousEndOfCaret() {
        JComponent comp = getComponentRelative(DIRECTION_TOP, true);
        if (comp == null) {
            return;
        }

        if (!(comp instanceof FocusableContentComponent)) {
            return;
        }
        FocusableContentComponent fcomp = (FocusableContentComponent) comp;
        fcomp.setCaretY(comp.getHeight(), DIRECTION_BOTTOM);

    }

    private void moveFocus(int direction) {
        // acceptMoving is asked first, so a subclass can keep the caret moving inside the
        // component before focus leaves it.
        int pos = acceptMoving(direction);
        if (pos < 0) {
            return;
        }

        JComponent nextComponent = getComponentRelative(direction, true);
        if (nextComponent == null) {
            return;
        }
        moveFocus(nextComponent, pos, direction);
    }

    private void moveXFocus(FocusableContentComponent nextComponent,
            int prevCursor, int direction) {
        if (nextComponent == null) {
            throw new IllegalArgumentException();
        }
        TreeNode nextNode = nextComponent.getNode();

        // The indent difference is corrected so that indent plus cursor stays the same. For
        // example, cursor 40 with indent 20 moving to indent 30 gives diff 10 and next cursor 30.
        int diff = nextComponent.getIndentWidth() - getComponent().getIndentWidth();
        int nextCursor = prevCursor - diff;

        panel.setFocusedNode(nextNode, true);
        nextComponent.setCaretX(nextCursor, direction);
    }

    private void moveYFocus(FocusableContentComponent nextComponent,
            int prevCursor, int direction) {
        if (nextComponent == null) {
            throw new IllegalArgumentException();
        }
        TreeNode nextNode = nextComponent.getNode();

        // Unlike moveXFocus, the Y position is passed on unchanged, with no indent correction.
        panel.setFocusedNode(nextNode, true);
        nextComponent.setCaretY(prevCursor, direction);
    }

    private boolean isPageKey(KeyEvent ev) {
        if (ev == null) {
            throw new IllegalArgumentException();
        }
        
        int kc = ev.getKeyCode();
        // Only Page Up and Page Down count as page keys; modifiers are not considered.
        if (!(kc == KeyEvent.VK_PAGE_UP || kc == KeyEvent.VK_PAGE_DOWN)) {
            return false;
        }
        
        return true;
    }

    private void pageKeyPressed(KeyEvent ev) {
        if (ev == null) {
            throw new IllegalArgumentException();
        }

        int kc = ev.getKeyCode();
        ActionListener l = null;
        // A new listener is built on each press, with the frame's context and the frame as parent.
        // It is then fired with an ActionEvent whose source is this component, with id 0 and an
        // empty command.
        TreeEditorFrame frame = TreeEditorFrame.getFrame(panel);
        if (kc == KeyEvent.VK_PAGE_UP) {
            PageUpActionListener pl = new PageUpActionListener();
            pl.setContext(frame.getContext());
            pl.setParent(frame);
            l = pl;
        } else if(kc == KeyEvent.VK_PAGE_DOWN) {
            PageDownActionListener pl = new PageDownActionListener();
            pl.setContext(frame.getContext());
            pl.setParent(frame);
            l = pl;
        } else {
            // Reached only for a non-page key; keyPressed checks isPageKey before calling this.
            throw new IllegalArgumentException();
        }

        ActionEvent aev = new ActionEvent(component, 0, "");
        l.actionPerformed(aev);
    }

    /**
     * Does nothing beyond the argument check; keyReleased and keyTyped consume the event right
     * after, so the component never sees page key releases or typed events.
     */
    private void pageKeyReleased(KeyEvent ev) {
        if (ev == null) {
            throw new IllegalArgumentException();
        }
    }

    private void pageKeyTyped(KeyEvent ev) {
        if (ev == null) {
            throw new IllegalArgumentException();
        }
    }
}
