/*
 * Reads small delimited files from a temporary folder: a file with a header row into a table, and
 * a key=value file into a map with integer keys.
 */
package pd.sgbeal.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelimitedFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void headerModeSkipsBlankLinesAndKeepsEmptyFields() throws Exception {
		File f = tmp.newFile("t.csv");
		Files.write(f.toPath(), "a,b,c\n\n1,,3\n4\n".getBytes("UTF-8"));
		DelimitedFile file = new DelimitedFile(f.getPath(), ",", true, false);
		file.readFile();
		assertEquals(3, file.getColumnCount());
		assertEquals("c", file.getColumnName(2));
		assertEquals(2, file.getRowCount());
		assertEquals("", file.getValueAt(0, 1));
		assertEquals("3", file.getValueAt(0, 2));
		// Row 1 has only one field, so its missing columns read as null rather than empty; the
		// blank line was skipped, which leaves two rows.
		assertNull(file.getValueAt(1, 1));
	}

	@Test
	public void mapKeepsTextAfterFirstDelimiterAndSkipsNonNumericKeys() throws Exception {
		File f = tmp.newFile("kinds.txt");
		Files.write(f.toPath(), "1=Phaser\nname=skip\n2=a=b\n".getBytes("UTF-8"));
		// Only the first '=' splits a line, and the line whose key 'name' is not numeric is
		// dropped.
		Map<Integer, String> map = new DelimitedFile(f.getPath(), "=", false, false).loadResourceIntoMap();
		assertEquals(2, map.size());
		assertEquals("Phaser", map.get(1));
		assertEquals("a=b", map.get(2));
	}
}
