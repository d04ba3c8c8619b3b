/*
 * Immutable event carrying a version and the update action for it;
 * AllListeners.notifyVersionChanged builds it with the registry itself as the source.
 */
package fr.ralvito.comdevice.swing.listener;

import fr.ralvito.comdevice.updater.UpdateChecker;
import fr.ralvito.comdevice.utils.Version;

import java.util.EventObject;

public class VersionChangedEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final Version version;
	private final UpdateChecker.TypeAction action;

	public VersionChangedEvent(Object source, Version version, UpdateChecker.TypeAction action) {
		super(source);
		this.version = version;
		this.action = action;
	}

	public Version getVersion() {
		return version;
	}

	public UpdateChecker.TypeAction getAction() {
		return action;
	}
}
