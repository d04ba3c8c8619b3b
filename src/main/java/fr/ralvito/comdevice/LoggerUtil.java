/*
 * Reconfigures log4j while the program runs. updateLog4jConfiguration reloads the log
 * configuration file and points the rolling appender named "file" at the application log file,
 * with a size and level from the versions properties or a given size; changeLogLevel applies a new
 * level to every logger, optionally resizing the file, and saves the level; getProperties reports
 * the current settings. The static log field starts as the "ccd" logger and is switched to the
 * root logger by updateLog4jConfiguration, so getProperties finds the appender only after that
 * method has run, as main does at startup.
 */
package fr.ralvito.comdevice;

import fr.ralvito.comdevice.config.Configuration;
import fr.ralvito.comdevice.config.ConfigurationProperties;
import fr.ralvito.comdevice.utils.FileUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;

/**
 * Fonctions utiles pour la gestion des logs
 * 
 */
public final class LoggerUtil
{
	private static Logger log = Logger.getLogger("ccd");
	
	public static final String LOGAPPENDER_NAME = "file";
	public static final Level DEFAULT_LOGLEVEL = Level.INFO;
	public static final Level DEFAULT_OTHERSAPPENDERS_LOGLEVEL = Level.WARN;
	public static final String DEFAULT_LOGMAXFILESIZE = "1MB";

	private LoggerUtil()
	{}

	/**
	 * Met à jour la configuration des logs à partir du fichier log4j.properties
	 * 
	 * @param maxFileSize Permet de d'indiquer la taille max du fichier de log
	 */
	public static void updateLog4jConfiguration(Integer maxFileSize)
	{
		// From here on, warnings from this class and getProperties go through the root logger.
		log = Logger.getRootLogger();
		log.removeAllAppenders();
		
		PropertyConfigurator.configure(FileUtils.getApplicationFileName(FileUtils.LOG_CONFIG_FILE));
		
		Appender appender = log.getAppender(LOGAPPENDER_NAME);
		// Only a root appender named "file" of type RollingFileAppender is adjusted; otherwise the
		// file's settings stand as read.
		if (appender != null && appender instanceof RollingFileAppender)
		{
			((RollingFileAppender) appender).setFile(FileUtils.getApplicationLogFile().getAbsolutePath());
			// A null size means a full reload: size from the versions properties, falling back to
			// "1MB" on NumberFormatException, plus the root level; a given size is taken as bytes
			// and the level is left as the file sets it.
			if (maxFileSize == null)
			{
				try
				{
					((RollingFileAppender) appender).setMaxFileSize(Configuration.getVersionsProperties().getLogMaxFileSize());
				}
				catch(NumberFormatException exc)
				{
					((RollingFileAppender) appender).setMaxFileSize(DEFAULT_LOGMAXFILESIZE);
				}
				
				Level level = getLevelFromString(Configuration.getVersionsProperties().getLogLevel());
				log.setLevel(level);
			}
			else
			{
				((RollingFileAppender) appender).setMaximumFileSize(maxFileSize.intValue());
			}
			((RollingFileAppender) appender).activateOptions();
		}
	}
	
	/**
	 * Digits below 10 are scaled by 10000 onto log4j's scale, so "3" gives 30000, WARN; larger
	 * numbers are used as they are, other strings are read as level names such as "DEBUG", and
	 * unknown or null input gives INFO.
	 */
	private static Level getLevelFromString(String s)
	{
		Level level = DEFAULT_LOGLEVEL;
		try
		{
			int val = Integer.parseInt(s);
			if (val < 10)
			{
				val *= 10000;
			}
			level = Level.toLevel(val, level);
		}
		catch(NumberFormatException exc)
		{
			level = Level.toLevel(s, level);
		}
		catch(NullPointerException exc)
		{
			log.warn("Unknown level=" + s, exc);
		}
		return level;
	}
	
	/**
	 * Null or non-integer input gives null, which changeLogLevel treats as leaving the size
	 * unchanged.
	 */
	private static Integer getSizeFromString(String maxFileSizeAsString)
	{
		Integer result = null;
		if (maxFileSizeAsString != null)
		{
			try
			{
				result = Integer.parseInt(maxFileSizeAsString);
			}
			catch(NumberFormatException exc)
			{
				log.warn("Invalid size=" + maxFileSizeAsString);
			}
		}
		return result;
	}
	
	/**
	 * Changer le niveau de log de l'applicatif (fr.ralvito)
	 */
	public static Level changeLogLevel(String levelAsString, String maxFileSizeAsString) throws LogSettingsNoChangeException
	{
		Level newLevel = getLevelFromString(levelAsString);
		Integer newSize = getSizeFromString(maxFileSizeAsString);
		
		Logger root = Logger.getRootLogger();
		// A new size alone is enough to proceed, even when the level is unchanged.
		if (root.getEffectiveLevel().equals(newLevel) && newSize == null)
		{
			throw new LogSettingsNoChangeException();
		}
		
		// Reconfiguring from log4j.properties resets the root level, so it runs before the new
		// levels are set.
		if (newSize != null)
		{
			updateLog4jConfiguration(newSize);
		}
		
		root.setLevel(newLevel);
		// Loggers outside fr.ralvito get the level configured in the versions properties.
		Level othersLoggersLevel = getLevelFromString(Configuration.getVersionsProperties().getOthersLoggersLevel());
		
		Enumeration<Logger> allLoggers = root.getLoggerRepository().getCurrentLoggers();
		while (allLoggers.hasMoreElements()) 
		{
		    Logger tmpLogger = allLoggers.nextElement();
		    // Loggers under fr.ralvito get the new level, and all others get the configured
		    // level for other loggers.
		    if (tmpLogger.getName().startsWith("fr.ralvito"))
		    {
		    	tmpLogger.setLevel(newLevel);
		    }
		    else
		    {
		    	tmpLogger.setLevel(othersLoggersLevel);
		    }
		}
		
		// Only the level is saved; a new file size is not stored.
		Properties prop = new Properties();
		prop.put(ConfigurationProperties.LOGLEVEL_PROPERTIES, newLevel.toString());
		try
		{
			Configuration.save(prop);
		}
		catch(IOException exc)
		{
			log.warn("Unable to save log level", exc);
		}
		
		// Logged at FATAL so the lines are written at almost any configured level.
		log.fatal("> Log level for fr.ralvito= " + newLevel);
		log.fatal("> Log level for others= " + othersLoggersLevel);
		
		return newLevel;
	}	
	
	/**
	 * Retourne les propriétés liées aux logs de l'appli ComDevice
	 * 	"path"
	 * 	"log4j"
	 *  "level"
	 * 	"priority" 	
	 * 	"maxfilesize"
	 * @return
	 */
	public static Properties getProperties()
	{
		// The Level, its int and the file size are stored as objects, and Properties.getProperty
		// returns null for non-strings, so those entries must be read with get; "maxfilesize" is
		// present only when the appender exists.
		Properties prop = new Properties();
		
		Level level = Logger.getRootLogger().getEffectiveLevel();
		prop.put("path", FileUtils.getApplicationLogDir().getAbsolutePath());
		prop.put("level", level);
		prop.put("log4j", level.toString());
		prop.put("priority", level.toInt());
		
		Appender appender = log.getAppender(LOGAPPENDER_NAME);
		if (appender != null && appender instanceof RollingFileAppender)
		{
			prop.put("maxfilesize", ((RollingFileAppender) appender).getMaximumFileSize());
		}
		return prop;
	}
}
