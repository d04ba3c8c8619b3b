/*
 * Holds Jetty settings in a map keyed by property name. The package-private constructor seeds the
 * defaults, so JettyConfigurationFactory builds instances and overlays values read from a file.
 * Typed getters convert the stored value through toString, falling back to the property's default
 * and then to 0 or false.
 */
package fr.ralvito.comdevice.jetty.configuration;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Contains Jetty property<br>
 * By default, sets min threads to 10 and max threads to 200, idle time to 60
 * seconds
 *
 */
public class JettyConfiguration {

	private static final Logger LOG = Logger.getLogger("ccd");

	/**
	 * One JettyProperty per key; putting a key again replaces the earlier entry.
	 */
	private final Map<String, JettyProperty> properties = new HashMap<>();

	/*
	 * Default jetty property
	 */
	JettyConfiguration() {
		put(new JettyProperty("threads.min", 10));
		put(new JettyProperty("threads.max", 200));
		// Milliseconds: 60000 is the 60-second idle time of the class comment.
		put(new JettyProperty("threads.timeout", 60000));
		
		put(new JettyProperty("jetty.output.buffer.size", 32768));
		put(new JettyProperty("jetty.request.header.size", 8192));
		put(new JettyProperty("jetty.response.header.size", 8192));
		put(new JettyProperty("jetty.send.server.version", true));
		put(new JettyProperty("jetty.send.date.header", false));
		put(new JettyProperty("jetty.dump.start", false));
		put(new JettyProperty("jetty.dump.stop", false));
		put(new JettyProperty("jetty.output.buffer.size", 32768));
		put(new JettyProperty("jetty.request.header.size", 8192));
		// 128 * 1024 evaluates to 131072.
		put(new JettyProperty("jetty.max.form.content.size", 128 * 1024));

	}

	private void put(JettyProperty jettyProperty) {
		properties.put(jettyProperty.getKey(), jettyProperty);
	}

	public Object getProperty(String key) {
		JettyProperty property = properties.get(key);
		if (property != null) {
			return property.getValue();
		}
		return null;
	}

	/**
	 * A new key gets a property with a null default, so the typed getters read only its set value;
	 * an existing key keeps its default and only its value changes.
	 */
	public void addOrUpdateProperty(String key, Object value) {
		JettyProperty property = properties.get(key);
		if (property == null) {
			property = new JettyProperty(key, null);
			property.setValue(value);
			properties.put(key, property);
		} else {
			property.setValue(value);
		}
	}

	/**
	 * Lookup order is value, then default, then 0. For example, a file value of 300 for
	 * threads.max yields 300, while abc logs a warning and yields 0; unknown keys also yield 0.
	 */
	public int getIntProperty(String key) {
		try {
			JettyProperty property = properties.get(key);
			if (property == null) {
				return 0;
			} else {
				if (property.getValue() != null) {
					return Integer.parseInt(property.getValue().toString());
				} else {
					if (property.getDefaultValue() == null) {
						return 0;
					} else {
						return Integer.parseInt(property.getDefaultValue().toString());
					}
				}
			}
		} catch (NumberFormatException exc) {
			LOG.warn("Bad value for property:" + key, exc);
			return 0;
		}
	}

	/**
	 * Same order as getIntProperty; Boolean.parseBoolean gives true only for "true" in any case,
	 * so any other text reads as false.
	 */
	public boolean getBoolProperty(String key) {
		try {
			JettyProperty property = properties.get(key);
			if (property == null) {
				return false;
			} else {
				if (property.getValue() != null) {
					return Boolean.parseBoolean(property.getValue().toString());
				} else {
					if (property.getDefaultValue() == null) {
						return false;
					} else {
						return Boolean.parseBoolean(property.getDefaultValue().toString());
					}
				}
			}
		} catch (NumberFormatException exc) {
			LOG.warn("Bad value for property:" + key, exc);
			return false;
		}
	}

}
