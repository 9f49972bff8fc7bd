/*
 * Builds a Swing form of labelled text fields for grid sizes and, optionally, grid offsets, and
 * turns their text back into ints. Callers push values in with the setters and read them back with
 * the getters, which fall back to -1 when the text isn't an integer; isValidated checks all four
 * fields in one go.
 */
package gub.plugins.game.sfb.tools;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GridSettingsPanel extends JPanel
    {

	private JTextField offsetY;
	private JTextField offsetX;
	private JTextField gridX;
	private JTextField gridY;

	/**
	 * Puts the label on the left and lets the field take the remaining width, so each row of the
	 * grid stretches its text box.
	 */
	public static JPanel addField(String label, JTextField field)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JLabel(label),BorderLayout.WEST);
		panel.add(field,BorderLayout.CENTER);
		return panel;
	}
	
	public GridSettingsPanel()
    {
	  this(true);
    }
	/**
	 * With includeOffset false only the two grid rows are added, but all four text fields are
	 * still created, so the offset getters and setters never meet a null field.
	 */
	public GridSettingsPanel(boolean includeOffset)
    {
		if (includeOffset)
		{
			setLayout(new GridLayout(2, 2));
		}
		else
		{
			setLayout(new GridLayout(2, 1));
		}
		
		offsetY = new JTextField();
		offsetX = new JTextField();
		gridX = new JTextField();
		gridY = new JTextField();

		add(addField("Grid X:",gridX));           
		add(addField("Grid Y:",gridY));           
		if (includeOffset)
		{
			add(addField("Offset X:",offsetX));
			add(addField("Offset Y:",offsetY));           
		}
    }

	public void setGridX(int x)
	{
		gridX.setText(""+ x);
	}
	/**
	 * Trims before parsing, so " 12 " reads as 12; empty or non-numeric text gives -1.
	 */
	public int getGridX()
	{
		try
		{
			return Integer.valueOf(gridX.getText().trim()).intValue();
		}
		catch (Throwable t)
		{
			return -1;
		}
	}	
	public void setGridY(int y)
	{
		gridY.setText(""+ y);
	}
	public int getGridY()
	{
		try
		{
			return Integer.valueOf(gridY.getText().trim()).intValue();
		}
		catch (Throwable t)
		{
			return -1;
		}
	}	
	public void setOffsetX(int x)
	{
		offsetX.setText(""+ x);
	}
	public int getOffsetX()
	{
		try
		{
			return Integer.valueOf(offsetX.getText().trim()).intValue();
		}
		catch (Throwable t)
		{
			return -1;
		}
	}	
	public void setOffsetY(int y)
	{
		offsetY.setText(""+ y);
	}
	public int getOffsetY()
	{
		try
		{
			return Integer.valueOf(offsetY.getText().trim()).intValue();
		}
		catch (Throwable t)
		{
			return -1;
		}
	}	
	/**
	 * Parses the offset fields too, so on a panel built without offsets this is true only after
	 * setOffsetX and setOffsetY have put numbers into the hidden fields.
	 */
	public boolean isValidated()
	{
		try
		{
			Integer.valueOf(gridX.getText().trim()).intValue();
			Integer.valueOf(gridY.getText().trim()).intValue();
			Integer.valueOf(offsetX.getText().trim()).intValue();
			Integer.valueOf(offsetY.getText().trim()).intValue();
			return true;
		}
		catch (Throwable t)
		{
			return false;
		}
	}	
    }
