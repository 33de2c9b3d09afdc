package jp.drarelor.treeeditor.link.resolver;

import java.awt.Color;
import java.io.IOException;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.attachment.AttachedContent;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.io.Link;
import jp.drarelor.treeeditor.io.ModelPath;
import jp.drarelor.treeeditor.link.AbstractLinkResolver;
import jp.drarelor.treeeditor.link.LinkedContent;
import jp.drarelor.treeeditor.link.TargetText;
import jp.drarelor.treeeditor.link.TextThumbnailFactory;
import jp.drarelor.treeeditor.link.ThumbnailFactory;
import jp.drarelor.treeeditor.link.URLPattern;

public class DefaultNodeLinkResolver extends AbstractLinkResolver
  implements NodeLinkResolver, URLPattern, TextThumbnailFactory {

  public URLPattern getURLPattern()
  {
    return this;
  }
  
  public String getURL( TreeEditorModel model, TreeNode node )
  {
    if ( model == null || node == null )
      throw new IllegalArgumentException();

    return new StringBuilder().append( "node:///" ).append( model.getLineNumber( node ) ).toString();
  }
  
  public TargetText createSummary( TreeEditorContext context, TreeEditorModel model,
                                   Link url, boolean fast )
    throws IOException
  {
    if ( context == null || model == null || url == null )
      throw new IllegalArgumentException();

    return this.createSummary( context, model, url, new NullTaskStatus(), fast );
  }

  public TargetText createSummary( TreeEditorContext context, TreeEditorModel model,
                                   Link url, TaskStatus taskStatus, boolean fast )
    throws IOException
  {
    if ( context == null || model == null || url == null || taskStatus == null )
      throw new IllegalArgumentException();

    // Reports a single step: begin with a total of 1, then one progress call.
    taskStatus.begin( "サマリを用意しています", 1, false );
    String nodeText = "リンク先不明";

    // The text after the prefix must be an integer, or parseInt throws. If no node has that line,
    // the fallback text is kept.
    TreeNode node = model.findNode( Integer.parseInt( url.getUrl().substring( "node:///".length() ) ) );
    if ( node != null ) {
      nodeText = node.getText();
      final RichContent content = node.getContent();
      // A node with empty text is described by its attachment name, image name or link URL. Other
      // content keeps the empty text.
      if ( nodeText.length() == 0 && content != null ) {
        if ( content instanceof AttachedContent )
          nodeText = new StringBuilder().append( "添付ファイル: ").append( ((AttachedContent)content).getFilename() ).toString();
        else if ( content instanceof ImageContent )
          nodeText = new StringBuilder().append( "画像ファイル: ").append( ((ImageContent)content).getFilename() ).toString();
        else if ( content instanceof LinkedContent )
          nodeText = new StringBuilder().append( "リンク: ").append( ((LinkedContent)content).getUrl() ).toString();
      }
    }
    DefaultText text = new DefaultText( nodeText, true );
    text.setUnderline( true );
    text.setColor( Color.blue );

    taskStatus.progress();
    
    return text;
  }

  public ThumbnailFactory getThumbnailFactory( Link url )
  {
    if ( url == null )
      throw new IllegalArgumentException();
    
    return this;
  }
  
  public long getLastModified( TreeEditorContext context, TreeEditorModel model,
                               Link url, LinkedContent optional )
    throws IOException
  {
    if ( context == null || model == null || url == null )
      throw new IllegalArgumentException();

    // Returns 0 when there is no content or its node is unresolved, so the time stays the same
    // from call to call.
    if ( optional == null )
      return 0l;
    final TreeNode node = optional.getNode();
    if ( node == null )
      return 0l;

    return node.getUpdate_time();
  }

  public void open( TreeEditorFrame frame, LinkedContent content )
    throws IOException
  {
    if ( frame == null || content == null )
      throw new IllegalArgumentException();

    TreeNode node = content.getNode();
    // A link whose node is unresolved opens nothing.
    if ( node == null )
      return;

    frame.getTreeEditorPanel().setFocusedNode( node, true );
  }
  
  public void changePath( final TreeEditorContext context,
                          final TreeEditorModel model,
			  final ModelPath newPath,
                          final TreeNode contextNode,
                          final LinkedContent content )
    throws IOException
  {
    if ( context == null || model == null || newPath == null || content == null )
      throw new IllegalArgumentException();

    if ( content.getNode() != null ) {
      int lineNumber = model.getLineNumber( content.getNode() );
      if ( lineNumber < 0 ) {
        // 現在のモデルに存在しない（コピーされたノード?）
        // コンテキストノードを取り出して同じようにトライしてみる。
        lineNumber = model.getLineNumber( contextNode );
        if ( lineNumber < 0 ) {
          // それもだめならあきらめる。
          throw new IllegalArgumentException();
        }
      }
      content.setUrl( new StringBuilder().append( "node:///" ).append( lineNumber ).toString() );
    }
    // With no node attached, the node is looked up from the number already in the URL.
    if ( content.getNode() == null ) {
      content.setNode( model.findNode( Integer.parseInt( content.getUrl().substring( "node:///".length() ) ) ) );
    }
    content.setAbsoluteUrl( content.getUrl() );
  }
  
  public boolean match( final String url )
  {
    // Any URL with the prefix matches; what follows it is only checked when it is parsed.
    if ( url.startsWith( "node:///" ) )
      return true;
    return false;
  }
}
