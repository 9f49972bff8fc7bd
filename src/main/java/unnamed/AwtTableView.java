package unnamed;

import java.awt.List;

/**
 * AWT has no table; its rows are the items of a list.
 */
public class AwtTableView extends List implements TableView
{
}
