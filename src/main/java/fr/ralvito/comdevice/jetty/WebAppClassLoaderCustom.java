package fr.ralvito.comdevice.jetty;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jetty.webapp.WebAppClassLoader;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Class loader d'une webapp, fermé à l'arrêt de la webapp pour libérer les jars du war.
 */
public class WebAppClassLoaderCustom extends WebAppClassLoader {

	private static final Logger LOG = Logger.getLogger("ccd");

	public WebAppClassLoaderCustom(final WebAppContext context) throws IOException {
		super(context);
	}

	@Override
	public void close() {
		try {
			super.close();
		} catch (IOException exc) {
			LOG.warn("close webapp class loader", exc);
		}
	}
}
