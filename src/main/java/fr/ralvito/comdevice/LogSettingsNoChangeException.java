/*
 * Thrown by changeLogLevel when the requested log settings match the current ones.
 */
package fr.ralvito.comdevice;

public class LogSettingsNoChangeException extends Exception
{
	private static final long serialVersionUID = 1L;
}
