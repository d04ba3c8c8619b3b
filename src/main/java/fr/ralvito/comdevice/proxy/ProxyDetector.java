/*
 * Finds the HTTP proxies the system would use by asking a ProxySearch selector about two
 * addresses: the configured WSDL URL and a public web page. Results from both are merged. Entries
 * that are not HTTP or have no address are only logged, and duplicates are dropped through
 * ProxyParam's equality. getSystemProxy runs this search and keeps the first result, or null when
 * none was found.
 */
package fr.ralvito.comdevice.proxy;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.selector.misc.BufferedProxySelector.CacheScope;

import fr.ralvito.comdevice.config.Configuration;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Proxy detector.
 * 
 *
 */
public final class ProxyDetector {

	/** logger */
	private static final Logger LOG = Logger.getLogger("ccd");

	/** constructor */
	private ProxyDetector() {
	}

	/**
	 * Get proxies 
	 * @return proxies list
	 */
	public static List<ProxyParam> getProxies() {
		List<ProxyParam> proxies = new ArrayList<ProxyParam>();
		try {
			// use system proxies during the search
			System.setProperty("java.net.useSystemProxies", "true");

			ProxySearch ps = ProxySearch.getDefaultProxySearch();
			// Caches PAC script results, up to 32 entries for five minutes each, keyed per URL.
			ps.setPacCacheSettings(32, 5*60*1000L, CacheScope.CACHE_SCOPE_URL); // 5 minutes
			
			// get proxies for webservice url
			ArrayList<Proxy> selectedProxies = new ArrayList<Proxy>();
			selectedProxies.addAll(ps.getProxySelector().select(
					new URI(Configuration.getVersionsProperties().getUrlWsdl())));
			// get proxies for internet
			selectedProxies.addAll(ps.getProxySelector().select(
					new URI("http://www.google.fr/")));
			// convert to ProxyParam
			Iterator<Proxy> iter = selectedProxies.iterator();
			while (iter.hasNext()) {
				Proxy proxy = iter.next();
				// A direct entry such as Proxy.NO_PROXY has a null address and so falls to the
				// else branch.
				InetSocketAddress addr = (InetSocketAddress) proxy.address();
				if (addr != null
						&& proxy.type() == Proxy.Type.HTTP) {
					ProxyParam proxyParam = new ProxyParam();
					proxyParam.setAddr(addr);
					if (!proxies.contains(proxyParam)) {
						proxies.add(proxyParam);
						LOG.info("proxy detected : " + proxy.type()
								+ proxyParam);
					}
				} else {
					LOG.info("other proxy detected : "
							+ proxy.type()
							+ "  "
							+ (addr == null ? "" : addr.getHostName() + ":"
									+ addr.getPort()));
				}
			}
		} catch (Exception e) {
			// Any failure ends the search, and the proxies gathered so far are still returned.
			LOG.info("get proxies", e);
		} finally {
			// Runs on success and on failure, and leaves the property at false rather than at its
			// earlier value.
			System.setProperty("java.net.useSystemProxies", "false");
		}
		return proxies;
	}

	/**
	 * Get system proxy 
	 * @return first found proxy
	 */
	public static ProxyParam getSystemProxy() {
		ProxyParam configProxy = null;
		try {
			List<ProxyParam> proxies = getProxies();
			if (proxies != null && !proxies.isEmpty()) {
				configProxy = proxies.get(0);
			} else {	
				LOG.info("ProxySearch: no proxy founded");
			}
		} catch (NullPointerException e) {
			LOG.debug("ProxySearch: no proxy founded with exc=", e);
		}
		return configProxy;
	}
}
