/*
 * Shows a strip above the board with Previous and Next buttons that step the board one phase back
 * or forward, a label with the current turn, phase and player, and a label with the board location
 * under the mouse. The constructor builds the widgets with init and then hooks a mouse-motion
 * listener onto the board that rewrites the location label as the pointer moves. Button presses go
 * through actionPerformed to the board's phase methods. updatePhase has to be called from outside
 * to refresh the turn label after a change.
 */
package gub.plugins.game.sfm;

import gub.board.GameBoard;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pd.pfranz.map.BoardLocation;

/**
 * A panel containing buttons and info for the different phases
 * in the game
 */
public class StarFleetMarinesPhasePanel extends JPanel implements ActionListener 
{
	/**
	 * Action commands set on the two buttons and matched in actionPerformed to choose which way to
	 * step the phase.
	 */
	public static final String ACTION_NEXT_PHASE = "ACTION_NEXT_PHASE";
	public static final String ACTION_PREV_PHASE = "ACTION_PREV_PHASE";


	StarFleetMarinesGamePlugin plugin;
	StarFleetMarinesGameBoard board;
	JLabel turnImpLabel;
	JLabel boardLocLabel;
	JButton prevBtn;
	JButton nextBtn;

	int currentImpulse = -1;
	int currentTurn = -1;
	
	MouseMotionAdapter mouseMotionListener;
	/**
	 * Set from the constructor, but it only takes effect while the game panel shares a frame with
	 * the board (see isAutoFocusCmdLine).
	 */
	boolean autoFocusCmdLine = false;

	public StarFleetMarinesPhasePanel(StarFleetMarinesGamePlugin plugin,
		StarFleetMarinesGameBoard board, boolean autoFocus)
	{
		super();
		this.plugin = plugin;
		this.board = board;
		this.autoFocusCmdLine = autoFocus;
		// init must run before the listener below is attached, since the listener writes to
		// boardLocLabel, which init creates.
		init();
		
		mouseMotionListener = new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				if(boardLocLabel.isVisible()) {
					BoardLocation loc = getBoard().calcBoardLocation(e.getX(), e.getY());
					// A null location is shown as not defined rather than being passed to
					// formatBoardLocation.
					if(loc==null) boardLocLabel.setText("Location : (Not Defined)  ");
					else boardLocLabel.setText("Location : " + getBoard().getMap().formatBoardLocation(loc) + "  ");
				}
				super.mouseMoved(e);
			}
		};
		board.addMouseMotionListener(mouseMotionListener);
	}
	
	public GameBoard getBoard() {
		return board;
	}

	public boolean isAutoFocusCmdLine() {
		// When the board sits in a different frame from the game panel, focus is never pulled to
		// the command line, whatever the flag says.
		if(!getBoard().getGamePanel().sameFrame(getBoard()))
			return false;
		return autoFocusCmdLine;
	}

	/** Builds the buttons and status labels of the panel */
	protected void init() {
		JPanel panel = new JPanel();
		JPanel wrapPanel = new JPanel();
		JPanel wrapPanel2 = new JPanel();
		wrapPanel.setLayout(new BoxLayout(wrapPanel, BoxLayout.X_AXIS));
		wrapPanel2.setLayout(new BoxLayout(wrapPanel2, BoxLayout.X_AXIS));
		panel.setLayout(new BorderLayout());

		setLayout(new BorderLayout());
		
		// ---- previous phase button ---------------------------
		JButton btn = new JButton("Previous");
		btn.setMargin(new Insets(1,1,1,1));
		wrapPanel.add(btn);
		btn.setActionCommand(ACTION_PREV_PHASE);
		btn.setMnemonic('P');
		btn.addActionListener(this);
		// Not focusable, so clicking a button leaves keyboard focus where it was, such as on the
		// command line.
		btn.setFocusable(false);
		btn.setToolTipText("Go to Previous Step");
		prevBtn = btn;
		
		//------ next phase button -------------------
		btn = new JButton("Next");
		btn.setMargin(new Insets(1,1,1,1));
		btn.setActionCommand(ACTION_NEXT_PHASE);
		btn.addActionListener(this);
		btn.setMnemonic('N');
		btn.setToolTipText("Go to Next Step");
		btn.setFocusable(false);
		nextBtn = btn;

		//--- info panel --------------------------------
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		JPanel statusPanel = new JPanel();
		turnImpLabel = new JLabel("Turn.Phase (Player) : 0.0 (No-one)");
		boardLocLabel = new JLabel("Location : 0000");
		
		statusPanel.setLayout(new BorderLayout());
		statusPanel.add(turnImpLabel,BorderLayout.WEST);
		statusPanel.add(boardLocLabel,BorderLayout.EAST);
		
		panel.add(statusPanel, BorderLayout.CENTER);
		panel.add(wrapPanel, BorderLayout.WEST);
		panel.add(wrapPanel2, BorderLayout.EAST);

		// Previous sits at the west end and Next at the east end, with the status labels between
		// them.
		wrapPanel2.add(nextBtn);
		
		add(panel, BorderLayout.NORTH);
	}

	/**
	 * The auto-focus check comes first, so while it holds, a button press also moves focus to the
	 * command line.
	 */
	public void actionPerformed(ActionEvent e) {
		if (isAutoFocusCmdLine()) {
			getBoard().getGameFrame().getGamePanel().requestFocusForCommandLine();
		}
		if(e.getActionCommand().equals(ACTION_NEXT_PHASE)) {
			board.nextPhase();
		} else if(e.getActionCommand().equals(ACTION_PREV_PHASE)) {
			board.previousPhase();
		}
	}

	public void updatePhase() {
		String phase;

		// Turn 0 stands for setup; otherwise turn 3, phase 2 and player Red would read 'Turn.Phase
		// (Player) : 3.2 (Red )'.
		if(board.getTurnNumber()==0)
			phase = "Pre-game (Setup)";
		else 
			phase = "" + board.getTurnNumber() + "." 
				+ board.getCurrentPhase() 
				+ " (" + board.getCurrentPlayer() + " )";

		turnImpLabel.setText("Turn.Phase (Player) : " + phase);
	}
}
