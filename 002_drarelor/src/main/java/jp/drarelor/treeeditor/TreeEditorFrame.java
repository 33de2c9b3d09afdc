/*
 * Builds and runs one editor window for a tree document: the frame is created by injection, then
 * notifyFrameCreated builds the edit panel and menu, start lays out toolbar, scrollable tree,
 * option panel and status bar and loads or creates the model, and close tears it all down. Shared
 * state is the TreeEditorContext (dirty flag, saved window rectangle, config), the
 * TreeEditorPanel, and a background TaskManager thread that runs queued tasks one at a time. Frame
 * listeners hear created, started and stopped events, while script listeners in jsListeners
 * receive initialize, open, select, click, dblclick and close events. notifyFrameCreated must be
 * called before start, because createMainPanel rejects a missing panel.
 */
package jp.drarelor.treeeditor;

import com.google.inject.Inject;
import com.google.inject.Injector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.ProgressDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.treeeditor.action.SaveActionListener;
import jp.drarelor.treeeditor.action.SaveAsActionListener;
import jp.drarelor.treeeditor.io.FrameInitializer;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.js.AbstractJSEvent;
import jp.drarelor.treeeditor.js.DefaultJSEvent;
import jp.drarelor.treeeditor.js.JSApp;
import jp.drarelor.treeeditor.js.JSAppCollection;
import jp.drarelor.treeeditor.js.JSDispatchable;
import jp.drarelor.treeeditor.js.JSEventListener;
import jp.drarelor.treeeditor.js.JSEventListenerList;
import jp.drarelor.treeeditor.js.model.JSTreeNode;
import jp.drarelor.updater.UpdateService;

public class TreeEditorFrame extends JFrame implements JSDispatchable, TreeEditorPanelListener, JSAppCollection {
  private static final long serialVersionUID = 1L;

  /**
   * Suffix joined to every window title by setFrameTitle.
   */
  public static String DEFAULT_TITLE = "BEITEL"; 

  /**
   * Operation codes for checkUnsavedFile and setCurrentFilename; OPEN_DISABLE_UNDO is accepted
   * only by the overload that takes an OperationList.
   */
  public static final int FILE_OP_OPEN = 0;
  public static final int FILE_OP_SAVE = 1;
  public static final int FILE_OP_OPEN_DISABLE_UNDO = 2;
  
  public static final int SAVE_CREATE = 0;
  public static final int SAVE_OVERWRITE = 1;

  /**
   * Event type names sent to script listeners through jsListeners.
   */
  public static final String INITIALIZE = "initialize";
  public static final String OPEN = "open";
  public static final String CLOSE = "close";
  public static final String SELECT = "select";
  public static final String CLICK = "click";
  public static final String DBLCLICK = "dblclick";
  

  /**
   * Walks up the parent chain recursively until it reaches a TreeEditorFrame. A component that has
   * no such ancestor throws IllegalArgumentException once the top of the hierarchy is reached.
   */
  public static TreeEditorFrame getFrame(Component component) {
    if( component instanceof TreeEditorFrame ) {
      return (TreeEditorFrame)component;
    }

    Component parent = component.getParent();
    if( parent == null ) {
      throw new IllegalArgumentException("フレームが見つかりません");
    }

    return getFrame(parent);
  }


  private static final String MESSAGE_STATUS_DEFAULT = "完了";

  /**
   * Scroll step sizes as fractions of the visible height; see adjustScrollBar.
   */
  private static final double VERTICAL_UNIT_INCREMENT_RATIO = 0.05;
  private static final double VERTICAL_BLOCK_INCREMENT_RATIO = 0.25;

  /**
   * Pixel shift applied by getNewBounds so a new window does not sit exactly on this one.
   */
  private static final int NEW_BOUNDS_OFFSET = 32;


  private UpdateServiceLoader updateServiceLoader;
  

  private UpdateService updateService;

  private LevelMarker levelMarker;
  private TreeEditorPanel editPanel;

  private String currentDirectory;
  private String currentFilename;
  private boolean editFlag;
  private String frameTitle;

  private TreeEditorContext context;

  private JLabel statusLabel;
  private JProgressBar statusProgressBar;
  private TaskManager taskManager;

  private ArrayList<TreeEditorFrameListener> listenerList;

  private Injector injector;

  private JSplitPane splitPane;
  private OptionPanel optionPanel;
  private JSEventListenerList jsListeners;

  private JScrollPane scrollPane;

  private List<JSApp> activatedApps;
  
  /**
   * Guice calls this after the constructor, replacing the context built there; only this injected
   * context gets the listener that refreshes the title and repaints.
   */
  @Inject
  public void setContext( TreeEditorContext context ) {
    this.context = context;
    this.context.addTreeEditorContextListener(new ContextListenerImpl(this));
  }


  public TreeEditorContext getContext() {
    return context;
  }

  /**
   * Both services are required. DO_NOTHING_ON_CLOSE means a window close goes through
   * windowClosing and close(false), so the unsaved-changes prompt can still cancel it.
   */
  @Inject
  public TreeEditorFrame( UpdateServiceLoader updateServiceLoader, UpdateService updateService ) {
    super();

    if( updateServiceLoader == null || updateService == null ) {
      throw new IllegalArgumentException();
    }

    levelMarker = null;

    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    this.updateServiceLoader = updateServiceLoader;
    this.updateService = updateService;

    context = new TreeEditorContext();

    taskManager = new TaskManager();

    listenerList = new ArrayList<TreeEditorFrameListener>();

    injector = null;

    splitPane = null;
    optionPanel = null;
    
    jsListeners = new JSEventListenerList(this);

    scrollPane = null;
    
    activatedApps = new ArrayList<JSApp>();
    
    // アイコン設定
    URL iconURL = TreeEditorFrame.class.getResource("beitel.png");
    ImageIcon icon = new ImageIcon(iconURL);
    setIconImage(icon.getImage());
  }


  public UpdateService getUpdateService() {
    return updateService;
  }


  public UpdateServiceLoader getUpdateServiceLoader() {
    return updateServiceLoader;
  }


  /**
   * Gives the rectangle for another window. When this frame is minimized or maximized, the saved
   * window rectangle is used. Otherwise the current bounds are shifted, for example (100,100)
   * becomes (132,132).
   */
  public Rectangle getNewBounds() {
    if( getExtendedState() != Frame.NORMAL ) {
      return context.getWindowRect();
    }

    Rectangle rect = new Rectangle(getBounds());
    rect.x += NEW_BOUNDS_OFFSET;
    rect.y += NEW_BOUNDS_OFFSET;

    return rect;
  }

  /**
   * Unless forced, the save prompt may cancel the close. After that, the frame is hidden, then the
   * panel and script listeners are told the document closes before the context is disposed. The
   * frame is removed and disposed, and frame listeners are told it stopped. Finally the task
   * thread is released and the panel listener is detached.
   */
  public void close( boolean force ) {
    if( ! force ) {
      if( ! checkUnsavedFile(FILE_OP_SAVE) ) {
        return;
      }
    }

    setVisible(false);

    if (editPanel != null) {
      editPanel.notifyDocumentClose();
    }
    
    
    jsListeners.notify(new DefaultJSEvent(CLOSE));
    
    context.dispose();

    TreeEditor.exit(this);

    dispose();

    notifyFrameStopped();

    if (taskManager != null) {
      taskManager.dispose();
      taskManager = null;
    }

    if (editPanel != null) {
      editPanel.removeTreeEditorPanelListener(this);
      editPanel = null;
    }
    
    System.gc();
  }


  /**
   * Asks about saving only when the context is dirty. It returns true if the document was clean,
   * the user chose No, or the save succeeded. It returns false on Cancel, on an aborted save, or
   * after an IOException, which is shown in a dialog.
   */
  public boolean checkUnsavedFile( int type ) {
    if( context.isDirty() ) {
      int ret = JOptionPane.showConfirmDialog(this, frameTitle + " は更新されています。保存しますか？",
                                              "終了", JOptionPane.YES_NO_CANCEL_OPTION);
      if( ret == JOptionPane.YES_OPTION ) {
        boolean saved;
        try {
          // Before opening, the document is saved through the Save As path; on close, the plain
          // save is used. Any other code throws.
          if( type == FILE_OP_OPEN ) {
            saved = SaveAsActionListener.saveAs(this, context);
            if( ! saved ) {
              return false;
            }
            return true;

          } else if( type == FILE_OP_SAVE ) {
            saved = SaveActionListener.save(this, context);
            if( ! saved ) {
              // 保存中断の場合
              return false;
            }

          } else {
            throw new IllegalArgumentException();
          }
          
        } catch (IOException e) {
          ExceptionDialog.showDialogOnEventDispatchThread(e);
          return false;
        }

      } else if( ret == JOptionPane.NO_OPTION ) {
      } else if( ret == JOptionPane.CANCEL_OPTION ) {
        return false;
      }
    }

    return true;
  }


  /**
   * True only when no file name is set and there are no unsaved changes.
   */
  public boolean isEmpty() {
    if( currentFilename != null ) {
      return false;
    }

    if( context.isDirty() ) {
      return false;
    }

    return true;
  }


  /**
   * Adds window listeners, then builds the layout, using the explicit bounds when given and the
   * saved window rectangle otherwise. If file, model and modelContext are all null, a new empty
   * model is made; otherwise the initializer loads the given data. Listeners hear INITIALIZE
   * before the window is shown, and OPEN after the root node has focus.
   */
  public void start( ModelLocation file, TreeEditorModel model, TreeEditorModelContext modelContext, FrameInitializer initializer,
          Rectangle bounds ) throws InterruptedException {
    if( initializer == null ) {
      throw new IllegalArgumentException();
    }

    WindowListenerImpl wl = new WindowListenerImpl();
    this.addWindowListener(wl);
    this.addComponentListener(wl);

    Container cont = getContentPane();

    cont.setLayout(new BorderLayout());

    cont.add("North", context.getComponentMaker().createToolBar("default"));
    Rectangle rect = context.getWindowRect();
    if( bounds != null ) {
      rect = bounds;
    }
    cont.add("Center", createMainPanel(rect));

    cont.add("South", createStatusBar());

    // initializer 呼び出し
    if( file == null && model == null && modelContext == null ) {
      TreeNodeUtil.setNewModel(this);
    } else {
      initializer.initialize(this, file, file.toString(), model, modelContext);
    }

    notifyFrameStarted();

    jsListeners.notify(new DefaultJSEvent(INITIALIZE));

    editPanel.notifyDocumentOpen();
    
    setBounds(rect);
    setVisible(true);
    
    editPanel.setFocusedNode(getRootNode(), true);
    
    jsListeners.notify(new DefaultJSEvent(OPEN));

  }
  
  
  public OptionPanel getOptionPanel() {
    return optionPanel;
  }


  /**
   * Prints every node that lacks a panel to out and returns false if any is missing.
   */
  public boolean verifyStructure( PrintStream out ) {
    if( out == null ) {
      throw new IllegalArgumentException();
    }

    // 全ノードに対応するパネルがあるか検査
    return verifyStructure(out, getModel().getRootNode());
  }


  /**
   * Moves up one screen and aligns to a node's top edge. Example: view height 400 and scroll value
   * 1000 give target 600. If the panel found there begins at 1000 or below, its previous panel is
   * used instead, so the view always moves. Values below 0 are clamped to 0, and the chosen node
   * gets focus. Nothing happens if no panel is found at the target.
   */
  public void movePreviousPage() {
    if( scrollPane == null ) {
      // スクロールペインなし
      throw new IllegalStateException();
    }

    int height = (int)scrollPane.getSize().getHeight();
    JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
    int curValue = scrollBar.getValue();
    int value = curValue;
    value -= height;

    TreeNodePanel prevPanel = editPanel.findNodePanel(value);
    if( prevPanel == null ) {
      return;
    }

    value = prevPanel.getY();
    if( value >= curValue ) {
      prevPanel = editPanel.getPreviousPanel(prevPanel);
      value = prevPanel.getY();
    }

    if( value < 0 ) {
      value = 0;
    }

    scrollBar.setValue(value);
    editPanel.setFocusedNode(prevPanel.getNode(), true);
  }

  /**
   * Mirror of movePreviousPage. The target is the scroll value plus the view height. If the panel
   * found there does not start below the current value, its next panel is used, and the result is
   * capped at the scroll bar maximum.
   */
  public void moveNextPage() {
    if( scrollPane == null ) {
      // スクロールペインなし
      throw new IllegalStateException();
    }

    int height = (int)scrollPane.getSize().getHeight();
    JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
    int curValue = scrollBar.getValue();
    int value = curValue;
    value += height;

    TreeNodePanel nextPanel = editPanel.findNodePanel(value);
    if( nextPanel == null ) {
      return;
    }

    value = nextPanel.getY();
    if( value <= curValue ) {
      nextPanel = editPanel.getNextPanel(nextPanel);
      value = nextPanel.getY();
    }

    int max = scrollBar.getMaximum();
    if( value > max ) {
      value = max;
    }

    scrollBar.setValue(value);
    editPanel.setFocusedNode(nextPanel.getNode(), true);
  }


  /**
   * Needs levelMarker and editPanel from notifyFrameCreated. The level marker sits above the
   * scroll pane, and the option panel goes on the right side of a horizontal split. The scroll
   * pane is kept in a field for the page-move methods.
   */
  private JComponent createMainPanel( Rectangle bounds ) throws InterruptedException {
    if( levelMarker == null || editPanel == null ) {
      throw new IllegalStateException();
    }

    JScrollPane scrollPane = new JScrollPane(editPanel);
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.addComponentListener(new ScrollPaneResizeListener(editPanel, scrollPane));

    JPanel panel = new JPanel(new BorderLayout());

    panel.add(levelMarker, BorderLayout.NORTH);
    panel.add(scrollPane, BorderLayout.CENTER);

    this.scrollPane = scrollPane;

    // スプリットペイン作成
    optionPanel = new OptionPanel();
    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel, optionPanel);

    // スプリットペイン、ディバイダ位置を復元
    if( bounds != null ) {
      splitPane.setDividerLocation(bounds.width);
    }

    optionPanel.setOwner(splitPane);
    splitPane.addComponentListener(optionPanel);

    // The frame registers itself to forward selection changes as SELECT script events.
    editPanel.addTreeEditorPanelListener(this);

    return splitPane;
  }


  /**
   * Builds the status label and progress bar, which TaskManager updates while tasks run.
   */
  private JComponent createStatusBar() {
    JPanel panel = new JPanel(new BorderLayout());

    statusLabel = new JLabel(MESSAGE_STATUS_DEFAULT);
    statusLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    panel.add("Center", statusLabel);

    statusProgressBar = new JProgressBar();
    statusProgressBar.setIndeterminate(false);
    statusProgressBar.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    panel.add("East", statusProgressBar);

    return panel;
  }


  public TreeEditorPanel getTreeEditorPanel() {
    return editPanel;
  }


  public TreeNode getRootNode() {
    return editPanel.getRootNode();
  }

  
  public TreeEditorModel getModel() {
    return editPanel.getModel();
  }


  public void setModel(TreeEditorModel model, TreeEditorModelContext modelContext) {
    editPanel.setModel(model, modelContext);
  }


  public boolean isEditFlag() {
    return editFlag;
  }


  public String getCurrentDirectory() {
    return currentDirectory;
  }


  public void setCurrentDirectory(String currentDirectory) {
    this.currentDirectory = currentDirectory;
  }


  public String getCurrentFilename() {
    return currentFilename;
  }


  /**
   * Stores the location's text as the file name and tells the context whether a file was opened or
   * saved. This overload rejects FILE_OP_OPEN_DISABLE_UNDO. For a non-null location, the parent
   * path and the recent-file entry are written to the config, and the config is saved.
   */
  public void setCurrentFilename(ModelLocation currentFilename, int op) {

    if( currentFilename != null ) {
      this.currentFilename = currentFilename.toString();
    } else {
      this.currentFilename = null;
    }

    if( op == FILE_OP_OPEN ) {
      context.fileOpened(true, null);
    } else if( op == FILE_OP_OPEN_DISABLE_UNDO ) {
      throw new IllegalArgumentException();
    } else {
      context.fileSaved();
    }

    if( currentFilename == null ) {
      return;
    }

    // 最終パスをセット
    String parentPath = currentFilename.getParentPath();
    if( parentPath != null ) {
      context.getConfig().setLastFilePath(parentPath);
    }

    // 最終ファイル履歴に追加
      context.getConfig().addRecentFile(currentFilename.toString(), currentFilename.getDescription());
      context.saveConfig();
  }


  /**
   * Same as the two-argument form, but opList may be non-null only with FILE_OP_OPEN_DISABLE_UNDO,
   * where it is passed to the context with undo turned off. With FILE_OP_OPEN or a save, a
   * non-null list throws.
   */
  public void setCurrentFilename(ModelLocation currentFilename, int op, OperationList opList) {
    if( currentFilename == null ) {
      this.currentFilename = null;
    } else {
      this.currentFilename = currentFilename.toString();
    }

    if( op == FILE_OP_OPEN ) {
      if (opList != null) {
        throw new IllegalArgumentException();
      }
      
      context.fileOpened(true, opList);
      
    } else if( op == FILE_OP_OPEN_DISABLE_UNDO ) {
      context.fileOpened(false, opList);
      
    } else {
      if (opList != null) {
        throw new IllegalArgumentException();
      }
      
      context.fileSaved();
    }

    if( currentFilename == null ) {
      return;
    }

    // 最終パスをセット
    String parentPath = currentFilename.getParentPath();
    if( parentPath != null ) {
      context.getConfig().setLastFilePath(parentPath);
    }

    // 最終ファイル履歴に追加
      context.getConfig().addRecentFile(currentFilename.toString(), currentFilename.getDescription());
      context.saveConfig();
  }


  public void setEditFlag(boolean flag) {
    editFlag = flag;
  }


  public String getFrameTitle() {
    return frameTitle;
  }


  /**
   * Keeps the bare title, so dirtyChanged can rebuild it, and shows the title with the dirty
   * marker when the context is dirty. For example, "notes" on a clean document gives "notes - "
   * followed by DEFAULT_TITLE.
   */
  public void setFrameTitle(String frameTitle) {
    this.frameTitle = frameTitle;

    String dirty = "";
    if( context.isDirty() ) {
      dirty = "(更新)";
    }

    setTitle(frameTitle + dirty + " - " + DEFAULT_TITLE);
  }


  // タスクを渡してタスクの実行を待機
  public void startTaskAndWait(Task task) {
    ProgressDialog dlg = new ProgressDialog(this);
    dlg.start(task);
  }

  // タスクを渡して待機せず実行
  public void startTask(Task worker) {
    taskManager.startTask(worker);
  }


  @Override
  public void modelChanged( TreeEditorPanel source ) {
    // TreeEditFrameで処理すべき事はない
  }

  @Override
  public void structureChanged(TreeEditorPanel source) {
  }

  @Override
  public void focusChanged(TreeEditorPanel source, TreeNode focusedNode, int colIndex) {
  }

  @Override
  public void selectionRendererChanged(TreeEditorPanel source) {
    repaint();
  }

  @Override
  public void selectionChanged(TreeEditorPanel source) {
    jsListeners.notify(new SelectionEvent(source));
  }

  /**
   * A single click sends CLICK and a double click sends DBLCLICK. Higher click counts send
   * nothing.
   */
  public void notifyMouseClicked(TreeNode node, MouseEvent event) {
    if (node == null || event == null) {
      throw new IllegalArgumentException();
    }

    if( event.getClickCount() == 1 ) {
      jsListeners.notify(new NodeEvent(CLICK, node));

    } else if( event.getClickCount() == 2 ) {
      jsListeners.notify(new NodeEvent(DBLCLICK, node));
    }
  }


  /**
   * Converts the file to a URL string and resolves it against the model's current file path.
   */
  public String getRelativePath(File file) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException();
    }

    return getModel().getCurrentFilePath().getRelativePath(file.toURI().toURL().toExternalForm());
  }


  /**
   * Must run before start. It creates the level marker, edit panel and menu bar, and only
   * listeners that are ExtTreeEditorFrameListener are told the frame was created.
   */
  public void notifyFrameCreated() throws InterruptedException {
    levelMarker = new LevelMarker();
    editPanel = new TreeEditorPanel(context, levelMarker);
    setJMenuBar(context.getComponentMaker().createMenuBar("default"));

    for (TreeEditorFrameListener listener : listenerList) {
      if (!(listener instanceof ExtTreeEditorFrameListener)) {
        continue;
      }

      (( ExtTreeEditorFrameListener)listener).frameCreated(this);
    }
  }


  public void addTreeEditorFrameListener(TreeEditorFrameListener l) {
    if (l == null) {
      throw new IllegalArgumentException();
    }

    listenerList.add(l);
  }


  public void removeTreeEditorFrameListener(TreeEditorFrameListener l) {
    if (l == null) {
      throw new IllegalArgumentException();
    }

    listenerList.remove(l);
  }


  @Override
  public void addEventListener(String name, JSEventListener l) {
    if (name == null || l == null) {
      throw new IllegalArgumentException();
    }

    jsListeners.addEventListener(name, l);
  }


  @Override
  public void removeEventListener(String name, JSEventListener l) {
    if (name == null || l == null) {
      throw new IllegalArgumentException();
    }

    jsListeners.removeEventListener(name, l);
  }


  @Inject
  public void setInjector(Injector injector) {
    if (injector == null) {
      throw new IllegalArgumentException();
    }
    this.injector = injector;
  }

  
  public Injector getInjector() {
    return injector;
  }

  @Override
  public void notifyActivated(JSApp app) {
    if (app == null) {
      throw new IllegalArgumentException();
    }
    
    // Apps are kept in a list, so the same app can appear more than once; deactivation removes one
    // entry.
    activatedApps.add(app);
  }


  @Override
  public void notifyDeactivated(JSApp app) {
    if (app == null) {
      throw new IllegalArgumentException();
    }
    
    activatedApps.remove(app);
  }


  @Override
  public Iterable<JSApp> getApplications() {
    return activatedApps;
  }


  @Override
  protected void finalize() throws Throwable {
    System.out.println("finalize: " + toString());
  }


  /**
   * Checks each node recursively without stopping at the first failure, so every missing panel is
   * reported in one pass.
   */
  private boolean verifyStructure( PrintStream out, TreeNode node ) {
    if( out == null || node == null ) {
      throw new IllegalArgumentException();
    }

    TreeNodePanel panel = editPanel.getPanel(node);
    boolean valid = true;
    if( panel == null ) {
      out.println("TreeNodePanel is not found: " + node);
      valid = false;
    }

    for( int i = 0; i < node.getChildrenCount(); ++i ) {
      TreeNode childNode = node.getChild(i);
      boolean childValid = verifyStructure(out, childNode);
      if( ! childValid ) {
        valid = false;
      }
    }

    return valid;
  }


  private void notifyFrameStarted() {
    for( int i = 0; i < listenerList.size(); ++i ) {
      listenerList.get(i).frameStarted(this);
    }
  }


  private void notifyFrameStopped() {
    for( int i = 0; i < listenerList.size(); ++i ) {
      listenerList.get(i).frameStopped(this);
    }
  }


  /**
   * Keeps the frame in step with the context: config changes repaint the panel once it exists, and
   * dirty changes rebuild the title with or without the dirty marker.
   */
  private class ContextListenerImpl implements TreeEditorContextListener {
    private TreeEditorFrame owner;

    public ContextListenerImpl( TreeEditorFrame owner ) {
      this.owner = owner;
    }

    @Override
    public void configUpdated( TreeEditorContext context ) {
      if( editPanel == null ) {
        return;
      }

      editPanel.repaintAll();
    }

    @Override
    public void dirtyChanged( TreeEditorContext context ) {
      owner.setFrameTitle(owner.frameTitle);
    }
  }


  /**
   * Runs queued tasks in FIFO order on one daemon thread started by the constructor. The status
   * label shows the current task's name, and the bar stays indeterminate until the queue is empty.
   */
  private class TaskManager implements Runnable {
    private static final long TIMEOUT = 60 * 1000L;

    private boolean disposed = false;
    private ArrayList<Task> workers;


    public TaskManager() {
      workers = new ArrayList<Task>();

      Thread daemon = new Thread(this);
      daemon.setDaemon(true);
      daemon.start();
    }


    /**
     * Wakes the waiting thread so popWorker can return null. Tasks still queued are run first.
     */
    public synchronized void dispose() {
      disposed = true;
      notifyAll();
    }


    @Override
    public void run() {
      try {
        Task worker = null;

        while( (worker = popWorker()) != null ) {
          try {
            statusLabel.setText(worker.getName());
            statusProgressBar.setIndeterminate(true);

            worker.run(new NullTaskStatus());

          } finally {
            if( ! hasWorkers() ) {
              statusProgressBar.setIndeterminate(false);
              statusLabel.setText(MESSAGE_STATUS_DEFAULT);
            }
          }
        }

      } catch ( Throwable e ) {
        e.printStackTrace();
      }
    }


    public synchronized void startTask( Task worker ) {
      workers.add(worker);
      notifyAll();
    }


    /**
     * Blocks while the queue is empty, rechecking disposal at least every TIMEOUT milliseconds. It
     * returns null only once disposed with nothing left, which ends run.
     */
    private synchronized Task popWorker() {
      while( workers.size() == 0 ) {
        if( disposed ) {
          return null;
        }

        try {
          wait(TIMEOUT);
        } catch ( InterruptedException e ) {
        }
      }

      Task result = workers.get(0);
      workers.remove(0);

      return result;
    }


    private synchronized boolean hasWorkers() {
      if( workers.size() == 0 ) {
        return false;
      }

      return true;
    }


  }


  /**
   * Routes window close requests through close(false). Normal-state moves and resizes are written
   * to the config as the saved window rectangle.
   */
  private class WindowListenerImpl extends WindowAdapter implements ComponentListener {
    public WindowListenerImpl() {
    }

    @Override
    public void windowClosing( WindowEvent we ) {
      TreeEditorFrame.this.close(false);
    }

    @Override
    public void componentHidden( ComponentEvent ev ) {
    }

    @Override
    public void componentMoved( ComponentEvent ev ) {
      saveBounds();
    }

    @Override
    public void componentResized( ComponentEvent ev ) {
      saveBounds();
    }

    @Override
    public void componentShown( ComponentEvent ev ) {
    }

    /**
     * Maximized or minimized bounds are not stored, and unchanged bounds are skipped, so the
     * config is written only on a real change.
     */
    private void saveBounds() {
      // 最小化・最大化時は記録なし
      if( getExtendedState() != Frame.NORMAL ) {
        return;
      }

      Rectangle oldRect = context.getWindowRect();
      Rectangle rect = getBounds();
      if( oldRect.equals(rect) ) {
        return;
      }

      context.setWindowRect(rect);
      context.saveConfig();
    }
  }


  /**
   * Keeps the scroll step sizes proportional to the view height, and mirrors horizontal scrolling
   * into the level marker's offset so the marker lines up with the tree.
   */
  private class ScrollPaneResizeListener extends ComponentAdapter implements AdjustmentListener {
    private TreeEditorPanel panel;
    private JScrollPane scrollPane;


    public ScrollPaneResizeListener( TreeEditorPanel panel, JScrollPane scrollPane ) {
      if( panel == null || scrollPane == null ) {
        throw new IllegalArgumentException();
      }

      this.panel = panel;
      this.scrollPane = scrollPane;

      adjustScrollBar();

      scrollPane.getHorizontalScrollBar().addAdjustmentListener(this);
    }

    @Override
    public void componentResized(ComponentEvent e) {
      adjustScrollBar();
      panel.repaintAll();
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) {
      panel.getLevelMarker().setHorizontalOffset(e.getValue());
    }


    /**
     * Example: a view height of 400 gives a unit step of 20 and a block step of 100, truncated to
     * int.
     */
    private void adjustScrollBar() {
      int height = (int)scrollPane.getSize().getHeight();
      scrollPane.getVerticalScrollBar().setUnitIncrement((int) (VERTICAL_UNIT_INCREMENT_RATIO * height));
      scrollPane.getVerticalScrollBar().setBlockIncrement((int) (VERTICAL_BLOCK_INCREMENT_RATIO * height));

      panel.repaintAll();
    }

  }
  
  /**
   * Captures all selected nodes and the top-level-only selection when the event is created, so
   * later selection changes do not alter it. The getters convert the nodes for scripts and return
   * an empty array when a capture is null.
   */
  public class SelectionEvent extends AbstractJSEvent {
    private TreeEditorPanel panel;
    private TreeNode[] selected;
    private TreeNode[] toplevelSelected;

    public SelectionEvent( TreeEditorPanel panel ) {
      if( panel == null ) {
        throw new IllegalArgumentException();
      }

      this.panel = panel;

      selected = panel.getSelectedNodes(TreeEditorPanel.SELECTED_ALL);
      toplevelSelected = panel.getSelectedNodes(TreeEditorPanel.SELECTED_ROOT_ONLY);
    }

    @Override
    public String getType() {
      return SELECT;
    }


    public JSTreeNode[] getSelectedNodes() {
      TreeNode[] nodes = selected;

      if( nodes == null ) {
        return new JSTreeNode[0];
      }

      JSTreeNode[] ret = new JSTreeNode[nodes.length];
      for( int i = 0; i < nodes.length; ++i ) {
        ret[i] = getJSTreeNode(panel.getModel(), nodes[i]);
      }

      return ret;
    }


    public JSTreeNode[] getToplevelSelectedNodes() {
      TreeNode[] nodes = toplevelSelected;
      
      if( nodes == null ) {
        return new JSTreeNode[0];
      }

      JSTreeNode[] ret = new JSTreeNode[nodes.length];
      for( int i = 0; i < nodes.length; ++i ) {
        ret[i] = getJSTreeNode(panel.getModel(), nodes[i]);
      }

      return ret;
    }
  }


  /**
   * Carries a CLICK or DBLCLICK type and the node. getSource converts the node against the frame's
   * model at the time it is called.
   */
  public class NodeEvent extends AbstractJSEvent {
    private String name;
    private TreeNode node;

    public NodeEvent( String name, TreeNode node ) {
      if( name == null || node == null ) {
        throw new IllegalArgumentException();
      }

      this.name = name;
      this.node = node;
    }

    @Override
    public String getType() {
      return name;
    }


    public JSTreeNode getSource() {
      return getJSTreeNode(TreeEditorFrame.this.getModel(), node);
    }
  }

}
