/*
 * Reads desktop variables once at class load and reports Linux under GNOME when
 * XDG_CURRENT_DESKTOP contains GNOME, matched case-sensitively, e.g. "ubuntu:GNOME".
 */
package fr.ralvito.comdevice.utils;

import org.apache.commons.lang3.SystemUtils;

public class OsUtils {

	public static final String FFPROFILE=System.getenv("FFPROFILE");
	
	public static final String XDG_CURRENT_DESKTOP=System.getenv("XDG_CURRENT_DESKTOP");

	public static final boolean isGnome=XDG_CURRENT_DESKTOP!=null && XDG_CURRENT_DESKTOP.indexOf("GNOME")!=-1;

	public static boolean isLinuxGnome(){
		return SystemUtils.IS_OS_LINUX && isGnome;
	}

}
