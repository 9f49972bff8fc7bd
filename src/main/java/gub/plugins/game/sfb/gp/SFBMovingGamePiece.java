/*
 * Models a moving unit for the SFB plugin. Most methods forward to an SFBMovingGamePieceAttributes
 * held in attribs, which covers speed, speed plots, rotation alarms, move counts, movement cost,
 * system boxes and tracking pieces. Expendable handling looks up drone racks, plasma launchers and
 * plasma racks by designator and launches or bolts from the matching box. launchExpendables turns
 * launch selections into new seeking weapon counters on the board. isLegalMove adds confirm
 * dialogs on top of the base legality check, and a popup menu adds owner-only Change Speed and
 * Change Speed Plot actions backed by the ChangeSpeed and ChangeSpeedPlot listeners.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.ChangeSpeedPlotDlg;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.expendable.PlasmaLauncher;
import gub.plugins.game.sfb.expendable.SpeedType;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.MenuUtil;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.HexMapUtil;

/**
 * Every accessor forwards to attribs cast to SFBMovingGamePieceAttributes, so an attributes object
 * of another class passed to the attribs constructor would make those calls throw
 * ClassCastException.
 */
public class SFBMovingGamePiece extends SFBBaseGamePiece
{
  /**
   * Counter type names. launchExpendables compares its counterType against PLASMA to decide
   * whether to record a complete loadout.
   */
  public static final String DRONE = "Drone";
  public static final String MISSILE = "Missile";
  public static final String PLASMA = "Plasma";
  public static final String MASS_DRIVER = "Mass Driver";
  public static final String PLASMA_RACK = "Plasma Rack";

  public static final String SFB_LAUNCH = "SFB_LAUNCH_";
  public static final String SFB_LAUNCH_MULTI = "SFB_LAUNCH_MULTI";
  
  public SFBMovingGamePiece(String name, String lbl)
  {
    super(name, lbl);
  }

  public SFBMovingGamePiece(GamePieceAttributes attribs)
  {
    super(attribs);
  }

  public SFBMovingGamePiece()
  {
    super();
  }

  public int getTotalBoxes()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getTotalBoxes();    
  }

  public void setTotalBoxes(int boxes)
  {
    ((SFBMovingGamePieceAttributes)attribs).setTotalBoxes(boxes);    
  }

  public int getBoxesLeft()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getBoxesLeft();    
  }

  public void setBoxesLeft(int boxes)
  {
    ((SFBMovingGamePieceAttributes)attribs).setBoxesLeft(boxes);    
  }

  public int getCurrentSpeed()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getCurrentSpeed();    
  }

  public void setCurrentSpeed(int speed)
  {
    ((SFBMovingGamePieceAttributes)attribs).setCurrentSpeed(speed);    
  }

  public int getActualSpeed()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getActualSpeed();    
  }

  public void setActualSpeed(int speed)
  {
    ((SFBMovingGamePieceAttributes)attribs).setActualSpeed(speed);    
  }

  public void setPreviousSpeed(int speed)
  {
    ((SFBMovingGamePieceAttributes)attribs).setPreviousSpeed(speed);
  }

  public int getPreviousSpeed()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getPreviousSpeed();
  }

  public void setInitialTractorSpeed(int speed)
  {
    ((SFBMovingGamePieceAttributes)attribs).setInitialTractorSpeed(speed);
  }

  public int getInitialTractorSpeed()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getInitialTractorSpeed();
  }

  public void setNumOfMoves(int moves)
  {
    ((SFBMovingGamePieceAttributes)attribs).setNumOfMoves(moves);    
  }

  public int getNumOfMoves()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getNumOfMoves();    
  }

  public void incrementMoves()
  {
    ((SFBMovingGamePieceAttributes)attribs).incrementMoves();    
  }

  public void decrementMoves()
  {
    ((SFBMovingGamePieceAttributes)attribs).decrementMoves();    
  }
  
  public void setUseImpulse(boolean useImp)
  {
    ((SFBMovingGamePieceAttributes)attribs).setUseImpulse(useImp);
  }

  public boolean getUseImpulse()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getUseImpulse();
  }

  public void setIgnoreUseImpulse(boolean useImp)
  {
    ((SFBMovingGamePieceAttributes)attribs).setIgnoreUseImpulse(useImp);
  }

  public boolean getIgnoreUseImpulse()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getIgnoreUseImpulse();
  }
  
  public int getSizeClass()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getSizeClass();
  }

  public boolean changesSpeed(int impulse)
  {
    return ((SFBMovingGamePieceAttributes)attribs).changesSpeed(impulse);
  }

  public void createSpeedPlotAlarms()
  {
    ((SFBMovingGamePieceAttributes)attribs).createSpeedPlotAlarms();
  }

  public void createSpeedPlotAlarms(String speedplot)
  {
    ((SFBMovingGamePieceAttributes)attribs).createSpeedPlotAlarms(speedplot);
  }

  public void deleteSpeedPlotAlarms()
  {
    ((SFBMovingGamePieceAttributes)attribs).deleteSpeedPlotAlarms();
  }

  public int getBaseRotationRate()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getBaseRotationRate();
  }

  public void setBaseRotationRate(int rate)
  {
    ((SFBMovingGamePieceAttributes)attribs).setBaseRotationRate(rate);
  }

  public void setSpeedPlot(String speedplot)
  {
    ((SFBMovingGamePieceAttributes)attribs).setSpeedPlot(speedplot);
  }

  public String getSpeedPlot()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getSpeedPlot();
  }

  public void recreateBaseRotationAlarms()
  {
    ((SFBMovingGamePieceAttributes)attribs).recreateBaseRotationAlarms();
  }

  public void createBaseRotationAlarms(int rotationRate)
  {
    ((SFBMovingGamePieceAttributes)attribs).createBaseRotationAlarms(rotationRate);
  }
  public void deleteBaseRotationAlarms()
  {
    ((SFBMovingGamePieceAttributes)attribs).deleteBaseRotationAlarms();
  }

  public boolean getMovedThisTurn()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getMovedThisTurn();
  }

  public void setMovedThisTurn(boolean b)
  {
    ((SFBMovingGamePieceAttributes)attribs).setMovedThisTurn(b);
  } 

  public void setNumOfImpulseMoves(int moves)
  {
    ((SFBMovingGamePieceAttributes)attribs).setNumOfImpulseMoves(moves);
  }

  public int getNumOfImpulseMoves()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getNumOfImpulseMoves();
  }

  public void incrementImpulseMoves()
  {
    ((SFBMovingGamePieceAttributes)attribs).incrementImpulseMoves();
  }

  public void decrementImpulseMoves()
  {
    ((SFBMovingGamePieceAttributes)attribs).decrementImpulseMoves();
  }

  public String getMovementStatus()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getMovementStatus();
  }
  
  public void setMovementStatus(String str)
  {
    ((SFBMovingGamePieceAttributes)attribs).setMovementStatus(str);
  }
  
  public String getTurnMode()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getTurnMode();
  }

  public void setTurnMode(String str)
  {
    ((SFBMovingGamePieceAttributes)attribs).setTurnMode(str);
  }

  /**
   * Scans the piece's group names and returns true at the first one starting with "TractorLink_".
   * No groups, or none with that prefix, gives false.
   */
  public boolean isTractorAttached()
  {
    Vector groups = getGroups();
    
    for (int i=0; i<groups.size(); i++)
    {
      if (((String)groups.elementAt(i)).startsWith("TractorLink_"))
      {
        return true;
      }
    }
    return false;
  }
  
  public double getMovementCost()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getMovementCost();
  }


  public void setMovementCost(double value)
  {
    ((SFBMovingGamePieceAttributes)attribs).setMovementCost(value);  
  }
  
  public double getTotalMovementCost()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getTotalMovementCost();
  }

  public void setTotalMovementCost(double value)
  {
    ((SFBMovingGamePieceAttributes)attribs).setTotalMovementCost(value);
  }

  public void calcCurrentSpeed()
  {
    ((SFBMovingGamePieceAttributes)attribs).calcCurrentSpeed();
  }

  public int calcCurrentSpeed(int speed)
  {
    return ((SFBMovingGamePieceAttributes)attribs).calcCurrentSpeed(speed);
  }  
  
  public SystemBoxStatus[] getSystemBoxStatus()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getSystemBoxStatus();
  }  
  
  public void setSystemBoxStatus(SystemBoxStatus[] boxes)
  {
    ((SFBMovingGamePieceAttributes)attribs).setSystemBoxStatus(boxes);
  }

  public void updateSystemBoxStatus()
  {
    ((SFBMovingGamePieceAttributes)attribs).updateSystemBoxStatus();    
  }
  
  
  /**
   * Does nothing and reports false; any prompting has to come from an override.
   */
  public boolean promptForLaunchExpendables(String type)
  {
    // NOP
    return false;
  }
  
  public void markPhaserCapacitorUse(double amt)
  {
    ((SFBMovingGamePieceAttributes)attribs).markPhaserCapacitorUse(amt);
  }

  public void markBttyUse(double amt)
  {
    ((SFBMovingGamePieceAttributes)attribs).markBttyUse(amt);
  }

  /**
   * Shared zero-length array returned by getKindOfExpendables, so callers get an empty list of
   * kinds without a new allocation on each call.
   */
  static final String[] emptyType = new String[0];
  
  public String[] getKindOfExpendables()
  {
    return emptyType;
  }
 
  /**
   * Checks that the designator names a box of the expected family and returns the box type to use,
   * or -1. Drone types 3, 4 and 15 must match a drone rack. Types 2 and 16 are tried first against
   * plasma launchers, which returns the given type, and then against plasma racks, which returns
   * 13. Type 13 checks only plasma racks. Example: boxType 16 with a designator found only among
   * the plasma racks yields 13.
   */
  public int getExpendableBoxType(int boxType, String designator)
  {
    // drone rack box types
    if (boxType == 3 || boxType == 4 || boxType == 15)
    {
      // A missing or empty drone rack list means no designator can match.
      Vector racks = getDroneRacks();
      if (racks == null || racks.size() == 0)
      {
        return -1;
      }
      for (int i=0; i<racks.size(); i++)
      {
        ExpendableBox box = (ExpendableBox)racks.elementAt(i);
        if (designator.equals(box.getDesignator()))
        {
          return boxType;
        }
      }
    }
    else if (boxType == 2 || boxType == 16)
    {
      // I need to check for both
      Vector racks = getPlasmaLaunchers();
      if (racks != null)
      {
        for (int i=0; i<racks.size(); i++)
        {
          ExpendableBox box = (ExpendableBox)racks.elementAt(i);
          if (designator.equals(box.getDesignator()))
          {
            return boxType;
          }
        }
      }
      // Reached when no plasma launcher matched. A rack match reports type 13, so later lookups
      // such as getExpendableTypeDef search the plasma racks.
      racks = getPlasmaRacks();
      if (racks == null || racks.size() == 0)
      {
        return -1;
      }
      for (int i=0; i<racks.size(); i++)
      {
        ExpendableBox box = (ExpendableBox)racks.elementAt(i);
        if (designator.equals(box.getDesignator()))
        {
          return 13;
        }
      }
    }    
    else if (boxType == 13)
    {
      Vector racks = getPlasmaRacks();
      if (racks == null || racks.size() == 0)
      {
        return -1;
      }
      for (int i=0; i<racks.size(); i++)
      {
        ExpendableBox box = (ExpendableBox)racks.elementAt(i);
        if (designator.equals(box.getDesignator()))
        {
          return boxType;
        }
      }
    }
    return -1;
  }

  /**
   * Uses the same box-type dispatch as getExpendableBoxType but returns the matching box's
   * getAvailableToLaunch vector, or null when the list is empty or nothing matches. Types 2 and 16
   * search only plasma launchers here, so a plasma rack needs type 13.
   */
  public Vector getExpendableTypeDef(int boxType, String designator)
  {
    // drone rack box types
    if (boxType == 3 || boxType == 4 || boxType == 15)
    {
      Vector racks = getDroneRacks();
      if (racks == null || racks.size() == 0)
      {
        return null;
      }
      for (int i=0; i<racks.size(); i++)
      {
        ExpendableBox box = (ExpendableBox)racks.elementAt(i);
        if (designator.equals(box.getDesignator()))
        {
          return box.getAvailableToLaunch();
        }
      }
    }    
    else if (boxType == 2 || boxType == 16)
    {
      Vector racks = getPlasmaLaunchers();
      if (racks == null || racks.size() == 0)
      {
        return null;
      }
      for (int i=0; i<racks.size(); i++)
      {
        ExpendableBox box = (ExpendableBox)racks.elementAt(i);
        if (designator.equals(box.getDesignator()))
        {
          return box.getAvailableToLaunch();
        }
      }
    }
    else if (boxType == 13)
    {
      Vector racks = getPlasmaRacks();
      if (racks == null || racks.size() == 0)
      {
        return null;
      }
      for (int i=0; i<racks.size(); i++)
      {
        ExpendableBox box = (ExpendableBox)racks.elementAt(i);
        if (designator.equals(box.getDesignator()))
        {
          return box.getAvailableToLaunch();
        }
      }
    }
    return null;
  }
  /**
   * Returns null here, and launchExpendables skips every selection whose type is null, so nothing
   * is launched unless this method is overridden.
   */
  public String getExpendableType(int boxType, String designator)
  {
    return null;
  }
  
  public void fireSystemBoxStatusChange()
  {    
    ((SFBMovingGamePieceAttributes)attribs).fireSystemBoxStatusChange();
  }
  
  public Vector getDroneRacks()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getDroneRacks();
  }    

  /**
   * Stores the new rack list and then fires the drone racks change so listeners see the updated
   * list; the plasma setters below follow the same order.
   */
  public void setDroneRacks(Vector vec)
  {
    ((SFBMovingGamePieceAttributes)attribs).setDroneRacks(vec);
    ((SFBMovingGamePieceAttributes)attribs).fireDroneRacksChange();
  }

  public Vector getPlasmaRacks()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getPlasmaRacks();
  }    

  public void setPlasmaRacks(Vector vec)
  {
    ((SFBMovingGamePieceAttributes)attribs).setPlasmaRacks(vec);
    ((SFBMovingGamePieceAttributes)attribs).firePlasmaRacksChange();
  }

  public Vector getPlasmaLaunchers()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getPlasmaLaunchers();
  }    

  public void setPlasmaLaunchers(Vector vec)
  {
    ((SFBMovingGamePieceAttributes)attribs).setPlasmaLaunchers(vec);
    ((SFBMovingGamePieceAttributes)attribs).firePlasmaLaunchersChange();
  }

  public boolean isNimble()
  {
    return ((SFBMovingGamePieceAttributes)attribs).isNimble();
  }
  
  public boolean isXShip()
  {
    return ((SFBMovingGamePieceAttributes)attribs).isXShip();
  }
  
  /**
   * Applies the base check first, then allows any move on the board's first impulse. Otherwise it
   * asks the user to confirm a second move this turn, a move in an impulse where the speed gives
   * no movement, and a jump of more than one hex. Declining any prompt makes the move illegal.
   * showConfirmDialog returns 0 for Yes, so No, Cancel or closing the dialog all count as a
   * refusal.
   */
  public boolean isLegalMove(BoardLocation oldLoc, BoardLocation newLoc)
  {
    boolean legalMove = super.isLegalMove(oldLoc, newLoc);
    
    if (!legalMove)
    {
      return false;
    }
    
    // A null board skips the first-impulse shortcut and falls through to the prompts.
    SFBGameBoard board = (SFBGameBoard)getGameBoard();
    if (board != null){
      if (board.isFirstImpulse()){
        return true;
      }
    }
    
    try
    {
      // The parent component stays locked while the dialogs are shown, and the finally block
      // unlocks it on every return path.
      lockParentComp();

      if (getMovedThisTurn())
      {    
        int result = JOptionPane.showConfirmDialog(notifyParentComponent(), "This piece has already moved. Do you want to move again?");
      
        if (result != 0)
          return false;
      }
      
      // Passes the current impulse plus one, together with the number of impulses. A movement
      // count of zero means the current speed gives no move in this impulse.
      if (SFBPlugin.getMovementCountThisImpulse(getCurrentSpeed(), ((SFBPlugin)getGamePlugin()).getCurrentImpulse()+1, ((SFBPlugin)getGamePlugin()).getNumberOfImpulses()) == 0) 
      {    
        int result = JOptionPane.showConfirmDialog(notifyParentComponent(), "This piece does not move this implulse. Do you want to move anyway?");
        
        if (result != 0)
          return false;      
      }
    
      // Example: an adjacent hex has range 1 and a move to it passes without a prompt, while a hex
      // two away triggers the confirm dialog.
      int dist = HexMapUtil.range(oldLoc, newLoc);

      if (dist <= 1)
        return true;

      int result = JOptionPane.showConfirmDialog(notifyParentComponent(), "This piece moved more than 1 hex. Do you want to move anyway?");
      if (result == 0)
        return true;
      else
        return false;
    }
    finally
    {
      unlockParentComp();
    }
  }
  
  
  /**
   * Creates one seeking weapon counter per selection, copying the label, facing, notes, target and
   * launching box. It then places the counter, sets its speed and selects it on the board. Nothing
   * happens when select is null or there is no game controller.
   */
  public void launchExpendables(ShipTargetSelection[] select, String counterType, int boxType)
  {
    if (select == null || getGameController() == null)
      return;

    for (int i=0; i<select.length; i++)
    {
      // The resolved type, possibly -1, is passed to getExpendableType, and a null result skips
      // this selection.
      int expBoxType = getExpendableBoxType(boxType, select[i].getDesignator());

      String type = getExpendableType(expBoxType, select[i].getDesignator());      

      if (type != null)
      {
        System.out.println("launchExpendables: race = " + getRace());
        System.out.println("launchExpendables: counterType = " + counterType + " type = " + type);
        
        ExpendableType expType = ExpendableType.getType(type);
        
        // The counter comes from createRelatedCounter with a space prefixed to counterType. The
        // result is cast, so it must be an SFBSeekingWeaponGamePiece.
        SFBSeekingWeaponGamePiece pc = (SFBSeekingWeaponGamePiece)createRelatedCounter(" " + counterType);
        
        ExpendableTypeDef def = select[i].getExpendableTypeDef();
        
        boolean selfTarget = false;
                
        pc.setLabel(select[i].getName());
        pc.setFacing(select[i].getNumFacing());
        pc.setSpecialOrders(select[i].getNote());
        pc.setStripeColor(getStripeColor());
        
        if (select[i].getTarget() != null)
        {
          pc.setTarget(select[i].getTarget().toString());
          pc.setTargetId(select[i].getTarget().getId());
          // selfTarget marks a weapon aimed at its own launcher and decides the speed and tracking
          // steps below.
          selfTarget = getID().equals(select[i].getTarget().getId());
        }
        
        pc.setLaunchUnitId(getID());
        // isPseudo reads the definition before trimPseudo replaces it, so the pseudo flag is taken
        // from the untrimmed definition; swapping these steps would change that.
        pc.setPseudo(SFBSeekingWeaponGamePiece.isPseudo(def));
        pc.setLaunchedFrom(select[i].getDesignator());
        pc.setUnitType(counterType);
        def = SFBSeekingWeaponGamePiece.trimPseudo(def);
        pc.setType(def.toString());
        pc.setTypeDefLine(def.createLine());
        // Plasma counters get no complete loadout description.
        if (!PLASMA.equals(counterType))
        {
          pc.setCompleteLoadout(def.getFullDescription(expType));
        }

        // With no location string the counter goes on the launcher's hex; otherwise the string is
        // converted through the board's map.
        if (select[i].getBoardLocation() == null)
        {
          pc.setBoardLocation(getBoardLocation().x, getBoardLocation().y);
        }
        else
        {
          try
          {
            BoardLocation loc = getGameBoard().getMap().convertStringToBoardLocation(select[i].getBoardLocation());
            System.out.println("launchExpendables: loc = " + loc + " boardLocation = " + select[i].getBoardLocation());
            // A location that converts to null skips this selection entirely, so no counter is
            // added to the board.
            if (loc == null)
            {
              continue;
            }
            pc.setBoardLocation(loc.x, loc.y);
          }
          catch (NumberFormatException nfe)
          {
            // On a NumberFormatException the trace is printed and no location is set here, so the
            // counter keeps whatever location it was created with.
            nfe.printStackTrace();
          }
        }
        
        // Launch speed and maximum speed both come from the expendable type's speed entry; a null
        // speed type leaves both unset.
        SpeedType speedType = expType.getSpeedType(def.getSpeedType());
        if (speedType != null)
        {
          pc.setActualSpeed(speedType.getSpeed());
          pc.setMaxSpeed(speedType.getSpeed());
        }
        // A self-targeted ECP or ECM drone takes the launcher's current speed in place of the
        // speed type's value.
        if (selfTarget && 
            (SFBSeekingWeaponGamePiece.isECP(def) ||
            SFBSeekingWeaponGamePiece.isECMDrone(def)))
        {
          pc.setActualSpeed(getCurrentSpeed());
        }
        // The launch impulse is stored in user form from the board's current turn impulse, which
        // requires the board to be an SFBGameBoard.
        pc.setImpulseLaunched(((SFBGameBoard)getGameBoard()).getCurrentTurnImpulse().toUserString());
        getGameController().addPieceToBoard(pc);
        
        // Tracking is recorded after addPieceToBoard, using the new counter's ID. resetLoanedEW
        // later reads these tracking pieces.
        if (selfTarget && 
            (SFBSeekingWeaponGamePiece.isECP(def) ||
            SFBSeekingWeaponGamePiece.isECMDrone(def)))
        {
          addTrackingPiece(pc.getID());
        }
        
        // The new counter is raised, redrawn and added to the board's selection.
        pc.moveToFront();
        pc.repaint();
        getGameBoard().addSelectedGamePiece(pc);
      }
    }
    
  }
  
  public void setSquadronName(String name)
  {
    ((SFBMovingGamePieceAttributes)attribs).setSquadronName(name);
  }

  public String getSquadronName()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getSquadronName();
  }

  
  /**
   * Sets the loaned EW status to "0/0" when nothing is tracked. When a tracked piece that is still
   * in play is an ECP or ECM drone, it sets "3/0" and stops. If tracked pieces exist but none
   * qualify, the status is left as it was.
   */
  public void resetLoanedEW()
  {
    List list = getTrackingPieces();
    if (list == null || list.size() == 0)
    {
      setLoanedEWStatus("0/0");
    }
    else
    {
      for (int i=0; i<list.size(); i++)
      {
        // Discarded IDs are skipped. The stored definition line of each remaining seeking weapon
        // is parsed into a fresh ExpendableTypeDef to test its kind.
        if (!getGameController().isDiscarded((String)list.get(i)))
        {
          GamePiece gp = getGameController().getGamePiece((String)list.get(i));
          if (gp instanceof SFBSeekingWeaponGamePiece)
          {
            SFBSeekingWeaponGamePiece sw = (SFBSeekingWeaponGamePiece)gp;
            ExpendableTypeDef def = new ExpendableTypeDef(); 
            def.processLine(sw.getTypeDefLine());
            if (SFBSeekingWeaponGamePiece.isECP(def) ||
                SFBSeekingWeaponGamePiece.isECMDrone(def))
            {
              setLoanedEWStatus("3/0");
              return;
            }            
          }
        }
      }      
    }
  }

  public List getTrackingPieces()
  {
    return ((SFBMovingGamePieceAttributes)attribs).getTrackingPieces();
  }

  public void addTrackingPiece(String id)
  {
    ((SFBMovingGamePieceAttributes)attribs).addTrackingPiece(id);
  }

  public void removeTrackingPieces(String id)
  {
    ((SFBMovingGamePieceAttributes)attribs).removeTrackingPieces(id);
  }
  
  /**
   * The coordinate form does nothing; only the designator form below bolts.
   */
  public void boltPlasma(int x, int y, String designator)
  {
    
  }
  
  /**
   * Finds the box by designator among plasma launchers and then plasma racks, casts it to
   * PlasmaLauncher to read what it is loaded with, and passes that to launchFrom. launchFrom
   * repeats the designator search and calls markFired.
   */
  public void boltPlasma(String designator)
  {
    Vector racks = getPlasmaLaunchers();
    if (racks != null)
    {
      for (int i=0; i<racks.size(); i++)
      {
        ExpendableBox box = (ExpendableBox)racks.elementAt(i);
        if (designator.equals(box.getDesignator()))
        {
          ExpendableTypeDef def = ((PlasmaLauncher)box).getLoadedWith();
          launchFrom(designator, def);
          return;
        }
      }
    }
    racks = getPlasmaRacks();
    if (racks != null)
    {
      for (int i=0; i<racks.size(); i++)
      {
        ExpendableBox box = (ExpendableBox)racks.elementAt(i);
        if (designator.equals(box.getDesignator()))
        {
          ExpendableTypeDef def = ((PlasmaLauncher)box).getLoadedWith();
          launchFrom(designator, def);
          return;
        }
      }
    }
  }
  
  public void fireAdd(int x, int y, String designator)
  {
    
  }

  /**
   * Launches a default anti-drone definition from the drone rack with this designator, but only if
   * that box is an ADD box or has box type 67. A matching box of another type is passed over and
   * the search continues. Unlike launchFrom, it does not call markFired.
   */
  public void fireAdd(String designator)
  {
    ExpendableTypeDef def = SFBPlugin.createDefaultAntiDrone();
    
    Vector racks = getDroneRacks();
    if (racks != null)
    {
      for (int i=0; i<racks.size(); i++)        
      {
        ExpendableBox box = (ExpendableBox)racks.elementAt(i);
        if (designator.equals(box.getDesignator()))
        {
          if (SSD.isADDBox(box.getBoxType()) || box.getBoxType() == 67)
          {
            box.launch(def);
            return;
          }
        }
      } 
    }
  }
  
  /**
   * Searches drone racks, then plasma launchers, then plasma racks, and launches def from the
   * first box whose designator matches, followed by the markFired hook. An unknown designator
   * launches nothing.
   */
  public void launchFrom(String designator, ExpendableTypeDef def)
  {
    Vector racks = getDroneRacks();
    if (racks != null)
    {
      for (int i=0; i<racks.size(); i++)
      {
        ExpendableBox box = (ExpendableBox)racks.elementAt(i);
        if (designator.equals(box.getDesignator()))
        {
          box.launch(def);
          markFired(box, def);
          return;
        }
      } 
    }
    
    racks = getPlasmaLaunchers();
    if (racks != null)
    {
      for (int i=0; i<racks.size(); i++)
      {
        ExpendableBox box = (ExpendableBox)racks.elementAt(i);
        if (designator.equals(box.getDesignator()))
        {
          box.launch(def);
          markFired(box, def);
          return;
        }
      } 
    }

    racks = getPlasmaRacks();
    if (racks != null)
    {
      for (int i=0; i<racks.size(); i++)
      {
        ExpendableBox box = (ExpendableBox)racks.elementAt(i);
        if (designator.equals(box.getDesignator()))
        {
          box.launch(def);
          markFired(box, def);
          return;
        }
      } 
    }
  }  
  
  public SystemBoxStatus[] findWeapons(int currentTurn, int currentImpulse, BoardLocation target, 
      int excludeTurn, int excludeLastImpulse, int[] excludedWeapons)
  {
    return ((SFBMovingGamePieceAttributes)attribs).findWeapons(currentTurn, currentImpulse, target, excludeTurn, excludeLastImpulse, excludedWeapons);    
  }

  /**
   * Returns null in this class, so no SystemBoxStatus is linked to an expendable box here.
   */
  public SystemBoxStatus getSystemBox(ExpendableBox expBox)
  {
    return null;
  }
  
  /**
   * Empty hook that launchFrom calls after each launch; this class records nothing.
   */
  protected void markFired(ExpendableBox expBox, ExpendableTypeDef def)
  {
    
  }
  
  /**
   * Menu action that lets only the local owner type a new speed, prefilled with the current speed.
   * A cancelled dialog returns null and leaves the speed unchanged. Otherwise the text is parsed
   * as an Integer and stored as the actual speed.
   */
  class ChangeSpeed implements ActionListener
  {
    public ChangeSpeed()
    {
    }

    public void actionPerformed(ActionEvent e)
    {
      if (!isLocalOwner())
      {
        JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry but only the owner can change the speed of this piece");
        return;
      }
      Frame frame = getGameFrame();
      String  value = (String) JOptionPane.showInputDialog(notifyParentComponent(), "Enter new Speed:", "Speed",
                                                           JOptionPane.WARNING_MESSAGE, null, null, "" + getCurrentSpeed());
      if (value != null)
      {
        Integer i = new Integer(value);
        setActualSpeed(i);
      }
    }
  }
  
  /**
   * Opens the speed plot dialog for the local owner only, seeded with the current plot, the
   * board's current impulse, the movement cost and the impulse flag.
   */
  class ChangeSpeedPlot implements ActionListener
  {
    public ChangeSpeedPlot()
    {
    }

    public void actionPerformed(ActionEvent e)
    {
      if (!isLocalOwner())
      {
        JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry but only the owner can change the speed of this piece");
        return;
      }
      ChangeSpeedPlotDlg dlg = new ChangeSpeedPlotDlg(notifyFrame(), "Change Speed", getSpeedPlot(), ((SFBGameBoard)getGameBoard()).getCurrentImpulse(), getMovementCost(), getUseImpulse());
      // The dialog's change cost is marked as battery use before the plot is read. A null plot
      // leaves the existing plot in place.
      markBttyUse(dlg.getChangeCost());
      String value = dlg.getSpeedPlot();
      if (value != null)
      {
        setSpeedPlot(value);
      }
    }
  }

  @Override
  protected GamePiecePopupMenu createPopupMenu()
  {
    return new SFBMovingGamePieceMenu(attribs);
  }
  
  /**
   * Supplies the attributes type that every accessor in this class casts attribs to.
   */
  @Override
  protected GamePieceAttributes createAttributes()
  {
    return new SFBMovingGamePieceAttributes(this);
  }
  
  protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc)
  {
    return new SFBMovingPromptDlg(frame, "Moving Unit", gc, this);
  }
  
  /**
   * Action commands set on the popup items, so SetState can find the items in a JMenu by command.
   */
  public static String ACTION_CHANGE_SPEED = "ACTION_CHANGE_SPEED";
  public static String ACTION_CHANGE_SPEED_PLOT = "ACTION_CHANGE_SPEED_PLOT";

  /**
   * Adds the two speed items to the base popup and relabels the TOGGLE_MARKED check box to
   * "Cloaked?" when the base menu contains it.
   */
  public class SFBMovingGamePieceMenu extends SFBBaseGamePieceMenu
  {
    JMenuItem changeSpeedPlot;
    JMenuItem changeSpeed;
    public SFBMovingGamePieceMenu(GamePieceAttributes attribs)
    {
      super(attribs);
      JMenuItem menuItem = new JMenuItem("Change Speed...");
      menuItem.addActionListener(new ChangeSpeed());
      menuItem.setActionCommand(ACTION_CHANGE_SPEED);
      changeSpeed = menuItem;
      add(menuItem);
      menuItem = new JMenuItem("Change Speed Plot...");
      menuItem.addActionListener(new ChangeSpeedPlot());
      menuItem.setActionCommand(ACTION_CHANGE_SPEED_PLOT);
      changeSpeedPlot = menuItem;
      add(menuItem);

      JCheckBoxMenuItem cbmi =(JCheckBoxMenuItem)MenuUtil.findActionItem(this, "TOGGLE_MARKED");
      if (cbmi != null)
        cbmi.setText("Cloaked?");
    }
    
    /**
     * Returns a SetState listener bound to the given menu and this menu's piece.
     */
    public MenuListener createMenuListener(JMenu menu)
    {
      return new SetState(menu, getGamePiece());
    }
    
    /**
     * Enables the speed items each time the popup opens, according to whether the piece is locally
     * owned. The action listeners repeat that ownership check when they run.
     */
    public void show(Component invoker, int x, int y)
    {
      super.show(invoker, x, y);
      
      boolean isOwner = getGamePiece().isLocalOwner();

      changeSpeed.setEnabled(isOwner);
      changeSpeedPlot.setEnabled(isOwner);
    }
   
    /**
     * Listener for a JMenu form of this menu. It finds the two speed items by action command and
     * resets their enabled state for the owner each time the menu is selected.
     */
    public class SetState extends FacingGamePiece.FacingGamePieceMenu.SetState
    {
      JMenuItem changeSpeedPlot;
      JMenuItem changeSpeed;
      
      public SetState(JMenu menu, GamePiece gp)
      {
        super(menu, gp);        
        changeSpeed = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), ACTION_CHANGE_SPEED_PLOT);
        changeSpeedPlot = (JMenuItem)UIUtil.findActionItem(menu.getMenuComponents(), ACTION_CHANGE_SPEED);
      }
      
      public void menuSelected(MenuEvent e)
      {
        super.menuSelected(e);
        
        boolean isOwner = getGamePiece().isLocalOwner();

        changeSpeed.setEnabled(isOwner);
        changeSpeedPlot.setEnabled(isOwner);
      }
    }
  }
}
