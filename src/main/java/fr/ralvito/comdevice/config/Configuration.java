/*
 * Loads and stores the application's settings, kept as properties files in the application
 * directory that FileUtils resolves. The versions and comdevice settings are read lazily into
 * cached ConfigurationProperties on first request and reused afterwards. Proxy settings are read
 * fresh on each call into a ProxyParam and written back on demand. save merges extra properties
 * into the cached versions properties and rewrites versions.properties, so getVersionsProperties
 * must have run first. Read failures are only logged and give empty properties or a null proxy,
 * while write failures propagate as IOException.
 */
package fr.ralvito.comdevice.config;

import fr.ralvito.comdevice.proxy.ProxyParam;
import fr.ralvito.comdevice.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public final class Configuration {

	private static final Logger LOG = Logger.getLogger("ccd");

	public static final String PROXY_CONFIG_FILE = "config_proxy.properties";
	private static final String PROXY_SERVER = "PROXY_SERVER";
	private static final String PROXY_PORT = "PROXY_PORT";
	private static final String PROXY_USER = "PROXY_USER";
	private static final String PROXY_PASSWD = "PROXY_PASSWORD";

	public static final String VERSIONS_CONFIG_FILE = "versions.properties";
	/**
	 * Stays null until the first getVersionsProperties call; save and write then modify and
	 * persist this same object.
	 */
	private static ConfigurationProperties versionsProperties = null;
	public static final String COMDEVICE_CONFIG_FILE = "comdevice.properties";
	private static ConfigurationProperties readonlyProperties = null;

	public static final String REPRINT_FEATURE = "REPRINT_FEATURE";

	/**
	 * The first call reads the file and later calls return that same object, even when the read
	 * failed and left it empty, so the file is not read again.
	 */
	public static ConfigurationProperties getVersionsProperties() {
		if (versionsProperties == null) {
			versionsProperties = readFile(VERSIONS_CONFIG_FILE);
		}
		return versionsProperties;
	}

	public static ConfigurationProperties getReadonlyProperties() {
		if (readonlyProperties == null) {
			readonlyProperties = readFile(COMDEVICE_CONFIG_FILE);
		}
		return readonlyProperties;
	}

	/**
	 * A missing file makes the FileInputStream constructor throw FileNotFoundException, an
	 * IOException, so the method logs a warning and returns null.
	 */
	public static ProxyParam readProxySettings() {

		ProxyParam configProxy = null;
		FileInputStream inputStream = null;
		try {
			Properties prop = new Properties();
			File file = FileUtils.getApplicationFile(PROXY_CONFIG_FILE);
			inputStream = new FileInputStream(file);
			if (file.exists()) {
				prop.load(inputStream);
				configProxy = new ProxyParam();
				configProxy.setServer(prop.getProperty(PROXY_SERVER));
				configProxy.setUser(prop.getProperty(PROXY_USER));
				configProxy.setEncodedPassword(prop.getProperty(PROXY_PASSWD));
				// PROXY_PORT must be present and numeric: Integer.parseInt throws
				// NumberFormatException for null or text, and that exception is not caught here.
				configProxy.setPort(Integer.parseInt(prop.getProperty(PROXY_PORT)));
			}
		} catch (IOException exc) {
			LOG.warn("read configuration error:", exc);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LOG.warn("close stream:", e);
				}
			}
		}

		return configProxy;
	}

	public static void writeProxySettings(final ProxyParam configProxy) throws IOException {

		File file = new File(FileUtils.getApplicationDirectory());
		// mkdir creates only the last directory level and its result is ignored; if the directory
		// still does not exist, the FileOutputStream below throws.
		file.mkdir();

		Properties prop = new Properties();
		// All four ProxyParam values must be non-null, because Properties, being a Hashtable,
		// rejects a null value with a NullPointerException.
		prop.put(PROXY_SERVER, configProxy.getServer());
		prop.put(PROXY_USER, configProxy.getUser());
		prop.put(PROXY_PASSWD, configProxy.getEncodedPassword());
		prop.put(PROXY_PORT, Integer.toString(configProxy.getPort()));

		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(FileUtils.getApplicationFile(PROXY_CONFIG_FILE));
			prop.store(outputStream, "Proxy server configuration");
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * Never returns null: when the file cannot be opened or parsed, the result is the empty or
	 * partly loaded object.
	 */
	private static ConfigurationProperties readFile(final String filename) {
		ConfigurationProperties properties = new ConfigurationProperties();
		FileInputStream inputStream = null;
		try {
			LOG.debug("Read file: " + FileUtils.getApplicationFile(filename));
			inputStream = new FileInputStream(FileUtils.getApplicationFile(filename));
			properties.load(inputStream);
		} catch (IOException exc) {
			LOG.warn("read error: " + filename, exc);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LOG.warn("close stream: " + filename, e);
				}
			}
		}
		return properties;
	}

	/**
	 * Rewrites versions.properties with the cached values exactly as they stand.
	 */
	public static void write() throws IOException {
		save(null);
	}

	/**
	 * Permet de sauvegarder dans le fichier de configuration les valeurs des
	 * properties passé en paramètre. On peut appeler {@link #save(Properties)} avec
	 * un null ce qui aura exactement le même comportement que l'appel
	 * {@link #write()}.
	 * 
	 * @param prop les properties à sauvegarder, peut être null ("pas de nouvelles
	 *             properties à sauvegarder en plus")
	 * 
	 * @throws IOException exception de sauvegarde
	 */
	public static void save(final Properties prop) throws IOException {
		// Ajout dans les props de version toutes les props du prop (pas de suppression)
		if (prop != null) {
			// Existing keys are overwritten and no key is removed; versionsProperties must already
			// be loaded, or this line throws NullPointerException.
			versionsProperties.putAll(prop);
		}
		// Sauvegarde :
		File file = new File(FileUtils.getApplicationDirectory());
		FileUtils.ensureDirectoryExists(file);
		// Opening the stream truncates the existing file, so a failure during store leaves it
		// empty or partly written.
		FileOutputStream outputStream = new FileOutputStream(FileUtils.getApplicationFile(VERSIONS_CONFIG_FILE));
		try {
			versionsProperties.store(outputStream, "versions configuration");
		} finally {
			outputStream.close();
		}
	}

}
