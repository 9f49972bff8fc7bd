/*
 * Keeps a moving piece's movement state as named attributes: speeds, move counters, movement cost,
 * speed plot, rotation rate, tracking pieces and weapon and expendable lists. Piece change events
 * drive the bookkeeping. A board location change bumps the move counters and steps the movement
 * status. A local current speed change resets counters and pushes the speed to every tracking
 * piece that is not discarded. Setting the speed plot or base rotation rate rebuilds alarms in the
 * game's AlarmController, which other pieces may share. Their keys are stored as a comma-joined
 * attribute so the next rebuild can first take this piece out of them.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmDefinition;
import gub.event.PieceEvent;
import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.Eaf;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SpeedPlot;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.alarm.BaseRotateAlarm;
import gub.plugins.game.sfb.alarm.ChangeSpeedAlarm;
import gub.plugins.game.sfb.alarm.ImpulseAlarmCriteria;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.StringSplitter;

public class SFBMovingGamePieceAttributes extends SFBBaseGamePieceAttributes
{
    static final long serialVersionUID = 6677168130568991081L;

    public SFBMovingGamePieceAttributes()
    {
        super();
    }

    public SFBMovingGamePieceAttributes(GamePiece gp)
    {
        super(gp);
    }

    /**
     * Seeds defaults for a new piece; moved_this_turn starts true, and the three rack lists start
     * as empty vectors. Attributes such as num_of_imp_moves, speed_plot_alarms and
     * other_expendables are not seeded, so their getters see them absent.
     */
    protected void initAttributes()
    {
        super.initAttributes();
        setAttribute("moved_this_turn", true);
        setAttribute("initial_tractor_speed", new Integer(0));
        setAttribute("previous_speed", new Integer(0));
        setAttribute("current_speed", new Integer(0));
        setAttribute("actual_speed", new Integer(0));
        setAttribute("movement_cost", new Double(0.0));
        setAttribute("total_movement_cost", new Double(0.0));
        setAttribute("num_of_moves", new Integer(0));
        setAttribute("rotation_rate", new Integer(0));
        setAttribute("turn_mode", "");
        setAttribute("speed_plot", "");
        setAttribute("use_impulse", false);
        setAttribute("ignore_use_impulse", false);
        setAttribute("movement_status", "");
        setAttribute("drone_racks", new Vector());
        setAttribute("plasma_racks", new Vector());
        setAttribute("plasma_launchers", new Vector());
    }

    /**
     * Appends current_speed after the superclass's columns.
     */
    public Vector getInfoColumns()
    {
        Vector vec = super.getInfoColumns();
        vec.addElement("current_speed");
        return vec;
    }

    protected void changePiece(PieceEvent pe)
    {
        if ("boardLocation".equals(pe.getAttribute())) {
            // Only single-piece forward moves are counted; group moves and undos leave both
            // counters alone, and undo restores them through restoreBoardLocationInfo instead.
            if (! pe.isGroupChange() && ! pe.isUndo()) {
                incrementMoves();
                incrementImpulseMoves();
                // Compares the moves made this impulse with the count SFBPlugin gives for the
                // current speed at the next impulse (current impulse + 1); for example, if that
                // count is 1, the first move here makes 1 >= 1 and marks the piece as moved.
                if (getNumOfImpulseMoves() >= SFBPlugin.getMovementCountThisImpulse(getCurrentSpeed(), ((SFBPlugin) getGamePlugin()).getCurrentImpulse() + 1, ((SFBPlugin) getGamePlugin()).getNumberOfImpulses()))
                    setMovedThisTurn(true);
            }
            // Unlike the counters, the status also changes for group moves. A forward move turns
            // "" into "?" and "N" into "Y", and an undo turns "?" back into "" and "Y" back into
            // "N"; any other status is left unchanged.
            if (! pe.isUndo()) {
                if ("".equals(getMovementStatus())) {
                    setMovementStatus("?");
                } else if ("N".equals(getMovementStatus())) {
                    setMovementStatus("Y");
                }
            } else {
                if ("?".equals(getMovementStatus())) {
                    setMovementStatus("");
                } else if ("Y".equals(getMovementStatus())) {
                    setMovementStatus("N");
                }
            }
        } else if ("current_speed".equals(pe.getAttribute())) {
            if (pe.getNewValue() != null) {
                // Only when isLocal() holds does a speed change reset counters and reach the
                // tracking pieces.
                if (isLocal()) {
                    int speed = ((Integer) pe.getNewValue()).intValue();
                    int prevSpeed = 0;
                    // A missing old value counts as 0, so the first speed ever set is treated as
                    // starting from rest.
                    if (pe.getOldValue() != null) prevSpeed = ((Integer) pe.getOldValue()).intValue();
                    setMovedThisTurn(true);
                    // Going from rest to moving resets the move count, and so does stopping; for
                    // example, 0 to 8 resets it, 8 to 10 keeps it, and 8 to 0 resets it.
                    if (prevSpeed == 0 && speed != 0 && speed != prevSpeed) setNumOfMoves(0);
                    setMovingInReverse(speed < 0);
                    setSittingStill(speed == 0);
                    if (speed == 0) setNumOfMoves(0);
                    // Each tracking piece id is looked up and given the same speed; discarded ids
                    // and pieces that are not SFBMovingGamePiece are skipped, and nothing is
                    // pushed when there is no game controller.
                    List trackingPieces = getTrackingPieces();
                    GameController gc = this.getGameController();
                    if (gc != null) {
                        for (int i = 0; i < trackingPieces.size(); i++) {
                            if (! gc.isDiscarded((String) trackingPieces.get(i))) {
                                GamePiece gp = gc.getGamePiece((String) trackingPieces.get(i));
                                if (gp instanceof SFBMovingGamePiece)
                                    ((SFBMovingGamePiece) gp).setCurrentSpeed(speed);
                            }
                        }
                    } 
                }
            } // Ignore the null new value
        }
    }

    public void setBoardLocation(BoardLocation location)
    {
        boolean changed = false;
        if ((location != null) && (!location.equals(getBoardLocation()))) {
            changed = true;
        }
        super.setBoardLocation(location);
    }

    public void setFacing(int facing)
    {
        // Only a real change of facing marks the piece as moved; setting the facing it already has
        // leaves the flag as it was.
        boolean changed = (facing != getFacing());
        super.setFacing(facing);
        if (changed) setMovedThisTurn(true);
    }

    /**
     * Adds both move counters to the saved location and facing, so undoing a move can put the
     * counters back as well.
     */
    public static class SFBSavePositionInfo extends FacingGamePieceAttributes.FacingSavePositionInfo 
    {
        static final long serialVersionUID = -6943405968461730039L;
        int numOfMoves;
        private int numOfImpulseMoves;

        public SFBSavePositionInfo(BoardLocation loc, int facing, int numOfMoves, int numOfImpulseMoves )
        {
            super(loc, facing);
            this.numOfMoves = numOfMoves;
            this.numOfImpulseMoves = numOfImpulseMoves;
        }

        public int getNumOfMoves()
        {
            return numOfMoves;
        }

        public int getNumOfImpulseMoves()
        {
            return numOfImpulseMoves;
        }
    }

    /**
     * The info must be an SFBSavePositionInfo, as getBoardLocationInfo produces, or the casts
     * throw ClassCastException. Counters are restored only for single-piece changes, but the moved
     * flag is cleared in every case.
     */
    protected void restoreBoardLocationInfo(GamePieceAttributes.SavePositionInfo info)
    {
        super.restoreBoardLocationInfo(info);
        if (! isGroupChange()) {
            undoAttribute("num_of_moves", new Integer(((SFBSavePositionInfo) info).getNumOfMoves()));
            undoAttribute("num_of_imp_moves", new Integer(((SFBSavePositionInfo) info).getNumOfImpulseMoves()));
        }
        setMovedThisTurn(false);
    }

    public GamePieceAttributes.SavePositionInfo getBoardLocationInfo()
    {
        return new SFBSavePositionInfo(getBoardLocation(), getFacing(), getNumOfMoves(), getNumOfImpulseMoves());
    }

    public int getTotalBoxes ()
    {
        return getIntAttribute("total_boxes", 0);
    }

    public void setTotalBoxes (int boxes)
    {
        setAttribute("total_boxes", new Integer(boxes));
    }

    /**
     * Returns 0 when boxes_left has never been set.
     */
    public int getBoxesLeft ()
    {
        if (getAttribute("boxes_left") == null) {
            return 0;
        }
        return ((Integer) getAttribute("boxes_left")).intValue();
    }

    public void setBoxesLeft (int boxes)
    {
        setAttribute("boxes_left", new Integer(boxes));
    }

    /**
     * When actual_speed is unset, current speed is passed as the fallback.
     */
    public int getActualSpeed()
    {
        return getIntAttribute("actual_speed", getCurrentSpeed());
    }
  
    /**
     * Storing the actual speed immediately recomputes current_speed from it and the movement
     * costs.
     */
    public void setActualSpeed(int speed)
    {
        setAttribute("actual_speed", new Integer(speed));
        calcCurrentSpeed();
    }

    public int getCurrentSpeed()
    {
        return getIntAttribute("current_speed", 0);
    }
  
    public void setCurrentSpeed(int speed)
    {
        setAttribute("current_speed", new Integer(speed));
    }
  
    public void setPreviousSpeed(int speed)
    {
        setAttribute("previous_speed", new Integer(speed));
    }

    public int getPreviousSpeed()
    {
        return getIntAttribute("previous_speed", 0);
    }
  
    public void setUseImpulse(boolean useImp)
    {
        setAttribute("use_impulse", useImp);
    }

    public boolean getUseImpulse()
    {
        return getBooleanAttribute("use_impulse", false);
    }
  
    public void setIgnoreUseImpulse(boolean useImp)
    {
        setAttribute("ignore_use_impulse", useImp);
    }

    public boolean getIgnoreUseImpulse()
    {
        return getBooleanAttribute("ignore_use_impulse", false);
    }
  
    /**
     * A piece without size_class reads as size class 3.
     */
    public int getSizeClass()
    {
        return getIntAttribute("size_class", 3);
    }
  
    /**
     * Parses the plot on each call and reports whether the plotted speed at this impulse differs
     * from the speed at the next one.
     */
    public boolean changesSpeed(int impulse)
    {
        SpeedPlot plot = new SpeedPlot(getSpeedPlot());
        int current_speed = plot.getSpeed(impulse);
        int next_speed = plot.getSpeed(impulse + 1);
        return (current_speed != next_speed);
    }

    /**
     * Storing a plot rebuilds its alarms at once, so a game controller must already be available.
     */
    public void setSpeedPlot(String speedplot)
    {
        setAttribute("speed_plot", speedplot);
        createSpeedPlotAlarms(speedplot);
    }

    public void createSpeedPlotAlarms()
    {
        createSpeedPlotAlarms(getSpeedPlot());
    }

    /**
     * Old alarm membership is removed first, so calling this again for the same plot does not add
     * this ship twice to the same alarm.
     */
    public void createSpeedPlotAlarms(String speedplot)
    {
        AlarmController ac = getGameController().getAlarmController();

        deleteSpeedPlotAlarms();
        SpeedPlot plot = new SpeedPlot(speedplot);
        List list = plot.getSpeedBreaks();
        List keys = new ArrayList();
        AlarmDefinition def = SFBPlugin.getChangeSpeedAlarmDef();

        SFBPlugin sfbPlug = (SFBPlugin) getGameController().getGamePlugin();
        /* The alarms are set for the next turn when the EAF is not made during the turn
           and the current impulse is not the first one.
        */
        boolean firstImpulse = ((SFBGameBoard) getGameController().getGameBoard()).isFirstImpulse();
        // With an Eaf attribute that is not made during the turn and a board not at its first
        // impulse, alarms go to the next turn; for example, turn 3 then gives keys starting
        // "Impulse4.". Without an Eaf attribute, the current turn is used.
        int turn = sfbPlug.getCurrentTurnImpulse().turn;
        Eaf eaf = (Eaf) getAttribute("Eaf");
        if (eaf != null && !eaf.getDuringTurn() && !firstImpulse)
            turn++;
        
        for (int i = 0; i < list.size(); i++) {
            SpeedPlot.SpeedImpulse si = (SpeedPlot.SpeedImpulse) list.get(i);
            // Keys look like "Impulse2.9" for a break at impulse 9 in turn 2; an alarm with that
            // key is reused if present, so ships with breaks at the same impulse share one alarm.
            String key = "Impulse" + turn + "." + si.startingImpulse;
            // Only breaks starting after impulse 1 get an alarm and a stored key.
            if (si.startingImpulse > 1) {
            keys.add(key);
            List alarmList = ac.findAlarms(key);
            ChangeSpeedAlarm alarm = null;
            if (alarmList != null && alarmList.size() != 0) {
                alarm = (ChangeSpeedAlarm) alarmList.get(0);
            }
            if (alarm == null) {
                alarm = (ChangeSpeedAlarm) def.createAlarm();
                alarm.setKey(key);
                alarm.setMessage("");
                // The alarm's criterion is two impulses before the break; for example, a break at
                // impulse 9 uses impulse 7.
                SFBGameBoardAttributes.TurnImpulse turnImp = new SFBGameBoardAttributes.TurnImpulse(turn, si.startingImpulse - 2);
                alarm.setCriteria(new ImpulseAlarmCriteria(turnImp));
                ac.addAlarm(alarm);
            }
            
            ChangeSpeedAlarm.ShipSpeed shipSpeed = new ChangeSpeedAlarm.ShipSpeed(this.getLabel(), getID(), si.speed);
            alarm.addShip(shipSpeed);
            }
        }

        // Only keys of alarms this ship joined are stored, and deleteSpeedPlotAlarms walks exactly
        // this list.
        setSpeedPlotAlarms(StringSplitter.join(keys, ","));
    }

    /**
     * Removes this ship from each stored alarm and deletes an alarm only when no ships remain in
     * it, so alarms still used by other ships survive. A null key list does nothing, and the
     * stored list itself is not cleared here.
     */
    public void deleteSpeedPlotAlarms()
    {
        String alarms = getSpeedPlotAlarms();
        AlarmController ac = getGameController().getAlarmController();

        if (alarms != null) {
            Vector parts = StringSplitter.splitString(alarms, ",");
            for (int i = 0; i < parts.size(); i++) {
                String alarmKey = (String) parts.elementAt(i);
                List list = ac.findAlarms(alarmKey);
                if (list != null && list.size() != 0) {
                    ChangeSpeedAlarm csAlarm = (ChangeSpeedAlarm) list.get(0);
                    csAlarm.deleteShip(getID());
                    if (csAlarm.getNumOfShipSpoeds() == 0)
                        ac.deleteAlarm(csAlarm);
                }
            }
          }
    }

    /**
     * Returns the raw attribute, "" after initAttributes.
     */
    public String getSpeedPlot()
    {
        return (String) getAttribute("speed_plot");
    }
  
    public void setSpeedPlotAlarms(String alarms)
    {
        setAttribute("speed_plot_alarms", alarms);
    }

    public String getSpeedPlotAlarms()
    {
        return (String) getAttribute("speed_plot_alarms");
    }
  
    /**
     * Rebuilds from the stored rate, for example after the turn changes.
     */
    public void recreateBaseRotationAlarms()
    {
        createBaseRotationAlarms(getBaseRotationRate());
    }

    /**
     * Impulses at which base rotation alarms are keyed, one array per rotation rate; a rate of n
     * has n entries.
     */
    static final int rotationRate4Impulses[] = new int[] {4, 12, 20, 28};
    static final int rotationRate3Impulses[] = new int[] {7, 17, 28};
    static final int rotationRate2Impulses[] = new int[] {12, 28};
    static final int rotationRate1Impulses[] = new int[] {28};

    /**
     * Alarms are deleted before the rate is checked, so a rate outside 1 to 4, such as 0, clears
     * this base's alarms and returns without overwriting the stored key list. The turn is chosen
     * the same way as for speed plot alarms.
     */
    public void createBaseRotationAlarms(int rotationRate)
    {
        AlarmController ac = getGameController().getAlarmController();

        deleteBaseRotationAlarms();
        List keys = new ArrayList();
        AlarmDefinition def = SFBPlugin.getBaseRotateAlarmDef();

        SFBPlugin sfbPlug = (SFBPlugin) getGameController().getGamePlugin();
        /* The alarms are set for the next turn when the EAF is not made during the turn
           and the current impulse is not the first one.
        */
        boolean firstImpulse = ((SFBGameBoard) getGameController().getGameBoard()).isFirstImpulse();
        int turn = sfbPlug.getCurrentTurnImpulse().turn;
        Eaf eaf = (Eaf) getAttribute("Eaf");
        if (eaf != null && !eaf.getDuringTurn() && !firstImpulse)
            turn++;
        
        int[] rotationImpulses = null;
        switch (rotationRate) {
          case 1:
            rotationImpulses = rotationRate1Impulses;
            break;
          case 2:
            rotationImpulses = rotationRate2Impulses;
            break;
          case 3:
            rotationImpulses = rotationRate3Impulses;
            break;
          case 4:
            rotationImpulses = rotationRate4Impulses;
            break;
          default:
            return;
        }
        for (int i = 0; i < rotationImpulses.length; i++) {
            int impulse = rotationImpulses[i];
            // Keys look like "Rotate5.12", and the criterion is one impulse earlier; for example,
            // rate 2 in turn 5 gives keys Rotate5.12 and Rotate5.28 with criteria at impulses 11
            // and 27.
            String key = "Rotate" + turn + "." + impulse;
            keys.add(key);
            List alarmList = ac.findAlarms(key);
            BaseRotateAlarm alarm = null;
            if (alarmList != null && alarmList.size() != 0) {
                alarm = (BaseRotateAlarm) alarmList.get(0);
            }
            if (alarm == null) {
                alarm = (BaseRotateAlarm) def.createAlarm();
                alarm.setKey(key);
                alarm.setMessage("");
                SFBGameBoardAttributes.TurnImpulse turnImp = new SFBGameBoardAttributes.TurnImpulse(turn, impulse - 1);
                alarm.setCriteria(new ImpulseAlarmCriteria(turnImp));
                ac.addAlarm(alarm);
            }
          
            // Each alarm records this base together with its rate, and other bases at the same
            // impulse share the alarm.
            BaseRotateAlarm.BaseRotation baseRotate = new BaseRotateAlarm.BaseRotation(this.getLabel(), getID(), rotationRate);
            alarm.addBase(baseRotate);
        }

        setBaseRotationAlarms(StringSplitter.join(keys, ","));
    }

    /**
     * Mirrors deleteSpeedPlotAlarms for rotation alarms: this base is taken out of each stored
     * alarm, and an alarm is deleted once it holds no bases.
     */
    public void deleteBaseRotationAlarms()
    {
        String alarms = getBaseRotationAlarms();
        AlarmController ac = getGameController().getAlarmController();

        if (alarms != null) {
            Vector parts = StringSplitter.splitString(alarms, ",");
            for (int i = 0; i < parts.size(); i++) {
                String alarmKey = (String) parts.elementAt(i);
                List list = ac.findAlarms(alarmKey);
                if (list != null && list.size() != 0) {
                    BaseRotateAlarm csAlarm = (BaseRotateAlarm) list.get(0);
                    csAlarm.deleteBase(getID());
                    if (csAlarm.getNumOfBaseRotations() == 0)
                        ac.deleteAlarm(csAlarm);
                }
            }
        }
      
    }

    public int getBaseRotationRate()
    {
        return getIntAttribute("rotation_rate", 0);
    }
    
    /**
     * Storing a rate rebuilds the rotation alarms straight away.
     */
    public void setBaseRotationRate(int rate)
    {
        setAttribute("rotation_rate", new Integer(rate));
        createBaseRotationAlarms(rate);
    }

    public void setBaseRotationAlarms(String alarms)
    {
        setAttribute("base_rotation_alarms", alarms);
    }
  
    public String getBaseRotationAlarms()
    {
        return (String) getAttribute("base_rotation_alarms");
    }
  
    public void setInitialTractorSpeed(int speed)
    {
        setAttribute("initial_tractor_speed", new Integer(speed));
    }

    public int getInitialTractorSpeed()
    {
        return getIntAttribute("initial_tractor_speed", 0);
    }

    public void setNumOfMoves(int moves)
    {
        setAttribute("num_of_moves", new Integer(moves));
    }

    public int getNumOfMoves()
    {
        return getIntAttribute("num_of_moves", 0);
    }
  
    public void incrementMoves()
    {
        setNumOfMoves(getNumOfMoves() + 1);
    }
  
    /**
     * No lower bound is applied, so repeated calls can make the count negative.
     */
    public void decrementMoves()
    {
        setNumOfMoves(getNumOfMoves() - 1);
    }
  
    public void setNumOfImpulseMoves(int moves)
    {
        setAttribute("num_of_imp_moves", new Integer(moves));
    }

    public int getNumOfImpulseMoves()
    {
        return getIntAttribute("num_of_imp_moves", 0);
    }
  
    /**
     * This counter is what changePiece compares with the per-impulse movement count.
     */
    public void incrementImpulseMoves()
    {
        setNumOfImpulseMoves(getNumOfImpulseMoves() + 1);
    }
  
    public void decrementImpulseMoves()
    {
        setNumOfImpulseMoves(getNumOfImpulseMoves() - 1);
    }

    /**
     * A piece without the attribute reads as already moved.
     */
    public boolean getMovedThisTurn()
    {
        return getBooleanAttribute("moved_this_turn", true);
    }

    public void setMovedThisTurn(boolean moved)
    {
        setAttribute("moved_this_turn", moved);
    }

    public String getMovementStatus()
    {
        return getStringAttribute("movement_status", "");
    }

    public void setMovementStatus(String str)
    {
        setAttribute("movement_status", str);
    }

    /**
     * Accepts a cost stored as text. On ClassCastException, a String value is parsed, with 1.0 if
     * parsing fails, and stored back as a Double so later calls read it directly; for example,
     * "0.5" gives 0.5. A value of any other type gives 1.0 and is not replaced.
     */
    public double getMovementCost()
    {
        double result = 0.0;
        try {
            result = getDoubleAttribute("movement_cost", 0.0);
        } catch (ClassCastException cce) {
            if (getAttribute("movement_cost") instanceof java.lang.String) {
                Double mc = new Double(1);
                try {
                  mc = Double.valueOf(getStringAttribute("movement_cost", "1.0"));
                } catch (Throwable e) {
                }
                setAttribute("movement_cost", mc);
                result = mc.doubleValue();
            } else {
                result = 1.0;
            }
        }
        return result;
    }

    public String getTurnMode()
    {
        return (String) getAttribute("turn_mode");
    }

    public void setTurnMode(String str)
    {
        setAttribute("turn_mode", str);
    }

    public void setMovementCost(double value)
    {
        setAttribute("movement_cost", new Double(value));
    }

    /**
     * When the total is unset, the piece's own movement cost is the fallback, which makes
     * calcCurrentSpeed return the speed unchanged.
     */
    public double getTotalMovementCost()
    {
        return getDoubleAttribute("total_movement_cost", getMovementCost());
    }

    public void setTotalMovementCost(double value)
    {
        setAttribute("total_movement_cost", new Double(value));
    }

    public void calcCurrentSpeed()
    {
        setCurrentSpeed(calcCurrentSpeed(getActualSpeed()));
    }

    /**
     * A negative total gives 0, and a total equal to the own cost leaves the speed unchanged.
     * Otherwise one impulse unit is taken out, the rest is scaled by own cost over total cost,
     * nudged, the unit is added back unless ignored, and the result is truncated toward zero. For
     * example, speed 10 with use_impulse, cost 1.0 and total 1.5 gives 9 / 1.5 = 6.003, plus 1 =
     * 7.003, and so 7; speed -10 gives -7.
     */
    public int calcCurrentSpeed(int speed)
    {
        double combinedMC = getTotalMovementCost();
        if (combinedMC < 0.0)
            return 0;
        if (combinedMC == getMovementCost())
            return speed;

        System.out.println("calcCurrentSpeed: imp = " + getUseImpulse() + " speed = " + speed);
        double toWarpEnergy = 0.0;
        if (speed < 0)
            toWarpEnergy = (speed + (getUseImpulse() ? 1 : 0)) * getMovementCost();
        else
            toWarpEnergy = (speed - (getUseImpulse() ? 1 : 0)) * getMovementCost();

        double newSpeed = 0.0;
        // With a total of 0 the scaled part stays 0, so the result is only the impulse unit, if
        // any.
        if (combinedMC > 0.0)
            newSpeed = toWarpEnergy / combinedMC + (speed < 0 ? -0.003 : 0.003); // Add a bit for any rounding error

        if (getUseImpulse())
            newSpeed += getIgnoreUseImpulse() ? 0.0 : (speed < 0 ? -1.0 : 1.0);
        return (int) newSpeed;
    }

    /**
     * Keeps the boxes not of an excluded kind, not used in excludeTurn, not used within the last
     * excludeLastImpulse impulses, and whose firing arc covers the target. A negative excludeTurn
     * or excludeLastImpulse turns off that filter, while excludedWeapons must not be null.
     */
    public SystemBoxStatus [] findWeapons (int currentTurn, int currentImpulse, BoardLocation target, int excludeTurn,
                    int excludeLastImpulse, int[] excludedWeapons)
    {
        ArrayList list = new ArrayList();
        SystemBoxStatus [] boxes = getSystemBoxStatus();
        Point pt1 = getGamePiece().getGameBoard().getCenterOfBoardLocation(target);
        Point pt2 = getGamePiece().getGameBoard().getCenterOfBoardLocation(getBoardLocation());
        // Bearing from this piece's center to the target's center in board coordinates, compared
        // with the facing angle converted from degrees to radians.
        double angle = Math.atan2(pt1.y - pt2.y, pt1.x - pt2.x);
        double heading = Math.toRadians(this.getAngleBasedOnFacing(getFacing()));

        if (boxes != null) {
            for (int i = 0; i < boxes.length; i++) {
                boolean exclude = false;
                for (int j = 0; j < excludedWeapons.length; j++) {
                    if (excludedWeapons[j] == boxes[i].getKind()) {
                        exclude = true;
                        break;
                    }
                }
                if (exclude)
                    continue;
                if (boxes[i].getLastUsedTurn() == excludeTurn && excludeTurn >= 0)
                    continue;
                if (excludeLastImpulse >= 0 && boxes[i].getLastUsedTurn() >= 0) {
                    // Impulses since last use; for example, a box used at turn 2 impulse 30 and
                    // checked at turn 3 impulse 3 gives (3 - 2) * NUM_OF_IMPULSES - 30 + 3.
                    int impulseDiff = (currentTurn - boxes[i].getLastUsedTurn()) * SFBPlugin.NUM_OF_IMPULSES;
                    impulseDiff -= boxes[i].getLastUsedImpulse();
                    impulseDiff += currentImpulse;
                    if (impulseDiff < excludeLastImpulse)
                        continue;
                }
                // In this class getFiringArc returns 0 for every box, so every box is tested
                // against the arc list for code 0.
                SSD.FiringArcList arcList = SSD.getFiringArcList(getFiringArc(boxes[i], true));
                if (arcList.isInArc(heading, angle))
                    list.add(boxes[i]);
            }
        }
    
        // A null box array or no matches gives an empty array, not null.
        SystemBoxStatus[] result = new SystemBoxStatus [list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * Returns 0 for any box and either fire mode.
     */
    public int getFiringArc (SystemBoxStatus box, boolean directFire)
    {
        return 0;
    }

    public SystemBoxStatus[] getSystemBoxStatus()
    {
        return (SystemBoxStatus[]) getAttribute("system_box_status");
    }
  
    public void setSystemBoxStatus(SystemBoxStatus[] boxes)
    {
        setAttribute("system_box_status", boxes);
    }

    /**
     * Does nothing in this class.
     */
    public void updateSystemBoxStatus()
    {
    }

    public void fireSystemBoxStatusChange()
    {
        firePieceChangeEvent("system_box_status");
    }

    /**
     * Ids are kept as one "|"-separated string.
     */
    public List getTrackingPieces()
    {
        String str = getStringAttribute("tracking_pieces", "");
        return StringSplitter.splitString(str, "|");
    }

    /**
     * The first id is stored alone so the string has no leading separator; ids are not checked for
     * duplicates, so one id can be added twice.
     */
    public void addTrackingPiece (String id)
    {
        String str = getStringAttribute("tracking_pieces", "");
        if (str.length() == 0) {
            setAttribute("tracking_pieces", id);
        } else {
            setAttribute("tracking_pieces", getStringAttribute("tracking_pieces", "") + "|" + id);
        }
    }

    /**
     * Only the first matching id is removed, and the attribute is rewritten even when the id was
     * absent.
     */
    public void removeTrackingPieces (String id)
    {
        String str = getStringAttribute("tracking_pieces", "");
        List pieces = StringSplitter.splitString(str, "|");
        if (pieces.contains(id))
            pieces.remove(id);
        setAttribute("tracking_pieces", StringSplitter.join(pieces, "|"));
    }

    public Vector getDroneRacks()
    {
        return (Vector) getAttribute("drone_racks");
    }
  
    public void setDroneRacks (Vector vec)
    {
        setAttribute("drone_racks", vec);
    }

    /**
     * Announces a change to drone_racks without storing a new value, as used after the vector from
     * getDroneRacks has been changed in place; the other fire methods do the same for their own
     * attributes.
     */
    public void fireDroneRacksChange()
    {
        firePieceChangeEvent("drone_racks");
    }

    public Vector getPlasmaLaunchers()
    {
        return (Vector) getAttribute("plasma_launchers");
    }
  
    public void setPlasmaLaunchers (Vector vec)
    {
        setAttribute("plasma_launchers", vec);
    }

    public void firePlasmaLaunchersChange()
    {
        firePieceChangeEvent("plasma_launchers");
    }

    public Vector getPlasmaRacks()
    {
        return (Vector) getAttribute("plasma_racks");
    }
  
    public void setPlasmaRacks (Vector vec)
    {
        setAttribute("plasma_racks", vec);
    }

    public void firePlasmaRacksChange()
    {
        firePieceChangeEvent("plasma_racks");
    }

    /**
     * Unlike the rack lists, this one is not seeded by initAttributes.
     */
    public Vector getOtherExpendables()
    {
        return (Vector) getAttribute("other_expendables");
    }
  
    public void setOtherExpendables (Vector vec)
    {
        setAttribute("other_expendables", vec);
    }

    public void fireOtherExpendablesChange()
    {
        firePieceChangeEvent("other_expendables");
    }

    /**
     * Always false in this class.
     */
    public boolean isNimble()
    {
        return false;
    }
  
    public boolean isXShip()
    {
        return false;
    }
  
    public void setSquadronName (String name)
    {
        setAttribute("squadron_name", name);
    }

    public String getSquadronName()
    {
        return getStringAttribute("squadron_name", "");
    }
  
    /**
     * Does nothing in this class, and markBttyUse below is the same.
     */
    public void markPhaserCapacitorUse (double amt)
    {
    }

    public void markBttyUse (double amt)
    {
    }
  
  }
