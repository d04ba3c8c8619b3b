/*
 * Process-wide registry and dispatcher for three listener kinds: version changes, Jetty state
 * changes and update failures. Callers get it through getInstance and register with the add
 * methods. Each notify method then calls the registered listeners synchronously, in the caller's
 * thread and in registration order.
 */
package fr.ralvito.comdevice.swing.listener;

import fr.ralvito.comdevice.updater.UpdateChecker;
import fr.ralvito.comdevice.utils.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * List of All listeners.
 *
 */
public final class AllListeners {
	/**
	 * Created on the first getInstance call and kept for the life of the class.
	 */
	private static AllListeners instance = null;

	/**
	 * The lists keep registration order and duplicates. Only Jetty listeners can be removed.
	 */
	private final List<VersionChangedListener> versionListeners = new ArrayList<>();
	private final List<JettyListener> jettyListeners = new ArrayList<>();
	private final List<UpdateFailedListener> updateFailedListeners = new ArrayList<>();

	private AllListeners() {

	}

	/**
	 * Retourne l'instance (var static) de la classe.
	 * @return instance
	 */
	public static AllListeners getInstance() {
		if (instance == null) {
			instance = new AllListeners();
		}
		return instance;
	}

	public void addVersionChangedListener(VersionChangedListener l) {
		versionListeners.add(l);
	}

	public void notifyVersionChanged(Version version, UpdateChecker.TypeAction action) {
		VersionChangedEvent evt = new VersionChangedEvent(this, version, action);
		// The size is read again on each step, so a listener added during notification is also
		// called in the same pass.
		for (int i = 0; i < versionListeners.size(); i++) {
			VersionChangedListener l = versionListeners.get(i);
			l.versionChanged(evt);
		}
	}

	public void addJettyStateChangedListener(JettyListener l) {
		jettyListeners.add(l);
	}

	public void removeJettyStateChangedListener(JettyListener l) {
		// Removes only the first equal entry, so a listener added twice stays registered once.
		jettyListeners.remove(l);
	}

	public void notifyJettyStateChanged() {
		for (int i = 0; i < jettyListeners.size(); i++) {
			JettyListener l = jettyListeners.get(i);
			// Jetty listeners always receive a null event object.
			l.jettyStateChanged(null);
		}
	}

	public void addUpdateFailedListener(UpdateFailedListener l) {
		updateFailedListeners.add(l);
	}

	public void notifyUpdateFailed() {
		for (int i = 0; i < updateFailedListeners.size(); i++) {
			updateFailedListeners.get(i).updateFailed();
		}
	}

	public void notifyUpdateFailedWithoutNotif() {
		for (int i = 0; i < updateFailedListeners.size(); i++) {
			updateFailedListeners.get(i).updateFailedWithoutNotif();
		}
	}

}
