/*
 * Shows a tree node's link as a row with a link icon and a file name taken from the link URL, and
 * reloads the link's thumbnail when its target changes. Window-focus, ancestor and action events
 * all lead to checkUpdate. checkUpdate first finds the owning frame by walking up the parent
 * chain, then asks the link resolver for the target's last-modified time. Nothing is reloaded
 * until openViewer has stored a baseline time. After that, a different time makes reload build a
 * new thumbnail and run a SetContentOp. startTask, openViewer and reload use ownerFrame, so they
 * need checkUpdate to have found the frame first.
 */
package jp.drarelor.treeeditor.link;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.swing.ImageIcon;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import jp.drarelor.tarp.desktop.ui.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.UpdatableContentComponent;
import jp.drarelor.treeeditor.image.AbstractImageLabel;
import jp.drarelor.treeeditor.image.AbstractThumbnail;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.image.ImageHolder;
import jp.drarelor.treeeditor.image.ImageLabel;
import jp.drarelor.treeeditor.image.ThumbnailManager;
import jp.drarelor.treeeditor.io.Link;

public class LinkImageLabel extends AbstractImageLabel
  implements WindowFocusListener, ActionListener, AncestorListener, UpdatableContentComponent {

  private static final long serialVersionUID = 1L;

  private static ImageIcon linkIcon = null;

  public static ImageIcon getLinkIcon()
  {
    // The icon is loaded through this class's class loader on the first call, then shared by every
    // instance.
    if ( LinkImageLabel.linkIcon == null ) {
      Toolkit tk = Toolkit.getDefaultToolkit();
      LinkImageLabel.linkIcon = new ImageIcon( tk.getImage( LinkImageLabel.class.getClassLoader().getResource( "jp/drarelor/tarp/desktop/icons/link.png" ) ) );
    }
    return LinkImageLabel.linkIcon;
  }
  
  /**
   * Adapts LinkedContent to ImageHolder: the file name comes from the URL, the tooltip is the raw
   * URL, and the image stream is the link's stored thumbnail.
   */
  private static class HolderImpl implements ImageHolder
  {
    private LinkedContent content = null;
    
    public HolderImpl( LinkedContent content )
    {
      if ( content == null )
        throw new IllegalArgumentException();

      this.content = content;
    }

    public boolean isImageContent()
    {
      return false;
    }

    public String getFilename()
    {
      return LinkImageLabel.getLinkFilename( this.content );
    }
    
    public String getToolTipText()
    {
      return this.content.getUrl();
    }
    
    public InputStream getContentInputStream( DataStore dataStore )
      throws IOException
    {
      if ( dataStore == null )
        throw new IllegalArgumentException();

      // Only the thumbnail can be read; after the null check, reading the raw content always
      // throws.
      throw new UnsupportedOperationException();
    }
    
    public InputStream getImageInputStream( DataStore dataStore )
      throws IOException
    {
      if ( dataStore == null )
        throw new IllegalArgumentException();

      return this.content.getThumbnailInputStream( dataStore );
    }

    public Dimension getSize()
    {
      return null;
    }
  
    public Rectangle getTrim()
    {
      return null;
    }
  }

  public static ImageHolder createImageHolder( LinkedContent content )
  {
    if ( content == null )
      throw new IllegalArgumentException();
    
    return new HolderImpl( content );
  }
  
  //----------------------------------------------------------------------

  private static TreeEditorFrame getFrame( Component component )
  {
    // Recurses up getParent() until a TreeEditorFrame is found, and returns null at the top of the
    // chain, e.g. while the panel is not yet inside a frame.
    if ( component instanceof TreeEditorFrame )
      return (TreeEditorFrame)component;
    Component parent = component.getParent();
    if ( parent == null )
      return null;
    return LinkImageLabel.getFrame( parent );
  }
  
  private static LinkThumbnail createThumbnail( ThumbnailManager thumbManager,
                                                TreeNode node,
                                                Image source,
                                                Rectangle trimRect,
                                                Dimension targetSize,
                                                LinkImageLabel ownerComponent )
    throws IOException
  {
    if ( thumbManager == null ||
         node == null || source == null ||
         trimRect == null ||
         targetSize == null ||
         ownerComponent == null )
      throw new IllegalArgumentException();

    // The thumbnail is registered with the manager before update renders the trimmed source at
    // targetSize.
    LinkThumbnail thumbnail = new LinkThumbnail( thumbManager, node, ownerComponent );
    thumbManager.add( thumbnail );

    thumbnail.update( source, trimRect, targetSize );
    
    return thumbnail;
  }
  
  //----------------------------------------------------------------------

  private static String getLinkFilename( LinkedContent content )
  {
    if ( content == null )
      throw new IllegalArgumentException();

    String filename = content.getUrl();
    while( filename.endsWith( "/" ) ) {
      filename =  filename.substring( 0, filename.length() - 1 );
    }
    int pos = filename.lastIndexOf( "/" );
    if ( pos >= 0 )
      filename = filename.substring( pos + 1 );
    try {
      return URLDecoder.decode( filename, "utf-8" );
    } catch ( UnsupportedEncodingException e ) {
      // utf-8はサポートされているはずなので
      throw new RuntimeException( e );
    }
  }

  //----------------------------------------------------------------------
 
  private TreeEditorContext context;
  
  private TreeNode node;
  
  /**
   * Null until checkUpdate finds the frame, and set back to null by dispose.
   */
  private TreeEditorFrame ownerFrame;
  
  private TreeNodePanel ownerPanel;
  
  /**
   * -1 means not armed: checkUpdate compares times only after openViewer has stored one.
   */
  private long lastUpdateTime;
  
  public LinkImageLabel( TreeEditorContext context, TreeNodePanel panel, TreeNode node )
  {
    super( context, panel );

    this.context = context;
    this.node = node;

    this.ownerPanel = panel;
    this.ownerFrame = null;
    this.lastUpdateTime = -1l;

    // Ancestor events are the first chance to call checkUpdate, which finds the frame and adds the
    // window-focus listener.
    this.ownerPanel.addAncestorListener( this );
  }
  
  public boolean isUpdatable( RichContent content )
  {
    if ( content == null )
      throw new IllegalArgumentException();

    if ( content instanceof LinkedContent )
      return true;
    return false;
  }
  
  public void update( RichContent content )
  {
    if ( content == null )
      throw new IllegalArgumentException();

    // Only repaints: paintRight reads the node's current content, so the argument is only
    // null-checked.
    this.repaint();
  }

  //----------------------------------------------------------------------
  // WindowFocusListener
  
  public void windowGainedFocus( WindowEvent e )
  {
    // Every listener callback, here and below, only runs checkUpdate.
    this.checkUpdate();
  }
  
  public void windowLostFocus( WindowEvent e )
  {
    this.checkUpdate();
  }

  //----------------------------------------------------------------------
  // AncestorListener
  
  public void ancestorAdded( AncestorEvent event )
  {
    this.checkUpdate();
  }

  public void ancestorMoved( AncestorEvent event )
  {
    this.checkUpdate();
  }

  public void ancestorRemoved( AncestorEvent event )
  {
    this.checkUpdate();
  }

  //----------------------------------------------------------------------
  // ActionListener

  public void actionPerformed( ActionEvent e )
  {
    this.checkUpdate();
  }
  
  //----------------------------------------------------------------------
  
  public void dispose()
  {
    // Removes both listeners. A null ownerPanel makes any later checkUpdate return at once.
    if ( this.ownerFrame != null ) {
      this.ownerFrame.removeWindowFocusListener( this );
      this.ownerFrame = null;
    }

    if ( this.ownerPanel != null ) {
      this.ownerPanel.removeAncestorListener( this );
      this.ownerPanel = null;
    }

    super.dispose();
  }
  
  public void startTask( Task task )
  {
    if ( task == null )
      throw new IllegalArgumentException();
    
    // Needs ownerFrame to be set, which happens only after checkUpdate has found the frame.
    this.ownerFrame.startTask( task );
  }
  
  //----------------------------------------------------------------------
  
  protected ImageHolder getContent()
  {
    RichContent content = this.node.getContent();
    if ( content == null )
      return null;
    if ( ! ( content instanceof LinkedContent ) )
      return null;

    return new HolderImpl( (LinkedContent)content );
  }

  protected ImageHolder getDnDContent( RichContent content )
  {
    if ( content == null )
      throw new IllegalArgumentException();

    // Dropped links get a HolderImpl and dropped images get ImageLabel's holder; any other content
    // is rejected.
    if ( content instanceof LinkedContent )
      return new HolderImpl( (LinkedContent)content );
    if ( content instanceof ImageContent )
      return ImageLabel.createImageHolder( (ImageContent)content );

    throw new IllegalArgumentException();
  }

  protected AbstractThumbnail createThumbnail( ThumbnailManager thumbManager, BufferedImage image,
                                               Rectangle trimRect, Dimension targetSize )
    throws IOException
  {
    if ( thumbManager == null ||
         image == null || trimRect == null || targetSize == null )
      throw new IllegalArgumentException();

    return LinkImageLabel.createThumbnail( thumbManager, this.node, image, trimRect, targetSize, this );
  }

  //----------------------------------------------------------------------
  
  protected void openSystemViewer( File viewerFile )
    throws IOException
  {
    if ( viewerFile == null )
      throw new IllegalArgumentException();

    // Links have no system viewer; openViewer is used instead.
    throw new UnsupportedOperationException();
  }

  protected void openViewer()
    throws IOException
  {
    RichContent content = this.node.getContent();
    if ( content == null )
      throw new IllegalStateException();
    if ( ! ( content instanceof LinkedContent ) )
      throw new IllegalStateException();
    LinkedContent c = (LinkedContent)content;
    LinkResolver resolver = this.context.getLinkResolverManager();
    Link link = new Link( c.getUrl(), c.getAbsoluteUrl() );

    // Stores the target's time as the baseline before opening it, which arms checkUpdate: a later
    // change in this time triggers reload.
    this.lastUpdateTime =
      resolver.getLastModified( this.context, this.ownerFrame.getModel(), link, c );
    resolver.open( this.ownerFrame, c );
  }
  
  protected int paintLeft( Graphics g, Dimension size )
  {
    if ( g == null || size == null )
      throw new IllegalArgumentException();
  
    ImageIcon icon = getLinkIcon();
    // Centres the icon vertically: height 20 with a 16-pixel icon gives y = (20+4-16)/2 = 4. The
    // icon width returned becomes the x where paintRight starts.
    final Point p = new Point( 0, ( size.height + 4
                                    - icon.getIconHeight() ) / 2 );
    g.drawImage( icon.getImage(), p.x, p.y, null );

    return icon.getIconWidth();
  }
  
  protected void paintRight( Graphics g, Dimension size, int x )
  {
    if ( g == null || size == null )
      throw new IllegalArgumentException();

    FontMetrics fm = g.getFontMetrics();
    g.setColor( Color.black );
    String filename = this.getContent().getFilename();

    // Uses the same centring for the text box. Height 20 and font height 14 give y = 5 and
    // baseline 5+14-2 = 17, drawn 2 pixels right of the icon.
    int y = ( size.height + 4 - fm.getHeight() ) / 2;
    g.drawString( filename, x + 2, y + fm.getHeight() - 2 );
  }
  
  //----------------------------------------------------------------------

  private void checkUpdate()
  {
    if ( this.ownerPanel == null )
      return;
    // Finds the frame once and subscribes to its focus events once. If no frame is reachable yet,
    // the check is tried again on the next event.
    if ( this.ownerFrame == null ) {
      this.ownerFrame = LinkImageLabel.getFrame( this.ownerPanel );
      if ( this.ownerFrame == null )
        return;
      this.ownerFrame.addWindowFocusListener( this );
    }
    if ( this.ownerFrame.getTreeEditorPanel() == null )
      return;
    RichContent content = this.node.getContent();
    // Any content other than a link here is a state error, unlike reload, which just returns.
    if ( content == null )
      throw new IllegalStateException();
    if ( ! ( content instanceof LinkedContent ) )
      throw new IllegalStateException();
    LinkedContent c = (LinkedContent)content;
    LinkResolver resolver = this.context.getLinkResolverManager();
    try {
      Link link = new Link( c.getUrl(), c.getAbsoluteUrl() );
      // The last-modified time is fetched even while unarmed; the result is thrown away in that
      // case.
      final long updateTime =
        resolver.getLastModified( this.context, this.ownerFrame.getModel(), link, c );

      if ( this.lastUpdateTime < 0l )
        // まだ未設定
        return;
      if ( updateTime == this.lastUpdateTime )
        return;
      
      this.lastUpdateTime = updateTime;	// 読み直せなくても、同じ更新で何度も試さない

      this.reload( updateTime );
    } catch ( IOException e ) {
      // I/O errors from the time query or the reload are shown in a dialog instead of reaching the
      // event source.
      ExceptionDialog.showDialogOnEventDispatchThread( e );
    }
  }
  
  //----------------------------------------------------------------------

  public void reload( long updateTime )
    throws IOException
  {
    InputStream thumbIn = null;

    try {
      RichContent content = this.node.getContent();

      if ( content == null || ! ( content instanceof LinkedContent ) )
        return;

      LinkedContent c = (LinkedContent)content;
      Link link = new Link( c.getUrl(), c.getAbsoluteUrl() );
      // The resolver's factory for this link must be an ImageThumbnailFactory, or the cast fails.
      ImageThumbnailFactory factory =
        (ImageThumbnailFactory)this.context.getLinkResolverManager().getThumbnailFactory( link );
      final TargetImage image = factory.createThumbnail( this.context, this.ownerFrame.getModel(), link, new NullTaskStatus(), true );

      thumbIn = image.open();

      final DataStore dataStore = this.ownerFrame.getModel().getDataStore();
      final FileManager fileManager = this.ownerFrame.getContext().getSystemModelContext().getFileManager();
      // Records both the target's time and the current time along with the new thumbnail stream
      // and whether the image is valid.
      final SetContentOp op
        = new SetContentOp( this.node, fileManager, dataStore,
                            new Link( c.getUrl(), c.getAbsoluteUrl() ),
                            updateTime,
                            System.currentTimeMillis(),
                            new BufferedInputStream( thumbIn ),
                            image.isValid() );

      // The finally block closes the stream right after execute, so the operation must read it
      // within execute.
      this.ownerFrame.getContext().execute( op );
    } finally {
      TreeNodeDataManager.close( thumbIn );
    }
  }

}
