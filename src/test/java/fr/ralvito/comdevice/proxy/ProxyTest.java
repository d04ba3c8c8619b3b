/*
 * Tests the proxy settings file, the detection run when the proxy dialog opens with no saved
 * settings, and ProxyDetector's reading of the JVM http.proxy properties. The file and the
 * properties are removed after each test, so every test starts with no proxy configured; the
 * first-launch and dialog tests depend on this.
 */
package fr.ralvito.comdevice.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.ralvito.comdevice.TestHome;
import fr.ralvito.comdevice.config.Configuration;
import fr.ralvito.comdevice.swing.DialConfigProxy;
import fr.ralvito.comdevice.utils.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.github.markusbernhardt.proxy.util.Logger;
import com.github.markusbernhardt.proxy.util.Logger.LogBackEnd;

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
		// Only the encoded password was handed to the writer, so the clear text must not appear
		// anywhere in the file.
		assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("mot de passe"));
		ProxyParam read = Configuration.readProxySettings();
		assertEquals("proxy.local", read.getServer());
		assertEquals(3128, read.getPort());
		assertEquals("jean", read.getUser());
		// The é checks that both encode and decode go through UTF-8 bytes around Base64.
		assertEquals("mot de passe é", ProxyParam.decode(read.getEncodedPassword()));
	}

	@Test
	public void missingSettingsFileMeansFirstLaunch() {
		assertNull(Configuration.readProxySettings());
		// decode returns an empty string for a missing password instead of failing.
		assertEquals("", ProxyParam.decode(null));
	}

	@Test(timeout = 60000)
	public void detectionWhenTheDialogOpensLeavesTheEventThreadFree() throws Exception {
		// No saved settings: the dialog detects the proxy before it shows. The detection, at its
		// first log line, waits until the event thread has run the check below (5 s at most).
		CountDownLatch checked = new CountDownLatch(1);
		LogBackEnd backend = Logger.getBackend();
		// Detection logs through this backend, so blocking here holds detection until the check
		// has run. If the check does not come within 5 s, countDown releases every later log call
		// at once.
		Logger.setBackend((type, level, message, params) -> {
			try {
				if (!checked.await(5, TimeUnit.SECONDS)) {
					checked.countDown();
				}
			} catch (InterruptedException exc) {
				Thread.currentThread().interrupt();
			}
		});
		try {
			DialConfigProxy dial = DialConfigProxy.getInstance();
			AtomicBoolean dispatchedDuringDetection = new AtomicBoolean();
			// Two events are queued: the first opens the dialog and starts detection. The second
			// can run while the dialog is not yet showing only if detection does not occupy the
			// event thread.
			SwingUtilities.invokeLater(() -> dial.setVisible(true));
			SwingUtilities.invokeLater(() -> {
				dispatchedDuringDetection.set(!dial.isShowing());
				checked.countDown();
			});
			// The test waits until detection ends and the dialog shows, then disposes it on the
			// event thread.
			TestHome.await(dial::isShowing);
			SwingUtilities.invokeAndWait(dial::dispose);
			// True means the second event ran before the dialog appeared, so detection left the
			// event thread free.
			assertTrue(dispatchedDuringDetection.get());
		} finally {
			Logger.setBackend(backend);
		}
	}

	@Test
	public void detectedHttpProxyIsListedOnce() {
		// With only these properties set, a single entry is expected, so the same host and port
		// must not be listed twice.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "3128");
		List<ProxyParam> proxies = ProxyDetector.getProxies();
		assertEquals(1, proxies.size());
		assertEquals("127.0.0.1", proxies.get(0).getServer());
		assertEquals(3128, proxies.get(0).getPort());
	}
}
