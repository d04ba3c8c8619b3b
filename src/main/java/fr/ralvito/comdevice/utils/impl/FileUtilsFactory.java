package fr.ralvito.comdevice.utils.impl;

import fr.ralvito.comdevice.utils.interfaces.FileUtilsInterface;

import org.apache.commons.lang3.SystemUtils;

/**
 * Factory permettant de fournir une implementation de FileUtilsInterface suivant le systeme d'operation.
 * Voir {@link FileUtilsInterface}.
 */
public final class FileUtilsFactory {

	/**
	 * Mac is tested first; any system that is neither Mac nor Windows gets the Unix
	 * implementation.
	 */
	public static FileUtilsInterface createFileUtils(){
		FileUtilsInterface fileUtils;
	    if (SystemUtils.IS_OS_MAC) {
	        fileUtils=new FileUtilsMac();
	    } else if (SystemUtils.IS_OS_WINDOWS){
	        fileUtils=new FileUtilsWindows();
	    } else {
	        fileUtils=new FileUtilsUnix();
	    }
		return fileUtils;
	}
    
}
