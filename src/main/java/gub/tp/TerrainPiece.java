package gub.tp;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoard;
import gub.event.TerrainEvent;
import gub.gp.ImageHolder;
import gub.gp.SinglePieceAttributeDlg;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

/**
 * Base class for terrain pieces drawn on a board map.
 */
public class TerrainPiece{
   /**
    * Loaded once at class initialisation and shared by all pieces. It is used only when the piece
    * has no game controller.
    */
   static ImageHolder images = new ImageHolder(GUB.loadFilesAsResource());
   protected TerrainPieceAttributes attributes;

   public static ImageHolder getStaticImageHolder(){
      return images;
   }

   public ImageHolder getImageHolder(){
      // Prefers the game's own holder, and falls back to the shared one when the board or
      // controller can't be found.
      if(getGameController() == null)
         return getStaticImageHolder();
      else
         return getGameController().getImageHolder();
   }

   /**Cached icon holding the most recently scaled image.
    */
   transient ImageIcon scaledIcon = null;

   /**
    * Constructs a terrain piece, using a default attribute set.
    */
   public TerrainPiece(){
      // Subclasses may replace this default set in their own constructors.
      attributes = new TerrainPieceAttributes(this);
   }

   /**
    * Constructs a terrain piece with the specified set of attributes.
    * 
    * @param attributes the set of attributes that describe the terrain piece.
    */
   public TerrainPiece(TerrainPieceAttributes attributes){
      // The given set is kept as is and linked back to this piece, so both refer to each other.
      this.attributes = attributes;
      attributes.setTerrainPiece(this);
   }

   /**
    * Draws the terrain piece on the map. This method uses the following attributes
    * of the piece's attribute set to determine how the piece is drawn to the
    * map:
    *<br>
    * <ul>
    * <li>terrain piece color - specified by the attribute set
    * method <code>getColor()</code>.</li>
    * <li>terrain piece outline width - specified by the attribute set
    * method <code>getOutlineWidth()</code>. A value
    * of 0 or less indicates that the terrain piece should not be outlined during the
    * drawing process. Other values indicate the desired thickness of the outline.</li>
    * <li>whether or not labels are allowed to be shown - specified by the
    * attribute set method <code>getAllowLabelsShown().</code> </li>
    * <li>the transparency of the terrain piece - specified by the
    * attribute set method <code>isTransparent()</code>. A transparent piece
    * is neither filled nor labelled.</li>
    * </ul>
    * 
    * @param g
    * @param boardMap
    */
   public void draw(Graphics g, Map boardMap){
      System.out.println("Terrain piece " + getId() + " is being drawn");
      // Order matters because later steps paint over earlier ones: fill, outline, label, then the
      // image on top.
      if(!getAttributes().isTransparent()){
         boardMap.fillCell(g, getAttributes().getBoardLocation(), getAttributes().getColor());
      }

      // A width of 0 or less means no outline. The single cell is passed as a one-element group.
      if(getAttributes().getOutlineWidth() > 0){
         try{
            BoardLocation[] group = new BoardLocation[1];
            group[0] = getAttributes().getBoardLocation();
            boardMap.drawCellGroup(g, group, getAttributes().getOutlineColor(), getAttributes()
                  .getOutlineWidth());
         }
         catch(Exception e){
            // An outlining failure is only logged, and the label and image are still drawn.
            e.printStackTrace(System.err);
            System.err
                  .println("This map does not support true outlining, do you wish to do it?");
         }
      }

      if(getAttributes().getAllowLabelsShown() && !getAttributes().isTransparent()){
         boardMap.drawCellLabel(g, getAttributes().getBoardLocation());
      }

      // The image is scaled to the bounding rectangle of the piece's cell.
      Rectangle bounds = boardMap.getBoundedRect(getAttributes().getBoardLocation());
      ImageIcon iconToDraw = getScaledImageIcon(bounds.width, bounds.height);
      if(iconToDraw != null){
         renderImage(g, iconToDraw, bounds.x, bounds.y);
      }
   }

   /**
    * Gets the unique ID for the terrain piece.
    * 
    * @return the ID of the terrain piece
    */
   public String getId(){
      return getAttributes().getId();
   }

   /**
    * Gets the piece type of this piece.
    * 
    * @see TerrainPieceAttributes#getPieceType().
    */
   public String getPieceType(){
      return getAttributes().getPieceType();
   }

   protected void renderImage(Graphics g, ImageIcon icon, int x, int y){
      g.drawImage(icon.getImage(), x, y, null);
   }

   /**
    * Determines whether the display needs refreshing based on item changed.
    * 
    * @param te What needs a change.
    */
   public void changePiece(TerrainEvent te){
      // The attribute name must be non-null. Only the listed attributes cause a redraw, so changes
      // to others, such as the label, leave the display as it is.
      String attName = te.getAttribute();
      if(attName.equals("boardLocation")
            || (attName.equals("depth"))
            || (attName.equals("outlineColor"))
            || (attName.equals("outlineWidth"))
            || (attName.equals(MultiLocationTerrainPieceAttributes.BOARD_LOCATION_GROUP_ATTRIBUTE))
            || (attName.equals(MultiLocationTerrainPieceAttributes.OUTLINE_WIDTH_INTERNAL_ATTRIBUTE))
            || (attName.equals("transparent"))
            || (attName.equals("color"))){
         // The map image is reset first, then only the piece's bounding area is repainted.
         getGameBoard().resetMapImage();
         Rectangle bounds = getAttributes().getBoundedRectangle(getGameBoard().getMap());
         if (bounds != null)
            getGameBoard().repaint(bounds);
      }
   }

   /**
    * Gets the attribute set describing the TerrainPiece.
    * 
    */
   public TerrainPieceAttributes getAttributes(){
      return attributes;
   }

   /**
    * Convenience method to get a particular individual attribute based on the attribute key.
    */
   public Object getAttribute(String attrib){
      return attributes.getAttribute(attrib);
   }

   /**
    * Returns an icon holding the scaled image of the terrain piece.
    * 
    * @return the icon, or null if there is no image.
    */
   public ImageIcon getScaledImageIcon(int width, int height){
      Image image = getCurrentScaledImage(width, height);

      if(image == null){
         System.out.println("Terrain Piece scaled image is null for " + getId());
         return null;
      }

      // One icon is created lazily and reused. Each call swaps in the new image, so an icon
      // returned earlier changes too.
      if(scaledIcon == null)
         scaledIcon = new ImageIcon();
      scaledIcon.setImage(image);
      return scaledIcon;
   }

   /**
    * Returns a scaled version of the terrain piece image.
    * 
    * @return a copy of the terrain piece image scaled to the given size using
    * Image.SCALE_DEFAULT. This will return null if the terrain piece image is
    * null.
    */
   protected Image getCurrentScaledImage(int width, int height){
      System.out.println("Attempting to get the image for Terrain Piece " + getId());
      Image img = getCurrentImage();
      if(img == null){
         System.out.println("Terrain piece image is null for " + getId());
         return null;
      }
      // getScaledInstance builds a new scaled image on every call; nothing caches it.
      return img.getScaledInstance(width, height, Image.SCALE_DEFAULT);
   }

   /**
    * Returns the current image for the terrain piece.
    * <p>
    * Your subclass should override this method if it plans to provide images
    * for the terrain piece dynamically.
    * 
    * @return the current image for the terrain piece, as loaded by the image
    * holder from the image filename.
    */
   protected Image getCurrentImage(){
      String filename = getImageFilename();
      System.out.println("Terrain piece image filename is " + filename);
      return getImageHolder().getImage(filename, true);
   }

   public String getImageName(){
      return attributes.getImageName();
   }

   protected String getImageFilename(){
      return getImageFilename(getImageName());
   }

   protected String getImageFilename(String imageFile){
      // The directory and name are joined with "/" whatever the platform, e.g. "terrain" and
      // "forest.gif" give "terrain/forest.gif".
      return getImageDir() + "/" + imageFile;
   }

   protected String getImageDir(){
      return attributes.getImageDir();
   }

   public GameBoard getGameBoard(){
      return GUB.getGUB().getGameBoard(attributes.getBoardId());
   }

   public GameController getGameController(){
      GameBoard gb = getGameBoard();
      // Returns null when the board id matches no board. createPieceMenu, viewInfo and changeLabel
      // use the result without a null check.
      if(gb == null)
         return null;
      return gb.getGameController();
   }

   public void setBoardId(String boardId){
      attributes.setBoardId(boardId);
   }

   public String[] getInfoColumns(){
      return attributes.getInfoColumns();
   }

   public JMenu createPieceMenu(){
      return new TerrainPieceMenu(getGameController(), this);
   }

   public void viewInfo(){
      new SinglePieceAttributeDlg(getGameController().getGameBoardFrame(), getGameController()
            .getGamePlugin().getTerrainColumnsList(), getAttributes(), getInfoColumns(),
            getAttributes().getChatLineID() + " Info", // title
            false);
   }

   public void changeLabel(){
      String newLabel = (String)JOptionPane.showInputDialog(getGameController().getGameBoardFrame(),
            "What would you like the name of the piece to be?", "Change Name",
            JOptionPane.QUESTION_MESSAGE, null, null, getAttributes().getLabel());
      // Null means the dialog was cancelled, and the label stays unchanged. An empty string is
      // still accepted as a new label.
      if(newLabel == null)
         return;
      else
         getAttributes().setLabel(newLabel);
   }

   public boolean decode(String s){
      return getAttributes().decode(s);
   }

   public boolean decode(String s, String pluginId){
      return getAttributes().decode(s, pluginId);
   }

}
