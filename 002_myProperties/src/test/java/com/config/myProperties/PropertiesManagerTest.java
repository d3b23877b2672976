/*
 * Checks typed reads from a small properties file, that set values survive save and a fresh load,
 * and that a missing file, a missing key or an unparsable value raises PropertiesException with
 * the message callers see.
 */
package com.config.myProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String writeProperties() throws Exception {
		File f = tmp.newFile("db.properties");
		// The url has spaces before and after it, which getUrl must not return, and bad holds a
		// word where a number is expected.
		Files.write(f.toPath(), "url = jdbc:oracle:thin:@db:1521:PIN \nenabled=true\nretries=3\nbad=three\n"
				.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void readsTypedValuesAndSavesASetValue() throws Exception {
		String fileName = writeProperties();
		PropertiesManager pm = new PropertiesManager(fileName);
		assertEquals("jdbc:oracle:thin:@db:1521:PIN", pm.getUrl());
		assertTrue(pm.getBoolean("enabled"));
		assertEquals(3, pm.getInt("retries"));

		// schema is a new key and enabled is overwritten; the second manager reads them back from
		// the saved file.
		pm.set("schema", "PIN");
		pm.setBoolean("enabled", false);
		pm.save();
		PropertiesManager reread = new PropertiesManager(fileName);
		assertEquals("PIN", reread.getString("schema"));
		assertEquals(false, reread.getBoolean("enabled"));
	}

	@Test
	public void errorsAreReportedAsPropertiesExceptions() throws Exception {
		String fileName = writeProperties();
		PropertiesException e = assertThrows(PropertiesException.class,
				() -> new PropertiesManager(new File(tmp.getRoot(), "missing.properties").getPath()));
		assertEquals("File properties not found", e.getMessage());

		PropertiesManager pm = new PropertiesManager(fileName);
		e = assertThrows(PropertiesException.class, () -> pm.getString("schema"));
		assertEquals("Key schema not found in " + fileName, e.getMessage());
		e = assertThrows(PropertiesException.class, () -> pm.getInt("bad"));
		// The message names the key, the file and the bad value.
		assertEquals("Key bad not valid in " + fileName + ": three", e.getMessage());
		// A missing key fails for getInt as well, not only for getString.
		assertThrows(PropertiesException.class, () -> pm.getInt("schema"));
	}
}
