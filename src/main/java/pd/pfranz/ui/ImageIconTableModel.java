/*
 * Lays a list of icons out row by row in a grid of imagesPerRow columns and hands each cell to the
 * table as a newly scaled ImageIcon. getMaxRowHeight applies the same size rule as the cells to
 * find a row height that fits every image.
 */
package pd.pfranz.ui;

import java.awt.Image;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class ImageIconTableModel extends AbstractTableModel {
	private int imagesPerRow = 1;
	private int imageSizeX = 100;
	private int imageSizeY = 100;
	private List<ImageIcon> images;

	public ImageIconTableModel(List<ImageIcon> images) {
		super();
		this.images = images;
	}

	public ImageIconTableModel(List<ImageIcon> images, int perRow, int sizeX, int sizeY) {
		super();
		this.images = images;
		imagesPerRow = perRow;
		imageSizeX = sizeX;
		imageSizeY = sizeY;
	}
	
	/** @see javax.swing.table.TableModel#getRowCount() */
	public int getRowCount() {
		// Example: 5 images at 2 per row give (5+2)/2 = 3 rows, and an empty list still gives one
		// row of empty cells.
		if (images != null) return (images.size() + getImagesPerRow())/getImagesPerRow();
		return 0;
	}

	/** @see javax.swing.table.TableModel#getColumnCount() */
	public int getColumnCount() {
		return imagesPerRow;
	}

	/**
	 * Returns the scaled image of the cell; unused cells are empty (null).
	 * A size of zero or less keeps the aspect ratio of the original image.
	 */
	public Object getValueAt(int row, int col) {
		// Cells are numbered row-major, so with 2 per row the cell at row 1, column 1 shows image
		// 3.
		int index = row*getImagesPerRow()+col;
		if (index>=images.size()) return null;
		Image originalImg = images.get(index).getImage();
		int imgX = getImageSizeX();
		int imgY = getImageSizeY();
		int sizeX = originalImg.getWidth(null);
		int sizeY = originalImg.getHeight(null);
		System.out.println("row = " + row + " col = " + col + " width = " + sizeX + " height = " + sizeY);
		// Example in integer arithmetic: a 200x100 original with imageSizeX 0 and imageSizeY 50
		// gives 200*50/100 = 100 wide.
		if (imgX <= 0) imgX = sizeX*imgY/sizeY;
		if (imgY <= 0) imgY = sizeY*imgX/sizeX;
		System.out.println("  imgX = " + imgX + " imgY = " + imgY + " imageSizeX = " + getImageSizeX() + " imageSizeY = " + getImageSizeY());
		Image img = originalImg.getScaledInstance(imgX, imgY, java.awt.Image.SCALE_DEFAULT);
		return new ImageIcon(img);
	}

	/**
	 * Declaring Icon lets JTable's default icon renderer draw the cells as pictures.
	 */
	public Class getColumnClass(int column) {
		return Icon.class;
	}

	public int getMaxRowHeight() {
		int max = 0;
		for (ImageIcon originalImg : images) {
			int imgX = getImageSizeX();
			int imgY = getImageSizeY();
			int sizeX = originalImg.getImage().getWidth(null);
			int sizeY = originalImg.getImage().getHeight(null);
			// Only the height matters here; a non-positive height is derived from the width as in
			// getValueAt, and an empty list gives 0.
			if (imgY <= 0) imgY = sizeY*imgX/sizeX;
			if (imgY > max) max = imgY;
		}
		return max;
	}
	public int getImagesPerRow() {
		return imagesPerRow;
	}
	public void setImagesPerRow(int imagesPerRow) {
		this.imagesPerRow = imagesPerRow;
	}
	public int getImageSizeX() {
		return imageSizeX;
	}
	public void setImageSizeX(int imageSizeX) {
		this.imageSizeX = imageSizeX;
	}
	public int getImageSizeY() {
		return imageSizeY;
	}
	public void setImageSizeY(int imageSizeY) {
		this.imageSizeY = imageSizeY;
	}
	public List<ImageIcon> getImages() {
		return images;
	}
	public void setImages(List<ImageIcon> images) {
		this.images = images;
	}

}
