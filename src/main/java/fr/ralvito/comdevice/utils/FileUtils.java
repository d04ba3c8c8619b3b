/*
 * Static entry point for application paths, delegating platform-specific lookups to one
 * FileUtilsInterface built by FileUtilsFactory when the class loads. The application directory is
 * fetched from that implementation once and cached, and the log, labels and webapp paths are all
 * built beneath it. The log-related getters create the application directory and its logs
 * subdirectory on demand, so callers can open those files directly.
 */
package fr.ralvito.comdevice.utils;

import fr.ralvito.comdevice.utils.impl.FileUtilsFactory;
import fr.ralvito.comdevice.utils.interfaces.FileUtilsInterface;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Ensemble des methodes utiles pour les fichier.
 * @see FileUtilsFactory.
 */
public final class FileUtils {
	private static final Logger LOG=Logger.getLogger("ccd");

	private static final String LOG_DIR="logs";
	private static final String LOG_FILENAME="chronopostcomdevice.log";
	private static final String LABELS_FILENAME="labels.log";
	private static final String WEBAPP_DIR="webapp";

	private static String applicationDirectoryCached=null;

	public static final String LOG_CONFIG_FILE="log4j.properties";
	
	private FileUtils(){}

	/**
	 * Nom du fichier sur le disque sans le chemin.
	 */
	public static String getFileName(String fileName){
		final File file=new File(fileName);
		return file.getName();
	}

	public static String getApplicationDirectory() {
		if (applicationDirectoryCached==null) {
			// A null result leaves the cache empty, so each later call asks the implementation
			// again and logs again.
			applicationDirectoryCached=impl.getApplicationDirectory();
			if (applicationDirectoryCached==null) {
				LOG.fatal("Unable to find application data directory ! "
						+"environment var PUBLIC does not exists and CSIDL_COMMON_APPDATA folder path not found.");
			}
		}
		return applicationDirectoryCached;
	}

	public static File getApplicationFile(String fileName) {
		return impl.getApplicationFile(fileName);
	}

	public static String getApplicationFileName(String fileName) {
		return new File(getApplicationDirectory(),fileName).getAbsolutePath();
	}

	public static File getApplicationLogDir() {
		// mkdir creates only the last path element, so the application directory is created before
		// its logs child; if a parent is missing the call fails without notice.
		File file=new File(getApplicationDirectory());
		ensureDirectoryExists(file);
		file=new File(getApplicationDirectory(),LOG_DIR);
		ensureDirectoryExists(file);
		return file;
	}

	public static File getApplicationLogFile() {
		return new File(getApplicationLogDir(),LOG_FILENAME);
	}

	public static File getApplicationLabelsFile(){
		return new File(getApplicationLogDir(),LABELS_FILENAME);
	}

	public static File getWebappDirectory() {
		return new File(getApplicationDirectory(),WEBAPP_DIR);
	}
	public static File getWebappFile(String fileName) {
		return new File(getWebappDirectory(),fileName);
	}

	public static void ensureDirectoryExists(File file) {
		// The boolean from mkdir is dropped, so an existing directory and one that could not be
		// created look the same to callers.
		file.mkdir();
	}

	public static void ensureDirectoriesExists(File file) {
		file.mkdirs();
	}
	
	private static FileUtilsInterface impl=FileUtilsFactory.createFileUtils();

	/**
     * Installe l'application ccd pour demarrer au demarrage du systeme.
     */
    public static void installLaunchAtStarup(){
        impl.installLaunchAtStartup();
    }

}
