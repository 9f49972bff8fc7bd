/*
 * Draws a terrain piece that covers several board cells. draw reads the location group from the
 * attributes, which it casts to MultiLocationTerrainPieceAttributes, and does nothing when no
 * group is set. Otherwise it fills the cells, outlines each cell, adds labels, outlines the whole
 * group, then draws the image over the group's bounding rectangle. Outline errors from the map are
 * printed to standard error and drawing goes on.
 */
package gub.tp;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.BoardLocationGroup;
import pd.pfranz.map.Map;

/**This class defines drawing for multi-cell terrain pieces.  Functionality includes
 * filling all the cells, adding outlines, and adding cell labels to all the included cells.
 */
public abstract class MultiLocationTerrainPiece extends TerrainPiece{

   /**
    * Default constructor
    */
   public MultiLocationTerrainPiece(){
      super();
      // Replaces the attributes built by super() because draw and drawInternalOutline cast
      // getAttributes() to MultiLocationTerrainPieceAttributes, which would fail on the base type.
      attributes = new MultiLocationTerrainPieceAttributes(this);
   }

   /**
    * Constructs a multi-cell terrain piece.
    * 
    * @param attributes the set of attributes that describe the multi-cell
    * piece.
    */
   public MultiLocationTerrainPiece(TerrainPieceAttributes attributes){
      // The given attributes need to be MultiLocationTerrainPieceAttributes, since draw casts
      // them.
      super(attributes);
   }

   /**{@inheritDoc}, This override draws every cell of the board location group.
    */
   public void draw(Graphics g, Map boardMap){
      BoardLocationGroup group = ((MultiLocationTerrainPieceAttributes)getAttributes()).getBoardLocationGroup();
      if(group != null){
         BoardLocation[] bls = group.toBoardLocationArray();
         // Filling comes first so that the outlines and labels drawn after it stay visible on top.
         fillCells(g, boardMap, bls);
         drawInternalOutline(g, boardMap, bls);
         if(getAttributes().getAllowLabelsShown() && !getAttributes().isTransparent()){
            drawLabels(g, boardMap, bls);
         }
         drawOutline(g,boardMap,bls);

         Rectangle bounds = getAttributes().getBoundedRectangle(boardMap);

         // The bounds are the union of every cell's rectangle, so two side-by-side 50x50 cells
         // give one 100x50 image.
         ImageIcon iconToDraw = bounds == null ? null : getScaledImageIcon(bounds.width, bounds.height);
         if(iconToDraw != null){
            renderImage(g, iconToDraw, bounds.x, bounds.y);
         }
      }
   }

   private void drawLabels(Graphics g,Map boardMap,BoardLocation[] locs){
      for(int i=0;i<locs.length;i++){
         boardMap.drawCellLabel(g,locs[i]);
      }
   }

   private void fillCells(Graphics g,Map boardMap, BoardLocation[] locs){
      if(!getAttributes().isTransparent()){
         for(int i=0;i<locs.length;i++){
            boardMap.fillCell(g,locs[i],getAttributes().getColor());
         }
      }
   }

   private void drawInternalOutline(Graphics g,Map boardMap,BoardLocation[] locs){
      // A width of 0, the value init sets, skips the per-cell outlines.
      if(((MultiLocationTerrainPieceAttributes)getAttributes()).getOutlineWidthInternal()>0){
         for(int i=0;i<locs.length;i++){
            try{
               // A one-element group makes drawCellGroup outline this cell on its own.
               BoardLocation[] group = new BoardLocation[1];
               group[0] = locs[i];
               boardMap.drawCellGroup(g,
                     group,
                     getAttributes().getOutlineColor(),
                     ((MultiLocationTerrainPieceAttributes)getAttributes()).getOutlineWidthInternal());
            }
            catch(Exception e){
               // The catch sits inside the loop, so a failure on one cell still lets the remaining
               // cells be outlined.
               e.printStackTrace(System.err);
               System.err.println("This map does not support true outlining, do you wish to do it?");
            }
         }
      }
   }

   private void drawOutline(Graphics g, Map boardMap,BoardLocation[] locs){
      if(getAttributes().getOutlineWidth()>0){
         try{
            // Passing all the cells at once lets the map trace the group as a single shape.
            boardMap.drawCellGroup(g,
                  locs,
                  getAttributes().getOutlineColor(),
                  getAttributes().getOutlineWidth());
         }
         catch(Exception e){
            e.printStackTrace(System.err);
            System.err.println("This map does not support true outlining, do you wish to do it?");
         }
      }
   }

}
