package jp.drarelor.treeeditor.js;

import com.google.inject.Injector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.drarelor.tarp.desktop.ActionDef;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Scriptable;

/**
 * A menu action that runs a script function as one undoable step.
 */
public class JSActionDef extends ActionDef {
    private JSRunner runner;
    private Callable function;

    /**
     * @param scope the app scope; the runner calls the function with it.
     * @param key the accelerator key code (0: none).
     */
    public JSActionDef(JSRunner runner, Scriptable scope, String text, Callable function, int key) {
        super(text, key, 0, null, null, null);
        if (runner == null || scope == null || function == null)
            throw new IllegalArgumentException();
        this.runner = runner;
        this.function = function;
    }

    @Override
    public ActionListener getActionListener(Injector injector) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JSContext context = new JSContext(runner.getFrame());
                try {
                    runner.evaluate(function, new Object[] { e });
                } catch (Throwable t) {
                    ExceptionDialog.showDialogOnEventDispatchThread(t);
                } finally {
                    context.exit();
                }
            }
        };
    }
}
