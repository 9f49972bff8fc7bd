/*
 * Turns a ship's written movement order, a string such as "2P3S1", into a list of moves and prices
 * it against the ship's current speed. parseOrders splits the text into Order steps. getOrderCost
 * counts the turns, slips and U turns, rejects illegal mixes with InvalidParameterException, and
 * picks a cost formula from the turn counts. The ship attributes supply the id and the three flags
 * copied at construction, and the speed read at pricing time. They are transient, so a
 * deserialized instance keeps its id, flags and order text but has no attributes to price against.
 */
package gub.plugins.game.starmada_nova;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class MovementOrder implements Serializable {

	private static final long serialVersionUID = -4057774741697209366L;


	private boolean flip;
    private boolean activeSensor;
    private boolean evasiveAction;
    private String id;
    private String movementOrders;
    private transient GamePieceAttributes attrs;

    /**
     * Move type codes stored in Order.typeOfMove; STRAIGHT is the type given only to a trailing
     * bare number with no letter after it.
     */
    public static final int STRAIGHT = 0;
    public static final int TURN_PORT = 1;
    public static final int TURN_STARBOARD = 2;
    public static final int SLIP_LEFT = 3;
    public static final int SLIP_RIGHT = 4;
    public static final int U_TURN = 5;                                                           
           
    /**
     * Null attributes are allowed and leave the id null and every flag false; a non-null attribute
     * object of another type makes the cast throw ClassCastException.
     */
    public MovementOrder(GamePieceAttributes attr) {
        setAttrs(attr);
        StarmadaShipGamePieceAttributes s = (StarmadaShipGamePieceAttributes)attr;
        if (s != null) {
            setActiveSensor(s.isActiveSensor());
            setFlip(s.isFlippedOrientation());
            setEvasiveAction(s.isEvasiveAction());
        }
    }
    
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getMovementOrders() {
        return movementOrders;
    }
    public void setMovementOrders(String movementOrders) {
        this.movementOrders = movementOrders;
    }
    public GamePieceAttributes getAttrs() {
        return attrs;
    }
    /**
     * The id is copied only from non-null attributes, so passing null clears attrs but keeps the
     * previous id.
     */
    public void setAttrs(GamePieceAttributes attrs) {
        if (attrs != null) {
            setId(attrs.getID());
        }
        this.attrs = attrs;
    }
    
    /**
     * Null order text costs 0, but empty text parses to no steps and so costs the full current
     * speed, |speed - 0|. Letters are upper-cased first, so "2p" is read like "2P". The attributes
     * must be Starmada ship attributes, because their current speed enters every formula.
     */
    public int getOrderCost() {
        if (getMovementOrders() == null) {
            return 0;
        }
        int totalCost = 0;
        List<Order> orders = parseOrders(getMovementOrders().toUpperCase());
        int moves = 0;
        int numOfPort = 0;
        int numOfStarboard = 0;
        int numOfUTurn = 0;
        int numOfSlip = 0;
        StarmadaShipGamePieceAttributes s = (StarmadaShipGamePieceAttributes)getAttrs();
        
        Order firstTurn = null;
        Order secondTurn = null;
        // moves sums every step's count; firstTurn and secondTurn hold the port or starboard
        // orders in the order they appear, and only secondTurn is read later.
        for (Order order : orders) {
            moves += order.getNumOfMoves();
            switch (order.getTypeOfMove()) {
            case TURN_PORT:
                numOfPort++;
                if (firstTurn == null) {
                    firstTurn = order;
                }
                else if (secondTurn == null) {
                    secondTurn = order;
                }
                break;
            case TURN_STARBOARD:
                numOfStarboard++;
                if (firstTurn == null) {
                    firstTurn = order;
                }
                else if (secondTurn == null) {
                    secondTurn = order;
                }
                break;
            case U_TURN:
                numOfUTurn++;
                break;
            case SLIP_LEFT:
            case SLIP_RIGHT:
                // A slip counts as one extra move here and again as a slip surcharge below, e.g.
                // "L" at speed 5 gives moves 1 and cost |5-1| + 1 = 5.
                moves++;
                numOfSlip++;
                break;
            default:
            }
        }
        // The three rule checks run before any pricing, so an illegal order throws instead of
        // returning a cost: at most one U turn, at most two turns, and never a U turn together
        // with a turn.
        if (numOfUTurn > 1) {
            throw new InvalidParameterException("No More than 1 U Turn per turn");
        }
        if (numOfPort+numOfStarboard > 2) {
            throw new InvalidParameterException("No More than 2 Turns per turn");
        }
        if ((numOfPort+numOfStarboard) > 0 && numOfUTurn > 0) {
            throw new InvalidParameterException("U Turn can not be used with a normal turn");
        }
                
        // After the checks only a lone U turn or zero to two turns remain, and each of those
        // combinations matches exactly one branch below.
        if (numOfUTurn == 1) {
            totalCost = moves + s.getCurrentSpeed() + numOfSlip;
        }
        else if (numOfPort == 0 && numOfStarboard == 0 && numOfUTurn == 0) {
            // With no turns the cost is the distance from the current speed, e.g. "5" at speed 5
            // costs 0 and "3" costs 2.
            totalCost = (int) Math.abs(s.getCurrentSpeed()-moves) + numOfSlip;
        }
        else if (numOfPort ==2 && numOfStarboard == 0) {
            // Two turns to the same side always pay the full speed plus every move, e.g. "1P1P" at
            // speed 5 costs 5 + 2 = 7.
            totalCost = s.getCurrentSpeed() + moves + numOfSlip;
        }
        else if (numOfPort ==0 && numOfStarboard == 2) {
            totalCost = s.getCurrentSpeed() + moves + numOfSlip;
        }
        else if (numOfPort == 0 && numOfStarboard == 1 ) {
            // One turn costs whichever is larger, moves or speed, e.g. "2S4" at speed 5 costs
            // max(6, 5) = 6.
            totalCost = Math.max(moves, s.getCurrentSpeed()) + numOfSlip; 
        }
        else if (numOfPort == 1 && numOfStarboard == 0 ) {
            totalCost = Math.max(moves, s.getCurrentSpeed()) + numOfSlip; 
        }
        else if (numOfPort == 1 && numOfStarboard == 1 ) {
            // Mixed turns add the second turn's count to the speed difference, e.g. "2P3S1" at
            // speed 5: moves 6, |5-6| + 0 + 3 = 4.
            totalCost = (((int)Math.abs(s.getCurrentSpeed()-moves)) + numOfSlip + secondTurn.getNumOfMoves()); 
        }
        return totalCost;
    }
    
    /**
     * Characters before a letter P, S, L, R or U become that step's count, and a letter with no
     * number gets count 0. Any other character, lower-case letters included, is gathered into the
     * number, so text like "2X" makes Integer.valueOf throw NumberFormatException. Example:
     * "2P3S1" gives 2 port, 3 starboard and 1 straight.
     */
    public static List<Order> parseOrders(String text) {
        StringBuilder builder = new StringBuilder(text);
        StringBuilder number = new StringBuilder();
        List<Order> orders = new ArrayList<Order>();
        for (int i=0; i<builder.length(); i++) {
            char ch = builder.charAt(i);
            if (ch == 'P' || ch == 'S' || ch == 'L' || ch == 'R' || ch == 'U') {
                Order o = new Order();
                String numStr = number.toString().trim();
                if (numStr.length() > 0) {
                    o.setNumOfMoves(Integer.valueOf(numStr));
                    // The buffer is reset only when a number was used, so whitespace-only text
                    // between letters is carried over but trimmed away.
                    number = new StringBuilder();
                }
                orders.add(o);
                if (ch == 'P') {
                    o.setTypeOfMove(TURN_PORT);
                }
                else if (ch == 'S') {
                    o.setTypeOfMove(TURN_STARBOARD);
                }
                else if (ch == 'L') {
                    o.setTypeOfMove(SLIP_LEFT);
                }
                else if (ch == 'R') {
                    o.setTypeOfMove(SLIP_RIGHT);
                }
                else if (ch == 'U') {
                    o.setTypeOfMove(U_TURN);
                }
                
            }
            else {
                number.append(ch);
            }
        }
        // A number left after the last letter becomes a straight-ahead step.
        String numStr = number.toString().trim();
        if (numStr.length() > 0) {
            Order o = new Order();
            o.setNumOfMoves(Integer.valueOf(number.toString().trim()));
            o.setTypeOfMove(STRAIGHT);
            orders.add(o);
        }
        
        return orders;
    }
    
    public boolean isFlip() {
        return flip;
    }
    public void setFlip(boolean flip) {
        this.flip = flip;
    }
    public boolean isActiveSensor() {
        return activeSensor;
    }
    public void setActiveSensor(boolean activeSensor) {
        this.activeSensor = activeSensor;
    }
    public boolean isEvasiveAction() {
        return evasiveAction;
    }
    public void setEvasiveAction(boolean evasiveAction) {
        this.evasiveAction = evasiveAction;
    }

    /**
     * One parsed step: a move count and one of the type codes above.
     */
    static class Order {
        private int numOfMoves;
        private int typeOfMove; // 0 for Straight Ahead, 1 for Port, 2 for Starboard, 3 for Slip Left, 4 for Slip Right, 5 for U Turn
        
        public int getNumOfMoves() {
            return numOfMoves;
        }
        public void setNumOfMoves(int numOfMoves) {
            this.numOfMoves = numOfMoves;
        }
        public int getTypeOfMove() {
            return typeOfMove;
        }
        public void setTypeOfMove(int typeOfMove) {
            this.typeOfMove = typeOfMove;
        }
        public String getTypeOfMoveAsString() {
            switch (getTypeOfMove()) {
            case TURN_PORT:
                return "P";
            case TURN_STARBOARD:
                return "S";
            case SLIP_LEFT:
                return "L";
            case SLIP_RIGHT:
                return "R";
            case U_TURN:
            	return "U";
            default:
                return ""; 
            }
        }

        /**
         * A zero count shows only the letter and a straight step shows only its number, so "2P3S1"
         * prints back as 2P, 3S and 1.
         */
        @Override
        public String toString() {
            if (getNumOfMoves() == 0) {
                return getTypeOfMoveAsString();
            }
            return "" + getNumOfMoves() + getTypeOfMoveAsString();
        }
    }
    
    /**
     * Prints the steps parsed from the first argument, then its cost for a ship at speed 5. Unlike
     * getOrderCost, this parse does not upper-case the text first.
     */
    public static void main(String[] argv) {
        List<Order> orders = MovementOrder.parseOrders(argv[0]);
        
        for (Order o : orders) {
            System.out.println("Order: " + o.toString());
        }
        
        StarmadaShipGamePieceAttributes attrs = new StarmadaShipGamePieceAttributes(null);
        attrs.setCurrentSpeed(5);
        MovementOrder order = new MovementOrder(attrs);
        order.setMovementOrders(argv[0]);
        try {
            System.out.println("Total Cost = " + order.getOrderCost());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
