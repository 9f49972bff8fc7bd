/*
 * Modal dialog that asks for a game piece's label and writes it to the piece only when OK is
 * pressed with a non-blank label. The constructor builds the contents through initDialog, which
 * chooses either a plain text field or an attribute edit table according to useAttributeTable.
 * Subclasses can override the hooks to add fields or table attributes. After the dialog closes,
 * wasCancelled tells the caller whether the piece was changed.
 */
package gub.gp;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class GamePiecePromptDlg extends JDialog implements ActionListener {
    JTextField label = new JTextField(10);
    GamePieceEditTable editTable;
    /**
     * Stays true unless handleOk accepts the input, so pressing Cancel or closing the window both
     * count as cancelled.
     */
    protected boolean cancelled = true;
    protected GameController game;
    protected GamePiece gp;

    public GamePiecePromptDlg(Frame frame, String title, GameController game, GamePiece gp) {
        super(frame, title, true);
        this.game = game;
        this.gp = gp;
        // This runs inside the constructor, so overridden hooks run before a subclass's own field
        // initializers do.
        initDialog();
    }

    protected JPanel addField(String text, JComponent comp) {
        return UIUtil.addField(text, comp);
    }

    public String getLabel() {
        // In table mode the text field is never added to the dialog, so the label has to come from
        // the Label attribute.
        if (useAttributeTable()) {
            return (String) getAttributeValue("Label");

        }
        // else, the label is what's in the text object
        return label.getText();
    }

    protected boolean useAttributeTable() {
        return false;
    }

    protected void initDialog() {
        if (useAttributeTable()) {
            initTable();
        } else {
            init();
        }
    }

    protected void init() {
        JPanel labelPanel = new JPanel();
        JComponent comp = getAdditionalFields();
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
        labelPanel.add(new JLabel("Enter label of piece: "));
        labelPanel.add(label);
        label.setText(gp.getLabel());
        getContentPane().setLayout(new BorderLayout());
        JPanel outerPanel = new JPanel();
        outerPanel.setLayout(new BorderLayout());
        outerPanel.add(labelPanel, BorderLayout.NORTH);
        if (comp != null)
            outerPanel.add(comp, BorderLayout.CENTER);
        getContentPane().add(outerPanel, BorderLayout.CENTER);
        JPanel buttonPanel = UIUtil.getOkCancelButtons(this, this);
        if (buttonPanel != null)
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        initSize();
    }

    protected void initTable() {
        getContentPane().setLayout(new BorderLayout());
        // editTable is set only here, so the attribute getters and setters below work only in
        // table mode.
        editTable = new GamePieceEditTable(game, getTableAttributes());
        getContentPane().add(new JScrollPane(editTable), BorderLayout.CENTER);

        JPanel buttonPanel = UIUtil.getOkCancelButtons(this, this);
        if (buttonPanel != null)
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        initSize();
    }

    protected List getTableAttributes() {
        ArrayList list = new ArrayList();
        addTableAttribute(list, "Label");
        return list;
    }

    protected void addTableAttribute(List list, String attribute) {
        // An attribute that has no column description in the plugin is skipped without any error.
        GamePlugin.ColumnDescription desc = game.getGamePlugin().getColumnsList().findColumn(attribute);
        if (desc != null)
            list.add(GamePieceAttributeEditor.createEditor(desc));
    }

    public Object getAttributeValue(String attribute) {
        return editTable.getAttributeValue(attribute);
    }

    public String getStringAttributeValue(String attribute) {
        return (String) getAttributeValue(attribute);
    }

    public int getIntAttributeValue(String attribute) {
        Object obj = getAttributeValue(attribute);
        // A missing value reads as 0, and any value that is not an Integer throws
        // ClassCastException.
        if (obj == null)
            return 0;
        return ((Integer) obj).intValue();
    }

    public double getDoubleAttributeValue(String attribute) {
        Object obj = getAttributeValue(attribute);
        if (obj == null)
            return 0.0;
        return ((Double) obj).doubleValue();
    }

    public void setAttributeValue(String attribute, Object value) {
        editTable.setAttributeValue(attribute, value);
    }
    
    protected void initSize() {
        // Packing first gives the dialog its final size, and centering needs that size.
        pack();
        // center
        UIUtils.centerDialog(this);
    }

    protected JComponent getAdditionalFields() {
        return null;
    }

    protected JComponent addSuperComponent(JComponent superComp, JComponent currentComp) {
        // Stacks the inherited component above the current one, so a subclass's
        // getAdditionalFields can include its parent's fields. When there is no inherited
        // component, the current one is returned unchanged.
        if (superComp != null) {
            JPanel superOuter = new JPanel();
            superOuter.setLayout(new BorderLayout());
            superOuter.add(superComp, BorderLayout.NORTH);
            superOuter.add(currentComp, BorderLayout.CENTER);
            currentComp = superOuter;
        }
        return currentComp;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    public void handleOk(ActionEvent e) {
        // Commits a cell that is still being edited, so that getLabel sees its value.
        if (editTable != null && editTable.isEditing()) {
            editTable.getCellEditor().stopCellEditing();
        }

        // A label made only of whitespace is rejected and the dialog stays open. The label stored
        // on the piece is the untrimmed text.
        String label = getLabel().trim();
        if (label.length() == 0) {
            JOptionPane.showMessageDialog(this, "Sorry, but you need to enter a label for your piece");
            return;
        }
        cancelled = false;
        gp.setLabel(getLabel());
        dispose();
    }

    public void handleCancel(ActionEvent e) {
        dispose();
    }

    public void actionPerformed(ActionEvent e) {
        // Any other action command is ignored.
        if (e.getActionCommand().equals("OK")) {
            handleOk(e);
        } else if (e.getActionCommand().equals("CANCEL")) {
            handleCancel(e);
        }
    }
}
