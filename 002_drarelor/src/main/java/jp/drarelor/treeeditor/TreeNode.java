/*
 * Represents one node of an editable tree and keeps its links, display properties, metadata array
 * and rich content. Every setter that actually changes a value reports the change to the node's
 * listeners, so the tree and its listeners stay in step. The inner factories build image,
 * attachment and link content from loose value arrays. copyNode and importNode rebuild a whole
 * subtree against another DataStore and report progress once per node. Listeners are not
 * serialized and are recreated when a node is read back.
 */
package jp.drarelor.treeeditor;

import java.beans.IntrospectionException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.link.LinkedContent;

/**
 * ツリーを構成するノードです．
 */
public class TreeNode implements Serializable{
  /*
   * NODE TYPE
   * トピックノードです．
   */
  public static final String NODE_TYPE_TOPIC = "topic";

  /*
   * NODE TYPE
   * セクションノードです．
   */
  private static final String NODE_TYPE_SECTION = "section";

  /*
   * NODE TYPE
   * テキストノードです．
   */
  public static final String NODE_TYPE_TEXT = "text";

  /*
   * 前景色・背景色の未定義色です．
   */
  public static final int COLOR_UNDEFINED = 0xffffffff;

  private static final long serialVersionUID = 1L;

  /**
   * Non-static inner class, so each instance is tied to its TreeNode; it forwards every change
   * event to the registered listeners with that node as the source.
   */
  private class TreeNodeListenerList{
    /**
     * TreeNodeListenerList class の constructor です．
     * @param source TreeNode オブジェクト
     */
    public TreeNodeListenerList(TreeNode source){
      this.source = source;
      list = new ArrayList<TreeNodeListener>();
    }
    /**
     * listener を追加します．
     * @param l listener
     */
    public void add(TreeNodeListener l){
      // Rejecting null here means the notify loops below never call a method on a null entry; the
      // same listener may still be added twice and is then called twice per event.
      if (l == null) throw new IllegalArgumentException();
      list.add(l);
    }

    /**
     * listener を削除します．
     * @param l listener
     */
    public void remove(TreeNodeListener l){
      if (l == null) throw new IllegalArgumentException();
      // ArrayList.remove uses equals and drops only the first match, so a listener added twice
      // needs two removals.
      list.remove(l);
    }

    /**
     * parentChanged 通知を行います．
     * @param parent 新しい親
     */
    public void notifyParentChanged(TreeNode parent){
      // Walks the live list by index and re-reads its size on every step, so a listener added
      // during a callback is called in the same round; the metadata notifications below iterate a
      // copied array instead.
      for (int i = 0; i < list.size(); i += 1){
        TreeNodeListener l = list.get(i);
        l.parentChanged(source, parent);
      }
    }

    /**
     * childChanged 通知を行います．
     * @param action 変化の種類 (1: 追加, 2: 削除)
     * @param child 変化した子ノード
     */
    public void notifyChildChanged(int action, TreeNode child){
      for (int i = 0; i < list.size(); i += 1){
        TreeNodeListener l = list.get(i);
        l.childChanged(source, action, child);
      }
    }

    /**
     * propertyChanged 通知を行います．
     * @param prop 変化した property 種類
     * @param value 新しい値
     */
    public void notifyPropertyChanged(int prop, Object value){
      for (int i = 0; i < list.size(); i += 1){
        TreeNodeListener l = list.get(i);
        l.propertyChanged(source, prop, value);
      }
    }

    /**
     * metadataAdded 通知を行います．
     * @param metadata 追加されたメタデータ
     */
    public void notifyMetadataAdded(Metadata metadata){
      if (metadata == null) throw new IllegalArgumentException();
      // Copying to an array first fixes the set of listeners called, even if a callback adds or
      // removes listeners.
      TreeNodeListener[] l = list.toArray(new TreeNodeListener[0]);
      for (int i = 0; i < l.length; i += 1){
        l[i].metadataAdded(source, metadata);
      }
    }

    /**
     * metadataRemoved 通知を行います．
     * @param metadata 削除されたメタデータ
     */
    public void notifyMetadataRemoved(Metadata metadata){
      if (metadata == null) throw new IllegalArgumentException();
      TreeNodeListener[] l = list.toArray(new TreeNodeListener[0]);
      for (int i = 0; i < l.length; i += 1){
        l[i].metadataRemoved(source, metadata);
      }
    }

    /**
     * metadataChanged 通知を行います．
     * @param metadata 変更されたメタデータ
     */
    public void notifyMetadataChanged(Metadata metadata){
      if (metadata == null) throw new IllegalArgumentException();
      TreeNodeListener[] l = list.toArray(new TreeNodeListener[0]);
      for (int i = 0; i < l.length; i += 1){
        l[i].metadataChanged(source, metadata);
      }
    }

    /**
     * metadatasUpdated 通知を行います。
     */
    public void notifyMetadatasUpdated(){
      TreeNodeListener[] l = list.toArray(new TreeNodeListener[0]);
      for (int i = 0; i < l.length; i += 1){
        l[i].metadatasUpdated(source);
      }
    }

    private TreeNode source;
    private ArrayList<TreeNodeListener> list;
  }

  /**
   * Accepts two forms: {filename, File} reads the file from disk, and {filename, contentStream,
   * thumbnailStream} uses streams the caller supplies.
   */
  private class AttachedContentFactory implements RichContentFactory{
    /**
     * AttachedContent オブジェクトを生成します．
     * @param context データが所属する DataStore
     * @param values ノードの AttachedContent に使用する値セット
     * @return instance of AttachedContent
     * @throws IOException if an I/O error has been occurred
     */
    @Override
    public AttachedContent create(DataStore context, Object[] values) throws IOException{
      if (context == null || values == null) throw new IllegalArgumentException();
      // The file is opened twice so content and thumbnail each get their own independent stream
      // positioned at the start.
      if (values.length == 2){
        String filename = (String)values[0];
        File file = (File)values[1];
        InputStream contentIn = null;
        InputStream thumbIn = null;
        try{
          contentIn = new FileInputStream(file);
          thumbIn = new FileInputStream(file);
          return new AttachedContent(
            context,
            filename,
            file.lastModified(),
            new BufferedInputStream(contentIn),
            new BufferedInputStream(thumbIn)
          );
        }finally{
          // Both file streams are closed as soon as the AttachedContent constructor returns, so
          // only what it reads during construction is kept.
          TreeNodeDataManager.close(contentIn);
          TreeNodeDataManager.close(thumbIn);
        }
      }else if (values.length == 3){
        String filename = (String)values[0];
        InputStream contentIn = (InputStream)values[1];
        InputStream thumbIn = (InputStream)values[2];
        // In the stream form the timestamp is the current time, and the caller's streams are left
        // open here.
        return new AttachedContent(context, filename, System.currentTimeMillis(), new BufferedInputStream(contentIn), new BufferedInputStream(thumbIn));
      }else{
        throw new IllegalArgumentException();
      }
    }
  }

  private class ImageContentFactory implements RichContentFactory{
    /**
     * ImageContent オブジェクトを生成します．
     * @param context データが所属する DataStore
     * @param values ノードの ImageContent に使用する値セット
     * @return instance of ImageContent
     * @throws IOException if an I/O error has been occurred
     */
    @Override
    public ImageContent create(DataStore context, Object[] values) throws IOException{
      if (context == null || values == null){
        throw new IllegalArgumentException();
      }
      // Exactly {filename, InputStream} is required; the stream is passed on unbuffered and is not
      // closed by this factory.
      if (values.length != 2){
        throw new IllegalArgumentException();
      }
      String filename = (String)values[0];
      InputStream in = (InputStream)values[1];
      return new ImageContent(context, filename, in);
    }
  }

  private class LinkedContentFactory implements RichContentFactory{
    /**
     * LinkedContent の node, absoluteUrl プロパティを transient に設定します．
     */
    public LinkedContentFactory(){
      try{
        // Runs every time a factory is created, which happens on each getRichContentFactory call
        // for LinkedContent.
        TreeNodeUtil.setTransientProperty(LinkedContent.class, new String[]{"node", "absoluteUrl"}, true);
      }catch (IntrospectionException e){
        // Wrapping the checked exception lets getRichContentFactory create this factory without
        // declaring IntrospectionException.
        throw new RuntimeException(e);
      }
    }

    /**
     * LinkedContent オブジェクトを生成します．
     * values[0]: url (String)<br>
     * values[1]: thumbnailCache (InputStream)<br>
     * values[2]: lastModified (Long)<br>
     * values[3]: validThumbnail (Boolean)<br>
     * values[4]: default name (String)<br>
     * values[5]: ThumbnailType (LinkedContent.ThumbnailType)
     * @param context データが所属する DataStore
     * @param values ノードの LinkedContent に使用する値セット
     * @return instance of LinkedContent
     * @throws IOException if an I/O error has been occurred
     */
    @Override
    public LinkedContent create(DataStore context, Object[] values) throws IOException{
      if (context == null || values == null) throw new IllegalArgumentException();
      // Four to six values are accepted; the optional fifth and sixth values stay null when
      // absent.
      if (values.length != 4 && values.length != 5 && values.length != 6){
        throw new IllegalArgumentException();
      }

      String url = (String)values[0];
      InputStream thumbnailCache = (InputStream)values[1];
      Long lastModified = (Long)values[2];
      Boolean validThumbnail = (Boolean)values[3];
      String defaultName = null;
      if (values.length > 4){
        defaultName = (String)values[4];
      }
      LinkedContent.ThumbnailType thumbnailType = null;
      if (values.length > 5){
        thumbnailType = (LinkedContent.ThumbnailType)values[5];
      }
      // Without a thumbnail stream only url and update time are set, and context, validThumbnail,
      // defaultName and thumbnailType are ignored; here a null lastModified is passed through as
      // is.
      if (thumbnailCache == null){
        LinkedContent c = new LinkedContent();
        c.setUrl(url);
        c.setUpdateTime(lastModified);
        return c;
      }
      // Both values are unboxed on this path, so a null lastModified or validThumbnail throws
      // NullPointerException.
      return new LinkedContent(context, url, thumbnailCache, lastModified.longValue(), validThumbnail.booleanValue(), defaultName, thumbnailType);
    }
  }

  /**
   * 有効な色値かどうかを返します
   *
   * @param value 色値
   * @return <tt>true</tt> if 有効な色値ならば。
   */
  public static boolean isValidColor(int value){
    // 未定義色
    if (value == COLOR_UNDEFINED){
      // COLOR_UNDEFINED is all bits set (-1), so it is allowed as a special case before the
      // top-byte test below.
      return true;
    }
    // 透過値
    if ((value & 0xff000000) != 0){
      // Any other value with a non-zero top byte is rejected; for example 0x00ff0000 passes, while
      // 0x80ff0000 returns false.
      return false;
    }
    return true;
  }

  /**
   * sourceNode と destNode の間でプロパティをコピーします．
   *
   * @param sourceNode コピー元
   * @param sourceStore コピー元データストア
   * @param destNode コピー先
   * @param destStore コピー先データストア
   */
  public static void copyProperties(TreeNode sourceNode, DataStore sourceStore, TreeNode destNode, DataStore destStore){
    // Both stores are only null-checked; no property below depends on them.
    if (sourceNode == null || sourceStore == null || destNode == null || destStore == null){
      throw new IllegalArgumentException();
    }
    // Content, children, parent and number are not copied; callers such as copyNode and importNode
    // handle content and children themselves. Each setter fires its own notification on destNode
    // only when the value differs.
    destNode.setType(sourceNode.getType());
    destNode.setExpand(sourceNode.isExpand());
    destNode.setText(sourceNode.getText());
    destNode.setSelected(sourceNode.isSelected());
    destNode.setCreate_time(sourceNode.getCreate_time());
    destNode.setUpdate_time(sourceNode.getUpdate_time());
    destNode.setNodeType(sourceNode.getNodeType());
    destNode.setForeground(sourceNode.getForeground());
    destNode.setBackground(sourceNode.getBackground());
    // setMetadatas copies the array, but the Metadata objects themselves are shared by both nodes.
    destNode.setMetadatas(sourceNode.getMetadatas());
    destNode.setTextEditable(sourceNode.isTextEditable());
  }

  /**
   * TreeNode class の constructor です．
   */
  public TreeNode(){
    // Both timestamps start from the same clock reading, so a fresh node has equal create and
    // update times.
    parent = null;
    children = new ArrayList<TreeNode>();
    listeners = new TreeNodeListenerList(this);
    long now = System.currentTimeMillis();
    update_time = now;
    create_time = now;
    expand = true;
    content = null;
    text = "";
    // A null nodeType is reported as NODE_TYPE_TOPIC by getNodeType.
    nodeType = null;
    foreground = COLOR_UNDEFINED;
    background = COLOR_UNDEFINED;
    metadatas = new Metadata[0];
    textEditable = true;
  }

  /**
   * TreeNode class の constructor です．
   * @param text ノードのテキスト
   */
  public TreeNode(String text){
    this();
    setText(text);
  }

  /**
   * このオブジェクトを引数に渡された DataStore にコピーして新しい TreeNode を作成します．
   * 子ノードも作成されます．
   *
   * @param sourceStore コピー元データストア
   * @param destStore コピー先データストア
   * @param taskStatus 進捗を通知するタスク状態
   * @return ノードツリー
   * @throws IOException if an I/O error has been occurred
   */
  public TreeNode copyNode(DataStore sourceStore, DataStore destStore, TaskStatus taskStatus) throws IOException{
    // Copies this node and its whole subtree into destStore; progress is reported once per node in
    // pre-order, before its children are copied.
    TreeNode newNode = new TreeNode();
    copyProperties(this, sourceStore, newNode, destStore);

    // RichContent コピー
    RichContent content = getContent();
    if (content != null){
      // The content copies itself between the stores; a node without content stays without
      // content.
      content = content.copyContent(sourceStore, destStore);
    }
    newNode.setContent(content);

    // progress model
    taskStatus.progress();
    // 子ノードを作成
    for (int i = 0; i < getChildrenCount(); i += 1){
      TreeNode child = getChild(i);
      // Each child is copied recursively and then appended, so the copy keeps the source child
      // order.
      newNode.add(child.copyNode(sourceStore, destStore, taskStatus));
    }

    return newNode;
  }

  /**
   * sourceNode を、このオブジェクトにインポートし、インポートされた TreeNode を返します。
   * 子孫ノードも作成されます。
   *
   * @param sourceNode インポートするノードツリーのルート
   * @param sourceStore インポート元データストア
   * @param destStore インポート先データストア
   * @param taskStatus タスク実行オブジェクト
   * @return インポートされたノードツリー
   * @throws IOException if an I/O error has been occurred
   */
  public TreeNode importNode(TreeNode sourceNode, DataStore sourceStore, DataStore destStore, TaskStatus taskStatus) throws IOException{
    // Unlike copyNode, arguments are checked up front.
    if (sourceNode == null || sourceStore == null || destStore == null || taskStatus == null){
      throw new IllegalArgumentException();
    }
    TreeNode newNode = new TreeNode();
    copyProperties(sourceNode, sourceStore, newNode, destStore);

    // RichContent コピー
    RichContent content = sourceNode.getContent();
    if (content != null){
      // This node, the import target, is passed to importContent for the root and for every
      // descendant, because the recursion below always calls importNode on this same object.
      content = content.importContent(this, sourceStore, destStore);
    }
    newNode.setContent(content);

    // progress model
    taskStatus.progress();

    // 子ノードを作成
    for (int i = 0; i < sourceNode.getChildrenCount(); i += 1){
      TreeNode child = sourceNode.getChild(i);
      // Recursion walks sourceNode's children, while the resulting nodes are attached to newNode
      // and not to this node.
      newNode.add(importNode(child, sourceStore, destStore, taskStatus));
    }

    return newNode;
  }

  public void addTreeNodeListener(TreeNodeListener l){
    // A null listener causes IllegalArgumentException from the inner list.
    listeners.add(l);
  }

  public void removeTreeNodeListener(TreeNodeListener l){
    listeners.remove(l);
  }

  public TreeNode createNewNode(){
    // Returns a detached node with default values; it is not added to this node.
    return new TreeNode();
  }

  /**
   * node を子ノードリストの最後に追加します．
   */
  public void add(TreeNode node){
    // setParent runs before insertion, so the child's parentChanged listeners see the new parent
    // before the node is in this list; action code 1 then marks an addition.
    node.setParent(this);
    children.add(node);
    listeners.notifyChildChanged(1, node);
  }

  /**
   * node を指定インデックスにある子ノードの前に追加します．
   */
  public void add(int index, TreeNode node){
    // ArrayList rules apply to index: 0 to getChildrenCount() inclusive, where the last value
    // appends.
    node.setParent(this);
    children.add(index, node);
    listeners.notifyChildChanged(1, node);
  }

  /**
   * currentNode の後に newNode を挿入します．
   * currentNode のタイプを newNode に設定します．
   */
  public void insert(TreeNode currentNode, TreeNode newNode){
    // The type is copied to newNode even when currentNode is not found and nothing gets inserted.
    newNode.setType(currentNode.getType());
    for (int i = 0; i < getChildrenCount(); i += 1){
      // Matches with equals and stops at the first match, so newNode goes right after the first
      // equal child.
      if (getChild(i).equals(currentNode)){
        newNode.setParent(this);
        // Inserting at i + 1 places newNode directly after currentNode; for example, children [A,
        // B, C] with currentNode B become [A, B, N, C].
        children.add(i + 1, newNode);
        listeners.notifyChildChanged(1, newNode);
        return;
      }
    }
  }

  /**
   * node を削除します．
   */
  public void remove(TreeNode node){
    // The parent is cleared and action code 2 is sent whether or not node was found in the list.
    children.remove(node);
    node.setParent(null);
    listeners.notifyChildChanged(2, node);
  }

  /**
   * node のインデックスを返します．
   */
  public int indexOf(TreeNode node){
    // Both calls use equals, and either way -1 is returned for an absent node.
    if (!children.contains(node)){
      return -1;
    }
    return children.indexOf(node);
  }

  /**
   * 親ノードを返します．
   */
  public TreeNode getParent(){
    return parent;
  }

  /**
   * 親ノードを設定します．
   */
  public void setParent(TreeNode node){
    // Compares by identity, so setting the same parent again sends no notification.
    if (parent == node) return;
    parent = node;
    listeners.notifyParentChanged(node);
  }

  /**
   * 子ノード数を返します．
   */
  public int getChildrenCount(){
    return children.size();
  }

  /**
   * 指定されたインデックスの子ノードを返します．
   */
  public TreeNode getChild(int no){
    // The index must be between 0 and getChildrenCount() - 1, or ArrayList throws.
    return children.get(no);
  }

  public String getText(){
    return text;
  }

  public void setText(String text){
    if (text == null) throw new IllegalArgumentException();
    // An equal text sends no notification, and code 1 identifies the text property for listeners.
    if (this.text.equals(text)) return;
    this.text = text;
    listeners.notifyPropertyChanged(1, text);
  }

  public String getNodeType(){
    // A node never given a type, such as a freshly constructed one, reads as a topic.
    if (nodeType == null){
      return NODE_TYPE_TOPIC;
    }
    return nodeType;
  }

  public void setNodeType(String nodeType){
    if (nodeType == null) throw new IllegalArgumentException();
    // "section" is stored as "topic", so a section can never be set through this method.
    if (nodeType.equals(NODE_TYPE_SECTION)){
      nodeType = NODE_TYPE_TOPIC;
    }
    // The comparison goes through getNodeType, so setting "topic" on a node whose field is still
    // null leaves the field null and sends no code 9 event.
    if (getNodeType().equals(nodeType)) return;
    this.nodeType = nodeType;
    listeners.notifyPropertyChanged(9, nodeType);
  }

  public int getForeground(){
    return foreground;
  }

  public void setForeground(int foreground){
    if (!isValidColor(foreground)){
      throw new IllegalArgumentException();
    }
    // The check happens after validation, so an invalid color throws even if it equals the current
    // one.
    if (foreground == this.foreground) return;
    this.foreground = foreground;
    // Codes 10 and 11 identify foreground and background; the value is delivered boxed.
    listeners.notifyPropertyChanged(10, new Integer(foreground));
  }

  public int getBackground(){
    return background;
  }

  public void setBackground(int background){
    if (!isValidColor(background)){
      throw new IllegalArgumentException();
    }
    if (background == this.background) return;
    this.background = background;
    listeners.notifyPropertyChanged(11, new Integer(background));
  }

  public Metadata[] getMetadatas(){
    return metadatas;
  }

  public void setMetadatas(Metadata[] metadatas){
    if (metadatas == null) throw new IllegalArgumentException();
    // A new array is stored, so later changes to the caller's array do not affect this node;
    // getMetadatas, however, returns the stored array itself.
    this.metadatas = new Metadata[metadatas.length];
    for (int i = 0; i < metadatas.length; i += 1){
      this.metadatas[i] = metadatas[i];
    }
    // Sends one bulk event even when the content is unchanged.
    listeners.notifyMetadatasUpdated();
  }

  public void setMetadata(int index, Metadata value){
    if (value == null) throw new IllegalArgumentException();
    // 追加する
    if (findMetadataByIndex(index) == null){
      addMetadata(index, value);
      // 変更する
    }else{
      moveMetadata(index, index, value);
    }
  }

  public Metadata getMetadata(int index){
    Metadata metadata = findMetadataByIndex(index);
    if (metadata == null){
      // The empty Metadata returned for a missing index is not stored in the node.
      return new Metadata();
    }else{
      return metadata;
    }
  }

  public void removeMetadata(int index){
    ArrayList<Metadata> list = createMetadataList();
    // An index at or past the end is ignored; a negative index makes list.get throw.
    if (list.size() <= index) return;
    Metadata metadata = list.get(index);
    list.remove(index);
    // Rebuilding the array shifts every later entry down one place.
    metadatas = list.toArray(new Metadata[0]);
    listeners.notifyMetadataRemoved(metadata);
  }

  public void addMetadata(int index, Metadata metadata){
    if (metadata == null) throw new IllegalArgumentException();
    ArrayList<Metadata> list = createMetadataList();
    if (list.size() <= index){
      // Gaps are filled with empty Metadata; for example, with 2 entries and index 4, empty
      // entries go to 2 and 3 and metadata lands at 4. Only the given metadata is announced.
      for (int i = list.size(); i < index; i += 1){
        list.add(new Metadata());
      }
      list.add(metadata);
    }else{
      list.add(index, metadata);
    }
    metadatas = list.toArray(new Metadata[0]);
    // For an index inside the array, the entry is inserted and existing entries shift up instead
    // of being replaced.
    listeners.notifyMetadataAdded(metadata);
  }

  public void moveMetadata(int oldIndex, int newIndex, Metadata newMetadata){
    if (newMetadata == null) throw new IllegalArgumentException();
    ArrayList<Metadata> list = createMetadataList();
    // Padding up to the larger index keeps both remove and add in range; for example,
    // moveMetadata(0, 2, m) on one entry pads to 3, removes index 0 and inserts m at 2.
    int maxIndex = Math.max(oldIndex, newIndex);
    for (int i = list.size(); i <= maxIndex; i += 1){
      list.add(new Metadata());
    }
    // The entry at oldIndex is discarded, and newMetadata takes its place at newIndex.
    list.remove(oldIndex);
    list.add(newIndex, newMetadata);
    metadatas = list.toArray(new Metadata[0]);
    listeners.notifyMetadataChanged(newMetadata);
  }

  public RichContent getContent(){
    return content;
  }

  public <T extends RichContent> RichContentFactory getRichContentFactory(Class<T> clazz){
    if (clazz == null) throw new IllegalArgumentException();
    // Classes are matched exactly with equals, so a subclass of these content types is rejected;
    // each call returns a new factory.
    if (clazz.equals(ImageContent.class)) return new ImageContentFactory();
    if (clazz.equals(AttachedContent.class)) return new AttachedContentFactory();
    if (clazz.equals(LinkedContent.class)) return new LinkedContentFactory();
    throw new IllegalArgumentException();
  }

  public void setContent(RichContent content){
    // The identity check covers the case where both values are null; otherwise equals decides, and
    // a real change sends code 8.
    if (this.content == content) return;
    if (this.content != null && this.content.equals(content)) return;
    this.content = content;
    listeners.notifyPropertyChanged(8, content);
  }

  public void setExpand(boolean flag){
    if (expand == flag) return;
    expand = flag;
    // Codes 2 to 7 and 12 identify the boolean, number, type and time properties; primitives are
    // delivered boxed.
    listeners.notifyPropertyChanged(2, expand);
  }

  public boolean isExpand(){
    return expand;
  }

  public List<TreeNode> getChildren(){
    // Returns the live list; changes made through it bypass setParent and all child notifications.
    return children;
  }

  public void setChildren(List<TreeNode> list){
    // The list replaces the children as is; no parent links are set and no notification is sent.
    children = list;
  }

  public boolean isSelected(){
    return selected;
  }

  public void setSelected(boolean flag){
    if (selected == flag) return;
    selected = flag;
    listeners.notifyPropertyChanged(4, selected);
  }

  public int getNumber(){
    return number;
  }

  public void setNumber(int number){
    if (this.number == number) return;
    this.number = number;
    listeners.notifyPropertyChanged(3, number);
  }

  public int getType(){
    return type;
  }

  public void setType(int type){
    if (this.type == type) return;
    this.type = type;
    listeners.notifyPropertyChanged(5, type);
  }

  public long getUpdate_time(){
    return update_time;
  }

  public void setUpdate_time(long update_time){
    if (this.update_time == update_time) return;
    this.update_time = update_time;
    listeners.notifyPropertyChanged(6, update_time);
  }

  public long getCreate_time(){
    return create_time;
  }

  public void setCreate_time(long create_time){
    if (this.create_time == create_time) return;
    this.create_time = create_time;
    listeners.notifyPropertyChanged(7, create_time);
  }

  public boolean isTextEditable(){
    return textEditable;
  }

  public void setTextEditable(boolean textEditable){
    if (this.textEditable == textEditable) return;
    this.textEditable = textEditable;
    listeners.notifyPropertyChanged(12, textEditable);
  }

  // リスナは直列化しないので、読み込んだノードには新しく作る
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
    // Parent and children are ordinary fields, so reading one node back restores the whole
    // connected tree, parents included.
    in.defaultReadObject();
    listeners = new TreeNodeListenerList(this);
  }

  private Metadata findMetadataByIndex(int index){
    // An index past the end gives null, while a negative index throws
    // ArrayIndexOutOfBoundsException.
    if (metadatas.length <= index) return null;
    return metadatas[index];
  }

  private ArrayList<Metadata> createMetadataList(){
    ArrayList<Metadata> ret = new ArrayList<Metadata>();
    for (int i = 0; i < metadatas.length; i += 1){
      ret.add(metadatas[i]);
    }
    return ret;
  }

  /**
   * Serializing any node also writes its parent, and so the tree above it as well as its siblings.
   */
  private TreeNode parent = null;
  private List<TreeNode> children;
  /**
   * Transient, so it is null after deserialization until readObject recreates it.
   */
  private transient TreeNodeListenerList listeners;
  private String text;
  /**
   * Null means topic; see getNodeType.
   */
  private String nodeType;
  private int foreground;
  private int background;
  private long update_time;
  private long create_time;
  private boolean expand = true;
  private Metadata[] metadatas;
  private RichContent content;
  private boolean selected;
  private int number;
  private int type;
  private boolean textEditable;
}
