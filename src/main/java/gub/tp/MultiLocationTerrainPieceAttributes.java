package gub.tp;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.BoardLocationGroup;
import pd.pfranz.map.Map;

/**Attributes class for multi-cell terrain pieces.
 * 
 */
public class MultiLocationTerrainPieceAttributes extends TerrainPieceAttributes implements Serializable{

   /**Recommended key to attribute board location group.
    */
   public static final String BOARD_LOCATION_GROUP_ATTRIBUTE = "boardLocationGroup";
   /**
    * This key is never stored; getAttribute computes its value from the stored group each time.
    */
   public static final String BOARD_LOCATION_GROUP_AS_STRING = "boardLocationGroupAsString";
   public static final String OUTLINE_WIDTH_INTERNAL_ATTRIBUTE = "OUTLINE_WIDTH_INTERNAL_ATTRIBUTE";

   /**
    * Construct attributes for a specific piece.
    * 
    * @param tp piece this class manages attributes for.
    */
   public MultiLocationTerrainPieceAttributes(MultiLocationTerrainPiece tp){
      super(tp);
   }

   /**
    * Default initialization of attributes. In addition to the normal
    * initialization settings, the internal outline width is set to 0.
    *
    */
   protected void init(){
      super.init();

      // 0 leaves internal outlines off, since drawing only happens for widths above 0.
      setAttribute(OUTLINE_WIDTH_INTERNAL_ATTRIBUTE, new Integer(0));
   }

   /**
    * Replaces the single "boardLocation" column with the group text column. If the superclass has
    * no such column, remove does nothing.
    */
   public String[] getInfoColumns(){
      Vector v = new Vector();
      v.addAll(Arrays.asList(super.getInfoColumns()));
      v.remove("boardLocation");
      v.add(BOARD_LOCATION_GROUP_AS_STRING);
      
      return (String[])v.toArray(new String[v.size()]);
   }    

   public void setOutlineWidthInternal(int val){
      setAttribute(OUTLINE_WIDTH_INTERNAL_ATTRIBUTE, Integer.valueOf(val));
   }

   public int getOutlineWidthInternal(){
      return getIntAttribute(OUTLINE_WIDTH_INTERNAL_ATTRIBUTE,0);
   }

   /**
    * @param name the attribute key.
    *
    * @return The value associated with the key, the board location group as
    * text for BOARD_LOCATION_GROUP_AS_STRING, or null for a null or empty key.
    */
   public synchronized Object getAttribute(String name){
      // A null or empty key returns null before any lookup.
      if(name==null||name.equals(""))
         return null;

      if(name.equals(BOARD_LOCATION_GROUP_AS_STRING))
         return getBoardLocationGroupAsString();

      return super.getAttribute(name);
   }
   
   public String getChatLineLocation(){
      return getBoardLocationGroupAsString();
   }
   
   public BoardLocationGroup getBoardLocationGroup(){
      // The cells are stored as an array, and a new group object is built on every call. To change
      // the stored cells, call setBoardLocationGroup.
      BoardLocation[] locs = (BoardLocation[])getAttribute(BOARD_LOCATION_GROUP_ATTRIBUTE);
      if (locs == null)
         return null;
      else{
         return new BoardLocationGroup(locs);
      }
   }

   public void setBoardLocationGroup(BoardLocationGroup group){
      // The group must be non-null.
      setBoardLocationGroup(group.toBoardLocationArray());
   }

   public void setBoardLocationGroup(BoardLocation[] locs){
      setAttribute(BOARD_LOCATION_GROUP_ATTRIBUTE, locs);
   }

   /**
    * Gives each cell as formatted by the game board, joined by "," with no spaces: three cells
    * give "a,b,c". With no group it gives "". A game controller must be reachable.
    */
   public String getBoardLocationGroupAsString(){
      BoardLocationGroup group = getBoardLocationGroup();
      if(group==null)
         return "";
      String result = "";
      String del = "";
      for(int i = 0;i<group.size();i++){
         BoardLocation loc = (BoardLocation)group.get(i);
         String formatted = getGameController().getGameBoard().formatBoardLocation(loc);
         result += del + formatted; 
         del = ",";
      }
      return result;
   }

   public boolean containsBoardLocation(BoardLocation loc){
      BoardLocationGroup group = getBoardLocationGroup();
      return group != null && group.contains(loc);
   }

   /**
    * The result is the union of the cell rectangles: (0,0,10,10) and (10,0,10,10) give
    * (0,0,20,10). It is null with no group or an empty group.
    */
   public Rectangle getBoundedRectangle(Map boardMap){
      if(getBoardLocationGroup()==null)
         return null;
      else{
         Rectangle rect = null;
         for(int i = 0;i<getBoardLocationGroup().size();i++){
            Rectangle inner = boardMap.getBoundedRect((BoardLocation)getBoardLocationGroup().get(i));
            if(rect==null)
               rect = inner;
            rect.add(inner);
         }
         return rect;
      }
   }

}
