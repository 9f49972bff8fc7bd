/*
 * Swing table serving as the installer's TableView, adding nothing to JTable.
 */
package unnamed;

import javax.swing.JTable;

public class SwingTableView extends JTable implements TableView
{
}
