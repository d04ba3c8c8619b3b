/*
 * Receives the events sent by AllListeners.notifyVersionChanged.
 */
package fr.ralvito.comdevice.swing.listener;

import java.util.EventListener;

public interface VersionChangedListener extends EventListener {
	public void versionChanged(VersionChangedEvent evt);
}
