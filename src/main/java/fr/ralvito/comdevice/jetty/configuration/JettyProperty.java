package fr.ralvito.comdevice.jetty.configuration;

/**
 * Une propriété Jetty : sa clé, sa valeur par défaut et la valeur lue dans start.ini.
 */
public class JettyProperty {

	private final String key;
	private final Object defaultValue;
	private Object value;

	public JettyProperty(String key, Object defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public String getKey() {
		return key;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
