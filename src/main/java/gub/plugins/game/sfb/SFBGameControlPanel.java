/*
 * Adds SFB-specific controls to the base game control panel: Chg Speed, Launch and Tractor
 * buttons, plus a row of one-die and two-dice roll buttons with a roll-count selector.
 * createSideButtonPanel builds these controls and stores them in fields, which
 * setEnabledActionButtons later toggles, so the panel must be built first. actionPerformed always
 * passes the event to the base class, then handles these commands using the currently selected
 * pieces. Each action checks that the pieces are locally owned and of a suitable attribute type,
 * and cancels with a message at the first piece that fails. Launch keeps the game board locked
 * until it returns.
 */
package gub.plugins.game.sfb;

import gub.ChatFrame;
import gub.GameController;
import gub.Util;
import gub.board.GameControlPanel;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;
import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * GUI control panel for the SFB game
 */
public class SFBGameControlPanel extends GameControlPanel
{
  /**
   * Action commands set on the buttons below and compared against in actionPerformed.
   */
  public static final String ACTION_CHANGE_SPEED = "ACTION_CHANGE_SPEED";
  public static final String ACTION_LAUNCH       = "ACTION_LAUNCH";
  public static final String ACTION_TRACTOR      = "ACTION_TRACTOR";
  public static final String ROLL_1DICE          = "ROLL_1DICE";
  public static final String ROLL_2DICE          = "ROLL_2DICE";

  /**
   * Holds the strings "1" to "10"; the selected string is parsed as the number of rolls to make.
   */
  JComboBox numOfDice;
  JButton changeSpeed;
  JButton tractor;
  JButton launch;
  JButton dice1;
  JButton dice2;


  /**
   * This creates the new control panel
   * @param gc the Game Controller for the whole game.
   * @param frame the main frame for the whole GUI app;
   */
  public SFBGameControlPanel( GameController gc, ChatFrame frame )
  {
    super( gc, frame );
  }

  /**
   * Switches the SFB buttons along with the base panel's buttons; it uses the fields assigned in
   * createSideButtonPanel.
   */
  public void setEnabledActionButtons( boolean enable )
  {
    super.setEnabledActionButtons( enable );
    changeSpeed.setEnabled( enable );
    tractor.setEnabled( enable );
    launch.setEnabled( enable );
    dice1.setEnabled( enable );
    dice2.setEnabled( enable );
  }

  /**
   * This creates all the buttons for the side of this panel.
   * @return the newly created button panel.
   */
  protected JPanel createSideButtonPanel()
  {
    JPanel panel = super.createSideButtonPanel();
    // The three buttons are inserted into the base panel at positions 3, 4 and 5, using the action
    // commands that actionPerformed dispatches on.
    changeSpeed = insertButton( panel, 3, "Chg Speed", 'S', ACTION_CHANGE_SPEED );
    launch = insertButton( panel, 4, "Launch", 'L', ACTION_LAUNCH );
    tractor = insertButton( panel, 5, "Tractor", 'T', ACTION_TRACTOR );
    JPanel dicePanel = new JPanel();
    dicePanel.setLayout( new BoxLayout( dicePanel, BoxLayout.X_AXIS ) );
    // Both icon loads can throw FileNotFoundException, and each aborts the rest of this block. If
    // that happens, the dice row is never added and numOfDice stays null, which actionPerformed
    // checks before rolling.
    try {
      ImageIcon img = Util.loadImage( "toolbar/Dice1.jpg", true );
      // The icon is scaled to 20 by 12 pixels, and the zero margin keeps the button the size of
      // its icon. Making it non-focusable means a click does not take keyboard focus.
      img = new ImageIcon( img.getImage().getScaledInstance( 20,12, Image.SCALE_SMOOTH ) );
      JButton btn = new JButton( img );
      btn.setMargin( new Insets(0,0,0,0) );
      btn.setActionCommand( ROLL_1DICE );
      btn.addActionListener( this );
      btn.setFocusable( false );
      dicePanel.add( btn );
      dice1 = btn;
      img = Util.loadImage( "toolbar/Dice.jpg", true );
      img = new ImageIcon( img.getImage().getScaledInstance( 20,12, Image.SCALE_SMOOTH ) );
      btn = new JButton( img );
      btn.setMargin( new Insets(0,0,0,0) );
      btn.setActionCommand( ROLL_2DICE );
      btn.addActionListener( this );
      btn.setFocusable( false );
      dicePanel.add( btn );
      dice2 = btn;
      // i runs from 0 to 9, so the choices are "1" through "10", and the first entry is the
      // default.
      Vector numOfRolls = new Vector();
      for( int i=0; i<10; i++ )
        numOfRolls.addElement(""+(i+1));
      numOfDice = new JComboBox( numOfRolls );
      numOfDice.setFocusable( false );
      dicePanel.add( numOfDice );
      panel.add( dicePanel);
    }
    catch( FileNotFoundException e ) {
      e.printStackTrace();
    }
    return panel;
  }

  /**
   * This is the method that is invoked to respond to button presses
   * @param ae the action event that is associated with the button that was pressed. The action
   * command is what determines what functionality should be invoked.
   */
  public void actionPerformed( ActionEvent ae )
  {
    super.actionPerformed( ae );
    // Both dice buttons share this branch; only the number of dice per roll differs.
    if( ae.getActionCommand().equals( ROLL_1DICE ) || ae.getActionCommand().equals( ROLL_2DICE ) ) {
      int num = 1;
      if( ae.getActionCommand().equals( ROLL_2DICE ) ) {
        num = 2;
      }
      // For example, choosing "3" and pressing the two-dice button calls rollDice(3, 2, 6), which
      // is three rolls of two six-sided dice.
      if( numOfDice != null ) {
        int numOfRolls = Integer.valueOf( (String) numOfDice.getSelectedItem() ).intValue();
        gc.getGamePlugin().rollDice( numOfRolls, num, 6 );
      }
    }
    else if( ae.getActionCommand().equals( ACTION_CHANGE_SPEED ) ) {
      // Change Speed applies only when pieces are selected; an empty or null selection does
      // nothing.
      List<GamePieceAttributes> pieces = getSelectedPieces();
      if( pieces == null || pieces.size() == 0 ) {
        return;
      }

      // confirm that all speeds can be set.
      for( int i=0; i<pieces.size(); i++ ) {
        GamePieceAttributes attribs = pieces.get( i );
        if( !attribs.isLocal() ) {  // check to see if owned by me
          JOptionPane.showMessageDialog( tab, "Sorry but only the owner of \"" +
                                         attribs.getLabel() +
                                         "\" can change the speed of this piece. Change Speed cancelled.");
          return;
        }
        if( !(attribs instanceof SFBMovingGamePieceAttributes) ) {
          JOptionPane.showMessageDialog( tab, "Sorry but you can not set the speed for piece \"" +
                                         attribs.getLabel() +
                                         "\" since it has no speed. Change Speed cancelled.");
          return;
        }
      }
      // The dialog is prefilled with the current speed only when one piece is selected; with
      // several pieces it starts empty.
      String currentSpeed = "";
      if( pieces.size() == 1 ) {
        SFBMovingGamePieceAttributes attribs = (SFBMovingGamePieceAttributes) pieces.get( 0 );
        currentSpeed = ""+attribs.getActualSpeed();
      }
      String value = (String) JOptionPane.showInputDialog( tab,
                                                            "Enter new Speed:",
                                                            "Speed",
                                                            JOptionPane.WARNING_MESSAGE,
                                                            null,null,
                                                            currentSpeed );
      // A null value means the dialog was cancelled. Otherwise the same speed is parsed once and
      // given to every selected piece.
      if( value != null ) {
        Integer speed = new Integer( value );
        for( int i=0; i<pieces.size(); i++ )
        {
          SFBMovingGamePieceAttributes attribs = (SFBMovingGamePieceAttributes) pieces.get( i );
          attribs.setActualSpeed( speed );
        }
      }
    }
    else if( ae.getActionCommand().equals( ACTION_TRACTOR ) ) {
      List<GamePieceAttributes> pieces = getSelectedPieces();
      if( pieces == null || pieces.size() == 0 ) {
        return;
      }

      // showOptionDialog returns the index of the chosen option: 0 attaches, 1 releases, and a
      // negative value means the dialog was closed.
      String[] tractorRelease = { "Attach Tractor", "Release Tractor" };
      int result = JOptionPane.showOptionDialog( tab,
                                                 "Select Action: ",
                                                 "Tractor/Release Selection",
                                                 JOptionPane.DEFAULT_OPTION,
                                                 JOptionPane.WARNING_MESSAGE,
                                                 null,
                                                 tractorRelease,
                                                 tractorRelease[0] );
      if( result < 0 ) {
        return;
      }

      // Validation and the tractor calls are interleaved here. If a later piece fails its check,
      // earlier pieces in the list have already been tractored or released.
      for( int i = 0; i < pieces.size(); i++ ) {
        GamePieceAttributes attribs = pieces.get( i );
        if( !attribs.isLocal() ) {  // check to see if owned by me
          JOptionPane.showMessageDialog( tab, "Sorry but only the owner of \"" +
                                         attribs.getLabel() +
                                         "\" can use the tractor of this piece. Tractor cancelled.");
          return;
        }
        if( !(attribs instanceof SFBShipGamePieceAttributes) ) {
          JOptionPane.showMessageDialog( tab, "Sorry but you can not tractor from a piece \"" +
                                         attribs.getLabel() +
                                         "\" that has no tractor. Tractor cancelled.");
          return;
        }
        // The live piece is looked up by ID, because the selection holds only attributes and the
        // piece may have been removed since it was selected.
        SFBShipGamePiece gp = (SFBShipGamePiece) gc.getGamePiece( attribs.getID() );
        if( gp == null ) {
          JOptionPane.showMessageDialog( tab, "Sorry but the piece \"" +
                                         attribs.getLabel() +
                                         "\" no longer exists. Tractor cancelled.");
          return;
        }
        if( result == 0 ) {
          ((SFBPlugin)gc.getGamePlugin()).tractor(Util.getFirstFrame( this ), gp );
        }
        else {
          ((SFBPlugin)gc.getGamePlugin()).releaseTractor(Util.getFirstFrame( this ), gp );
        }
      }
      return;
    }
    else if( ae.getActionCommand().equals( ACTION_LAUNCH ) ) {
      List<GamePieceAttributes> pieces = getSelectedPieces();
      if( pieces == null || pieces.size() == 0 ) {
        return;
      }
      try
      {
        // Every return below, including the cancellations, passes through the finally block that
        // unlocks the board.
        gc.getGameBoard().lockParentComp(); // keep the board locked while launching

        // A shuttle counts toward numOfShuttles only while every earlier piece was also counted
        // that way (numOfShuttles == i) and its mission is "Scatter Pack". For example, [SP, SP,
        // ship] gives 2 and 1 and is rejected as mixed. [ship, SP] gives 0 and 2 and takes the
        // ship path.
        int numOfShuttles = 0;
        int numOfNonShuttles = 0;
        for( int i = 0; i < pieces.size(); i++ ) {
          GamePieceAttributes attribs = pieces.get( i );
          if( !attribs.isLocal() ) {  // check to see if owned by me
            JOptionPane.showMessageDialog( tab, "Sorry but only the owner of \"" +
                                           attribs.getLabel() +
                                           "\" can launch from this piece. Launch cancelled.");
            return;
          }
          if( attribs instanceof SFBShuttleGamePieceAttributes ) {
            if( numOfShuttles == i && "Scatter Pack".equals(((SFBShuttleGamePieceAttributes) attribs).getMission())  ) {
              numOfShuttles++;  // only leading scatter packs count as shuttles
            }
            else {
              numOfNonShuttles++;
            }
          }
          else if( attribs instanceof SFBShipGamePieceAttributes ) {
            numOfNonShuttles++;
          }
          else {
            JOptionPane.showMessageDialog( tab, "Sorry but you can not launch from \"" +
                                           attribs.getLabel() +
                                           "\" since it is not a ship. Launch cancelled.");
            return;
          }
        }
        // Mixing leading scatter packs with any other piece is rejected, because the two launch
        // paths below cannot be combined.
        if( numOfShuttles > 0 && numOfNonShuttles > 0 ) {
          JOptionPane.showMessageDialog( tab, "Sorry but not all pieces are of the same type. Some are ships and some are shuttles. Launch cancelled.");
          return;
        }
        // Reaching this branch means every piece was counted as a scatter-pack shuttle, so the
        // casts below hold. A false return from blossomSP stops the remaining pieces.
        if( numOfShuttles > 0 ) {
          for( int i = 0; i < pieces.size(); i++ ) {
            SFBShuttleGamePieceAttributes attribs = (SFBShuttleGamePieceAttributes) pieces.get( i );
            SFBShuttleGamePiece gp = (SFBShuttleGamePiece) gc.getGamePiece( attribs.getID() );

            if( gp == null ) {
              JOptionPane.showMessageDialog( tab, "Sorry but the piece \"" +
                                             attribs.getLabel() +
                                             "\" no longer exists. Launch cancelled.");
              return;
            }

            if( !gp.blossomSP() ) {
              return;
            }
          }
          return;
        }
        else {  // ship so get types
          // types becomes the intersection of the expendable kinds of all pieces. The first piece
          // seeds the list, and each later piece removes the kinds it lacks. For example, {drone,
          // shuttle} then {shuttle} leaves {shuttle}.
          Vector types = new Vector();
          boolean first = true;
          for( int i = 0; i < pieces.size(); i++ ) {
            SFBMovingGamePieceAttributes attribs = (SFBMovingGamePieceAttributes) pieces.get( i );
            SFBMovingGamePiece gp = (SFBMovingGamePiece) gc.getGamePiece( attribs.getID() );
            if( gp == null ) {
              JOptionPane.showMessageDialog( tab, "Sorry but the piece no longer exists. Launch cancelled.");
              return;
            }
            String[] expendables = gp.getKindOfExpendables();
            // A piece with no expendables empties the intersection, either by seeding it empty or
            // by removing everything from it, so the launch ends at the "no common expendable
            // types" check.
            if( expendables.length == 0 ) {
              JOptionPane.showMessageDialog( tab, "Sorry but the piece \"" +
                                             gp.getLabel() +
                                             "\" has nothing to launch piece will be skipped.");
              // dont add anything here, not continue. The piece will be picked up in the remove test below
            }
            if( first ) {
              first = false;
              for( int j = 0; j < expendables.length; j++ ) {
                types.addElement( expendables[ j ] );
              }
            }
            else {
              for( int j = 0; j < types.size(); j++ ) {
                int k;
                for( k = 0; k < expendables.length; k++ ) {
                  if( expendables[ k ].equals( (String) types.elementAt( j ) ) ) {
                    break;
                  }
                }
                if( k >= expendables.length ) {  // remove missing element
                  types.removeElementAt( j );
                  // removeElementAt shifts the later elements left, so j steps back to examine the
                  // element that moved into the freed slot.
                  j--; // move back since just shifted
                }
              }
            }
          }

          String selectedType = null;
          // With no common type the launch is cancelled, with one type no prompt is shown, and
          // with several types the user picks one.
          if( types.size() == 0 ) {
            JOptionPane.showMessageDialog( tab, "Sorry but there are no common expendable types between the selected pieces. Launch cancelled.");
            return;
          }
          else if( types.size() == 1 ) {
            selectedType = (String) types.elementAt( 0 );
          }
          else {
            String[] expendables = new String[ types.size() ];
            types.copyInto( expendables );
            int result = JOptionPane.showOptionDialog( tab,
                                                       "Select Type to Launch: ",
                                                       "Type Selection",
                                                       JOptionPane.DEFAULT_OPTION,
                                                       JOptionPane.WARNING_MESSAGE,
                                                       null,
                                                       expendables,
                                                       expendables[ 0 ] );
            if( result < 0 ) {
              return;
            }
            selectedType = expendables[ result ];
          }
          // Each piece is looked up again and prompted for the chosen type in turn. A false return
          // stops the remaining pieces, which are left unlaunched.
          for( int i = 0; i < pieces.size(); i++ ) {
            SFBMovingGamePieceAttributes attribs = (SFBMovingGamePieceAttributes) pieces.get( i );
            SFBMovingGamePiece gp = (SFBMovingGamePiece) gc.getGamePiece( attribs.getID() );
            if( gp == null ) {
              JOptionPane.showMessageDialog( tab, "Sorry but the piece no longer exists. Launch cancelled.");
              return;
            }
            if( !gp.promptForLaunchExpendables( selectedType ) ) {
              return;
            }
          }
        }
      }
      finally
      {
        gc.getGameBoard().unlockParentComp();
      }
    }
  }

}
