/*
 * Panel for adding pieces: it lists the controller's piece types and lets the user edit a copy of
 * the selected type in an option panel. A double-click adds another copy to the board or off the
 * board, at the hex typed in the position field. vecPieces and the list are filled together in
 * init, so a list index also indexes vecPieces. The game info text area is filled in the same step
 * and is shown elsewhere through getGameInfoUI.
 */
package gub;

import gub.gp.GamePiece;
import gub.gp.GamePieceOptionPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pd.pfranz.map.BoardLocation;
import pd.sgbeal.ui.PercentLayout;

public class GamePieceSelector extends JPanel implements GUBProperties, ActionListener, ListSelectionListener
{
	/**
	 * A fraction of the split pane's height, not pixels. At 0.73 the piece list gets about 73
	 * percent and the option panel the rest.
	 */
	double DIVIDER_LOCATION = 0.73;

	GameController game;
	GamePieceList listPieces;
	GamePieceOptionPanel optionPanel = new GamePieceOptionPanel();
	/**
	 * This is the option panel's piece at construction. addSelectedPiece reads the panel's current
	 * piece instead.
	 */
	GamePiece piece = optionPanel.getGamePiece();
	Vector vecPieces = new Vector();
	MouseHandler mouseHandler = new MouseHandler();
    JCheckBox offBoard;
    JTextField boardHex;
    JTextArea jtaGameInfo = new JTextArea();
    JSplitPane splitTB;
    
	public GamePieceSelector(GameController g)
	{
	    this(g, false);
	}
	public GamePieceSelector(GameController g, boolean hideIcon)
	{
	    System.out.println("Selector start creation");
        long start = System.currentTimeMillis();
		jtaGameInfo.setFont(new Font("Monospaced", Font.PLAIN, 12));
		this.game = g;
		setLayout(new BorderLayout());
		listPieces = new GamePieceList(hideIcon);
		listPieces.setAutoscrolls(false);
		listPieces.addMouseListener(mouseHandler);
		listPieces.addListSelectionListener(this);
		JPanel jpnlCenter = new JPanel(new PercentLayout());
		JPanel jpnlList = new JPanel(new BorderLayout());
		JPanel topPanel = new JPanel(new BorderLayout());
		JPanel positionPanel = new JPanel();
        JPanel hexPanel = new JPanel(new BorderLayout());
        JLabel label = new JLabel("Hex Position: ");
        offBoard = new JCheckBox("Add Off Board");
        boardHex = new JTextField();
		label.setDisplayedMnemonic('P');
        label.setLabelFor(boardHex);
        hexPanel.add(label, BorderLayout.WEST);
        hexPanel.add(boardHex, BorderLayout.CENTER);
        positionPanel.setLayout(new BoxLayout(positionPanel, BoxLayout.Y_AXIS));
        positionPanel.add(offBoard);
        positionPanel.add(hexPanel);
        
        // The field starts with the board's current add-piece location in the board's own text
        // format.
        boardHex.setText(g.getGameBoard().formatBoardLocation(g.getGameBoard().getAddPieceLocation()));
		topPanel.add(BorderLayout.NORTH, new JLabel("Double-click to add piece"));
		topPanel.add(BorderLayout.CENTER, positionPanel);
		jpnlCenter.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		
		jpnlList.add(BorderLayout.NORTH, topPanel);
		jpnlList.add(BorderLayout.CENTER, listPieces.getUserInterface());
		
		splitTB = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitTB.setOneTouchExpandable(true);
		splitTB.setTopComponent(jpnlList);
		// With hideIcon set, the option panel is never shown, but double-clicking still adds a
		// copy of its current piece.
		if (!hideIcon)
		{
			splitTB.setBottomComponent(optionPanel);
		}
		splitTB.setDividerSize(10);
		
		add("Center", splitTB);
		// A proportional divider location only works once the split pane has a size, so it is
		// applied after this event and again when the UI center is first shown. The listener then
		// removes itself so later shows keep the user's divider.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				splitTB.setDividerLocation(DIVIDER_LOCATION);
			}
		});
		ComponentAdapter ca = new ComponentAdapter()
		{
		    public void componentShown(ComponentEvent e)
		    {
		        splitTB.setDividerLocation(DIVIDER_LOCATION);
		        Util.getUICenter().removeComponentListener(this);
		    }
		};
		Util.getUICenter().addComponentListener(ca);
		init();
        System.out.println("Selector creation time = " + (System.currentTimeMillis() - start));
	}

	public JTextField getBoardHex()
	{
		return boardHex;
	}
	public void doLayout()
	{
		super.doLayout();
	}
	public void actionPerformed(ActionEvent ae)
	{
	}
	public void valueChanged(ListSelectionEvent e)
	{
		int i = listPieces.getSelectedIndex();
		if (i < 0)
			return;
		// A clone is given to the option panel, so editing options never changes the stored piece
		// type.
		GamePiece gp = ((GamePiece) vecPieces.elementAt(i)).getClone();
		optionPanel.setGamePiece(gp);
	}	
	public void init()
	{
		// This ticks the icon checkbox when it exists, so icons show by default.
		listPieces.setPreview(true);
		// Rebuilding vecPieces and passing it to the list keeps both in the same order, which
		// valueChanged relies on. A null type array gives an empty list.
		GamePiece[] pieces = game.getGamePieceTypes();
		vecPieces = new Vector();
		if (pieces != null)
		{
			for (int i = 0; i < pieces.length; i++)
			{
				vecPieces.addElement(pieces[i]);
			}
		}
		listPieces.setListData(vecPieces);	
		jtaGameInfo.setText(game.getGameInfo());
	}
	class MouseHandler extends MouseAdapter
	{
		public void mouseClicked(MouseEvent me)
		{
			if (me.getSource() == listPieces)
			{
				if (me.getClickCount() > 1)
				{
					addSelectedPiece();
				}
			}
		}
	}
	public void addSelectedPiece()
	{
		try
		{
		    String str = boardHex.getText();
		    // An empty field keeps the board's current add location. Text that fails to parse
		    // shows an error and adds nothing. A null result also leaves the location unchanged.
		    if (str != null && str.length() > 0)
		    {
		        try
		        {
		            BoardLocation loc = game.getGameBoard().getMap().convertStringToBoardLocation(str);
		            if (loc != null)
		            {
		                game.getGameBoard().setAddPieceLocation(loc);
		            }
		        }catch (Throwable t)
		        {
		            JOptionPane.showMessageDialog(this, 
		                                           "The format for the position is bad.",
		                                           "Position Format Error",
		                                           JOptionPane.ERROR_MESSAGE);
		            return;
		        }
		    }
			// A copy of the edited piece is added, so the option panel keeps its own piece for
			// further adds.
			GamePiece gp = ((GamePieceOptionPanel)optionPanel).getGamePiece().getClone();
			optionPanel.removeGamePiece(gp);
			// The piece is frozen while its listeners, location and covered flag are reset, and
			// unfrozen afterwards. Location -1,-1 clears any earlier position.
			gp.setIsFrozen(true);
			gp.reAddListeners();
			gp.setLocation(-1, -1);
			gp.setCovered(false);
			gp.setIsFrozen(false);
			// The prompt repeats until validatePrompt accepts the answers. If prompt returns
			// false, the user cancelled and nothing is added.
			while (true)
			{
				if (!gp.prompt(GamePieceSelector.this, game))
					return;
				if (gp.validatePrompt(GamePieceSelector.this, game)) break;
			}
			// The add location is saved before the piece is added and restored afterwards, so
			// adding the piece on or off the board never leaves it changed.
			BoardLocation saveLocation = game.getGameBoard().getAddPieceLocation();
			if (!offBoard.isSelected())
			{
	    		game.addPieceToBoard(gp);
	    		gp.moveToFront();
	    		game.getGameBoard().setCurrentGamePiece(gp);
			}
			else
			{
			    game.addPieceOffBoard(gp);
			}
			game.getGameBoard().setAddPieceLocation(saveLocation);
		}
		catch (Exception e)
		{
			// Other exceptions are only printed, and nothing on screen tells the user the add
			// failed.
			e.printStackTrace();
		}
	}
	
	public Component getGameInfoUI()
	{
		// Each call wraps the same text area in a new scroll pane. A Swing component has only one
		// parent, so the text area moves into the newest pane.
		return new JScrollPane(jtaGameInfo);
	}
	public String getGameInfo()
	{
		return jtaGameInfo.getText();
	}

}
