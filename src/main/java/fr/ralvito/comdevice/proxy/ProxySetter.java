/*
 * Keeps the proxy for outgoing connections and applies it in two ways: as a java.net.Proxy for
 * openConnection and, through the static setupConduit, as proxy settings on a CXF HTTP conduit.
 * setConfig must run first, and until it does openConnection connects directly. setConfig also
 * replaces the JVM-wide default Authenticator, so it affects every URL connection in the process,
 * not only the ones opened here. Passwords stay encoded in ProxyParam and are decoded only when a
 * credential is handed out.
 */
package fr.ralvito.comdevice.proxy;

import fr.ralvito.comdevice.config.Configuration;

import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.configuration.security.ProxyAuthorizationPolicy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.ProxyServerType;
import org.apache.log4j.Logger;

/**
 * Proxy setter.
 * 
 *
 */
public final class ProxySetter {

	/** logger */
	private static final Logger LOG = Logger.getLogger("ccd");

	/** Java proxy */
	private Proxy proxy = Proxy.NO_PROXY;

	/** config proxy (from file or proxy detector) */
	private ProxyParam configProxy = null;

	/**
	 * Set config.
	 * @param configProxy internet access proxy
	 */
	public void setConfig(ProxyParam configProxy) {
		this.configProxy = configProxy;
		if (configProxy != null) {
			// with proxy
			if (StringUtils.isEmpty(configProxy.getServer())) {
				proxy = Proxy.NO_PROXY;
				LOG.info("proxy NO PROXY");
			} else {
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(configProxy.getServer(), configProxy.getPort()));
				LOG.info("proxy used: " + configProxy);
			}
		} else {
			proxy = Proxy.NO_PROXY;
			LOG.info("proxy NO PROXY");
		}
		setAuthenticator();
	}

	/** set internet access Authenticator, for proxy with auth. */
	private void setAuthenticator() {
		Authenticator authenticator = null;
		LOG.info("proxy Authenticator...");
		// only an http proxy with a user needs an authenticator
		if (proxy != Proxy.NO_PROXY
				&& StringUtils.isNotEmpty(configProxy.getUser())) {
			// configProxy is non-null here, because proxy differs from NO_PROXY only when
			// setConfig built it from a non-null configProxy.
			authenticator = new Authenticator() {

				protected PasswordAuthentication getPasswordAuthentication() {
					LOG.info("proxy pasword authentication...");
					PasswordAuthentication passwordAuthentication = null;
					// Credentials go only to a proxy challenge on http or https whose host string
					// and port exactly equal the configured ones. Any other request gets null, so
					// no password is sent.
					if (getRequestorType() == Authenticator.RequestorType.PROXY
							&& getRequestingProtocol().startsWith("http")
							&& getRequestingHost().equals(
									configProxy.getServer())
							&& getRequestingPort() == configProxy.getPort()) {
						passwordAuthentication = new PasswordAuthentication(configProxy.getUser(), ProxyParam.decode(
								configProxy.getEncodedPassword()).toCharArray());
					} else {
						LOG.error("Authenticator: request is not from proxy ! => rejected!");
					}
					return passwordAuthentication;
				}
			};
		}
		// Setting null removes any earlier default Authenticator when no authenticated proxy is
		// configured.
		Authenticator.setDefault(authenticator);
	}

	/** open connexion to url */
	public HttpURLConnection openConnection(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection(proxy);
	}

	/**
	 * Setup cxf client proxy
	 * @param conduit client
	 * @param configProxy proxy
	 */
	public static void setupConduit(HTTPConduit conduit, ProxyParam configProxy) {
		// Does nothing when there is no server name, which leaves the conduit's existing settings
		// in place.
		if (configProxy != null
				&& StringUtils.isNotEmpty(configProxy.getServer())) {
			LOG.info("proxy server: " + configProxy.getServer() + ":"
					+ configProxy.getPort());
			conduit.getClient().setProxyServer(configProxy.getServer());
			conduit.getClient().setProxyServerPort(configProxy.getPort());
			conduit.getClient().setProxyServerType(ProxyServerType.HTTP);
			if (StringUtils.isNotEmpty(configProxy.getUser())) {
				LOG.info("proxy with authent.");
				ProxyAuthorizationPolicy policy = new ProxyAuthorizationPolicy();
				policy.setAuthorizationType("Basic");
				policy.setUserName(configProxy.getUser());
				policy.setPassword(ProxyParam.decode(configProxy.getEncodedPassword()));
				conduit.setProxyAuthorization(policy);
			} else {
				LOG.info("proxy without authent.");
			}
		}
	}
	
	/**
	 * @return config proxy (lazy get from config file)
	 */
	public ProxyParam getConfigProxy() {
		// Also reads the file again after setConfig(null), because that call leaves the field
		// null.
		if (configProxy == null) {
			configProxy = Configuration.readProxySettings();
		}
		return configProxy;
	}

}
