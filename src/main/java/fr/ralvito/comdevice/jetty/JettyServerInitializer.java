/*
 * Builds, starts and stops the single embedded Jetty server held in a static field. create reads
 * thread and HTTP tuning values from JettyConfiguration and opens the main port, plus the second
 * port when it is free. It then serves static files from the webapp directory, a ManagerHandler
 * under /manage, and each .war found there as its own webapp context. stop, destroy and
 * getHandlers use the server that create set, so they need create to have run first; before that,
 * getJettyStatus reports "KO".
 */
package fr.ralvito.comdevice.jetty;

import fr.ralvito.comdevice.jetty.configuration.JettyConfiguration;
import fr.ralvito.comdevice.jetty.configuration.JettyConfigurationFactory;
import fr.ralvito.comdevice.swing.listener.AllListeners;
import fr.ralvito.comdevice.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.WebAppContext;

public class JettyServerInitializer {
	private static final Logger LOG = Logger.getLogger("ccd");

	/**
	 * Null until create runs; a later create replaces the reference without stopping the earlier
	 * server.
	 */
	private static Server server;

	private JettyServerInitializer() {
		// private
	}

	public static void create(final int httpPort, final int secondPort) throws Exception {
		LOG.info("JettyServerInitializer create");

		JettyConfiguration jettyConfiguration = JettyConfigurationFactory.read();

		QueuedThreadPool threadPool = new QueuedThreadPool();
		threadPool.setMinThreads(jettyConfiguration.getIntProperty("threads.min"));
		threadPool.setMaxThreads(jettyConfiguration.getIntProperty("threads.max"));
		threadPool.setIdleTimeout(jettyConfiguration.getIntProperty("threads.timeout"));

		server = new Server(threadPool);

		HttpConfiguration httpConfig = new HttpConfiguration();
		httpConfig.setOutputBufferSize(jettyConfiguration.getIntProperty("jetty.output.buffer.size"));
		httpConfig.setRequestHeaderSize(jettyConfiguration.getIntProperty("jetty.request.header.size"));
		httpConfig.setResponseHeaderSize(jettyConfiguration.getIntProperty("jetty.response.header.size"));
		httpConfig.setSendServerVersion(jettyConfiguration.getBoolProperty("jetty.send.server.version"));
		httpConfig.setSendDateHeader(jettyConfiguration.getBoolProperty("jetty.send.date.header"));

		server.setDumpAfterStart(jettyConfiguration.getBoolProperty("jetty.dump.start"));
		server.setDumpBeforeStop(jettyConfiguration.getBoolProperty("jetty.dump.stop"));
		// Registers a JVM shutdown hook so the server is stopped when the process exits.
		server.setStopAtShutdown(true);

		ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(httpConfig));
		connector.setPort(httpPort);
		// -1 leaves SO_LINGER disabled, and the idle timeout is 30000 ms, that is 30 seconds.
		connector.setSoLingerTime(-1);
		connector.setIdleTimeout(30000);

		List<ServerConnector> connectors = new ArrayList<>();
		connectors.add(connector);

		// The second connector is only added when its port is free
		if (!isAllreadyBinded(secondPort)) {
			// The second connector reuses the same HttpConfiguration, so both ports get identical
			// header and buffer limits.
			ServerConnector connector2 = new ServerConnector(server, new HttpConnectionFactory(httpConfig));
			connector2.setPort(secondPort);
			connector2.setSoLingerTime(-1);
			connector2.setIdleTimeout(30000);
			connectors.add(connector2);
		}

		server.setConnectors(connectors.toArray(new ServerConnector[connectors.size()]));

		ContextHandler context = new ContextHandler();

		ResourceHandler resourceHandler = new ResourceHandler();
		// Static files are served straight from the same webapp directory that is scanned for .war
		// files below.
		resourceHandler.setBaseResource(Resource.newResource(FileUtils.getWebappDirectory()));
		context.setHandler(resourceHandler);

		ContextHandlerCollection contexts = new ContextHandlerCollection();
		contexts.addHandler(context);

		ContextHandler mcontext = new ContextHandler();
		mcontext.setHandler(new ManagerHandler());
		mcontext.setContextPath("/manage");
		// "/manage?cmd=..." is answered as it stands, without a redirect to "/manage/"
		mcontext.setAllowNullPathInfo(true);

		contexts.addHandler(mcontext);

		// Create FilenameFilter for *.war
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(final File dir, final String name) {
				// The name is lower-cased before the test, so "APP.WAR" matches as well.
				return name.toLowerCase(Locale.FRANCE).endsWith(".war");
			}
		};

		File dir = FileUtils.getWebappDirectory();
		LOG.info("DIR=" + dir.getAbsolutePath());
		// list returns null when the directory is missing or unreadable, and then no webapp is
		// deployed.
		String warNames[] = dir.list(filter);

		if (warNames != null) {
			for (int i = 0; i < warNames.length; i++) {

				LOG.info("...deploying: " + warNames[i]);
				WebAppContext webapp = new ThrowyWebAppContext();

				// puma.war, in any letter case, is mounted at the root path, and every other war
				// at its name without extension.
				if (warNames[i].equalsIgnoreCase("puma.war")) {
					webapp.setContextPath("/");
				} else {
					webapp.setContextPath("/" + getNameWithoutExt(warNames[i]));
				}
				webapp.setWar(FileUtils.getWebappFile(warNames[i]).getAbsolutePath());
				webapp.setDisplayName(warNames[i]);
				webapp.setLogUrlOnStart(true);

				// The extracted temporary directory is not kept, so each start unpacks the war
				// again.
				webapp.setPersistTempDirectory(false);
				webapp.setMaxFormContentSize(jettyConfiguration.getIntProperty("jetty.max.form.content.size"));

				webapp.addLifeCycleListener(new JettyLifeCycleListener(webapp));
				// The listener is given the same webapp, so on stopping it can close this class
				// loader.
				webapp.setClassLoader(new WebAppClassLoaderCustom(webapp));

				contexts.addHandler(webapp);

			}
		}

		server.setHandler(contexts);

		// Throws when the main port cannot be bound; the exception propagates out of create, and
		// listeners are not notified.
		server.start();
		AllListeners.getInstance().notifyJettyStateChanged();
		LOG.info("JettyServerInitializer end.");
	}

	/**
	 * Cuts at the first dot, so "shop.v2.war" gives "shop" and a name without a dot is returned
	 * unchanged.
	 */
	private static String getNameWithoutExt(final String name) {
		String result = name;
		int index = result.indexOf(".");
		if (index != -1) {
			result = result.substring(0, index);
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public static void stop() {

		try {
			// Threads named "Chrono..." are ended before the server stop; join then waits for the
			// server threads to finish.
			interruptChronoThreads();
			server.stop();
			server.join();
			LOG.info("=== Stopped OK.");
		} catch (Exception exc) {
			LOG.warn("Server stopped with exc.", exc);
		}
	}

	private static void interruptChronoThreads() {
		// activeCount is only an estimate, so enumerate's return value gives the number of entries
		// actually filled; threads that do not fit in the array are skipped.
		int count = Thread.activeCount();
		Thread[] th = new Thread[count];
		count = Thread.enumerate(th);
		for (int i = 0; i < count; i++) {
			Thread t = th[i];
			if (t.getName().startsWith("Chrono")) {
				LOG.info("+++ interrupt " + t.getName());
				// Each matching thread gets stop, then interrupt, then up to 100 ms to end; one
				// still alive after that is only logged.
				t.stop();
				t.interrupt();
				try {
					t.join(100);
				} catch (InterruptedException e) {
					// OK
				}
				if (t.isAlive()) {
					LOG.error("+++ still alive! " + t.getName());
				}
			}
		}
	}

	public static void destroy() {
		try {
			server.destroy();
		} catch (Exception exc) {
			LOG.warn("DESTROY !", exc);
		}
	}

	public static Handler[] getHandlers() {
		return server.getHandlers();
	}

	public static Server getJettyServer() {
		return server;
	}

	/**
	 * Otherwise returns Jetty's lifecycle state name, such as "STARTED" or "STOPPED".
	 */
	public static String getJettyStatus() {
		String state;
		if (getJettyServer() == null) {
			state = "KO";
		} else {
			state = getJettyServer().getState();
		}
		return state;
	}

	/**
	 * Probes the port by binding a ServerSocket and closing it at once. A BindException means the
	 * port is taken and gives true. Any other IOException is only logged and gives false, so the
	 * port is treated as free.
	 */
	private static boolean isAllreadyBinded(final int port) {
		boolean ret = false;
		try {
			@SuppressWarnings("resource")
			ServerSocket socket = new ServerSocket(port);
			socket.isBound();
			socket.close();
		} catch (BindException exc) {
			LOG.info("Port allready used, port=" + port);
			ret = true;
		} catch (IOException exc) {
			LOG.warn("isAllreadyBinded, port=" + port, exc);
		}
		return ret;
	}

}
