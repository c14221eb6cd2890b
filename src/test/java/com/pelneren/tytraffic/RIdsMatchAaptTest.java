package com.pelneren.tytraffic;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

/** Plain JUnit: every id aapt assigned (R.txt) must stand in the hand-written R.java with the same value. */
public class RIdsMatchAaptTest {
	@Test
	public void aaptIdsMatchHandWrittenR() throws Exception {
		// The file comes from the aapt.rtxt property, or target/aapt-r/R.txt by default. Lines are
		// "int <type> <name> <value>". Other shapes, such as "int[]" lines, are skipped.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("aapt.rtxt", "target/aapt-r/R.txt")))) {
			String[] f = line.trim().split(" ");
			if (f.length != 4 || !f[0].equals("int")) {
				continue;
			}
			Field field = Class.forName(R.class.getName() + "$" + f[1]).getField(f[2]);
			// Integer.decode reads the "0x" hex value. A missing R class or field fails with an
			// exception.
			assertEquals(f[1] + "/" + f[2], (int) Integer.decode(f[3]), field.getInt(null));
		}
	}
}
