// Stand-in for the outside dialog-editor library's com.cim.util.swing.beans.GroupBox, which no
// Maven registry serves: a panel framed by a titled border.
package com.cim.util.swing.beans;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class GroupBox extends JPanel {
	public GroupBox(String title) {
		setBorder(BorderFactory.createTitledBorder(title));
	}
}
