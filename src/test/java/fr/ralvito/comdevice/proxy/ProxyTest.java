package fr.ralvito.comdevice.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import fr.ralvito.comdevice.TestHome;
import fr.ralvito.comdevice.config.Configuration;
import fr.ralvito.comdevice.utils.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Proxy settings as the proxy dialog saves them, and the detection behind Identify.
 */
public class ProxyTest {

	@BeforeClass
	public static void prepare() throws Exception {
		TestHome.prepare();
	}

	@After
	public void noProxyForTheOtherTests() {
		FileUtils.getApplicationFile(Configuration.PROXY_CONFIG_FILE).delete();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void savedProxySettingsAreReadBack() throws Exception {
		ProxyParam saved = new ProxyParam();
		saved.setServer("proxy.local");
		saved.setPort(3128);
		saved.setUser("jean");
		saved.setEncodedPassword(ProxyParam.encode("mot de passe é"));
		Configuration.writeProxySettings(saved);

		File file = FileUtils.getApplicationFile(Configuration.PROXY_CONFIG_FILE);
		assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("mot de passe"));
		ProxyParam read = Configuration.readProxySettings();
		assertEquals("proxy.local", read.getServer());
		assertEquals(3128, read.getPort());
		assertEquals("jean", read.getUser());
		assertEquals("mot de passe é", ProxyParam.decode(read.getEncodedPassword()));
	}

	@Test
	public void missingSettingsFileMeansFirstLaunch() {
		assertNull(Configuration.readProxySettings());
		assertEquals("", ProxyParam.decode(null));
	}

	@Test
	public void detectedHttpProxyIsListedOnce() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "3128");
		List<ProxyParam> proxies = ProxyDetector.getProxies();
		assertEquals(1, proxies.size());
		assertEquals("127.0.0.1", proxies.get(0).getServer());
		assertEquals(3128, proxies.get(0).getPort());
	}
}
