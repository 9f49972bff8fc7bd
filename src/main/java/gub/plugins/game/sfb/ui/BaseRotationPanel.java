/*
 * A panel with a caption above a scrollable list of the given bases.
 */
package gub.plugins.game.sfb.ui;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BaseRotationPanel extends JPanel {
  public BaseRotationPanel( List bases, int impulse ) {
    init( bases, impulse );
  }

  protected void init( List bases, int imp ) {
    setLayout( new BorderLayout() );
    add( new JLabel( "List of Bases:" ), BorderLayout.NORTH );

    // The list shows a copy of the bases made here, so later changes to the passed list do not
    // appear.
    JList	list = new JList( bases.toArray() );
    JScrollPane sp = new JScrollPane(list);

    add( sp, BorderLayout.SOUTH );
  }
}
