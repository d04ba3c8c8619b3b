/*
 * Builds a JettyConfiguration from its defaults, then overlays every key found in the
 * application's start.ini, read as a Java properties file. A missing or unreadable file is only
 * logged, so read always returns a configuration, holding defaults alone or the keys loaded before
 * the failure.
 */
package fr.ralvito.comdevice.jetty.configuration;

import fr.ralvito.comdevice.utils.FileUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

public final class JettyConfigurationFactory {
	private static final Logger LOG = Logger.getLogger("ccd");
	private static final String START_INI_FILENAME = "start.ini";

	private JettyConfigurationFactory() {
	}

	public static JettyConfiguration read() {
		JettyConfiguration jettyConfiguration = new JettyConfiguration();
		FileInputStream inputStream = null;
		Properties prop;
		try {
			inputStream = new FileInputStream(FileUtils.getApplicationFile(START_INI_FILENAME));
			prop = new Properties();
			prop.load(inputStream);
			Enumeration<Object> enumer = prop.keys();
			while (enumer.hasMoreElements()) {
				// Keys loaded by Properties are Strings; each one replaces a default's value or
				// adds a new property.
				String key = (String)enumer.nextElement();
				jettyConfiguration.addOrUpdateProperty(key, prop.get(key));
			}

		} catch (FileNotFoundException exc) {
			LOG.warn(START_INI_FILENAME +": file not found!", exc);
		} catch (IOException exc) {
			LOG.warn(START_INI_FILENAME +": error while reading file!", exc);
		} finally {
			// The stream is null when opening the file failed, leaving nothing to close.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException exc) {
					LOG.warn(START_INI_FILENAME +": stream error!", exc);
				}
			}
		}
		return jettyConfiguration;
	}

}
