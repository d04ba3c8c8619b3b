package fr.ralvito.comdevice.utils.interfaces;

import java.io.File;

/**
 * interface des attributs et méthodes propres à la manipulation de fichiers.
 *
 */
public interface FileUtilsInterface
{
    /**
     * getApplicationDirectory() : donne le chemin vers le répertoire racine de l'application
     * @return String
     */
	String getApplicationDirectory();
	
    /**
     * String APPLICATION_DIR : nom du répertoire racine de l'application.
     */
	static final String APPLICATION_DIR = "chronopostcomdevice";

    /**
     * Donne le fichier de l'application correspondant au nom fourni.
     * @param fileName
     * @return File
     */
	public File getApplicationFile(String fileName);

	/**
	 * Installe le lancement de l'application au démarrage.
	 */
	public void installLaunchAtStartup();
}
