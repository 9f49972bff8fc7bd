/*
 * Arranges a list of images row by row in a grid of imagesPerRow columns. Each cell is scaled on
 * request to exactly imageSizeX by imageSizeY, which is 100 by 100 unless set otherwise, and
 * wrapped in an ImageIcon.
 */
package pd.pfranz.ui;

import java.awt.Image;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class ImageTableModel extends AbstractTableModel {
	private int imagesPerRow = 1;
	private int imageSizeX = 100;
	private int imageSizeY = 100;
	private List<Image> images;
	
	public ImageTableModel(List<Image> images) {
		super();
		this.images = images;
	}

	public ImageTableModel(List<Image> images, int perRow, int sizeX, int sizeY) {
		super();
		this.images = images;
		imagesPerRow = perRow;
		imageSizeX = sizeX;
		imageSizeY = sizeY;
	}
	
	/** @see javax.swing.table.TableModel#getRowCount() */
	public int getRowCount() {
		// Example: 7 images at 3 per row give (7+3)/3 = 3 rows, and an empty list still gives one
		// row.
		if (images != null) return (images.size() + getImagesPerRow())/getImagesPerRow();
		return 0;
	}

	/** @see javax.swing.table.TableModel#getColumnCount() */
	public int getColumnCount() {
		return imagesPerRow;
	}

	/**
	 * Returns the scaled image of the cell; unused cells are empty (null).
	 */
	public Object getValueAt(int row, int col) {
		int index = row*getImagesPerRow()+col;
		if (index>=images.size()) return null;
		// Width and height are applied independently with no aspect handling, so a 200x100 image
		// shows as 100x100 at the defaults; a new scaled copy is made on every call.
		Image img = images.get(index).getScaledInstance(getImageSizeX(), getImageSizeY(), java.awt.Image.SCALE_DEFAULT);
		return new ImageIcon(img);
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
	public List<Image> getImages() {
		return images;
	}
	public void setImages(List<Image> images) {
		this.images = images;
	}

}
