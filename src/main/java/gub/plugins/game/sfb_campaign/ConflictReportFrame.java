/*
 * Wraps the conflict report panel in a non-modal window whose size and position persist under the
 * key ConflictReport. The Close button and the window's close box run the same teardown: save the
 * bounds, remove the window from the game panel's floating windows, clear the panel's controller,
 * drop the references, then dispose.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameController;
import gub.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class ConflictReportFrame extends JFrame implements ActionListener
{
	public ConflictReportFrame(String title,GameController gc)
	{
		super(title);
		init(gc);
	}

	protected void init(GameController gc)
	{
		this.gc = gc;
		panel = new ConflictReportPanel(gc);
		panel.getCloseButton().addActionListener(this);
		setContentPane(panel);
		// Bounds are restored after pack, so a saved size overrides the packed size.
		pack();
		Util.restoreWindowBounds(this, "ConflictReport");
		// Closing from the title bar is left to RestoreBounds, so it runs the same teardown as the
		// Close button.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new RestoreBounds());
		show();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Util.saveWindowBounds(this, "ConflictReport");
		gc.getGamePanel().removeFloatingWindow(this);
		panel.nullify();
		gc = null;
		panel = null;
		dispose();
	}

	class RestoreBounds extends WindowAdapter
	{
		@Override
		public void windowClosing(WindowEvent e)
		{
			Util.saveWindowBounds(ConflictReportFrame.this, "ConflictReport");
			gc.getGamePanel().removeFloatingWindow(ConflictReportFrame.this);
			panel.nullify();
			gc = null;
			panel = null;
			dispose();
		}
	}

	ConflictReportPanel panel;
	GameController gc;
}
