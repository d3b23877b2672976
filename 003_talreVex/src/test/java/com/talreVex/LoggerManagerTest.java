/*
 * Writes four lines through a LoggerManager at level 2 into logs/backup, then checks which reach
 * the file, each with a one-letter prefix, a timestamp and a trailing space.
 */
package com.talreVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggerManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheLinesUnderTheLogLevelAndLeavesOutTheOthers() throws Exception {
		String logDir = new File(tmp.getRoot(), "logs").getPath() + File.separator;
		// Arguments are the folder, the file name and the level; lines with a level above 2 are
		// dropped.
		LoggerManager logger = new LoggerManager(logDir, "backup", 2);
		logger.log(1, "starting");
		logger.log(3, "details");
		logger.logError(2, "object not found");
		// An error logged without a level is written with the exception's message after the text.
		logger.logError("Extraction failed", new Exception("disk full"));
		logger.closeLogFile();

		String log = new String(Files.readAllBytes(new File(logDir, "backup").toPath()), StandardCharsets.UTF_8);
		String stamp = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}: ";
		assertTrue(log, log.matches("(?s)D " + stamp + "starting \n.*"));
		assertTrue(log, log.matches("(?s).*\nE " + stamp + "object not found \n.*"));
		assertTrue(log, log.matches("(?s).*\nE " + stamp + "Extraction failed disk full \n.*"));
		// level 3: the message and the stack trace are left out, with no blank line in their place
		assertEquals(log, -1, log.indexOf("details"));
		assertEquals(log, -1, log.indexOf("java.lang.Exception"));
		// Three lines remain: starting, object not found and Extraction failed.
		assertEquals(log, 3, log.split("\n").length);
	}
}
