/*
 * Round-trips ExpendableTypeDef through its one-line form and checks its equality rules and its
 * descriptions against the loaded expendable types. It then loads a default DroneDefLibrary, edits
 * it, saves it into a temporary folder and reads it back.
 */
package gub.plugins.game.sfb.expendable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExpendableTypeDefTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static Vector packages(String... names)
	{
		return new Vector(Arrays.asList(names));
	}

	@Test
	public void lineRoundTrip()
	{
		ExpendableTypeDef def = new ExpendableTypeDef("Type-IV", "Medium", packages("Standard", "Armor"));
		// The line is frame, speed and packages joined by commas, with the packages joined by '|'.
		assertEquals("Type-IV,Medium,Standard|Armor", def.createLine());

		ExpendableTypeDef read = new ExpendableTypeDef();
		read.processLine(def.createLine());
		assertEquals(def, read);
		assertEquals(def.hashCode(), read.hashCode());
		// toString separates every part with a space.
		assertEquals("Type-IV Medium Standard Armor", read.toString());

		// blank speed and package, as the plugin's default anti-drone and plasma-D rounds have
		ExpendableTypeDef add = new ExpendableTypeDef("ADD", " ", null);
		// The same object is reused, so processLine has to drop the earlier packages; otherwise it
		// would not equal a definition with no packages.
		read.processLine(add.createLine());
		assertEquals(add, read);
		// Blank speed and package are left out of toString.
		assertEquals("ADD", read.toString());
	}

	@Test
	public void equalityRules()
	{
		// package order counts, blank names do not
		assertFalse(new ExpendableTypeDef("Type-I", "Fast", packages("ECM", "Armor"))
			.equals(new ExpendableTypeDef("Type-I", "Fast", packages("Armor", "ECM"))));
		// A blank speed and a package list of " " count as equal to null ones.
		assertEquals(new ExpendableTypeDef("Plasma-D", " ", packages(" ")),
			new ExpendableTypeDef("Plasma-D", null, null));
		assertFalse(new ExpendableTypeDef("T-Bomb", " ", packages(" "))
			.equals(new ExpendableTypeDef("T-Bomb", " ", packages("D"))));

		ExpendableTypeDef empty = new ExpendableTypeDef();
		assertTrue(empty.isEmpty());
		// An empty line leaves the definition empty, and its text is "".
		empty.processLine("");
		assertTrue(empty.isEmpty());
		assertEquals("", empty.toString());
	}

	@Test
	public void typesFromTheDataFiles()
	{
		ExpendableType.loadTypes("data/sfbol/expendable.types", "data/sfbol", true);
		ExpendableType drones = ExpendableType.getType("AlphaDrones");
		assertNotNull(drones);
		// The file's comment header is not registered as a type.
		assertNull(ExpendableType.getType("# expendable type"));
		assertEquals(2f, drones.getContainerType("Type-IV").getSize(), 0);
		assertEquals(12, drones.getSpeedType("Medium").getSpeed());
		assertTrue(drones.getPackageType("ECM").conflictsWith("Sensor"));
		assertNull(drones.getContainerType("Type-X"));

		ExpendableTypeDef def = new ExpendableTypeDef("Type-I", "Medium", packages("ECM", "Bogus"));
		// Known parts get their description text, such as "Medium (12)", while the unknown package
		// Bogus appears as given.
		assertEquals("Type-I (standard drone frame), Medium (12), ECM module, Bogus",
			def.getFullDescription(drones));
	}

	@Test
	public void libraryRoundTrip() throws Exception
	{
		DroneDefLibrary lib = new DroneDefLibrary();
		lib.load("data/sfbol/AlphaDrones.default_lib", true);
		assertEquals(5, lib.getNumOfDefinitions());
		assertEquals("Heavy IV", lib.getDefinition(3).getName());
		assertEquals(new ExpendableTypeDef("Type-IV", "Medium", packages("Standard", "Armor")),
			lib.getDefinition(3).getExpendableTypeDef());

		lib.removeDefinitionAt(0);
		lib.addDefinition("Mine=A", new ExpendableTypeDef("Type-II", "Slow", null));
		// The user folder does not exist yet under the temporary root, so save has to create it
		// before the reload can find the file.
		File file = new File(tmp.getRoot(), "user/AlphaDrones.lib");
		lib.save(file.getPath());

		DroneDefLibrary read = new DroneDefLibrary();
		read.load(file.getPath(), false);
		// One definition removed and one added keeps the count at 5, and the former second entry
		// is now first.
		assertEquals(5, read.getNumOfDefinitions());
		assertEquals("Fast I", read.getDefinition(0).getName());
		// the name ends at the first '='
		assertEquals("Mine", read.getDefinition(4).getName());
		// Only the first four possible type definitions are compared.
		assertEquals(lib.getPossibleTypeDefs().subList(0, 4), read.getPossibleTypeDefs().subList(0, 4));
	}
}
