/*
 * Turns one log line into a Label by matching it against a regular expression and parsing the
 * first group as a date. The expression and the date format come from the read-only configuration,
 * with built-in defaults, and both are loaded once into static fields on the first create call.
 */
package fr.ralvito.comdevice.labelreprint;

import fr.ralvito.comdevice.config.Configuration;
import fr.ralvito.comdevice.config.ConfigurationProperties;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Label factory by regexp.
 *
 */
public final class LabelFactory {

	private static final String REGEXP_LABEL = "REGEXP_LABEL";

	/**
	 * Five groups of at least two characters each: for the line "[ts] AB;CD;EF;GH", group 1 is
	 * "[ts]" with the brackets kept so the date format can match them, then AB, CD, EF and GH.
	 */
	private final static String DEFAULT_REGEXP =
			"^(\\[...*\\]) (...*);(...*);(...*);(...*)$";

	private static String regexpLine = null;

	private static final String DEFAULT_DATE_FORMAT = 
			"[yyyy-MM-dd HH:mm:ss,SSS]";

	private static final String DATE_FORMAT_LABEL = "DATE_FORMAT_LABEL";

	private static DateFormat dateFormat;

	private LabelFactory() {
	}

	private static void init() {
		if (regexpLine == null) {
			// get labels log params
			ConfigurationProperties configuration = 
					Configuration.getReadonlyProperties();
			regexpLine = configuration.getProperty(REGEXP_LABEL, 
					DEFAULT_REGEXP);
			String dateFormatStr = configuration.getProperty(DATE_FORMAT_LABEL,
					DEFAULT_DATE_FORMAT);
			dateFormat = new SimpleDateFormat(dateFormatStr);
		}
	}

	public static Label create(String text) throws ParseException {

		init();

		Label label = null;
		try {
			Pattern p = Pattern.compile(regexpLine);
			Matcher m = p.matcher(text);
			if (!m.matches()) {
				throw new ParseException("Parse log label error, no match", 0);
			}
			// Guards against a configured expression that does not have exactly five groups.
			if (m.groupCount() != 5) {
				throw new ParseException("Parse log label error, group count="
						+ m.groupCount(), 0);
			}
			// label regexp groups are:
			// 1: date
			// 2 : TRK
			// 3 : printer name
			// 4 : port
			// 5 : flux name
			Date date = dateFormat.parse(m.group(1));
			label = new Label(m.group(2), date, m.group(3), m.group(4),m.group(5));
		}
		catch (ParseException exc) {
			// Any parse failure is caught here, so the caller gets null instead of the exception.
			exc.printStackTrace();
		}
		return label;
	}

}
