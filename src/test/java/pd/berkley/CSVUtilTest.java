/*
 * Runs CSVUtil's command line to load CSV rows into a table in a database folder and extract them
 * again. One test uses a column definition file in that folder. The other passes a record
 * definition file and a base folder, which limits the files whose text a column may read.
 */
package pd.berkley;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void loadsCsvIntoDatabaseAndExtractsItBack() throws Exception {
		File env = tmp.newFolder("env");
		// One column per line with its Java type, and only id is starred.
		write(new File(env, "ships.col_def"),
			"id=java.lang.Long*\nname=java.lang.String\nspeed=java.lang.Double\nbuilt=java.util.Date\nactive=java.lang.Boolean\n");
		File in = tmp.newFile("in.csv");
		write(in, "id,name,speed,built,active\n"
			+ "12,Cruiser,2.5,2024-01-02 03:04:05,true\n"
			+ "3,Frigate,31.25,1999-12-31 23:59:59,false\n");
		File out = new File(tmp.getRoot(), "out.csv");

		// The load and the extract use the same folder and table, so the extract reads what the
		// load stored.
		CSVUtil.main(new String[] {"-load", in.getPath(), "-env", env.getPath(), "-table", "ships"});
		CSVUtil.main(new String[] {"-extract", out.getPath(), "-env", env.getPath(), "-table", "ships"});

		// Rows come back in key order, with each value converted back from its stored type.
		assertEquals(Arrays.asList("id,name,speed,built,active",
				"3,Frigate,31.25,1999-12-31 23:59:59,false",
				"12,Cruiser,2.5,2024-01-02 03:04:05,true"),
			Files.readAllLines(out.toPath()));
	}

	@Test
	public void baseDirRefusesFileOutsideIt() throws Exception {
		File env = tmp.newFolder("env");
		File base = tmp.newFolder("base");
		write(new File(base, "inside.txt"), "inside text");
		write(tmp.newFile("secret.txt"), "secret");
		File recdef = tmp.newFile("notes.def");
		write(recdef, "id=java.lang.Integer*\nnotes=java.lang.String\n");
		File in = tmp.newFile("in.csv");
		// An @ before a column name makes each value a file name whose text is stored; row 2 names
		// a file outside the base folder.
		write(in, "id,@notes\n1,inside.txt\n2,../secret.txt\n");
		File out = new File(tmp.getRoot(), "out.csv");

		CSVUtil.main(new String[] {"-load", in.getPath(), "-env", env.getPath(), "-table", "notes",
			"-recdef", recdef.getPath(), "-basedir", base.getPath()});
		CSVUtil.main(new String[] {"-extract", out.getPath(), "-env", env.getPath(), "-table", "notes",
			"-recdef", recdef.getPath()});

		List<String> lines = Files.readAllLines(out.toPath());
		// The file inside base is read, and the one outside is refused, so row 2 comes back empty.
		assertEquals(Arrays.asList("id,notes", "1,inside text", "2,"), lines);
	}
}
