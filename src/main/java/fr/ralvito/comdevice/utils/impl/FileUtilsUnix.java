/*
 * Unix and fallback implementation keeping data in .ralvito/comdevice under the user home, e.g.
 * /home/u/.ralvito/comdevice, with files resolved there; startup installation does nothing.
 */
package fr.ralvito.comdevice.utils.impl;

import fr.ralvito.comdevice.utils.interfaces.FileUtilsInterface;

import java.io.File;

import org.apache.commons.lang3.SystemUtils;

/**
 * Implementation de FileUtilsInterface pour Linux ou autre.
 */
class FileUtilsUnix implements FileUtilsInterface {

	private static final String CONFIG_DIRECTORY=".ralvito/comdevice";

	@Override
	public String getApplicationDirectory(){
		return SystemUtils.getUserHome()+File.separator+CONFIG_DIRECTORY;
	}

	@Override
	public File getApplicationFile(String fileName){
		return new File(getApplicationDirectory(),fileName);
	}

	/**
	 * Left empty, so FileUtils.installLaunchAtStarup has no effect on these systems.
	 */
	@Override
	public void installLaunchAtStartup(){

	}
	
}
