/*
 * Checks LoggerUtil.changeLogLevel. A level given by name or by number is applied to the root
 * logger and to the application's own loggers, leaves an outside logger alone, and is written to
 * versions.properties. Repeating a level with no size throws, while a size counts as a change and
 * updates maxfilesize.
 */
package fr.ralvito.comdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.ralvito.comdevice.utils.FileUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Log level changes, as /manage?cmd=setloglevel asks for them.
 */
public class LoggerUtilTest {

	@BeforeClass
	public static void prepare() throws Exception {
		// All tests share one prepared application directory, so the versions.properties read
		// below is the file that changeLogLevel writes.
		TestHome.prepare();
	}

	private static String versionsFile() throws Exception {
		// ISO-8859-1 maps every byte to one char, so decoding cannot fail and the contains checks
		// see the saved lines as written.
		return new String(Files.readAllBytes(FileUtils.getApplicationFile("versions.properties").toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void levelByNameOrNumberIsAppliedAndSaved() throws Exception {
		Logger own = Logger.getLogger("fr.ralvito.test");
		Logger other = Logger.getLogger("org.other.test");

		assertEquals(Level.DEBUG, LoggerUtil.changeLogLevel("DEBUG", null));
		assertEquals(Level.DEBUG, Logger.getRootLogger().getLevel());
		assertEquals(Level.DEBUG, own.getLevel());
		// The outside logger must stay at WARN instead of following the root to DEBUG.
		assertEquals(Level.WARN, other.getLevel());
		assertTrue(versionsFile().contains("loglevel=DEBUG"));

		// a number below 10 is a log4j level divided by 10000: 3 is WARN
		assertEquals(Level.WARN, LoggerUtil.changeLogLevel("3", null));
		assertEquals(Level.WARN, own.getLevel());
		assertTrue(versionsFile().contains("loglevel=WARN"));
	}

	@Test(expected = LogSettingsNoChangeException.class)
	public void sameLevelWithoutSizeChangesNothing() throws Exception {
		LoggerUtil.changeLogLevel("ERROR", null);
		// Only the second identical call must throw, because the first one may or may not be a
		// change depending on the level earlier tests left.
		LoggerUtil.changeLogLevel("ERROR", null);
	}

	@Test
	public void sizeResizesTheLogFileAndKeepsTheNewLevel() throws Exception {
		LoggerUtil.changeLogLevel("INFO", null);
		// This is the same level as the previous call, but adding a size makes it a change, so
		// nothing is thrown and the size is stored as a Long.
		assertEquals(Level.INFO, LoggerUtil.changeLogLevel("INFO", "204800"));
		assertEquals(204800L, LoggerUtil.getProperties().get("maxfilesize"));

		// log4j.properties, read again for the size, says INFO
		assertEquals(Level.WARN, LoggerUtil.changeLogLevel("WARN", "102400"));
		assertEquals(Level.WARN, Logger.getRootLogger().getLevel());
		assertEquals(102400L, LoggerUtil.getProperties().get("maxfilesize"));
	}
}
