/*
 * Joins a map's entries into a form-encoded string in the map's iteration order, URL-encoding keys
 * and values as UTF-8.
 */
package fr.ralvito.comdevice.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Construit les paramètres d'un formulaire HTTP : k=v&k2=v2, encodés en UTF-8.
 */
public final class ParameterStringBuilder {

	private ParameterStringBuilder() {
	}

	public static String getParamsString(Map<String, String> params) {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The separator goes before every entry except the first, and an empty map yields an
			// empty string.
			if (result.length() > 0) {
				result.append('&');
			}
			result.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8));
			result.append('=');
			result.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
		}
		return result.toString();
	}
}
