/*
 * Static helpers for the editor's TreeNode trees. They create a document and install it in a
 * TreeEditorFrame, and they make structural edits: moving, copying, indenting, outdenting,
 * reordering and deleting nodes. They also find the previous or next visible line from expand
 * states, expand or collapse subtrees, and compute levels. setNewModel builds a two-node tree and
 * passes it to initModel, which connects the path, the selection model and the frame in a fixed
 * order. The class has no fields, so all state lives in the nodes and the frame. When a node is
 * placed under a parent, most edits give it the type of that parent's first child; getChildType
 * returns -1 when there is none, which leaves the node's type unchanged.
 */
package jp.drarelor.treeeditor;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.io.ModelLocation;
import jp.drarelor.treeeditor.io.ModelPath;
import jp.drarelor.treeeditor.io.NullPath;

public class TreeNodeUtil {

  /**
   * Builds a root with one empty child, both stamped with the same time, styles them and wraps
   * them in a new model. Only a null frame throws; failures while creating the context or model
   * are shown in an ExceptionDialog instead of being raised.
   */
  public static void setNewModel(TreeEditorFrame targetFrame) {
    if (targetFrame == null) {
      throw new IllegalArgumentException();
    }

    long now = System.currentTimeMillis();

    TreeNode rootNode = new TreeNode("タイトル");
    rootNode.setCreate_time(now);
    rootNode.setUpdate_time(now);

    TreeNode n1 = new TreeNode("");
    n1.setCreate_time(now);
    n1.setUpdate_time(now);

    rootNode.add(n1);

    // スタイル設定
    DocumentStyle defaultDocStyle = targetFrame.getContext().getConfig()
        .getDefaultDocumentStyle();

    // The styling is optional: without a default document style, or without a style node in it,
    // both nodes keep their constructor defaults.
    if (defaultDocStyle != null) {
      TreeNode styleNode = defaultDocStyle.getDefaultStyle();
      if (styleNode != null) {
        copyTreeNodeStyle(styleNode, rootNode);
         copyTreeNodeStyle(styleNode, n1);
      }
    }

    try {
      TreeEditorModelContext modelContext = targetFrame.getContext()
          .createNewModelContext();

      TreeEditorModel model = new TreeEditorModel(rootNode,
          new DefaultDataStore(modelContext.getFileManager()));

      // Document-level settings are copied into the model's own style object after construction,
      // so the model starts from the configured defaults.
      if (defaultDocStyle != null) {
        DocumentStyle.copy(defaultDocStyle, model.getStyle());
      }

      // A null location marks an unsaved document, which gives a null current directory and a
      // NullPath in initModel.
      initModel(targetFrame, null, "(無題)", model,
          modelContext);

    } catch (Exception e) {
      new ExceptionDialog(targetFrame, e).show();
    }

  }

  /**
   * The order matters: directory and filename are set first, then the model's path. The selection
   * model is attached to the model and registered with the panel before the frame receives the
   * model. The edit flag is cleared last, so a fresh document counts as unmodified. Errors are
   * shown in a dialog, so the frame may be left partly updated.
   */
  public static void initModel(TreeEditorFrame targetFrame,
      final ModelLocation file,
      String title, TreeEditorModel model,
      TreeEditorModelContext modelContext) {
    if (targetFrame == null || title == null || model == null ||
        modelContext == null) {
      throw new IllegalArgumentException();
    }

    try {
      String dir = getDirectory(file);
      targetFrame.setCurrentDirectory(dir);

      // NullPath stands in whenever there is no location, so changePath never receives null from
      // here.
      ModelPath modelPath = new NullPath();

      if (file != null) {
        modelPath = file.getPath();
      }
      targetFrame.setCurrentFilename(file,
          TreeEditorFrame.FILE_OP_OPEN);

      DefaultSelectionModel selModel = new DefaultSelectionModel(model);

      model.changePath(targetFrame.getContext(), modelPath);

      model.setSelectionModel(selModel);
      targetFrame.getTreeEditorPanel().addTreeEditorPanelListener(selModel);

      targetFrame.setModel(model, modelContext);
      targetFrame.setFrameTitle(title);
      targetFrame.setEditFlag(false);

    } catch (Exception e) {
      new ExceptionDialog(targetFrame, e).show();
    }

  }

  /**
   * Returns null for a missing location, otherwise the location's parent path.
   */
  private static String getDirectory(final ModelLocation file) {
    if (file == null) {
      return null;
    }

    return file.getParentPath();
  }

  /**
   * Counts the node and all its descendants whatever their expand state; a root with two leaf
   * children gives 1 + 1 + 1 = 3.
   */
  public static int countNodes(TreeNode node) {
    int count = 1;
    int cc = node.getChildrenCount();
    for (int i = 0; i < cc; i++) {
      TreeNode child = node.getChild(i);
      count += countNodes(child);
    }
    return count;
  }

  /**
   * Returns null for null input and the same empty array for an empty one. Otherwise each node is
   * deep-copied from sourceStore to destStore, and an IOException from any element stops the
   * remaining copies.
   */
  public static TreeNode[] copyNodes(final TreeNode[] source, DataStore sourceStore,
      DataStore destStore, TaskStatus taskStatus) throws IOException {
    if (source == null) return null;
    if (source.length == 0) return source;

    TreeNode[] result = new TreeNode[source.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = source[i].copyNode(sourceStore, destStore, taskStatus);
    }
    return result;
  }

  /**
   * Climbs parent links in a loop until a node has no parent; the node passed in is returned if it
   * is already the root.
   */
  public static TreeNode searchRootNode(TreeNode node) {
    TreeNode current = node;
    while (true) {
      TreeNode root = current.getParent();
      if (root == null) {
        return current;
      }
      current = root;
    }
  }

  /**
   * Depth-first pre-order search that returns the first node whose hashCode equals the value, or
   * null; nodes are compared by hashCode only.
   */
  public static TreeNode searchNode(TreeNode node, int hashCode) {
    if (node.hashCode() == hashCode) {
      return node;
    }

    int cc = node.getChildrenCount();
    for (int i = 0; i < cc; i++) {
      TreeNode cnode = node.getChild(i);
      TreeNode ret = searchNode(cnode, hashCode);
      if (ret != null) {
        return ret;
      }
    }

    return null;
  }

  /**
   * Detaches moveNode from its current parent and appends it as the last child of nextParent;
   * moveNode must have a parent.
   */
  public static void moveChildren(TreeNode nextParent, TreeNode moveNode) {

    TreeNode parent = moveNode.getParent();

    // 親ノードから削除
    parent.remove(moveNode);

    // 子ノード側にセット
    copyChildren(nextParent, moveNode);

  }

  /**
   * The type is read before adding. If nextParent had no children, reading it afterwards would
   * return moveNode's own type; reading it first gives -1, so moveNode's type is left alone.
   */
  public static void copyChildren(TreeNode nextParent, TreeNode moveNode) {

    // できればこのノードの子ノードのタイプに合わせる
    int newType = getChildType(nextParent);

    // 子ノード側にセット
    nextParent.add(moveNode);
    if (newType >= 0) {
      moveNode.setType(newType);
    }

  }

  /**
   * If the target is the root, this returns before detaching moveNode, so nothing changes.
   */
  public static void moveInsertPrev(TreeNode target, TreeNode moveNode) {
    TreeNode parent = target.getParent();
    if (parent == null) {
      return;
    }

    TreeNode srcParent = moveNode.getParent();
    srcParent.remove(moveNode);

    copyInsertPrev(target, moveNode);
  }

  /**
   * Finds the target's index with equals and inserts at that index, placing moveNode just before
   * the target. With sibling types [2, 0], a node inserted anywhere gets type 2. If the target is
   * not found, nothing is inserted.
   */
  public static void copyInsertPrev(TreeNode target, TreeNode moveNode) {

    TreeNode parent = target.getParent();
    if (parent == null) {
      return;
    }

    // できればこのノードの子ノードのタイプに合わせる
    int newType = getChildType(parent);

    int cc = parent.getChildrenCount();
    for (int i = 0; i < cc; i++) {
      if (parent.getChild(i).equals(target)) {
        parent.add(i, moveNode);
        if (newType >= 0) {
          moveNode.setType(newType);
        }
        return;
      }
    }

  }

  public static void moveInsertNext(TreeNode target, TreeNode moveNode) {
    TreeNode parent = target.getParent();
    if (parent == null) {
      return;
    }

    TreeNode srcParent = moveNode.getParent();
    srcParent.remove(moveNode);

    copyInsertNext(target, moveNode);
  }

  /**
   * Same as copyInsertPrev except for the index i + 1, which places moveNode directly after the
   * target.
   */
  public static void copyInsertNext(TreeNode target, TreeNode moveNode) {

    TreeNode parent = target.getParent();
    if (parent == null) {
      return;
    }

    // できればこのノードの子ノードのタイプに合わせる
    int newType = getChildType(parent);

    // 子ノード側にセット
    parent = target.getParent();
    int cc = parent.getChildrenCount();
    for (int i = 0; i < cc; i++) {
      if (parent.getChild(i).equals(target)) {
        parent.add(i + 1, moveNode);
        if (newType >= 0) {
          moveNode.setType(newType);
        }
        return;
      }
    }

  }

  /**
   * With includeChild false, only the previous sibling counts: a root gives null, and a first
   * child turns index 0 into -1 and also gives null.
   */
  public static TreeNode movePrevLineNode(TreeNode node, boolean includeChild) {
    if (node == null) {
      throw new IllegalArgumentException();
    }

    if (includeChild) {
      return movePrevLineNode(node);
    }

    TreeNode parent = node.getParent();
    if (parent == null) { // ルートノードは移動しない
      return null;
    }

    int index = parent.indexOf(node);
    if (--index < 0) { // 兄弟ノードがないので移動しない
      return null;
    }

    return parent.getChild(index);
  }

  /**
   * Finds the line shown just above the node: the root returns itself, and a first child returns
   * its parent. Otherwise the result is the previous sibling, or, if that sibling is expanded, its
   * deepest visible last descendant. Null is returned only when the node is not among its parent's
   * children.
   */
  public static TreeNode movePrevLineNode(TreeNode node) {

    /* 親が変わった場所を調べる */
    TreeNode parent = node.getParent();
    if (parent == null) {
      return node;
    }

    /* 親は変更しない */
    /* 前の兄弟ノードの一番下の子孫(まで)を選択 */
    /* 自分が一番初め：親を選択 */
    for (int i = 0; i < parent.getChildrenCount(); i++) {
      if (parent.getChild(i).equals(node)) {
        if (i == 0) {
          return parent;
        }

        TreeNode ret = parent.getChild(i - 1);

        // A collapsed sibling hides its descendants, so the sibling itself is the visible line
        // above.
        if (!ret.isExpand()) {
          return ret;
        }

        // 展開されている場合は一番深い子孫ノードを返す
        return getMostDepthNode(ret);
      }
    }

    return null;
  }

  /**
   * With includeChild false, returns the next sibling, or null for the root or the last child.
   */
  public static TreeNode moveNextLineNode(TreeNode node, boolean includeChild) {
    if (node == null) {
      throw new IllegalArgumentException();
    }

    if (includeChild) {
      return moveNextLineNode(node);
    }

    TreeNode parent = node.getParent();
    if (parent == null) { // ルートノードは移動しない
      return null;
    }

    int index = parent.indexOf(node);
    index++;
    if (index >= parent.getChildrenCount()) { // 兄弟ノードがないので移動しない
      return null;
    }

    return parent.getChild(index);
  }

  /**
   * Finds the line shown just below the node. An expanded node with children goes to its first
   * child; the root returns itself. A last child climbs through getNextLineNode to the next
   * sibling of the nearest ancestor that has one. If no further line exists, the node itself is
   * returned, which is how moveDown detects the end.
   */
  public static TreeNode moveNextLineNode(TreeNode node) {
    if (node.isExpand() && node.getChildrenCount() > 0) {
      /* open 状態の場合は、子ノードへ */
      return node.getChild(0);
    }

    /* open 状態ではない場合 */

    TreeNode parent = node.getParent();
    if (parent == null) {
      // ルートノードの場合は自分自身を返す
      return node;
    }

    if (parent.getChildrenCount() == 0) {
			System.out.println("nop");
			// 子どもがない場合元の親の次の兄弟ノードへ（再帰）
      return getNextLineNode(parent);
    }

    for (int i = 0; i < parent.getChildrenCount(); i++) {
      if (parent.getChild(i).equals(node)) {
        if (i == parent.getChildrenCount() - 1) {
          // 一番最後の場合は親の次の兄弟ノードへ（再帰）
          TreeNode ret = getNextLineNode(parent);
          // getNextLineNode climbs all the way to the root when no ancestor has a next sibling, so
          // getting the root back means the node is on the last visible line.
          if (getRootNode(node).equals(ret)) {
            // ルートノードに戻った場合
            return node;
          }
          return ret;
        }

        // 次の兄弟ノードを選択
        return parent.getChild(i + 1);
      }
    }

    return node;
  }

  /**
   * Null-safe equality: two nulls are equal, one null is unequal, and otherwise TreeNode.equals
   * decides.
   */
  public static boolean equals(TreeNode node1, TreeNode node2) {
    if (node1 == null) {
      if (node2 == null) {
        return true;
      }
      else {
        return false;
      }
    }
    if (node2 == null) {
      return false;
    }

    return node1.equals(node2);
  }

  // =======================================
  // プライベートメソッド
  // =======================================
  private static TreeNode getMostDepthNode(TreeNode node) { // 一番深い階層のノードを返す

    // Follows last children down while they are expanded. For an expanded node whose last child L
    // is collapsed, the result is L even if L has children.
    if (node.getChildrenCount() == 0) {
      return node;
    }

    // 一番最後のノードをまず選択
    TreeNode dnode = node.getChild(node.getChildrenCount() - 1);
    // ノードが折り畳まれている場合は処理を終了
    if (!dnode.isExpand()) {
      return dnode;
    }

    return getMostDepthNode(dnode);
  }

  /**
   * Recursive version of searchRootNode.
   */
  private static TreeNode getRootNode(TreeNode node) {
    TreeNode parent = node.getParent();
    if (parent == null) {
      return node;
    }

    return getRootNode(parent);
  }

  /**
   * Returns the next sibling of the node or of its nearest ancestor that has one, and the root
   * when none exists.
   */
  private static TreeNode getNextLineNode(TreeNode node) {
    TreeNode parent = node.getParent();
    if (parent == null) {
      return node;
    }

    int cc = parent.getChildrenCount();
    for (int i = 0; i < cc; i++) {
      if (parent.getChild(i).equals(node)) {
        if (i == parent.getChildrenCount() - 1) {
          // 一番最後の場合は親の次の兄弟ノードへ（再帰）
          return getNextLineNode(parent);
        }

        // 次の兄弟ノードを返す
        return parent.getChild(i + 1);
      }
    }

    return node;
  }

  /**
   * Indents the node: it becomes the last child of its previous sibling, which is then expanded. A
   * first child or the root is left unchanged.
   */
  public static void moveRight(TreeNode node) {
    TreeNode parent = node.getParent();
    if (parent == null) {
      return;
    }

    for (int i = 0; i < parent.getChildrenCount(); i++) {
      if (parent.getChild(i).equals(node)) {
        // ひとつ前の兄弟ノードの下へ
        if (i == 0) {
          break;
        }

        TreeNode prevNode = parent.getChild(i - 1);

        int newType = getChildType(prevNode);
        // When the previous sibling has no children, its topic node of type 1 passes type 1 to the
        // new child; every other case without a type source falls back to type 0.
        if (newType < 0 &&
            prevNode.getNodeType().equals(TreeNode.NODE_TYPE_TOPIC) && prevNode.getType() == 1) { // IF 節の特殊処理
          if (prevNode.getChildrenCount() == 0) {
            newType = 1;
          }
        }

        parent.remove(node);
        prevNode.add(node);
        prevNode.setExpand(true);

        if (newType >= 0) {
          node.setType(newType);
        }
        else {
          node.setType(0);
        }

        return;
      }
    }

  }

  /**
   * Outdents the node into the grandparent, placed relative to its old parent through insert. The
   * siblings after it become its children. This is a no-op for the root and for children of the
   * root.
   */
  public static void moveLeft(TreeNode node) {
    TreeNode parent = node.getParent();
    if (parent == null) {
      return;
    }

    TreeNode parentParent = parent.getParent();
    if (parentParent == null) {
      return;
    }

    int index = parent.indexOf(node);

    // The following siblings are collected before the removal, because removing the node shifts
    // their indexes down by one.
    ArrayList<TreeNode> nextChildren = new ArrayList<TreeNode>();

    for (int i = index + 1; i < parent.getChildrenCount(); i++) {
      TreeNode childNode = parent.getChild(i);
      nextChildren.add(childNode);
    }

    int newType = getChildType(parentParent);

    // 移動
    parent.remove(node);
    parentParent.insert(parent, node);
    parentParent.setExpand(true);

    // children
    if (newType >= 0) {
      node.setType(newType);
    }

    // The moved siblings take the type of the node's existing first child. If the node had none,
    // the value is -1 and they keep their own types.
    newType = getChildType(node);

    int targetIndex = node.getChildrenCount();
    // Inserting from last to first at a fixed index keeps the original order: with existing
    // children count k and following siblings C, D, D goes in at k, then C at k, which gives ...,
    // C, D.
    for (int i = nextChildren.size() - 1; i >= 0; i--) {
      TreeNode childNode = nextChildren.get(i);
      childNode.getParent().remove(childNode);
      node.add(targetIndex, childNode);
      node.setExpand(true);

      if (newType >= 0) {
        childNode.setType(newType);
      }
    }

  }

  /**
   * Detaches descendants bottom-up, walking from the last child so the remaining indexes stay
   * valid, then detaches the node itself; the node must have a parent.
   */
  public static void removeNode(TreeNode node) {
    for (int i = node.getChildrenCount() - 1; i >= 0; i--) {
      TreeNode cnode = node.getChild(i);
      removeNode(cnode);
    }
    removeNodeShallow(node);
  }

  /**
   * Detaches only the node; its subtree stays attached beneath it.
   */
  public static void removeNodeShallow(TreeNode node) {
    TreeNode parent = node.getParent();
    parent.remove(node);
  }

  /**
   * Post-order walk that collapses the whole subtree, including the node itself.
   */
  public static void closeAllNode(TreeNode node) {
    int cc = node.getChildrenCount();
    for (int i = 0; i < cc; i++) {
      TreeNode cnode = node.getChild(i);
      closeAllNode(cnode);
    }
    node.setExpand(false);
  }

  public static void openAllNode(TreeNode node) {
    int cc = node.getChildrenCount();
    for (int i = 0; i < cc; i++) {
      TreeNode cnode = node.getChild(i);
      openAllNode(cnode);
    }
    node.setExpand(true);
  }

  /**
   * Expands each node whose absolute depth from the tree root, not from the argument, is below
   * level. With level 2, nodes at depths 0 and 1 are expanded, and depth-2 nodes return before
   * recursing. A level of 0 or less expands nothing.
   */
  public static void openNode(TreeNode node, int level) {

    if (getLevel(node) > level - 1) {
      return;
    }

    int cc = node.getChildrenCount();
    for (int i = 0; i < cc; i++) {
      TreeNode cnode = node.getChild(i);
      openNode(cnode, level);
    }
    node.setExpand(true);
  }

  /**
   * Returns -1 for null or a childless node; callers treat a negative value as having no type
   * source.
   */
  public static int getChildType(TreeNode node) {

    if (node == null) {
      return -1;
    }

    if (node.getChildrenCount() == 0) {
      return -1;
    }

    return node.getChild(0).getType();
  }

  /**
   * Depth counted from the tree root, which has depth 0; recursion depth equals the node's depth.
   */
  public static int getLevel(TreeNode node) {
    if (node == null) {
      throw new IllegalArgumentException();
    }

    TreeNode parent = node.getParent();
    if (parent == null) {
      return 0;
    }

    return getLevel(parent) + 1;
  }

  /**
   * Counts the visible rows of depth: a leaf gives 1, and an expanded root with one leaf child
   * gives 2. A collapsed node counts as 1 unless force is true, in which case expand states are
   * ignored.
   */
  public static int getMaxLevel(TreeNode node, boolean force) {
    if (node == null) {
      throw new IllegalArgumentException();
    }

    int level = 1;
    if (!force && !node.isExpand()) {
      return level;
    }

    int cc = node.getChildrenCount();
    for (int i = 0; i < cc; i++) {
      TreeNode childNode = node.getChild(i);
      int childLevel = getMaxLevel(childNode, force) + 1;
      level = Math.max(childLevel, level);
    }

    return level;
  }

  /**
   * Swaps the node with its previous sibling; a first child stays put, and the root throws.
   */
  public static void movePreviousSibling(TreeNode node) {
    if (node == null) {
      throw new IllegalArgumentException();
    }

    TreeNode parent = node.getParent();
    if (parent == null) {
      throw new IllegalArgumentException();
    }

    int index = parent.indexOf(node);
    if (index == 0) {
      return;
    }

    parent.remove(node);
    parent.add(index - 1, node);
  }

  /**
   * After removal the following indexes shift down by one, so inserting at index + 1 puts the node
   * after its former next sibling: A, B, C with A moved gives B, C, then B, A, C.
   */
  public static void moveNextSibling(TreeNode node) {
    if (node == null) {
      throw new IllegalArgumentException();
    }

    TreeNode parent = node.getParent();
    if (parent == null) {
      throw new IllegalArgumentException();
    }

    int index = parent.indexOf(node);
    if (index == parent.getChildrenCount() - 1) {
      return;
    }

    parent.remove(node);
    // When the node was second to last, index + 1 equals the shortened count, so it is appended
    // instead.
    if (index + 1 >= parent.getChildrenCount()) {
      parent.add(node);
    } else {
      parent.add(index + 1, node);
    }
  }

  /**
   * Moves the node up one visible position. A first child of a top-level parent cannot move. Any
   * other first child goes just before its parent. For any other node, insertBefore descends the
   * previous sibling's last children whatever their expand state: with A(a1, a2), B, moving B
   * gives A(a1, B, a2).
   */
  public static void moveUp(TreeNode node) {
    TreeNode parent = node.getParent();
    if (parent == null) {
      return;
    }

    int index = parent.indexOf(node);
    if (index == 0 && parent.getParent() == null) { // ルートの最初の子は上へ動かせない
      return;
    }
    parent.remove(node);

    if (index == 0) { // 最上のノードの待避
      insertBefore(parent, node, false);
    }
    else {
      insertBefore(parent.getChild(index - 1), node, true);
    }
  }

  /**
   * For a leaf, the node goes next to the following visible line through insert and takes over
   * that line's children, placed at the front of its own. For a node with children, it swaps
   * places with its first child.
   */
  public static void moveDown(TreeNode node) {
    TreeNode parent = node.getParent();
    if (parent == null) {
      return;
    }
    // The index is captured before removal so that the first child can take the node's slot.
    int index = parent.indexOf(node);

    if (node.getChildrenCount() == 0) {
      // 次のノードに挿入
      TreeNode moveTarget = moveNextLineNode(node);
      if (moveTarget == null || moveTarget == node) { // 文書の最後の行は下へ動かせない
        return;
      }

      parent.remove(node);
      moveTarget.getParent().insert(moveTarget, node);

      // 次ノードの子ノードを移動
      TreeNode nextNode = moveTarget;
      // Adding each child at position 0, from last to first, keeps their original order.
      for (int i = nextNode.getChildrenCount() - 1; i >= 0; i--) {
        TreeNode childNode = nextNode.getChild(i);
        nextNode.remove(childNode);
        node.add(0, childNode);
      }

      return;
    }

    parent.remove(node);

    // With P[N(c1, c2, c3)], the result is P[c1(N, c2, c3, then c1's former children)], with c1 in
    // N's former slot.
    TreeNode topChild = node.getChild(0);
    node.remove(topChild);

    // node ノードの子ノードを移動
    for (int i = node.getChildrenCount() - 1; i >= 0; i--) {
      TreeNode child = node.getChild(i);
      node.remove(child);
      topChild.add(0, child);
    }
    // node ノードを最上位子ノードにセット
    topChild.add(0, node);

    parent.add(index, topChild);
  }

  public static String getMark(TreeNode node) {
    if (node == null) {
      throw new IllegalArgumentException();
    }

    // Only section nodes with a non-negative number get a mark; all others get an empty string.
    if (!TreeNodeIndex.isSection(node)) {
      return "";
    }

    if (node.getNumber() < 0) {
      return "";
    }

    // The node type is used directly as an index into FORMATTA, so it must be within that array's
    // bounds.
    return TreeEditorConst.FORMATTA[node.getType()].execute(node);
  }

  /**
   * Depth-first check that each child points back to its parent and that indexOf returns its
   * position. The first mismatch is printed with the parent node, and checking stops with false.
   */
  public static boolean verifyStructure(PrintStream out, TreeNode node) {
    if (out == null || node == null) {
      throw new IllegalArgumentException();
    }

    for (int i = 0; i < node.getChildrenCount(); i++) {
      TreeNode childNode = node.getChild(i);

      if (!node.equals(childNode.getParent())) {
        out.println("Error: invalid parent: " + node);
        return false;
      }

      if (node.indexOf(childNode) != i) {
        out.println("Error: invalid result of indexOf() method: " + node);
        return false;
      }

      boolean valid = verifyStructure(out, childNode);
      if (!valid) {
        return false;
      }

    }

    return true;
  }

  /**
   * ソースノードの設定をターゲットノードに適用します。
   */
  public static void copyTreeNodeStyle(TreeNode sourceNode, TreeNode destNode) {
    if (sourceNode == null || destNode == null) {
      throw new IllegalArgumentException();
    }

    // Colours, the selected flag, the node type and the type are copied; the text and timestamps
    // of destNode are not touched.
    destNode.setForeground(sourceNode.getForeground());
    destNode.setBackground(sourceNode.getBackground());
    destNode.setSelected(sourceNode.isSelected());

    destNode.setNodeType(sourceNode.getNodeType());
    destNode.setType(sourceNode.getType());
  }

  /**
   * Bean クラスのプロパティを一時プロパティとして設定します。
   *
   * @param clazz Bean クラス
   * @param properties 設定を変更するプロパティ名一覧
   * @param isTransient true なら一時プロパティとして設定
   * @throws IntrospectionException イントロスペクションに失敗した場合
   */
  public static <T> void setTransientProperty(Class<T> clazz, String[] properties,
      boolean isTransient) throws IntrospectionException {
    if (clazz == null || properties == null) {
      throw new IllegalArgumentException();
    }

    // Introspector caches BeanInfo per class, so the attribute set below stays on the descriptors
    // that later lookups for this class return.
    BeanInfo info = Introspector.getBeanInfo(clazz);
    PropertyDescriptor[] propertyDescriptors = info.getPropertyDescriptors();

    // Names with no matching descriptor are silently skipped; the first match ends the inner
    // search.
    for (int i = 0; i < properties.length; i++) {
      for (int j = 0; j < propertyDescriptors.length; j++) {
        PropertyDescriptor pd = propertyDescriptors[j];
        if (properties[i].equals(pd.getName())) {
          // java.beans encoders such as XMLEncoder skip properties whose descriptor has
          // "transient" set to true.
          pd.setValue("transient", isTransient);
          break;
        }
      }
    }
  }

  private static void insertBefore(TreeNode target, TreeNode node, boolean sibling) {
    // When sibling is true, the search descends through the last children to a childless node and
    // inserts the node just before it in that node's parent. Otherwise the node goes directly
    // before the target; a target missing from its parent throws.
    if (target.getChildrenCount() > 0 && sibling) {
      // もっとも末尾の要素を取得
      TreeNode lastNode = target.getChild(target.getChildrenCount() - 1);
      insertBefore(lastNode, node, true); // 子ノードに指定
    }
    else {
      // 前の兄弟ノードに挿入
      TreeNode parent = target.getParent();
      int index = parent.indexOf(target);
      if (index < 0) {
        throw new IllegalArgumentException();
      }
      parent.add(index, node);
    }
  }

}
