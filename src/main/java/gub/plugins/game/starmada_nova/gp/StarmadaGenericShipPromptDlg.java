/*
 * Adds race, type and counter-picture rows to the speed prompt of the moving-piece dialog and
 * writes them into the ship's attributes on OK. getAdditionalFields runs inside the superclass
 * constructor and builds the rows that chooseImage and handleOk later read. chooseImage keeps the
 * last readable picture and its path in fields. handleOk first lets the superclass take the speed,
 * then stores race, type and any picture.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.GameController;
import gub.gp.GamePiece;

import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.SerializableImage;

/**
 * Asks for the label, speed, race and type of a generic ship (one without a ship card), and
 * optionally for a picture file to use as its counter; without one it shows the default counter.
 */
public class StarmadaGenericShipPromptDlg extends StarmadaMovingPromptDlg
{
	/**
	 * Lets actionPerformed tell the Choose button apart from the superclass's own commands.
	 */
	static final String ACTION_CHOOSE_IMAGE = "ACTION_CHOOSE_IMAGE";

	/**
	 * Made in getAdditionalFields, inside the super constructor, so they have no initializers.
	 */
	JTextField raceField;
	JTextField typeField;
	JLabel imageLabel;
	/**
	 * Stays null until a file is read as a picture, and then handleOk leaves the stored generic
	 * image alone.
	 */
	Image image;
	/**
	 * Absolute path of the chosen file, which becomes the image name and, with "#" added, the
	 * image pattern.
	 */
	String imageName;


	public StarmadaGenericShipPromptDlg (Frame frame, String title, GameController gc, GamePiece gp)
	{
		super (frame, title, gc, gp);
	}


	protected JComponent getAdditionalFields()
	{
		// The piece must carry StarmadaShipGamePieceAttributes, or this cast throws.
		StarmadaShipGamePieceAttributes attrs = (StarmadaShipGamePieceAttributes)gp.getAttributeObject();
		raceField = new JTextField (attrs.getRace(), 10);
		typeField = new JTextField (attrs.getUnitType(), 10);
		imageLabel = new JLabel ("Default");
		JButton btn = new JButton ("Choose...");
		btn.setActionCommand (ACTION_CHOOSE_IMAGE);
		btn.addActionListener (this);

		JPanel imagePanel = new JPanel();
		imagePanel.setLayout (new BoxLayout (imagePanel, BoxLayout.X_AXIS));
		imagePanel.add (imageLabel);
		imagePanel.add (btn);

		JPanel panel = new JPanel();
		panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));
		panel.add (addField ("Race: ", raceField));
		panel.add (addField ("Type: ", typeField));
		panel.add (addField ("Counter Image: ", imagePanel));
		// Puts the speed row built by the superclass together with these three rows.
		return addSuperComponent (super.getAdditionalFields(), panel);
	}	/*end getAdditionalFields*/


	protected void chooseImage()
	{
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog (this) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		Image img = null;
		try
		{
			// ImageIO.read gives null when no reader knows the format, and a thrown exception also
			// leaves img null, so both end in the message below.
			img = ImageIO.read (file);
		}
		catch (Exception e) { e.printStackTrace(); }
		if (img == null)
		{
			JOptionPane.showMessageDialog (this, file.getName() + " is not a picture that can be read.");
			return;
		}
		// Only a successful read replaces the earlier choice, so a failed pick keeps the picture
		// chosen before.
		image = img;
		imageName = file.getAbsolutePath();
		imageLabel.setText (file.getName());
		// Resizes the dialog, since the label now shows the file name instead of "Default".
		pack();
	}	/*end chooseImage*/


	public void actionPerformed (ActionEvent e)
	{
		if (ACTION_CHOOSE_IMAGE.equals (e.getActionCommand()))
			chooseImage();
		else
			super.actionPerformed (e);
	}


	public void handleOk (ActionEvent e)
	{
		// The superclass checks and stores the speed first; race and type are only written when
		// the dialog was not cancelled.
		super.handleOk (e);
		if (wasCancelled())
			return;
		StarmadaShipGamePieceAttributes attrs = (StarmadaShipGamePieceAttributes)gp.getAttributeObject();
		attrs.setRace (raceField.getText().trim());
		attrs.setUnitType (typeField.getText().trim());
		if (image != null)
			attrs.setGenericImage (new SerializableImage (image, null), imageName);
	}	/*end handleOk*/
}
