/*
 * A Swing dialog for picking a piece definition and adding one or more copies of it to the game
 * board. Definitions come from the game controller and are split by class name into a ships list
 * and, when showLibrary is set, an "Other" list, with plugin library entries in a third list. The
 * race combo box drives the filter methods, which rebuild the current vectors that each list
 * displays and that valueChanged indexes into. The Add button, the Add Multiple button and a
 * double-click all go through addSelectedPiece, which applies the typed position and builds pieces
 * via createCurrentPiece based on the selected tab. initPiecesList must run before
 * initLibraryPiecesList, because it creates the races combo box and seeds the shared raceList.
 */
package gub.plugins.game.starmada_nova;

import gub.GameController;
import gub.GamePieceList;
import gub.gp.GamePiece;
import gub.gp.GamePieceInfo;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.SelectorDlg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.UIUtils;

public class StarmadaGamePieceSelectorDlg extends SelectorDlg implements ActionListener, ItemListener, ListSelectionListener
{

   /**
    * Action commands that actionPerformed compares against to tell the three buttons apart.
    */
   static final String ACTION_ADD_MULTIPLE = "ACTION_ADD_MULTIPLE";

   static final String ACTION_CANCEL = "ACTION_CANCEL";
   
   static final String ACTION_OK = "ACTION_OK";

   static final String[] scales = { "Fleet", "Squadron", "Both" };
   
   protected GamePieceList pieceList = new GamePieceList();   // Ship pieces
   
   protected GamePieceList otherPieceList = new GamePieceList(); // GP's with some custom class
   
   protected GamePieceList libraryPieceList = new GamePieceList();   // library pieces
   
   protected JTextField position;
   protected JComboBox races;
   protected JCheckBox offBoard;
   protected JTabbedPane tabs;

   /**
    * Unfiltered definitions of the ship class (or all definitions when showLibrary is false),
    * filled once by initPiecesList.
    */
   protected Vector allPieces;

   protected Vector allLibraryPieces;
   
   protected Vector allOtherPieces;

   /**
    * Filtered view shown in pieceList; its indices line up with the list rows, which valueChanged
    * relies on, and it is the same object as allPieces when "All Races" is selected.
    */
   protected Vector currentPieces;

   protected Vector currentLibraryPieces;

   protected Vector currentOtherPieces;

   /**
    * Selection per list, reset to null whenever a filter rebuilds that list; addSelectedPiece
    * treats null as nothing selected.
    */
   private GamePlugin.GamePieceDefinition currentPiece;
   
   private GamePlugin.GamePieceDefinition currentOtherPiece;
   
   private LibraryGamePiece currentLibraryPiece;
   
   private GameController gc;

   MouseHandler mouseHandler = new MouseHandler();
   
   /**
    * When false, no tabs are built and only the ships list is shown.
    */
   boolean showLibrary = true;
   
   String shipClassName;

   /**
    * Race names shared by both init methods, with "All Races" kept at index 0.
    */
   Vector raceList = new Vector();


   public StarmadaGamePieceSelectorDlg(Frame frame, GameController gc, boolean modal) {
      super(frame, "Add Piece", modal);
      this.gc=gc;
      // Default class name that separates ship definitions from other definitions.
      this.shipClassName = "gub.plugins.game.starmada_nova.gp.StarmadaShipGamePiece";
      init(null);
   }

   public StarmadaGamePieceSelectorDlg(Frame frame, GameController gc, String limitedRace, boolean showLibrary) {
      this(frame, gc, limitedRace, showLibrary, "gub.plugins.game.starmada_nova.gp.StarmadaShipGamePiece");
   }
   
   /**
    * @param shipClassName if this is defined then ships of this type get displayed in the "Ships" tab
    */
   public StarmadaGamePieceSelectorDlg(Frame frame, GameController gc, String limitedRace, boolean showLibrary, 
         String shipClassName) {
      // This constructor always makes the dialog modal, whatever the caller wants.
      super(frame, "Add Piece", true);
      this.gc=gc;
      this.showLibrary = showLibrary;
      this.shipClassName = shipClassName;
      init(limitedRace);
   }

   public StarmadaGamePieceSelectorDlg(Frame frame, GameController gc) {
      this(frame, gc, true);
   }

   public StarmadaGamePieceSelectorDlg(Frame frame) {
      this(frame,null,true);
   }

   /**
    * The item listener is added to races only after both lists are filled, so the setSelectedItem
    * and setModel calls made during setup do not trigger refiltering.
    */
   protected void init(String limitedRace)
   {
      JPanel racePanel = new JPanel();
      JPanel buttonPanel = new JPanel();
      JPanel outerPanel = new JPanel();
      JPanel posPanel = new JPanel();

      JPanel tabPanel;

      tabPanel = new JPanel(new BorderLayout());

      pieceList.setAutoscrolls(false);
      pieceList.addMouseListener(mouseHandler);
      pieceList.addListSelectionListener(this);
      if(showLibrary) {
    	 otherPieceList.setAutoscrolls(false);
    	 otherPieceList.addMouseListener(mouseHandler);
    	 otherPieceList.addListSelectionListener(this);
      	
         libraryPieceList.setAutoscrolls(false);
         libraryPieceList.addMouseListener(mouseHandler);
         libraryPieceList.addListSelectionListener(this);

         tabs = new JTabbedPane();
      }
      offBoard = new JCheckBox();

      // The race is passed through the board property that initPiecesList and
      // initLibraryPiecesList read as their initial race, and the combo box is later disabled so
      // the filter stays fixed.
      if (limitedRace != null)
         gc.getGameBoard().setProperty("StarmadaNova:filterPieceList", limitedRace);

      initPiecesList();
      if (showLibrary) {
         initLibraryPiecesList();
      }
      races.addItemListener(this);


      // now, setup the panel
      getContentPane().setLayout(new BorderLayout());
      // The tab order Ships=0, Other=1, Library=2 must match the index checks in addSelectedPiece
      // and createCurrentPiece.
      if (tabs != null) {
         tabPanel.add(pieceList.getUserInterface(), "Center");
         tabs.addTab("Ships", tabPanel);
         tabPanel = new JPanel(new BorderLayout());
         tabPanel.add(otherPieceList.getUserInterface(), "Center");
         tabs.addTab("Other", tabPanel);
         tabPanel = new JPanel(new BorderLayout());
         tabPanel.add(libraryPieceList.getUserInterface(), "Center");
         tabs.addTab("Library", tabPanel);
      }

      if (tabs == null)
         getContentPane().add(pieceList.getUserInterface(), "Center");
      else {
         getContentPane().add(tabs, "Center");
      }

      getContentPane().add(outerPanel, "South");
      
      pieceList.requestFocus();

      posPanel.setLayout(new BoxLayout(posPanel, BoxLayout.X_AXIS));
      position = new JTextField(6);
      posPanel.add(UIUtil.addField("Position: ", position));
      posPanel.add(UIUtil.addField("Add Off Board? ", offBoard));


      outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
      outerPanel.add(racePanel);
      outerPanel.add(posPanel);
      outerPanel.add(buttonPanel);

      racePanel.setLayout(new BoxLayout(racePanel, BoxLayout.X_AXIS));
      racePanel.add(new JLabel("Race: "));
      racePanel.add(races);
      if (limitedRace != null)
         races.setEnabled(false);

      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

      JButton jbtn;

      buttonPanel.add(Box.createHorizontalGlue());
      jbtn = new JButton("Add");
      jbtn.setActionCommand(ACTION_OK);
      jbtn.addActionListener(this);
      jbtn.setDefaultCapable(true);
      getRootPane().setDefaultButton(jbtn);
      buttonPanel.add(jbtn);


      buttonPanel.add(Box.createHorizontalGlue());
      jbtn = new JButton("Add Multiple");
      jbtn.setActionCommand(ACTION_ADD_MULTIPLE);
      jbtn.addActionListener(this);
      buttonPanel.add(jbtn);

      buttonPanel.add(Box.createHorizontalGlue());
      jbtn = new JButton("Close");
      jbtn.setActionCommand(ACTION_CANCEL);
      jbtn.addActionListener(this);
      buttonPanel.add(jbtn);

      buttonPanel.add(Box.createHorizontalGlue());

      // Prefills the position field from the board's current add location.
      position.setText(gc.getGameBoard().formatBoardLocation(gc.getGameBoard().getAddPieceLocation()));
      
      setSize(300, 300);
      UIUtils.centerDialog(this);
			
      // For a modal dialog, show blocks, so the constructor does not return until the dialog is
      // closed.
      show();
   }
   
   public void initLibraryPiecesList() {
      // Reuses the race filter saved on the board by an earlier filterPiecesList call, so a
      // reopened dialog keeps the last race.
      String initialRace = (String) gc.getGameBoard().getProperty("StarmadaNova:filterPieceList");
      boolean isDemoUser = gc.getGamePlugin().isDemoMode();
      
      allLibraryPieces = new Vector();
      StarmadaGamePlugin.LibraryGamePiece[] entries = 
         ((StarmadaGamePlugin)gc.getGamePlugin()).getLibraryGamePieces();
      // In demo mode, or when the plugin has no library, the library list stays empty and the race
      // model keeps only the definition races.
      if (entries != null && !isDemoUser)
      {
        System.out.println("entries.length = " + entries.length);
         for (int i=0; i<entries.length; i++) {
            // New races are merged into the list that initPiecesList already sorted and prefixed
            // with "All Races", so duplicates across both sources appear once.
            if (!raceList.contains(entries[i].getRace()))
               raceList.addElement(entries[i].getRace());
            allLibraryPieces.addElement(new LibraryGamePiece(entries[i]));
         }
         // Remove the first one, "All Races", so it stays out of the sort; it is put back at the top afterwards
         raceList.removeElementAt(0);
         SortUtil.bubbleSort(raceList, SortUtil.stringCompare);
         raceList.insertElementAt("All Races", 0);

         // Replaces the combo box model so that races found only in the library can also be
         // selected.
         races.setModel(new DefaultComboBoxModel(raceList));
         filterLibraryPiecesList(initialRace);
         if (initialRace != null)
            races.setSelectedItem(initialRace);
      }
   }
   
   /** A LibraryGamePiece is a wrapper for the StarmadaGamePlugin.LibraryGamePiece
    *  so that it can be displayed in the StarmadaGamePieceSelectorDlg 
    */
   public class LibraryGamePiece implements GamePieceInfo 
   {
     /**
      * Every accessor delegates straight to this wrapped plugin entry.
      */
     StarmadaGamePlugin.LibraryGamePiece lgp;
     
     public LibraryGamePiece(StarmadaGamePlugin.LibraryGamePiece lgp)
     {  
       this.lgp = lgp;
     }
     
	  /**
	   * Always true, which marks these entries as library pieces rather than definitions.
	   */
	  public boolean isLibraryPiece()
	  {
		 return true;
	  }

      public String getPieceName()
      {
          return lgp.getPieceName();
      }

      public ImageIcon getImageIcon()
      {
          return lgp.getImageIcon();
      }

      public String getRace() {
         return lgp.getRace();
         
      }
      
      public String getShipDefFile() {
         return lgp.getShipDefFile();
      }
      
      public String getCounterFile() {
         return lgp.getCounterFile();
      }
      
      public GamePiece createGamePiece()
      {
          return lgp.createGamePiece();
      }
   }
   
   public void initPiecesList() {
      gc.getGamePlugin().isDemoMode();
      String initialRace = (String) gc.getGameBoard().getProperty("StarmadaNova:filterPieceList");
      Integer.valueOf((String) gc.getGameBoard().getProperty("StarmadaNova:filterPieceListScale", "0")).intValue();

      pieceList.setPreview(false);

      GamePlugin.GamePieceDefinition[] pieces = gc.getGamePieceDefs();
      allPieces = new Vector();
      allOtherPieces = new Vector();
      if (pieces != null) {
         for (int i = 0; i < pieces.length; i++) {
    		// A definition's first breakdown serves as its race for both the combo box and
    		// filtering.
    		if (!raceList.contains(pieces[i].getFirstBreakdown())) {
    		   raceList.addElement(pieces[i].getFirstBreakdown());
    		}
    		// When showLibrary is true, only definitions whose class name equals shipClassName go
    		// to the ships list; for example, a definition of some other class goes to "Other".
    		// When it is false, every definition goes to the ships list.
    		if(showLibrary && !pieces[i].getClassName().equals(shipClassName))
    			allOtherPieces.addElement(pieces[i]);
    		else allPieces.addElement(pieces[i]);
    	 }
         SortUtil.bubbleSort(raceList, SortUtil.stringCompare);
         // "All Races" is inserted after sorting so that it stays first.
         raceList.insertElementAt("All Races", 0);
         races = new JComboBox(raceList);
      }

      if (initialRace != null)
         races.setSelectedItem(initialRace);
      filterPiecesList(initialRace);
   }

	/**
	 * Rebuilds the ship and other views for one race, with null treated as "All Races". For
	 * example, with allPieces holding [A (Terran), B (Kzinti), C (Terran)] and race "Terran",
	 * currentPieces becomes [A, C], so list row 1 maps to C.
	 */
	public void filterPiecesList(String race) {
		boolean add;

		if (race == null)
			race = "All Races";

		if (!race.equals("All Races")) {
			currentPieces = new Vector();
			for (int i = 0; i < allPieces.size(); i++) {
				add = false;
				if (race.equals("All Races") || race.equals(((GamePlugin.GamePieceDefinition) allPieces.elementAt(i)).getFirstBreakdown())) add = true;
				if (add)
					currentPieces.addElement(allPieces.elementAt(i));
			}
			if (showLibrary) {
				currentOtherPieces = new Vector();
				for (int i = 0; i < allOtherPieces.size(); i++) {
					add = false;
					if (race.equals("All Races") || race.equals(((GamePlugin.GamePieceDefinition) allOtherPieces.elementAt(i)).getFirstBreakdown())) add = true;
					if (add)
						currentOtherPieces.addElement(allOtherPieces.elementAt(i));
				}
			}
		} else {
			// For "All Races" the current vectors alias the full vectors instead of copying them.
			currentPieces = allPieces;
			currentOtherPieces = allOtherPieces;
		}
		pieceList.setListData(currentPieces);
		if (showLibrary)
			otherPieceList.setListData(currentOtherPieces);
		// Saves the race on the board so that the next dialog opens with the same filter.
		gc.getGameBoard().setProperty("StarmadaNova:filterPieceList", race);
		// The old selections pointed into the previous vectors, so they are cleared and the user
		// must pick again.
		currentPiece = null;
		currentOtherPiece = null;
	}

   /**
    * Same filtering as filterPiecesList, applied to library entries by their race; it does not
    * update the board property.
    */
   public void filterLibraryPiecesList(String race) {
      boolean add;

      if (race == null)
         race = "All Races";

      if (!race.equals("All Races")) {
         currentLibraryPieces = new Vector();
         for (int i=0; i<allLibraryPieces.size(); i++) {
            add = false;
            if (race.equals("All Races") || race.equals(((LibraryGamePiece)allLibraryPieces.elementAt(i)).getRace()))
               add= true;
            if (add)
               currentLibraryPieces.addElement(allLibraryPieces.elementAt(i));
         }
      }
      else
         currentLibraryPieces=allLibraryPieces;


      libraryPieceList.setListData(currentLibraryPieces);
      currentLibraryPiece = null;
   }

   // gets called when the user selects a new piece in one of the lists
   public void valueChanged(ListSelectionEvent e) {
      // The selected row is mapped into the current vector of whichever list fired the event; an
      // index of -1 (no selection) yields null.
      if (e.getSource() == pieceList) {
         int i = pieceList.getSelectedIndex();
         currentPiece = i < 0 ? null : (GamePlugin.GamePieceDefinition)currentPieces.elementAt(i);
      } else if (e.getSource() == otherPieceList) {
         int i = otherPieceList.getSelectedIndex();
         currentOtherPiece = i < 0 ? null : (GamePlugin.GamePieceDefinition)currentOtherPieces.elementAt(i);
      } else if (e.getSource() == libraryPieceList) {
         int i = libraryPieceList.getSelectedIndex();
         currentLibraryPiece = i < 0 ? null : (LibraryGamePiece)currentLibraryPieces.elementAt(i);
      }
   }

   /**
    * A combo box change fires both a deselect and a select event, so filtering runs for each; both
    * read the currently selected item.
    */
   public void itemStateChanged(ItemEvent e) {
      filterPiecesList((String)races.getSelectedItem());
      if (showLibrary)
         filterLibraryPiecesList((String)races.getSelectedItem());
   }

   /**
    * Returns false, leaving the dialog open, when the active tab has no selection, the position
    * text cannot be parsed, or the multiple-add dialog is canceled. Returns true otherwise,
    * including after an exception has been caught and printed.
    */
   protected boolean addSelectedPiece(boolean multiple)
   {
      try
      {
         GamePiece gp;

         if (tabs == null || tabs.getSelectedIndex() == 0) {
            if (currentPiece == null)
               return false;
         }
         else if (tabs.getSelectedIndex() == 1) {
            if (currentOtherPiece == null)
               return false;
         }
         else {
            if (currentLibraryPiece == null)
               return false;
         }

         String str = position.getText();
         // An empty position keeps the board's existing add location, and a null parse result also
         // leaves it unchanged.
         if (str != null && str.length() > 0) {
            try {
               BoardLocation loc =
                        gc.getGameBoard().getMap().convertStringToBoardLocation(str);
               if (loc != null)
                  gc.getGameBoard().setAddPieceLocation(loc);
            } catch(Throwable e) {
               JOptionPane.showMessageDialog(this,
                                             "The format for the position is bad.",
                                             "Position Format Error",
                                             JOptionPane.ERROR_MESSAGE);
               return false;
            }
         }

         // The parent is captured before dispose and passed to each add prompt as its owner.
         java.awt.Component comp = getParent();

         if (!multiple) {
            gp = createCurrentPiece();

            // The dialog is disposed before the piece is added, so the add prompt is not stacked
            // on top of it.
            dispose();
            gc.addPieceWithPrompt(comp, gp, ((JToggleButton.ToggleButtonModel) offBoard.getModel()).isSelected());
            return true;
         }
         else {
            AddMultipleInputDlg dlg = new AddMultipleInputDlg(gc.getGameBoard().notifyFrame(), "Add Multiple Pieces");
            if(dlg.wasCanceled())
               return false;

            dispose();

            gp = createCurrentPiece();

            // The loop bound is re-read on each pass. For a start of 5, a count of 3 and a prefix
            // "F", it adds pieces labelled F5, F6 and F7.
            for(int i = dlg.startingNumber();
                    i < dlg.startingNumber() + dlg.numOfUnits();
                    i++) {
               // The first pass uses the freshly created piece; later passes clone the previous
               // piece and reset its id so that each added piece is distinct before it is
               // relabelled.
               if(i != dlg.startingNumber()) {
                  gp = gp.getClone();
                  gp.resetId();
               }
               gp.setLabel(dlg.getPrefix() + i);
               gc.addPieceWithPrompt(comp, gp, ((JToggleButton.ToggleButtonModel) offBoard.getModel()).isSelected());
            }
         }
      } catch (Throwable e) { e.printStackTrace(); }
      return true;
   }

    /**
     * Picks the definition or library entry by tab index, relying on addSelectedPiece having
     * already checked that this selection is not null.
     */
    protected GamePiece createCurrentPiece()
    {
      GamePiece gp;
            
      if (tabs == null || tabs.getSelectedIndex() == 0) {
         gp = currentPiece.createGamePiece();
      }
      else if (tabs.getSelectedIndex() == 1) {
         gp = currentOtherPiece.createGamePiece();
      } else {
         gp = currentLibraryPiece.createGamePiece();
      }
      return gp;
    }

   /**
    * Only updates the text field; the board's add location changes when a piece is actually added.
    */
   public void selectAddPosition(BoardLocation loc)
   {
      position.setText(gc.getGameBoard().formatBoardLocation(loc));
   }

   /**
    * If an add fails, the dialog stays open so the user can correct the selection or position;
    * Close clears the board's add location and hides the dialog.
    */
   public void actionPerformed(ActionEvent e) {

      if (e.getActionCommand().equals(ACTION_OK)) {
         if (!addSelectedPiece(false))
            return;
      }

      else if (e.getActionCommand().equals(ACTION_ADD_MULTIPLE)) {
         if(!addSelectedPiece(true))
            return;
      }

      else if (e.getActionCommand().equals(ACTION_CANCEL)) {
         gc.getGameBoard().setAddPieceLocation(null);

         setVisible(false);
      }

   }

   // adds the selected piece on a double click in any of the lists
   class MouseHandler extends MouseAdapter implements Serializable {

      /**
       * A double-click on any of the three lists acts like the Add button, with the same selection
       * and position checks.
       */
      public void mouseClicked(MouseEvent me) {
         if(me.getSource() == pieceList || me.getSource() == otherPieceList ||
            me.getSource() == libraryPieceList) {
            if(me.getClickCount() > 1) {
               addSelectedPiece(false);
            }
         }
      }
   }
}
