package gub.gp;

import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.XJPopupMenu;

/** 
 *  Popup menu used to integrate the identification information along with the image icon. 
 *  The menu is integrated with a GamePiece object.
 */
public class GamePiecePopupMenu extends XJPopupMenu implements Serializable {
    /**  GP assigned to this menu item. */
    protected GamePiece gpSelected;
    /**
     * The component this menu is attached to; it is set by setAssignedParent and cleared by
     * cleanUp.
     */
    protected JComponent parent;

    /**
     * Assign a GP to this menu item. 
     *
     * @param gp   GamePiece object to assign to this menu item.
     */
    public void setGamePiece(GamePiece gp) {
        gpSelected = gp;
    }

    /**
     * Retrieves the GP assigned to this menu item. 
     *
     * @return GamePiece assigned to this menu item.
     */
    public GamePiece getGamePiece() {
        return gpSelected;
    }

    /** 
     * Creates a JMenu from the menu items in this popup menu.
     * 
     * @return JMenu that represents the menu items in this popup menu.
     */
    public JMenu createMenu() {
        return UIUtil.createMenuFromPopup(this);
    }

    /** Called to remove references to cyclic objects. */
    public void cleanUp() {
        // Drops the parent link and all menu items; the assigned game piece is kept.
        parent = null;
        removeAll();
    }

    public JComponent getAssignedParent() {
        return parent;
    }

    /** 
     * Used to specify the component to which this menu will be attached.
     * 
     * @param comp JComponent to assign for the parent for this menu
     */
    public void setAssignedParent(JComponent comp) {
        parent = comp;
    }
    /** Removes action listener for all menu items in the specified menu and its sub menus. */
    public static void removeListeners(JMenu menu, ActionListener listener) {
        for (int i = 0; i < menu.getComponentCount(); i++) {
            // A JMenu is also a JMenuItem, so a submenu first has its children cleared by
            // recursion and then loses the listener itself.
            if (menu.getComponent(i) instanceof JMenu)
                removeListeners((JMenu) menu.getComponent(i), listener);
            if (menu.getComponent(i) instanceof JMenuItem)
                ((JMenuItem) menu.getComponent(i)).removeActionListener(listener);
        }
    }
    /** Removes action listener for all menu items in the specified menu and its sub menus. */
    public static void removeListeners(JPopupMenu menu, ActionListener listener) {
        // Same walk as the JMenu overload, starting from the popup's top-level items.
        for (int i = 0; i < menu.getComponentCount(); i++) {
            if (menu.getComponent(i) instanceof JMenu)
                removeListeners((JMenu) menu.getComponent(i), listener);
            if (menu.getComponent(i) instanceof JMenuItem)
                ((JMenuItem) menu.getComponent(i)).removeActionListener(listener);
        }
    }
}
