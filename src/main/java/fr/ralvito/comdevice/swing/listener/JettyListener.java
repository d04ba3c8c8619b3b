/*
 * Callback run when the Jetty server's handlers change state.
 */
package fr.ralvito.comdevice.swing.listener;

import java.util.EventListener;
import java.util.EventObject;

public interface JettyListener extends EventListener {
	public void jettyStateChanged(EventObject evt);
}
