/*
 * Covers two values read early at start: the message language when the language file names no
 * lang, and the version when no app.properties resource can be found.
 */
package fr.ralvito.comdevice;

import static org.junit.Assert.assertEquals;

import fr.ralvito.comdevice.i18n.Msg;
import fr.ralvito.comdevice.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the start reads before anything else: the language of the messages and the jar's version.
 */
public class StartTest {

	@BeforeClass
	public static void prepare() throws Exception {
		TestHome.prepare();
	}

	@Test
	public void languageFileWithoutLangKeepsTheDefaultLocale() throws Exception {
		File langFile = FileUtils.getApplicationFile("lang_install.properties");
		// The file exists but has no lang key, so a newly built Msg must return the same strings
		// as the shared instance.
		TestHome.write(langFile, "# no lang here\n");
		try {
			// Reflection builds a new Msg that reads the file written above, whereas getInstance
			// returns whatever instance already exists.
			Constructor<Msg> constructor = Msg.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			assertEquals(Msg.getInstance().getString("appli.title.error"), constructor.newInstance().getString("appli.title.error"));
		} finally {
			// The file is deleted in finally so that any Msg built later does not read it.
			langFile.delete();
		}
	}

	@Test
	public void versionWithoutAppPropertiesIsUnknown() throws Exception {
		// VersionInfo alone, beside log4j, in a class loader that has no app.properties
		File classes = new File("target/version-only");
		// Only this one class file is copied, so the new loader finds VersionInfo but none of the
		// project's resources.
		File versionClass = new File(classes, "fr/ralvito/comdevice/VersionInfo.class");
		versionClass.getParentFile().mkdirs();
		try (InputStream in = VersionInfo.class.getResourceAsStream("VersionInfo.class")) {
			Files.copy(in, versionClass.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		URL log4j = Logger.class.getProtectionDomain().getCodeSource().getLocation();
		// With the platform loader as parent, the test classpath cannot be reached through
		// delegation, so VersionInfo is loaded and initialized again in isolation; the log4j jar
		// is added next to it.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL(), log4j }, ClassLoader.getPlatformClassLoader())) {
			Class<?> versionInfo = Class.forName(VersionInfo.class.getName(), true, loader);
			// The static field is read reflectively from the isolated class, and "?" is the value
			// expected when no version properties are found.
			assertEquals("?", versionInfo.getField("MAJOR_VERSION").get(null));
		}
	}
}
