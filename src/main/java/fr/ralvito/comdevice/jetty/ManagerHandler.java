/*
 * Serves a small JSON control API for the local application. handle first checks that the request
 * is addressed to localhost and comes from a loopback address. doProcessing then maps the cmd
 * parameter to a payload and possibly to a lifecycle action. Each reply is an object with success
 * and data, written and closed before postProccessing runs the chosen action, so stop, exit,
 * restart and update commands answer the caller before the server goes down. Requests failing the
 * host check get success false, and no command is run.
 */
package fr.ralvito.comdevice.jetty;

import fr.ralvito.comdevice.Appli;
import fr.ralvito.comdevice.LogSettingsNoChangeException;
import fr.ralvito.comdevice.LoggerUtil;
import fr.ralvito.comdevice.config.Configuration;
import fr.ralvito.comdevice.i18n.Msg;
import fr.ralvito.comdevice.proxy.ProxySetter;
import fr.ralvito.comdevice.swing.NotificationPopup;
import fr.ralvito.comdevice.updater.UpdateChecker;
import fr.ralvito.comdevice.utils.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * Jetty handler that answers with JSON; it has no instance fields, so concurrent requests share
 * only the application singletons it calls.
 */
public class ManagerHandler extends AbstractHandler {

	private static final Logger LOG = Logger.getLogger("ccd");

	/**
	 * Values of the cmd parameter, compared case-insensitively, so VERSION and version both match.
	 */
	private static final String COMMANDE_VERSION = "version";
	private static final String COMMANDE_GETUPDATE = "getupdate";
	private static final String COMMANDE_PROXY = "proxy";

	/**
	 * These four commands only set a TypeRequest; their actual work happens after the reply has
	 * been sent.
	 */
	private static final String COMMANDE_EXIT = "exit";
	private static final String COMMANDE_STOP = "stop";
	private static final String COMMANDE_RESTART = "restart";
	private static final String COMMANDE_UPDATE = "update";

	private static final String COMMANDE_MESSAGE = "message";

	private static final String COMMANDE_STATUS = "status";

	private static final String COMMANDE_LOG4J = "log4j";
	private static final String COMMANDE_LOG4J_AND_LEVEL = "log4jandlevel";
	private static final String COMMANDE_SETLOGLEVEL = "setloglevel";

	/**
	 * Action to run once the response is closed; OTHER_REQUEST means none.
	 */
	enum TypeRequest {
		EXIT_REQUEST,
		STOP_REQUEST,
		RESTART_REQUEST,
		UPDATE_AND_RESTART_REQUEST,
		OTHER_REQUEST
	}

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		boolean success = false;
		Map<String, Object> map = new HashMap<>();
		Object data;
		TypeRequest typeRequest= TypeRequest.OTHER_REQUEST;

		// security datas
		boolean isLocalHost= (request.getServerName().equalsIgnoreCase("localhost") || request.getServerName().equalsIgnoreCase("127.0.0.1"))
				&& isLoopbackAddress(request.getRemoteAddr());
		// Both the server name and the peer address must be local: a request to localhost from a
		// remote peer, or a loopback peer using another host name, is refused.
		if (!isLocalHost) {
			Properties prop = new Properties();
			prop.put("info", "invalid host requester");
			data = prop;
		} else {
			Pair<Object, TypeRequest> pair = doProcessing(request, typeRequest);
			data = pair.getLeft();
			typeRequest = pair.getRight();
			// success only means the host check passed; an unknown or missing cmd still yields
			// true with null data.
			success = true;
		}

		// loading output stream
		response.setContentType("application/json");
		ServletOutputStream out = response.getOutputStream();
		map.put("success", success);
		map.put("data", data);
		// Closing the stream before postProccessing lets the client receive its answer even when
		// the JVM exits right after.
		out.print(JSONObject.fromObject(map).toString());
		out.flush();
		out.close();

		// postProccessing doing after sending http response
		postProccessing(typeRequest);

	}

	private static boolean isLoopbackAddress(String remoteAddr) {
		if (remoteAddr == null || remoteAddr.isEmpty()) {
			return false;
		}
		try {
			return InetAddress.getByName(remoteAddr).isLoopbackAddress();
		} catch (UnknownHostException exc) {
			return false;
		}
	}

	/**
	 * Walks cmd through an if/else chain where the first match sets data and, for lifecycle
	 * commands and setloglevel, a new TypeRequest; otherwise the incoming type is returned
	 * unchanged.
	 */
	private Pair<Object, TypeRequest> doProcessing(HttpServletRequest request, TypeRequest typeRequest) throws IOException {

		Object data = null;
		TypeRequest newTypeRequest = typeRequest;
		String commande = request.getParameter("cmd");
		if (commande != null) {
			if (commande.equalsIgnoreCase(COMMANDE_VERSION)) {
				Properties prop = new Properties();
				// The versions file is read fresh on each call; an IOException here propagates out
				// of handle instead of producing a JSON reply.
				try (FileInputStream versionsStream = new FileInputStream(FileUtils.getApplicationFile(Configuration.VERSIONS_CONFIG_FILE))) {
					prop.load(versionsStream);
				}
				data = prop;
			} else {
				if (commande.equalsIgnoreCase(COMMANDE_STATUS)) {
					Properties prop = new Properties();
					prop.put("status", JettyServerInitializer.getJettyStatus());
					data = prop;
				} else {
					if (commande.equalsIgnoreCase(COMMANDE_GETUPDATE)) {
						Properties prop = new Properties();
						prop.put("installed_update", Appli.getInstance().getLocaleVersion());
						data = prop;
					} else {
						if (commande.equalsIgnoreCase(COMMANDE_PROXY)) {
							ProxySetter proxySetter = new ProxySetter();
							data = proxySetter.getConfigProxy();
						} else {
							// exit outside  server
							if (commande.equalsIgnoreCase(COMMANDE_EXIT)) {
								newTypeRequest = TypeRequest.EXIT_REQUEST;
								data = "exit";
							} else {
								// stop inside server
								if (commande.equalsIgnoreCase(COMMANDE_STOP)) {
									newTypeRequest = TypeRequest.STOP_REQUEST;
									data = "server stopping";
								} else {
									if (commande.equalsIgnoreCase(COMMANDE_RESTART)) {
										newTypeRequest = TypeRequest.RESTART_REQUEST;
										data = "server restarting";
									} else {
										if (commande.equalsIgnoreCase(COMMANDE_UPDATE)) {
											newTypeRequest = TypeRequest.UPDATE_AND_RESTART_REQUEST;
											data = "updating and restart";
										} else {
											if (commande.equalsIgnoreCase(COMMANDE_MESSAGE)) {
												String message = request.getParameter("msg");
												LOG.info("message= " + message);
												// Without msg no popup is shown, but the reply is
												// still ok.
												if (message != null) {
													String tempoParameter = request.getParameter("tempo");
													int temps;
													try {
														// A missing tempo makes parseInt(null) throw
														// NumberFormatException too, so both an absent value
														// and text such as abc fall back to the default
														// display time.
														temps = Integer.parseInt(tempoParameter);
													} catch (NumberFormatException exc) {
														temps = NotificationPopup.DEFAULT_DISPLAY_TIME;
													}
													NotificationPopup.displayNotificationPopup(message, temps);
												}
												data = "ok";
											} else {
												if (commande.equalsIgnoreCase(COMMANDE_LOG4J)) {
													data = FileUtils.getApplicationLogDir().getAbsolutePath();
												} else {
													if (commande.equalsIgnoreCase(COMMANDE_LOG4J_AND_LEVEL)) {
														data = LoggerUtil.getProperties();
													} else {
														if (commande.equalsIgnoreCase(COMMANDE_SETLOGLEVEL)) {
															Properties properties = new Properties();
															boolean changed = false;
															try {
																// When nothing changes, changeLogLevel throws
																// LogSettingsNoChangeException. Only the success
																// path schedules a restart, so an unchanged request
																// leaves the server running and returns changed
																// false.
																Level newLevel = LoggerUtil.changeLogLevel(request.getParameter("level"), request.getParameter("maxfilesize"));
																properties.putAll(LoggerUtil.getProperties());
																properties.put("message", "log level changed to " + newLevel + ", server restarting");
																changed = true;
																newTypeRequest = TypeRequest.RESTART_REQUEST;
															} catch (LogSettingsNoChangeException exc) {
																LOG.debug(exc);
																properties.put("message", "log settings not changed.");
															}
															properties.put("changed", changed);
															data = properties;
														}
													}
												}
											}
										}
									}
								}
							}
		
						} 
					} 
				} 
			} 
		} 
		// data stays null when cmd is absent or matches no command.
		return Pair.of(data, newTypeRequest);
	}

	/**
	 * Runs after the response has been closed; OTHER_REQUEST does nothing and skips the pause.
	 */
	private void postProccessing(TypeRequest typeRequest) {
		if (typeRequest != TypeRequest.OTHER_REQUEST) {
			try {
				// Half-second pause before acting; an interrupt only cuts it short.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			switch (typeRequest) {
				case EXIT_REQUEST:
					Appli.getInstance().stopServer();
					// Exit stops the server first and then ends the JVM, so the break is never
					// reached.
					System.exit(0);
					break;
				case STOP_REQUEST:
					Appli.getInstance().stopServer();
					break;
				case UPDATE_AND_RESTART_REQUEST:
					// The update call returns before restartServer is invoked, both on this
					// request thread.
					Appli.getInstance().update(UpdateChecker.TypeAction.INFO_POPUP);
					Appli.getInstance().restartServer();
					break;
				case RESTART_REQUEST:
					// The notification is shown before the restart and disposed only after
					// restartServer returns.
					NotificationPopup.displayNotificationPopup(Msg.getInstance().getString("restarting"), NotificationPopup.DEFAULT_DISPLAY_TIME);
					Appli.getInstance().restartServer();
					NotificationPopup.disposePopup(1000);
					break;
				default:
					break;

			}

		}

	}

}
