/*
 * Forwards every lifecycle transition of one webapp context to AllListeners, so that interested
 * listeners can refresh the server state they display. Each stage is logged as well. On stopping,
 * it first closes the webapp's custom class loader.
 */
package fr.ralvito.comdevice.jetty;

import fr.ralvito.comdevice.swing.listener.AllListeners;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.jetty.webapp.WebAppContext;

public class JettyLifeCycleListener implements LifeCycle.Listener {
	private static final Logger LOG = Logger.getLogger("ccd");
	private final WebAppContext webapp;

	public JettyLifeCycleListener(final WebAppContext webapp) {
		this.webapp = webapp;
	}

	public void lifeCycleStopping(final LifeCycle event) {
		LOG.info("webapp lifeCycleStopping");
		// Jetty stores the context's temporary directory under this servlet attribute.
		File tempDirectory = (File) webapp.getAttribute("javax.servlet.context.tempdir");

		String baseDirectory = tempDirectory.getName();
		// The loader is closed only when it is the custom class and the temporary directory has a
		// non-empty name.
		if (this.webapp.getClassLoader() instanceof WebAppClassLoaderCustom && !baseDirectory.isEmpty()) {
			((WebAppClassLoaderCustom) this.webapp.getClassLoader()).close();
		}
		AllListeners.getInstance().notifyJettyStateChanged();
	}

	public void lifeCycleStopped(final LifeCycle event) {
		LOG.info("webapp lifeCycleStopped");
		AllListeners.getInstance().notifyJettyStateChanged();
	}

	public void lifeCycleStarting(final LifeCycle event) {
		LOG.info("webapp lifeCycleStarting");
		AllListeners.getInstance().notifyJettyStateChanged();
	}

	public void lifeCycleStarted(final LifeCycle event) {
		LOG.info("webapp lifeCycleStarted");
		AllListeners.getInstance().notifyJettyStateChanged();
	}

	public void lifeCycleFailure(final LifeCycle event, final Throwable cause) {
		// Listeners are notified before the fatal messages are logged.
		AllListeners.getInstance().notifyJettyStateChanged();
		LOG.fatal("lifeCycleFailure! Try to shutdown and relaunch application");
		LOG.fatal(cause);
	}

}
