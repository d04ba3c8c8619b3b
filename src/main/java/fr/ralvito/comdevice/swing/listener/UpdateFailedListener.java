/*
 * Callbacks for a failed update, with or without a user notification.
 */
package fr.ralvito.comdevice.swing.listener;

import java.util.EventListener;

public interface UpdateFailedListener extends EventListener {
	public void updateFailed();
	public void updateFailedWithoutNotif();
}
