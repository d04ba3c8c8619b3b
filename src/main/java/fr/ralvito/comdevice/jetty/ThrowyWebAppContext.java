package fr.ralvito.comdevice.jetty;

import fr.ralvito.comdevice.swing.listener.AllListeners;

import org.apache.log4j.Logger;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Extends {@link WebAppContext} to be notified when jetty state changed.
 *
 */
public class ThrowyWebAppContext extends WebAppContext {

	private static final Logger LOG = Logger.getLogger("ccd");

	@Override
	protected void doStart() throws Exception {
		super.doStart();
		AllListeners.getInstance().notifyJettyStateChanged();
		// if the webApp failed to start, log the cause and rethrow it
		if (this.getUnavailableException() != null) {
			LOG.warn(this.getUnavailableException());
			throw (Exception)this.getUnavailableException();
		}
	}

	@Override
	protected void doStop() throws Exception {
		try {
			super.doStop();
			this.stop();
		} catch (Exception exc) {
			LOG.error("stop exception: ", exc);
		}
		AllListeners.getInstance().notifyJettyStateChanged();
	}

}
