package jp.drarelor.treeeditor.js;

import java.util.ArrayList;
import java.util.List;

import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * Added after the apps' startups: detaches every app of the window on its <code>close</code> event,
 * so the apps' <code>detach</code> handlers run even when closing the last window ends the program
 * (which happens before the window's listeners are told it stopped).
 */
public class ExtJSStartup extends JSStartup implements JSEventListener {
    private TreeEditorFrame frame;
    private boolean attached;

    public ExtJSStartup(TreeEditorFrame frame) {
        if (frame == null)
            throw new IllegalArgumentException();
        this.frame = frame;
        this.attached = false;
    }

    @Override
    public void attach(TreeEditorFrame frame) {
        if (attached)
            return;
        frame.addEventListener(TreeEditorFrame.CLOSE, this);
        attached = true;
    }

    @Override
    public boolean detach(TreeEditorFrame frame, JSApp.DetachMode mode) {
        if (!attached)
            return false;
        frame.removeEventListener(TreeEditorFrame.CLOSE, this);
        attached = false;
        return true;
    }

    @Override
    public void handleEvent(AbstractJSEvent event) {
        List<JSApp> apps = new ArrayList<JSApp>();
        for (JSApp app : frame.getApplications())
            apps.add(app);
        for (int i = apps.size() - 1; i >= 0; i--)
            apps.get(i).detach(frame, JSApp.DetachMode.FULL);
    }
}
