package fr.ralvito.comdevice;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Both values are read once from app.properties when the class loads.
 */
public final class VersionInfo {

	public static final String APP_PROPERTIES_FILE = "app.properties";

	public static final String MAJOR_VERSION;
	public static final String BUILD_TIMESTAMP;

	static {
		Logger LOG = Logger.getLogger("ccd");

		Properties app = new Properties();
		// "?" stays when app.properties is missing or loading it throws an IOException; a key absent
		// from the file yields null instead.
		String majorVersion = "?";
		String buildTimestamp = "?";
		try (InputStream appStream = VersionInfo.class.getClassLoader().getResourceAsStream(APP_PROPERTIES_FILE)) {
			if (appStream == null) {
				throw new FileNotFoundException(APP_PROPERTIES_FILE);
			}
			app.load(appStream);
			majorVersion = app.getProperty("major_version");
			buildTimestamp = app.getProperty("timestamp");
		} catch (IOException exc) {
			LOG.error("app properties not found: Inconsistent jar file!", exc);
		}
		MAJOR_VERSION = majorVersion;
		BUILD_TIMESTAMP = buildTimestamp;
	}

	private VersionInfo() {
		/* Hide public constructor */
	}

}
