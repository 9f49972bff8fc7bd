/*
 * Checks MovementOrder parsing, costs and turn rules for a ship at speed 5. It also checks that
 * editing an order in MovementOrderTableModel redraws the row with the new cost. cost() builds a
 * fresh ship and order for each string, so no state carries between cases. assertRefused expects
 * an InvalidParameterException with the exact message text.
 */
package gub.plugins.game.starmada_nova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.junit.Test;

/**
 * Movement orders of a ship at speed 5: their cost and the turn rules.
 */
public class MovementOrderTest {

    static int cost(String orders) {
        StarmadaShipGamePieceAttributes ship = new StarmadaShipGamePieceAttributes(null);
        // Every expected cost below assumes this speed of 5.
        ship.setCurrentSpeed(5);
        MovementOrder order = new MovementOrder(ship);
        order.setMovementOrders(orders);
        return order.getOrderCost();
    }

    static void assertRefused(String orders, String message) {
        try {
            cost(orders);
            fail(orders + " was accepted");
        }
        catch (InvalidParameterException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void ordersAreParsedAndCosted() {
        // Each group of digits is kept with the letter after it; digits with no letter form their
        // own order.
        assertEquals("[2P, 3]", MovementOrder.parseOrders("2P3").toString());
        assertEquals(2, cost("3"));        // change of speed
        assertEquals(5, cost("2p3"));      // one turn; lower case is read too
        assertEquals(7, cost("1P1P"));     // two turns the same way
        assertEquals(3, cost("2P3S"));     // a turn each way adds the second turn's moves
        assertEquals(2, cost("2L3"));      // a slip counts twice
        // With no ship the cost is 0.
        assertEquals(0, new MovementOrder(null).getOrderCost());
    }

    @Test
    public void editingAnOrderInTheTableRedrawsItsRowWithTheCost() {
        StarmadaShipGamePieceAttributes ship = new StarmadaShipGamePieceAttributes(null);
        ship.setCurrentSpeed(5);
        MovementOrderTableModel model = new MovementOrderTableModel(new GamePieceAttributes[] { ship });
        List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        model.addTableModelListener(events::add);
        // Column 3 holds the order text and column 4 the cost derived from it.
        model.setValueAt("3", 0, 3);
        assertEquals(1, events.size());
        assertEquals(0, events.get(0).getFirstRow());
        // The event covers every column, so the cost cell is redrawn along with the edited order.
        assertEquals(TableModelEvent.ALL_COLUMNS, events.get(0).getColumn());
        assertEquals(2, model.getValueAt(0, 4));
    }

    @Test
    public void ordersBreakingTheTurnRulesAreRefused() {
        assertRefused("2U1U", "No More than 1 U Turn per turn");
        assertRefused("1P1S1P", "No More than 2 Turns per turn");
        assertRefused("2U1P", "U Turn can not be used with a normal turn");
    }

    @Test(expected = NumberFormatException.class)
    public void textThatIsNoOrderIsRejected() {
        // X is not an order letter, so it reaches number parsing and the NumberFormatException
        // propagates.
        cost("2X3");
    }
}
