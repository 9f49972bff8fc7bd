/*
 * Builds a panel that shows fixed about text for the board game program. The text sits in a
 * read-only, non-wrapping, monospaced text area inside a scroll pane. A short title banner is set
 * first, and the static strReadMe string is appended after it. The panel has a lowered bevel
 * border and puts the scroll pane in the centre of its border layout. Nothing in the panel changes
 * after it is constructed.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

/**
   Panel showing GUB's about text.
*/
class AboutGUB extends JPanel
{
    public AboutGUB()
    {
        // The border layout lets the scroll pane added under "Center" take all of the panel's
        // space.
        super( new BorderLayout() );
	setBorder( new BevelBorder(BevelBorder.LOWERED) );
	JTextArea jtaAbout = new JTextArea();
	// With editing off, the user can still select and copy the text but cannot change it.
	jtaAbout.setEditable( false );
	// Line wrap is off and the font is monospaced so the ruled separator lines and the
	// hand-indented text keep their columns; long lines scroll sideways instead of wrapping.
	jtaAbout.setLineWrap( false );
	jtaAbout.setFont( new java.awt.Font( "MonoSpaced", java.awt.Font.PLAIN, 13 ) );
	add("Center",new JScrollPane(jtaAbout));
	// setText replaces any existing content and append then adds the read-me, so the banner always
	// comes first.
	jtaAbout.setText( "===============================================================\n"+
			  "        GUB: the Generic Universal Boardgame version 1.0\n"+
			  "===============================================================\n");
	// strReadMe is read each time a panel is constructed, so a changed value shows up in panels
	// built after the change.
	jtaAbout.append(strReadMe);
    }

    /**
     * Static text shared by every instance and joined into one string when the class loads.
     * Between ruled separator lines it holds, in order: the author and licence notice, numbered
     * getting-started steps, quick tips on placing and moving pieces, board image formats and
     * split-panel resizing, thanks, and two lists of development tools. Line breaks are placed by
     * hand, so any rewording should keep lines about as wide as the separators to read well in the
     * non-wrapping area. The field is not final, so code in the package can replace it.
     */
    static String strReadMe =
	"by Alex Example (author@mail.example)\n"+
	"\nThis software may be used and distributed free of charge \n"+
	"for any non-profit reason. Use on a leased computer system\n"+
	"is not considered for-profit for purposes of GUB's license.\n"+
        "GUB comes with no warranty of any kind. \n\n"+
	"Copyright (c) 1998, 1999 Alex Example\n"+
        "\nVisit GUB's home page at:"+
	"\nhttp://gub-home.example/gub"+
	"\n===============================================================\n"+
	"===============================================================\n"+
        "\nGetting Started:"+
        "\n1)  Select a game piece list by clicking button titles \"Game \n"+
        "    Piece List\"on the \"Pieces\" tab."+
        "\n2)  Select a game board by clicking the \"...\" button on the \n"+
        "    \"Board\" tab."+
        "\n3)  Set the display options for your pieces using the sample \n"+
        "    game piece below the game piece list. The \"Game Info\" tab \n"+
        "    may have hints for how to set those for the current game \n"+
        "    piece set."+
        "\n4)  Add pieces to the board by double-clicking the game piece \n"+
        "    list."+
        "\n5)  See below for how to move and manipulate your pieces.    \n\n"+
        "===============================================================\n"+
        "\nQuick Tips:\n"+
        "\n- The red dot shows where the next piece will be placed. To \n"+
        "  move it, double-click on the map or drag it around. You can \n"+
        "  right-click on the dot to change its color."+
        "\n- To add a piece to the board, select a piece in the list, then  \n"+
        "  double-click it."+
        "\n- You can move any playing piece by dragging it."+
        "\n- Game piece or board options can be reached by right-clicking \n"+
	"  on the piece or board."+
        "\n- Don't load gifs with transparency as your game board. It \n"+
        "  will look _really_ bad when pieces are moved over the \n"+
        "  transparent areas. JPGs tend to cause the least flicker and \n"+
        "  such, but GIFs with no transparency are okay. Transparency \n"+
        "  in your game piece icons is okay and encouraged (they \n"+
        "  aren't big enough to cause any serious graphics problems)."+
        "\n- In some cases, the UI does not size it's split panels (the \n"+
        "  things you can drag to resize the main areas of the UI) \n"+
        "  correctly, causing one side to take up most of the window. \n"+
        "  This is caused by the buggy JSplitPane provided with Java 2."+
        "\n  To work around the problem, resize the panels manually after \n"+
        "  they get messed up."+
        "\n  Sometimes the left/right panels become unadjustable. This is"+
        "\n  also a bug in the JSplitPane component. When this happens \n"+
        "  you can maximize or minimize the panels, but not fine-adjust \n"+
	"  them by dragging"+

        "\n\n===============================================================\n"+
	"\nSpecial Thanks to:\n"+
	"  Jane Doe, for (mostly) being patient while I coded.\n"+
	"  John Roe, for prompting me to learn Java and Perl.\n"+
	"  Steve Jackson, for great games.\n"+
	"  Chris Sample, for the use of his graphics and help with \n"+
        "    V_MAP info.\n"+
	"  Sun Microsystems, for Java, because I'm too lazy to learn C++ \n"+
	"    or VB.\n"+
	"  The thousands of engineers who put the internet together.\n"+
	"\n===============================================================\n"+
        "\nTools Used for Development: \n"+
        "\nA whole slew of tools were involved with GUB's development at \n"+
        "some point, but the final product was produced using on a small"+
        "\nsubset of those."+
        "\n\nUsed for the latest GUB version:"+
        "\nKawa 3.13, 3.2, 3.21, 3.22B1"+
        "\n    (http://www.tek-tools.com)"+ 
        "\nNotGNU Emacs 1.92 "+
        "\n    (http://notgnu-emacs.example)"+
        "\n4DOS 6.0x \n    (http://www.jpsoft.com)"+
        "\nJava Development Kit 1.2, aka Java 2 "+
        "\n    (http://java.sun.com)"+
        "\nActiveState Perl 5.0x "+
        "\n    (http://www.activestate.com)"+
        "\nSymantec Visual Page 1.1 "+
        "\n    (http://cafe.symantec.com)"+
        "\nWindows 98 (English)\n    (http://www.microsoft.com)"+
        "\n\n"+
        "\n\nThe following tools were used for part of GUB's creation, \n"+
        "but not for the last phases. Most of them were dropped \n"+
        "because of lack of support for Java 2, or because they didn't \n"+
        "fit in once GUB moved from being an applet to an application \n"+
        "(revision 0.5)."+
        "\n\nProgrammer's File Editor 0.07.x "+
        "\n    (http://pfe-home.example/pfe)"+
        "\nWinRCS 1.0 "+
        "\n    (http://www.trumphurst.com)"+
        "\nGNU RCS 5.7 for Win32 "+
        "\n    (http://www.gnu.org)"+
        "\nRobin Placeholder's BMP libary "+
        "\n    (http://bmp-library.example/index.html)"+
        "\nSymantec Visual Cafe DbDE for Java 2.5 "+
        "\n    (http://cafe.symantec.com)"+
        "\nJDK 1.1.x "+
        "\n    (http://java.sun.com and http://java.blackdown.org)"+
        "\nSwing toolkit 1.0.3 "+
        "\n    (http://java.sun.com/products/jfc)"+
        "\ngnu.regexp Java package"+
        "\n    (http://www.gnu.org/software/java/java.html)"+
        "\ngnu.getopt Java package "+
        "\n    (http://www.gnu.org/software/java/java.html)"+
        "\nNetscape 4.5 (Linux and Win32)"+
        "\n    (http://www.netscape.com)"+
        "\nMS Internet Explorer 4.0"+
        "\n    (http://www.microsoft.com)"+
        "\nJRE 1.2 Java Plug-in with Netscape 4.5 (Windows only) "+
        "\n    and MSIE 4.0."+
        "\n    (http://java.sun.com)"+
        "\nApache 1.2x for Linux "+
        "\n    (http://www.apache.org)"+
        "\nIIS 3.0 "+
        "\n    (http://www.microsoft.com)"+
        "\nPersonal Web Server "+
        "\n    (http://www.microsoft.com)"+
	"\n===============================================================\n"+
	"===============================================================\n\n\n";
}
