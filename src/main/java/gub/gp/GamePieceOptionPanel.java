/*
 * Shows a sample game piece below a "Piece Configurator:" header, inside a scroll pane, so the
 * user can right-click it to edit the default piece settings. The preview piece is frozen, cannot
 * be removed and has the ID "PREVIEW". setGamePiece swaps in another piece at the same spot, and
 * getGamePiece returns whichever piece is current.
 */
package gub.gp;

import gub.FileKeys;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

public class GamePieceOptionPanel extends JPanel implements FileKeys {

    String instr = "Right-click/edit piece to set game piece defaults";
    GamePiece piece = new GamePiece("_DEFAULT_", "_DEFAULT_");
    JPanel pnlPiece;
    JLabel lblPanel;

    public GamePieceOptionPanel() {
        setLayout(new BorderLayout());
        setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        // With a null layout, each child needs an explicit location and size, which is why the
        // label and the piece are placed by hand below.
        pnlPiece = new JPanel(null);
        pnlPiece.setToolTipText(instr);
        piece.setIsFrozen(true);
        piece.setRemovable(false);
        piece.setID("PREVIEW");
        piece.setLabel("Sample");
        pnlPiece.setPreferredSize(new Dimension(90, 90));

        lblPanel = new JLabel("Piece Configurator:");
        lblPanel.setToolTipText(instr);
        add("North", lblPanel);
        add("Center", new JScrollPane(pnlPiece));

        JLabel lblInstr = new JLabel("Right-click on piece to edit it");
        lblInstr.setLocation(0, 0);
        lblInstr.setSize(lblInstr.getPreferredSize());
        pnlPiece.add(lblInstr);
        // Places the piece 2 pixels below the header label's height, which leaves the top row to
        // the instruction label.
        piece.setLocation(5, lblPanel.getPreferredSize().height + 2);
        pnlPiece.add(piece);
        Dimension dim = getSize();
        dim.height = 150;
        setSize(dim);
    }

    public GamePiece getGamePiece() {
        return piece;
    }

    /**
     * Only detaches the component; the piece field is left as it was, so getGamePiece still
     * returns it.
     */
    public void removeGamePiece(GamePiece gp) {
        pnlPiece.remove(gp);
    }

    public void setGamePiece(GamePiece gp) {
        pnlPiece.remove(piece);
        piece = gp;
        piece.setLocation(5, lblPanel.getPreferredSize().height + 2);
        pnlPiece.add(piece);
        repaint();
    }
}
