/*
 * Checked wrapper carrying any update-service failure as its cause.
 */
package fr.ralvito.comdevice.updater;

public class UpdateException extends Exception {
	private static final long serialVersionUID = 1L;

	public UpdateException(Exception cause) {
		super(cause);
	}
}
