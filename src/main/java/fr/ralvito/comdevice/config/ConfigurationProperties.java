package fr.ralvito.comdevice.config;

import fr.ralvito.comdevice.LoggerUtil;

import java.util.Properties;

/**
 * Properties de configuration de l'application.
 */
public final class ConfigurationProperties extends Properties {

	private static final long serialVersionUID = 1L;

	// environment = environment
	public static final String ENVIRONMENT_PROPERTIES = "environment";
	public static final String DEPLOYMENTAREA_PROPERTIES = "deploymentArea";
	// urlWsdl = url
	public static final String URLWSDL_PROPERTIES = "urlWsdl";
	// urlDownload = url
	public static final String URLDOWNLOAD_PROPERTIES = "urlDownload";
	// loglevel = TRACE/DEBUG/INFO
	public static final String LOGLEVEL_PROPERTIES = "loglevel";
	// loglevel_othersappenders = TRACE/DEBUG/INFO
	public static final String LOGLEVEL_OTHERSAPPENDERS_PROPERTIES = "loglevel_othersappenders";
	// logmaxfilesize = taille maxi du fichier de log (ex. 1MB)
	public static final String LOGMAXFILESIZE_PROPERTIES = "logmaxfilesize";
	// isupdatespossible = true or false
	public static final String ISUPDATEPOSSIBLE_PROPERTIES = "isupdatespossible";

	/**
	 * Package-private: instances are created within the config package, as Configuration does.
	 */
	ConfigurationProperties() {
		/**
		 * Utilisation du constructeur par defaut
		 */
	}

	/**
	 * Permet d'obtenir l'environnement.
	 * 
	 * @return environnement, par defaut, PROD
	 */
	public String getEnvironment() {
		// Unlike the log getters, the value is not trimmed; PROD applies only when the key is
		// absent.
		return this.getProperty(ENVIRONMENT_PROPERTIES, "PROD");
	}

	/**
	 * Permet d'obtenir la référence à l'environnement de déploiement
	 * 
	 * @return indication de la zone de déploiement
	 */
	public String getDeploymentArea() {
		// This and getUrlWsdl return null when the key is absent.
		return this.getProperty(DEPLOYMENTAREA_PROPERTIES);
	}

	/**
	 * Permet d'obtenir l'url WSDL
	 * 
	 * @return url WSDL
	 */
	public String getUrlWsdl() {
		return this.getProperty(URLWSDL_PROPERTIES);
	}

	/**
	 * Permet d'obtenir l'endroit ou sont telechargees les mises à jour
	 * 
	 * @return url download
	 */
	public String getUrlDownload() {
		// No default here: urlDownload must be present, since the value is trimmed.
		return this.getProperty(URLDOWNLOAD_PROPERTIES).trim();
	}

	/**
	 * Permet d'obtenir le niveau de log
	 * 
	 * @return niveau de log pour l'environnement d'execution, par defaut :
	 *         {@link LoggerUtil#DEFAULT_LOGLEVEL}
	 */
	public String getLogLevel() {
		return this.getProperty(LOGLEVEL_PROPERTIES, LoggerUtil.DEFAULT_LOGLEVEL.toString()).trim();
	}

	/**
	 * Permet d'obtenir le niveau de log des autres loggers
	 * 
	 * @return niveau de log pour l'environnement d'execution, par defaut :
	 *         {@link LoggerUtil#DEFAULT_OTHERSAPPENDERS_LOGLEVEL}
	 */
	public String getOthersLoggersLevel() {
		return this.getProperty(LOGLEVEL_OTHERSAPPENDERS_PROPERTIES, LoggerUtil.DEFAULT_OTHERSAPPENDERS_LOGLEVEL.toString())
				.trim();
	}

	/**
	 * Permet d'obtenir la capacite maxi acceptee par le logger
	 * 
	 * @return taille du logger, par defaut : 1MB
	 */
	public String getLogMaxFileSize() {
		// "1MB" applies only when the key is absent; an empty value stays empty.
		return this.getProperty(LOGMAXFILESIZE_PROPERTIES, LoggerUtil.DEFAULT_LOGMAXFILESIZE).trim();
	}

	/**
	 * Permet de lire une propriete booleenne.
	 * 
	 * @param property    la propriete du fichier de properties
	 * @param defaultBool la valeur de la propriete par defaut si elle n'existe pas
	 *                    dans le fichier de properties
	 * 
	 * @return boolean la valeur de la propriete
	 * 
	 */
	private boolean getBooleanProperty(final String property, final boolean defaultBool) {
		// Boolean.parseBoolean gives true only for "true" in any case. Any other present value,
		// even "yes" or "1", gives false whatever the default.
		String value = this.getProperty(property, defaultBool ? "true" : "false");
		return Boolean.parseBoolean(value);
	}

	/**
	 * Permet de lire une propriete booleenne, false par defaut.
	 * 
	 * @param property la propriete du fichier de properties
	 * 
	 * @return boolean la valeur de la propriete
	 * 
	 */
	public boolean getBooleanProperty(final String property) {
		return this.getBooleanProperty(property, false);
	}

	/**
	 * Permet de verifier si l'update est possible.
	 * 
	 * @return true si l'update est possible; false si elle ne l'est pas
	 */
	public boolean isUpdatesPossible() {
		// An absent key means true; a present but unrecognised value means false.
		return this.getBooleanProperty(ISUPDATEPOSSIBLE_PROPERTIES, true);
	}

}
