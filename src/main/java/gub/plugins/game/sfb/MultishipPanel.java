/*
 * Declares tab-based operations for panels that show several pieces: each call names a tab and
 * passes the piece's attributes, and updateTab returns a boolean result.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePieceAttributes;

import javax.swing.JTabbedPane;

/**
 * Implemented by all the panels used to display multiple pieces
 */
public interface MultishipPanel
{
    public JTabbedPane getTabs();

    public void addTab(String tabName, GamePieceAttributes attribs);

    public void selectTab(String tabName, GamePieceAttributes attribs);

    public void renameTab(String oldName,String newName);
    
    public boolean updateTab(String tabName, GamePieceAttributes attribs);

    public void removeTab(String tabName, GamePieceAttributes attribs);
}
