/*
 * Supplies localized UI strings from the "comdevice" resource bundle through one lazily created
 * shared instance. The constructor chooses the locale and loads the bundle once, so later changes
 * to the language file take effect only in a new instance. getString returns "??" for a missing
 * key instead of throwing, and the withoutHtml variants remove markup.
 */
package fr.ralvito.comdevice.i18n;

import fr.ralvito.comdevice.utils.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public final class Msg {
	private static final Logger LOG = Logger.getLogger("ccd");

	private static final String LANG_INSTALL_FILENAME = "lang_install.properties";
	private static final String RESOURCE_BUNDLE_PREFIX = "comdevice";
	private static Msg instance = null;
	private final ResourceBundle rb;

	/**
	 * Locale comes from "lang" in lang_install.properties. If the file cannot be read or has no
	 * "lang", the JVM default locale is kept.
	 */
	private Msg() {

		Locale locale = Locale.getDefault();
		Properties prop = new Properties();
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(FileUtils.getApplicationFile(LANG_INSTALL_FILENAME));
			prop.load(inputStream);
			final String lang = prop.getProperty("lang");
			if (lang != null) {
				// For example, lang=fr asks for the French bundle; ResourceBundle falls back to
				// more general bundles when no exact match exists.
				locale = new Locale(lang);
			}
		} catch (IOException e) {
			// An unreadable or missing file is only logged, and the JVM default locale is kept.
			LOG.warn(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LOG.warn(e);
				}
			}
		}

		rb = ResourceBundle.getBundle(RESOURCE_BUNDLE_PREFIX, locale);
	}

	public static Msg getInstance() {
		if (instance == null) {
			instance = new Msg();
		}
		return instance;
	}

	public String getString(final String key) {
		try {
			return this.rb.getString(key);
		} catch (MissingResourceException e) {
			LOG.warn("Resourcebundle not found, key=" + key, e);
			return "??";
		}
	}

	public String getStringWithoutHtml(final String key) {
		return withoutHtml(this.getString(key));
	}

	public static String withoutHtml(final String string) {
		// Removes every "<...>" span, so "<b>Hi</b>" becomes "Hi", while a lone "<" with no
		// closing ">" stays in place.
		return string.replaceAll("<[^>]*>", "");
	}

}
