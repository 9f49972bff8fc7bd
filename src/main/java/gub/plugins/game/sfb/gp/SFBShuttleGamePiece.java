/*
 * Models a shuttle or fighter counter for the SFB game plugin: all its values live in an
 * SFBShuttleGamePieceAttributes object, and the accessors here only cast and delegate to it. The
 * counter stays tied to its launching ship through the launch unit id. setID claims the ship's bay
 * entry, land() puts the shuttle back into a bay, and findRelatedCounter forwards to the ship.
 * Weapon boxes are found on the FighterSSD and matched to SystemBoxStatus entries by x/y position.
 * The inner popup menu builds launch items from the box types the SSD offers and sends its action
 * commands to the prompt, land, blossom and damage methods.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.board.GameBoard;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceInfo;
import gub.gp.GamePieceListInfo;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.FighterSSD;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGameBoardAttributes;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;
import gub.plugins.game.sfb.expendable.SpeedType;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.UIUtil;

public class SFBShuttleGamePiece extends SFBMovingGamePiece {

	/**
	 * Action commands shared by the popup menu, its SetState listener and actionPerformed. Items
	 * are created with these strings and later found again by them through UIUtil.findActionItem.
	 */
	static final String BLOSSOM_SP = "BLOSSOM_SP";
	static final String LAND = "LAND_SHUTTLE";
	static final String CHANGE_DAMAGE_TAKEN = "CHANGE_DAMAGE_TAKEN";

	public SFBShuttleGamePiece(String name, String lbl) {
		super(name, lbl);
	}

	public SFBShuttleGamePiece(GamePieceAttributes attribs) {
		super(attribs);
	}

	public SFBShuttleGamePiece() {
	}

	@Override
	protected GamePieceAttributes createAttributes() {
		// Every accessor below casts attribs to this subclass, so returning any other attributes
		// type would make them throw ClassCastException.
		return new SFBShuttleGamePieceAttributes(this);
	}

	/**
	 * After the inherited ID is set, a shuttle launched from a ship claims that ship's bay entry
	 * for the new id, but only if no unit id is recorded there yet, so calling it again does not
	 * overwrite the entry.
	 */
	@Override
	public void setID(String id) {
		super.setID(id);
		SFBShuttleGamePieceAttributes shuttle = (SFBShuttleGamePieceAttributes) attribs;
		if (getLaunchUnitId() != null && getLaunchUnitId().length() > 0 && getGameController() != null) {
			GamePiece gp = getGameController().getGamePiece(getLaunchUnitId());
			if (gp instanceof SFBShipGamePiece) {
				SFBShipGamePiece ship = (SFBShipGamePiece) gp;
				Vector shuttleBoxes = ship.getShuttleBoxAssignments();
				String mission = getMission();
				// Bay numbers are 1-based: bay 3 reads element 2. A bay of 0 or less, a missing
				// mission or a missing bay list skips the claim.
				if (shuttleBoxes != null && mission != null && getShuttleBay() > 0) {
					ShuttleBoxAssignment assign = (ShuttleBoxAssignment) shuttleBoxes.elementAt(getShuttleBay() - 1);
					if (assign.getUnitId() == null) {
						assign.setUnitId(id);
						// The bay's drone load moves onto the shuttle. Kind and mission are
						// cleared to "", so land() will not treat this entry as a free room,
						// because that test needs a null unit id.
						setDroneLoad(assign.getLoad());
						assign.setKind("");
						assign.setMission("");
						ship.fireShuttleBoxAssignmentChange();
					}
				}
			}
		}

	}

	/**
	 * Finds the SSD box of the expendable's box type with a matching designation. An empty SSD
	 * designation matches only an empty designator. The method then returns the status entry at
	 * that box's x/y with the same designator, and returns null if any step finds nothing.
	 */
	@Override
	public SystemBoxStatus getSystemBox(ExpendableBox expBox) {
		FighterSSD.Box[] boxes = getFighterSSD().findBoxByKind(expBox.getBoxType(), false);
		FighterSSD.Box box = null;
		String boxDesignator = null;

		if (boxes == null) {
			return null;
		}
		for (int i = 0; i < boxes.length; i++) {
			String desig = boxes[i].getDesignation();
			if (SSD.isEmptyString(desig)) {
				if (SSD.isEmptyString(expBox.getDesignator())) {
					box = boxes[i];
					boxDesignator = expBox.getDesignator();
					break;
				}
			} else if (SSD.sameDesignator(desig, expBox.getDesignator())) {
				box = boxes[i];
				boxDesignator = expBox.getDesignator();
				break;
			}
		}

		if (box == null) {
			return null;
		}

		SystemBoxStatus[] statusBoxes = getSystemBoxStatus();
		if (statusBoxes == null) {
			return null;
		}

		boolean updated = false;
		for (int i = 0; i < statusBoxes.length; i++) {
			// A match needs both the same position and the same designator, so two status entries
			// sharing coordinates are told apart here.
			if (statusBoxes[i].getX() == box.getX() && statusBoxes[i].getY() == box.getY() && SSD.sameDesignator(statusBoxes[i].getDesignation(), boxDesignator)) {
				return statusBoxes[i];
			}
		}
		return null;
	}

	// mark fire
	@Override
	protected void markFired(ExpendableBox expBox, ExpendableTypeDef def) {
		// Unlike getSystemBox, the box lookup here compares with null checks and equals instead of
		// isEmptyString and sameDesignator, so an empty-string designator only matches an
		// identical empty string.
		FighterSSD.Box[] boxes = getFighterSSD().findBoxByKind(expBox.getBoxType(), false);
		FighterSSD.Box box = null;

		if (boxes == null) {
			return;
		}
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i].getDesignation() == null) {
				if (expBox.getDesignator() == null) {
					box = boxes[i];
					break;
				}
			} else if (boxes[i].getDesignation().equals(expBox.getDesignator())) {
				box = boxes[i];
				break;
			}
		}

		if (box == null) {
			return;
		}

		SystemBoxStatus[] statusBoxes = getSystemBoxStatus();
		if (statusBoxes == null) {
			return;
		}

		boolean updated = false;
		for (int i = 0; i < statusBoxes.length; i++) {
			// Only position is compared, so every status entry at the box's x/y gets the use
			// recorded, and incrementUse runs once per matching entry.
			if (statusBoxes[i].getX() == box.getX() && statusBoxes[i].getY() == box.getY()) {
				// The current turn and impulse come from the plugin, which must be an SFBPlugin
				// for this cast to succeed.
				SFBGameBoardAttributes.TurnImpulse turnImp = ((SFBPlugin) getGamePlugin()).getCurrentTurnImpulse();
				statusBoxes[i].setLastUsedImpulse(turnImp.impulse);
				statusBoxes[i].setLastUsedTurn(turnImp.turn);
				statusBoxes[i].setUsedAs(box.getKind());
				statusBoxes[i].setLastUsedMode("Launch " + def);
				statusBoxes[i].incrementUse();
				updated = true;
			}
		}

		// Listeners are notified only when at least one entry changed.
		if (updated) {
			fireSystemBoxStatusChange();
		}
	}

	/**
	 * @return Value of shuttleType.
	 */
	public String getShuttleType() {
		// These accessors keep no state in the piece itself; the attributes object owns every
		// value.
		return ((SFBShuttleGamePieceAttributes) attribs).getShuttleType();
	}

	/**
	 * @param type
	 *            Value to assign to shuttleType.
	 */
	public void setShuttleType(String type) {
		((SFBShuttleGamePieceAttributes) attribs).setShuttleType(type);
	}

	/**
	 * @return Value of mission.
	 */
	public String getMission() {
		return ((SFBShuttleGamePieceAttributes) attribs).getMission();
	}

	/**
	 * @param mission
	 *            Value to assign to mission.
	 */
	public void setMission(String mission) {
		((SFBShuttleGamePieceAttributes) attribs).setMission(mission);
	}

	/**
	 * @return Value of impulseLaunched.
	 */
	public String getImpulseLaunched() {
		return ((SFBShuttleGamePieceAttributes) attribs).getImpulseLaunched();
	}

	/**
	 * @param impulse
	 *            Value to assign to impulseLaunched.
	 */
	public void setImpulseLaunched(String impulse) {
		((SFBShuttleGamePieceAttributes) attribs).setImpulseLaunched(impulse);
	}

	/**
	 * @return Value of specialOrders.
	 */
	public String getSpecialOrders() {
		return ((SFBShuttleGamePieceAttributes) attribs).getSpecialOrders();
	}

	/**
	 * @param orders
	 *            Value to assign to specialOrders.
	 */
	public void setSpecialOrders(String orders) {
		((SFBShuttleGamePieceAttributes) attribs).setSpecialOrders(orders);
	}

	/**
	 * @return Value of target.
	 */
	public String getTarget() {
		return ((SFBShuttleGamePieceAttributes) attribs).getTarget();
	}

	/**
	 * @param target
	 *            Value to assign to target.
	 */
	public void setTarget(String target) {
		((SFBShuttleGamePieceAttributes) attribs).setTarget(target);
	}

	/**
	 * @return Value of launchUnitId.
	 */
	public String getLaunchUnitId() {
		return ((SFBShuttleGamePieceAttributes) attribs).getLaunchUnitId();
	}

	/**
	 * @param unitId
	 *            Value to assign to launchUnitId.
	 */
	public void setLaunchUnitId(String unitId) {
		((SFBShuttleGamePieceAttributes) attribs).setLaunchUnitId(unitId);
	}

	/**
	 * @return Value of damageTaken.
	 */
	public int getDamageTaken() {
		return ((SFBShuttleGamePieceAttributes) attribs).getDamageTaken();
	}

	/**
	 * @param damage
	 *            Value to assign to damageTaken.
	 */
	public void setDamageTaken(int damage) {
		((SFBShuttleGamePieceAttributes) attribs).setDamageTaken(damage);
	}

	/**
	 * @return Value of droneLoad.
	 */
	public Vector getDroneLoad() {
		return ((SFBShuttleGamePieceAttributes) attribs).getDroneLoad();
	}

	/**
	 * @param drones
	 *            Value to assign to droneLoad.
	 */
	public void setDroneLoad(Vector drones) {
		((SFBShuttleGamePieceAttributes) attribs).setDroneLoad(drones);
	}

	/**
	 * @param bay
	 *            Value to assign to shuttleBay.
	 */
	public void setShuttleBay(int bay) {
		((SFBShuttleGamePieceAttributes) attribs).setShuttleBay(bay);
	}

	/**
	 * @return Value of shuttleBay.
	 */
	public int getShuttleBay() {
		return ((SFBShuttleGamePieceAttributes) attribs).getShuttleBay();
	}

	/**
	 * @param filename
	 *            Value to assign to fighterDefFilename.
	 */
	public void setFighterDefFilename(String filename) {
		((SFBShuttleGamePieceAttributes) attribs).setFighterDefFilename(filename);
	}

	/**
	 * Passes the base directory and resource flag through to the attributes, which resolve the
	 * filename with them.
	 */
	public void setFighterDefFilename(String filename, String baseDir, boolean loadAsResource) {
		((SFBShuttleGamePieceAttributes) attribs).setFighterDefFilename(filename, baseDir, loadAsResource);
	}

	/**
	 * @return Value of fighterDefFilename.
	 */
	public String getFighterDefFilename() {
		return ((SFBShuttleGamePieceAttributes) attribs).getFighterDefFilename();
	}

	/**
	 * getExpendableType and isBoxTypeAvailable guard against a null result here, while
	 * getSystemBox, markFired, fireAdd and the menu constructor use it directly.
	 */
	public FighterSSD getFighterSSD() {
		return ((SFBShuttleGamePieceAttributes) attribs).getFighterSSD();
	}

	/**
	 * @return Value of launchedDrones.
	 */
	public boolean getLaunchedDrones() {
		return ((SFBShuttleGamePieceAttributes) attribs).getLaunchedDrones();
	}

	/**
	 * @param launched
	 *            Value to assign to launchedDrones.
	 */
	public void setLaunchedDrones(boolean launched) {
		((SFBShuttleGamePieceAttributes) attribs).setLaunchedDrones(launched);
	}

	@Override
	protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc) {
		return new SFBShuttlePromptDlg(frame, "Shuttle/Fighter Settings", gc, this);
	}

	@Override
	protected GamePiecePopupMenu createPopupMenu() {
		return new SFBShuttleGamePieceMenu(attribs);
	}

	@Override
	protected boolean goStraightOnTurn(int numOfFacings) {
		// With a tractor attached this always answers false; otherwise the parent's rule decides.
		if (isTractorAttached())
			return false;

		return super.goStraightOnTurn(numOfFacings);
	}

	/**
	 * While the launch id names an SFBShipGamePiece known to the controller, the ship answers the
	 * lookup. Otherwise, for example when the id is empty or names a non-ship, the parent's lookup
	 * runs.
	 */
	@Override
	public GamePieceInfo findRelatedCounter(String name) {
		// if we are launched, find the launching ship
		if (getLaunchUnitId() != null && getLaunchUnitId().length() > 0 && getGameController() != null) {
			GamePiece gp = getGameController().getGamePiece(getLaunchUnitId());
			if (gp instanceof SFBShipGamePiece) {
				SFBShipGamePiece ship = (SFBShipGamePiece) gp;
				return ship.findRelatedCounter(name);
			}
		}
		return super.findRelatedCounter(name);
	}

	@Override
	public void fireAdd(int x, int y, String designator) {
		// The designator argument is not used: the box at exactly (x, y) supplies its weapon
		// number as the designator string, and a point outside every box adds nothing.
		FighterSSD.Box ssdBox = getFighterSSD().findBoxByExactLocation(x, y);
		if (ssdBox != null) {
			fireAdd("" + ssdBox.getWeaponNum());
		}
	}

	@Override
	public String getExpendableType(int boxType, String designator) {
		if (getFighterSSD() == null || designator == null)
			return null;
		FighterSSD.Box[] boxes = getFighterSSD().findBoxByType((short) boxType, true);
		if (boxes == null || boxes.length == 0)
			return null;
		// The designator must be a decimal integer, or Integer.valueOf throws
		// NumberFormatException. For example "2" selects the box whose weapon number is 2 and
		// returns the expendable type of that box's kind definition.
		int desigNo = Integer.valueOf(designator);
		for (int i = 0; i < boxes.length; i++) {
			if (desigNo == boxes[i].getWeaponNum()) {
				SSD.BoxDefinition def = SSD.getBoxDefinition(boxes[i].getKind());
				if (def == null) {
					return null;
				}
				return def.getExpendableType();
			}
		}
		return null;
	}

	@Override
	public String[] getKindOfExpendables() {
		// Names are listed in the order Drone, Plasma, Plasma Rack, Missile, Mass Driver. They are
		// the same strings promptForLaunchExpendables accepts, and Plasma appears when either box
		// type 2 or 16 is present.
		ArrayList vec = new ArrayList();
		if (isBoxTypeAvailable(3)) {
			vec.add("Drone");
		}
		if (isBoxTypeAvailable(2) || isBoxTypeAvailable(16)) {
			vec.add("Plasma");
		}
		if (isBoxTypeAvailable(13)) {
			vec.add("Plasma Rack");
		}
		if (isBoxTypeAvailable(4)) {
			vec.add("Missile");
		}
		if (isBoxTypeAvailable(15)) {
			vec.add("Mass Driver");
		}
		String[] result = new String[vec.size()];
		vec.toArray(result);
		return result;
	}

	public boolean isBoxTypeAvailable(int boxDefType) {
		FighterSSD ssd = getFighterSSD();
		if (ssd == null) {
			return false;
		}
		return ssd.isBoxTypeAvailable(boxDefType);
	}

	/**
	 * Each selection becomes its own seeking-weapon counter at the shuttle's board position. It
	 * takes its facing, target, type definition and launch impulse from the selection, and its
	 * speed from the AlphaDrones expendable type. A null array or missing controller returns
	 * before anything changes. An empty array launches nothing but still zeroes the shuttle's
	 * speed.
	 */
	protected void launchSP(ScatterPackTargetSelection[] select) {
		if (select == null || getGameController() == null) {
			return;
		}
		ExpendableType expType = ExpendableType.getType("AlphaDrones");

		for (int i = 0; i < select.length; i++) {
			// The related counter created for " Drone" is cast to SFBSeekingWeaponGamePiece, so it
			// must be that class.
			SFBSeekingWeaponGamePiece pc = (SFBSeekingWeaponGamePiece) createRelatedCounter(" Drone");
			pc.setLabel(select[i].getName());
			pc.setFacing(select[i].getNumFacing());
			pc.setStripeColor(getStripeColor());
			if (select[i].getTarget() != null) {
				pc.setTarget(select[i].getTarget().toString());
				pc.setTargetId(select[i].getTarget().getId());
			}
			pc.setLaunchUnitId(getID());
			pc.setType(select[i].getExpendableTypeDef().toString());
			pc.setTypeDefLine(select[i].getExpendableTypeDef().createLine());
			pc.setBoardLocation(getBoardLocation().x, getBoardLocation().y);

			SpeedType speedType = expType.getSpeedType(select[i].getExpendableTypeDef().getSpeedType());
			if (speedType != null) {
				pc.setActualSpeed(speedType.getSpeed());
			}
			pc.setImpulseLaunched(((SFBGameBoard) getGameBoard()).getCurrentTurnImpulse().toUserString());
			getGameController().addPieceToBoard(pc);
		}

		// now that we used the drones, set our actual speed to zero
		setActualSpeed(0);
	}

	/**
	 * The player blossoms the scatter pack
	 */
	public boolean blossomSP() {
		// Only the local owner may blossom. Others get a message and false.
		if (!isLocalOwner()) {
			JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry only the owner can blossom ths scatter pack.");
			return false;
		}

		// wasCancelled is read right after construction, so the dialog is used as a blocking
		// prompt over the current drone load.
		ScatterPackBlossomDlg dlg = new ScatterPackBlossomDlg(notifyFrame(), getLabel(), getGameController(), getDroneLoad());
		if (dlg.wasCancelled()) {
			return false;
		}

		launchSP(dlg.getTargetSelection());
		// The flag is set after launching. land() checks it so a blossomed pack does not store its
		// drone load back into a bay.
		setLaunchedDrones(true);
		return true;
	}

	/**
	 * Lands the shuttle
	 */
	public boolean land() {
		if (!isLocalOwner()) {
			JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry only the owner can land the shuttle.");
			return false;
		}

		// Candidate ships are the on-board pieces whose unit_type attribute is "Ship". The first
		// one is preselected in the chooser, and cancelling returns false.
		Vector ships = getGameController().findGamePieceExistsByAttribute("unit_type", "Ship", GameController.ON_BOARD_PILE);
		Vector pieces = GamePieceListInfo.createGamePieceListInfo(ships);

		GamePieceListInfo[] info = new GamePieceListInfo[pieces.size()];
		pieces.copyInto(info);

		GamePieceListInfo result = (GamePieceListInfo) JOptionPane.showInputDialog(notifyParentComponent(), "Select Ship", "Land On...", JOptionPane.QUESTION_MESSAGE, null, info, info.length > 0 ? info[0] : null);
		if (result == null) {
			return false;
		}

		// The chosen piece is cast to SFBShipGamePiece, so every listed piece must be one.
		SFBShipGamePiece ship = (SFBShipGamePiece) result.getGamePiece();
		Vector shuttleBoxes = ship.getShuttleBoxAssignments();
		if (shuttleBoxes != null) {
			int i = 0;
			int firstRoom = -1;
			ShuttleBoxAssignment assign = null;
			// When landing back on the launching ship, the recorded bay is reused only if it still
			// holds this shuttle's id. Otherwise the full scan below runs.
			if (ship.getID().equals(getLaunchUnitId()) && getShuttleBay() > 0) {
				/* ship matches last position */
				assign = (ShuttleBoxAssignment) shuttleBoxes.elementAt(getShuttleBay() - 1);
				if (!getID().equals(assign.getUnitId())) {
					assign = null;
				} else {
					i = getShuttleBay() - 1;
				}
			}
			// The scan remembers the first free bay (null unit id and empty kind) and stops at a
			// bay holding this id. With no such bay, i ends equal to the list size. Example: three
			// bays where bay 0 holds another unit and bays 1 and 2 are free, with this id absent,
			// give firstRoom 1 and i 3, so the shuttle lands in bay index 1.
			if (assign == null) {
				/* find room for the shuttle */
				for (i = 0; i < shuttleBoxes.size(); i++) {
					assign = (ShuttleBoxAssignment) shuttleBoxes.elementAt(i);
					if (firstRoom < 0 && assign.getUnitId() == null && "".equals(assign.getKind())) {
						firstRoom = i;
					}
					if (getID().equals(assign.getUnitId())) {
						break;
					}
				}
			}

			if (i < shuttleBoxes.size()) {
				/* drop the shuttle where it was */
				assign.reset();
				assign.setKind(getShuttleType());
				if ("Scatter Pack".equals(getMission()) && !getLaunchedDrones()) {
					assign.setMission(getMission());
					assign.setLoad(getDroneLoad());
				}
				ship.fireShuttleBoxAssignmentChange();
			} else {
				/* the shuttle has no bay on this ship - put it into a free bay */
				if (firstRoom < 0) {
					/* sorry, no room */
					JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry no room to land the shuttle.");
					return false;
				}

				assign = (ShuttleBoxAssignment) shuttleBoxes.elementAt(firstRoom);
				assign.reset();
				assign.setKind(getShuttleType());
				if ("Scatter Pack".equals(getMission()) && !getLaunchedDrones()) {
					assign.setMission(getMission());
					assign.setLoad(getDroneLoad());
				}
				ship.fireShuttleBoxAssignmentChange();
			}
			// remove the counter from the board
			getGameController().movePieceTo(this, 1);
		}
		return true;
	}

	/**
	 * Change the damage taken
	 */
	public void changeDamageTaken() {
		if (!isLocalOwner()) {
			JOptionPane.showMessageDialog(notifyParentComponent(), "Sorry only the owner can change the damage to this piece");
			return;
		}

		// The prompt is pre-filled with the current value and takes a new total, not an increment.
		String str = (String) JOptionPane.showInputDialog(notifyParentComponent(), "Enter the total damage taken: ", "Damage Taken", JOptionPane.PLAIN_MESSAGE, null, null, "" + getDamageTaken());
		if (str == null) {
			return;
		}
		int damage;
		try {
			// Input that is not a number is dropped silently. Any integer is stored, with no range
			// check, so a negative total is kept too.
			damage = Integer.valueOf(str);
		} catch (Throwable ex) {
			/* ignored */
			return;
		}
		setDamageTaken(damage);
	}

	@Override
	public boolean promptForLaunchExpendables(String type) {
		Vector launchers = null;
		int boxType = -1;

		// Drone, Missile and Mass Driver all draw on the drone racks and differ only in box type.
		// A type name not listed here returns false without opening a dialog.
		if (type.equals("Drone")) {
			launchers = getDroneRacks();
			boxType = 3;
		} else if (type.equals("Missile")) {
			launchers = getDroneRacks();
			boxType = 4;
		} else if (type.equals("Mass Driver")) {
			launchers = getDroneRacks();
			boxType = 15;
		} else if (type.equals("Plasma")) {
			launchers = getPlasmaLaunchers();
			boxType = 2;
		} else if (type.equals("Plasma Rack")) {
			launchers = getPlasmaRacks();
			boxType = 13;
		}

		if (boxType == -1) {
			return false;
		}

		LaunchSeekingWeaponDlg dlg = new LaunchSeekingWeaponDlg(notifyFrame(), "Launch " + type + "(s) - " + getLabel(), this, launchers, boxType);
		if (dlg.wasCancelled()) {
			return false;
		}
		// The counter type sent on folds Plasma Rack into Plasma and Mass Driver into Drone, while
		// boxType keeps the original distinction.
		String counterType = type;
		if ("Plasma Rack".equals(counterType)) {
			counterType = "Plasma";
		} else if ("Mass Driver".equals(counterType)) {
			counterType = "Drone";
		}

		launchExpendables(dlg.getTargetSelection(), counterType, boxType);

		return true;
	}

	@Override
	public void renderComponent(Graphics g, int offsetX, int offsetY) {
		if (g == null) {
			return;
		}

		// With no board the counter is drawn normally. An SFBGameBoard with shuttles hidden
		// suppresses all drawing.
		GameBoard gb = getGameBoard();
		if (gb != null) {
			SFBGameBoard board = (SFBGameBoard) gb;
			if (board.isHideShuttles()) {
				return;
			}
		}

		super.renderComponent(g, offsetX, offsetY);
	}

	/**
	 * Popup menu for the counter. It adds damage, land and blossom items, and for the local owner
	 * a Launch submenu. Their enabled state is refreshed each time the menu is shown or selected.
	 */
	public class SFBShuttleGamePieceMenu extends SFBMovingGamePieceMenu {

		JMenuItem changeDamage;
		JMenuItem blossom;
		JMenuItem land;
		JMenuItem launch;

		public SFBShuttleGamePieceMenu(GamePieceAttributes attribs) {
			super(attribs);
			JMenuItem menuItem;

			menuItem = new JMenuItem("Change Damage Taken...");
			menuItem.addActionListener(this);
			menuItem.setActionCommand(CHANGE_DAMAGE_TAKEN);
			add(menuItem);
			changeDamage = menuItem;
			menuItem = new JMenuItem("Land");
			menuItem.addActionListener(this);
			menuItem.setActionCommand(LAND);
			land = menuItem;
			// The separator goes in before Land, so the damage item stays in its own group above
			// it.
			add(new JSeparator());
			add(menuItem);

			menuItem = new JMenuItem("Blossom SP...");
			menuItem.addActionListener(this);
			menuItem.setActionCommand(BLOSSOM_SP);
			blossom = menuItem;
			add(menuItem);

			// The outer piece's menu field holds the Launch submenu only while it is built and is
			// set back to null afterwards. The launch field keeps the reference, or null when no
			// box type produced an item.
			if (SFBShuttleGamePiece.this.isLocalOwner()) {
				FighterSSD ssd = getFighterSSD();
				SFBShuttleGamePiece.this.menu = new JMenu("Launch");
				launch = SFBShuttleGamePiece.this.menu;
				SFBShuttleGamePiece.this.menu.setActionCommand("LAUNCH");

				if (ssd.isBoxTypeAvailable(3)) {
					SFBShuttleGamePiece.this.menu.add(createLaunch("Drone", "(s)"));
				}
				if (ssd.isBoxTypeAvailable(2) || ssd.isBoxTypeAvailable(16)) {
					SFBShuttleGamePiece.this.menu.add(createLaunch("Plasma", "(s)"));
				}
				if (ssd.isBoxTypeAvailable(13)) {
					SFBShuttleGamePiece.this.menu.add(createLaunch("Plasma Rack", "(s)"));
				}
				if (ssd.isBoxTypeAvailable(4)) {
					SFBShuttleGamePiece.this.menu.add(createLaunch("Missile", "(s)"));
				}
				if (ssd.isBoxTypeAvailable(15)) {
					SFBShuttleGamePiece.this.menu.add(createLaunch("Mass Driver", "(s)"));
				}
				if (SFBShuttleGamePiece.this.menu.getItemCount() > 0) {
					add(SFBShuttleGamePiece.this.menu);
				} else {
					launch = null;
				}

				SFBShuttleGamePiece.this.menu = null;
			}

		}

		/**
		 * The command is "SFB_LAUNCH_" plus the type name, which actionPerformed strips off again.
		 * For example "SFB_LAUNCH_Plasma Rack" yields "Plasma Rack", shown as "Plasma Rack(s)...".
		 */
		JMenuItem createLaunch(String name, String postfix) {
			JMenuItem menuItem = new JMenuItem(name + postfix + "...");
			menuItem.addActionListener(this);
			menuItem.setActionCommand("SFB_LAUNCH_" + name);
			return menuItem;
		}

		JMenuItem createLaunch(String name) {
			JMenuItem menuItem = new JMenuItem(name + "...");
			menuItem.addActionListener(this);
			menuItem.setActionCommand("SFB_LAUNCH_" + name);
			return menuItem;
		}

		JMenuItem createLaunchMultiple(String name) {
			JMenuItem menuItem = new JMenuItem(name + "...");
			menuItem.addActionListener(this);
			menuItem.setActionCommand("SFB_LAUNCH_MULTI" + name);
			return menuItem;
		}

		@Override
		public MenuListener createMenuListener(JMenu menu) {
			// The menu listener is the SetState below, so the menu-bar form of these items gets
			// the same enabling rules.
			return new SetState(menu, getGamePiece());
		}

		@Override
		public void show(Component invoker, int x, int y) {
			super.show(invoker, x, y);
			boolean isOwner = getGamePiece().isLocalOwner();
			// Blossom is enabled only for the owner of a piece whose mission is exactly "Scatter
			// Pack". Damage and Land need only ownership.
			blossom.setEnabled(isOwner && "Scatter Pack".equals(getMission()));
			changeDamage.setEnabled(isOwner);
			land.setEnabled(isOwner);
		}

		/**
		 * Looks up its items by action command among the JMenu's components, so the commands used
		 * in the popup must be the same ones used there.
		 */
		public class SetState extends SFBMovingGamePieceMenu.SetState {
			JMenuItem changeDamage;
			JMenuItem blossom;
			JMenuItem land;

			public SetState(JMenu menu, GamePiece gp) {
				super(menu, gp);
				changeDamage = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), CHANGE_DAMAGE_TAKEN);
				blossom = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), BLOSSOM_SP);
				land = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), LAND);
			}

			@Override
			public void menuSelected(MenuEvent e) {
				super.menuSelected(e);
				boolean isOwner = SFBShuttleGamePieceMenu.this.getGamePiece().isLocalOwner();
				changeDamage.setEnabled(isOwner);
				land.setEnabled(isOwner);
				blossom.setEnabled(isOwner && "Scatter Pack".equals(getMission()));
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The parent handles its own commands first. Launch commands are then recognised by
			// prefix, and the rest by exact match.
			super.actionPerformed(e);
			if (e.getActionCommand().startsWith("SFB_LAUNCH_")) {
				String type = e.getActionCommand().substring("SFB_LAUNCH_".length());
				promptForLaunchExpendables(type);

			} else if (e.getActionCommand().equals(LAND)) {
				land();
			} else if (e.getActionCommand().equals(BLOSSOM_SP)) {
				blossomSP();
			} else if (e.getActionCommand().equals(CHANGE_DAMAGE_TAKEN)) {
				changeDamageTaken();
			}
		}
	}
}
