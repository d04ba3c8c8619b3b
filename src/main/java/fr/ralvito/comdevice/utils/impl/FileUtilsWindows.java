/*
 * Windows implementation that places application data in APPLICATION_DIR under the folder named by
 * the PUBLIC environment variable, falling back to the shell's common application data folder
 * through JNA. A null result means both lookups failed, which FileUtils reports as fatal.
 */
package fr.ralvito.comdevice.utils.impl;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.ShlObj;
import com.sun.jna.platform.win32.W32Errors;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;

import fr.ralvito.comdevice.utils.interfaces.FileUtilsInterface;

import java.io.File;

/**
 * Implementation de FileUtilsInterface pour Windows.
 */
final class FileUtilsWindows implements FileUtilsInterface {

	@Override
	public String getApplicationDirectory(){
		String applicationDirectory=getApplicationDirectoryWin();
		// pour code natif et windows xp
		if (applicationDirectory==null)
			applicationDirectory=getApplicationDirectoryWinXp();
		return applicationDirectory;
	}

	private static String getApplicationDirectoryWin(){
		// An unset PUBLIC returns null, which makes getApplicationDirectory try the shell lookup.
		String publicDir=System.getenv("PUBLIC");
		if (publicDir!=null)
			publicDir=publicDir+File.separator+APPLICATION_DIR;
		return publicDir;
	}

	private static String getApplicationDirectoryWinXp(){
		String dir=null;
		// MAX_PATH is the buffer size that SHGetFolderPath expects.
		final char[] pszPath=new char[WinDef.MAX_PATH];
		final WinNT.HRESULT hResult=Shell32.INSTANCE.SHGetFolderPath(null,ShlObj.CSIDL_COMMON_APPDATA,null,ShlObj.SHGFP_TYPE_CURRENT,pszPath);
		// Any result other than S_OK leaves dir null.
		if (hResult.equals(W32Errors.S_OK)){
			// Native.toString reads the buffer up to its first NUL character.
			dir=Native.toString(pszPath)+File.separator+APPLICATION_DIR;
		}
		return dir;
	}

	@Override
	public File getApplicationFile(String fileName){
        return new File(getApplicationDirectory(),fileName);
    }

	@Override
	public void installLaunchAtStartup(){
		// nothing for Windows
	}

}
