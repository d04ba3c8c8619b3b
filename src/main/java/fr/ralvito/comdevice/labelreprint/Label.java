package fr.ralvito.comdevice.labelreprint;

import java.util.Date;

/**
 * Label information in labels.log.
 * Each log line is: date TRK;PRINTERNAME;PORT;FLUXNAME
 *
 */
public class Label {

	/** tracking number */
	private final String lt;
	/** date of log */
	private final Date date;
	/** printer name */
	private final String imprimante;
	/** printer port */
	private final String port;
	/** input flux name */
	private final String flux;
	
	Label(String lt, Date date, String imprimante, String port, String flux) {
		this.lt = lt;
		this.date = date;
		this.imprimante = imprimante;
		this.port = port;
		this.flux = flux;
	}

	public String getLt() {
		return lt;
	}

	public Date getDate() {
		return date;
	}

	public String getImprimante() {
		return imprimante;
	}

	public String getPort() {
		return port;
	}

	public String getFlux() {
		return flux;
	}

	/**
	 * @param str capitalized string
	 * @return true if this object contains substring.
	 */
	public boolean found(String str) {
		// str is not upper-cased here, so callers must pass it in capitals. Only tracking number,
		// printer name and port are searched; flux and date never match.
		boolean result = lt.toUpperCase().contains(str);
		if (!result) {
			result = imprimante.toUpperCase().contains(str);
		}
		if (!result) {
			result = port.toUpperCase().contains(str);
		}
		return result;
	}
	
}
