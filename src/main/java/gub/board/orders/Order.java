package gub.board.orders;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * One order of an .orders file: an order type, the unit it is for and its parameters.
 * <p>
 * An .orders file is UTF-8 text with one order a line, its fields separated by commas and
 * trimmed: <code>type,unit[,parameter...]</code>. Blank lines and lines starting with # are
 * skipped. For example:
 * <pre>
 * # type, unit, parameters
 * SyncPoint,Turn,1
 * MoveTo,Fed CA,0412
 * Rename,Fed CA,Enterprise
 * ImportOn,Kzinti FF,0101
 * ImportOff,Drone 3
 * </pre>
 * The order types are the keys of GamePlugin.getOrderExecutors(); SyncPoint lines mark points
 * (name, value) the orders of several files can be run up to together.
 */
public class Order {
	String orderType;
	String unitName;
	String[] parameters;

	public Order(String orderType, String unitName, String[] parameters) {
		this.orderType = orderType;
		this.unitName = unitName;
		this.parameters = parameters;
	}

	/**
	 * Reads the orders of a file, in file order. A line with fewer than two fields throws an
	 * IOException naming the line.
	 */
	public static List loadOrders(String path) throws IOException {
		ArrayList orders = new ArrayList();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		try {
			String line;
			int lineNo = 0;
			while ((line = in.readLine()) != null) {
				lineNo++;
				line = line.trim();
				// The line is trimmed first, so an indented # line is also a comment.
				if (line.length() == 0 || line.startsWith("#")) continue;
				// The limit -1 keeps trailing empty fields, so "MoveTo,X," has one empty parameter
				// rather than none.
				String[] fields = line.split(",", -1);
				// A blank order type is rejected, but a blank unit name is accepted.
				if (fields.length < 2 || fields[0].trim().length() == 0) {
					throw new IOException("Line " + lineNo + " is not an order: " + line);
				}
				// These are the fields after type and unit; for "MoveTo,Fed CA,0412" this gives
				// {"0412"}.
				String[] params = new String[fields.length - 2];
				for (int i = 0; i < params.length; i++) {
					params[i] = fields[i + 2].trim();
				}
				orders.add(new Order(fields[0].trim(), fields[1].trim(), params));
			}
		} finally {
			// The file is closed even when a bad line throws.
			in.close();
		}
		return orders;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getUnitName() {
		return unitName;
	}

	public String[] getParameters() {
		return parameters;
	}

	/** The order as a line of an .orders file. */
	public String toString() {
		StringBuffer buf = new StringBuffer(orderType + "," + unitName);
		for (int i = 0; i < parameters.length; i++) {
			buf.append(",").append(parameters[i]);
		}
		return buf.toString();
	}
}
