/*
 * Runs UpdateChecker against an update server started as a separate Java process, which serves a
 * catalogue and a files directory under target/test-repository. Each test rewrites the catalogue
 * for its case, then checks what was installed or deleted in the webapp directory and what was
 * saved in versions.properties. The download tests point urlDownload at a second local HTTP server
 * for the length of the call, while a watcher thread closes every message dialog and counts it.
 */
package fr.ralvito.comdevice.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.ralvito.comdevice.TestHome;
import fr.ralvito.comdevice.config.Configuration;
import fr.ralvito.comdevice.proxy.ProxyParam;
import fr.ralvito.comdevice.utils.FileUtils;
import fr.ralvito.comdevice.utils.Version;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Updates through the update server stand-in (stubs/update-server), started here.
 */
public class UpdateCheckerTest {

	/**
	 * Every catalogue written here starts with this application name line.
	 */
	private static final String HEADER = "applicationName=chronopostcomdevice\n";
	/**
	 * The server process, repository and webapp directory are shared statics set once in
	 * startUpdateServer.
	 */
	private static Process server;
	private static File repository;
	private static File webapp;

	@BeforeClass
	public static void startUpdateServer() throws Exception {
		TestHome.prepare();
		webapp = FileUtils.getWebappDirectory();
		repository = new File("target/test-repository");
		new File(repository, "files").mkdirs();
		TestHome.write(new File(repository, "catalogue.txt"), HEADER + "version=1.0.0\n");
		// The server runs as a Java source file, given TestHome's port and the repository path,
		// which match the URLs TestHome wrote into versions.properties; inheritIO sends its output
		// to the build log.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/update-server/UpdateServer.java",
				String.valueOf(TestHome.UPDATE_SERVER_PORT), repository.getPath()).inheritIO().start();
		// The test polls until a TCP connect succeeds, because the process must first compile the
		// source and start listening.
		TestHome.await(() -> {
			try (Socket socket = new Socket("127.0.0.1", TestHome.UPDATE_SERVER_PORT)) {
				return true;
			} catch (Exception exc) {
				return false;
			}
		});
	}

	@AfterClass
	public static void stopUpdateServer() {
		// destroy ends the child process so that it no longer holds the port.
		server.destroy();
	}

	private static Properties savedVersions() throws Exception {
		// An empty invokeAndWait returns only after the events queued before it have run, so any
		// work process left to the event thread is finished before the file is read.
		SwingUtilities.invokeAndWait(() -> { });
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(FileUtils.getApplicationFile("versions.properties"))) {
			properties.load(in);
		}
		return properties;
	}

	@Test(timeout = 60000)
	public void processInstallsCataloguedFileAndRemovesDeletedOne() throws Exception {
		TestHome.write(new File(repository, "files/new.txt"), "new module\n");
		TestHome.write(new File(webapp, "old.txt"), "old module\n");
		// 1.0.10 is newer than 1.0.9
		Configuration.getVersionsProperties().setProperty("version.files/new.txt", "1.0.9");
		// The old.txt=delete entry marks old.txt for removal from webapp, and files/new.txt is
		// expected to arrive in webapp as new.txt.
		TestHome.write(new File(repository, "catalogue.txt"), HEADER + "version=1.0.10\n"
				+ "file=files/new.txt;webapp;1.0.10\nfile=old.txt=delete;webapp;1.0.10\n");

		// No dialog watcher runs here, so this mode is expected to finish with no dialog waiting
		// for an answer.
		new UpdateChecker().process(null, UpdateChecker.TypeAction.SILENT);

		assertEquals("new module\n", new String(Files.readAllBytes(new File(webapp, "new.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(webapp, "old.txt").exists());
		Properties versions = savedVersions();
		assertEquals("1.0.10", versions.getProperty("version"));
		assertEquals("1.0.10", versions.getProperty("version.files/new.txt"));
	}

	@Test
	public void checkNewVersionTellsUpdateFromReinstall() throws Exception {
		Configuration.getVersionsProperties().setProperty("version.files/check.txt", "1.0.9");
		TestHome.write(new File(repository, "catalogue.txt"), HEADER + "version=1.0.9\nfile=files/check.txt;webapp;1.0.9\n");
		// In the cases below, the 2.0.0 catalogue sets the left flag and a newer file version sets
		// the right one; equal versions set neither.
		assertEquals(Pair.of(false, false), new UpdateChecker().checkNewVersion(new Version("1.0.9")));

		// 1.0.10 is newer than 1.0.9
		TestHome.write(new File(repository, "catalogue.txt"), HEADER + "version=1.0.10\nfile=files/check.txt;webapp;1.0.10\n");
		assertEquals(Pair.of(false, true), new UpdateChecker().checkNewVersion(new Version("1.0.9")));

		TestHome.write(new File(repository, "catalogue.txt"), HEADER + "version=2.0.0\nfile=files/check.txt;webapp;1.0.9\n");
		assertEquals(Pair.of(true, false), new UpdateChecker().checkNewVersion(new Version("1.0.9")));
	}

	/**
	 * Menu Update with a download server that answers every file with that body and those headers;
	 * returns how many message dialogs were shown (and closed) until the report was done.
	 */
	private static int updateThroughDownloadServer(String body, String md5, String disposition) throws Exception {
		// The server listens on the port after the update server's, and every path under
		// /download/ gets the same body and headers.
		HttpServer download = HttpServer.create(new InetSocketAddress("127.0.0.1", TestHome.UPDATE_SERVER_PORT + 1), 0);
		download.createContext("/download/", exchange -> {
			exchange.getResponseHeaders().add("Content-MD5", md5);
			if (disposition != null) {
				exchange.getResponseHeaders().add("Content-Disposition", disposition);
			}
			byte[] content = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, content.length);
			exchange.getResponseBody().write(content);
			exchange.close();
		});
		download.start();
		String urlDownload = Configuration.getVersionsProperties().getUrlDownload();
		// urlDownload is changed on the shared properties and restored in finally, so the other
		// tests still download from the update server.
		Configuration.getVersionsProperties().setProperty("urlDownload", "http://127.0.0.1:" + (TestHome.UPDATE_SERVER_PORT + 1) + "/download/");
		Set<Window> dialogs = ConcurrentHashMap.newKeySet();
		Thread dismisser = new Thread(() -> {
			while (true) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing() && TestHome.find((JDialog) window, JOptionPane.class) != null
							&& dialogs.add(window)) {
						SwingUtilities.invokeLater(window::dispose);
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException exc) {
					return;
				}
			}
		});
		dismisser.start();
		try {
			// The call blocks until process returns, and the watcher thread closes the dialogs it
			// opens in the meantime.
			new UpdateChecker().process(null, UpdateChecker.TypeAction.UPDATE);
			// the report that process leaves to the Swing thread
			SwingUtilities.invokeAndWait(() -> { });
			// The extra second lets the watcher, which polls every 200 ms, catch the dialog shown
			// by that report.
			Thread.sleep(1000);
		} finally {
			Configuration.getVersionsProperties().setProperty("urlDownload", urlDownload);
			download.stop(0);
			// interrupt ends the watcher through its sleep.
			dismisser.interrupt();
		}
		return dialogs.size();
	}

	@Test(timeout = 60000)
	public void wrongMd5LeavesTheInstallationAsItWas() throws Exception {
		TestHome.write(new File(webapp, "keep.txt"), "kept\n");
		TestHome.write(new File(repository, "catalogue.txt"), HEADER + "version=1.0.9\n"
				+ "file=files/bad.txt;webapp;1.0.9\nfile=keep.txt=delete;webapp;1.0.9\n");
		// the Content-MD5 does not match what is sent: the error alone is shown, no "up to date"
		assertEquals(1, updateThroughDownloadServer("bad\n", "00000000000000000000000000000000", null));
		// None of the failed update is applied: the new file is absent, the file marked for
		// deletion stays, and neither its version nor the global version is saved.
		assertFalse(new File(webapp, "bad.txt").exists());
		assertTrue(new File(webapp, "keep.txt").exists());
		assertFalse(savedVersions().containsKey("version.files/bad.txt"));
		assertFalse("1.0.9".equals(savedVersions().getProperty("version")));
	}

	@Test(timeout = 60000)
	public void quotedFileNameOfTheDownloadIsInstalled() throws Exception {
		TestHome.write(new File(repository, "catalogue.txt"), HEADER + "version=1.0.8\nfile=files/named.txt;webapp;1.0.8\n");
		// This is the real MD5 of the exact bytes sent, as 32 hex digits, so the check passes and
		// only the handling of the file name is tested.
		String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest("named\n".getBytes(StandardCharsets.UTF_8)));
		// A quoted filename followed by another parameter must still resolve to named.txt.
		updateThroughDownloadServer("named\n", md5, "attachment; filename=\"named.txt\"; size=6");
		assertEquals("named\n", new String(Files.readAllBytes(new File(webapp, "named.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("1.0.8", savedVersions().getProperty("version.files/named.txt"));
	}

	@Test
	public void proxyTestReachesTheServiceDirectlyAndFailsThroughADeadProxy() throws Exception {
		TestHome.write(new File(repository, "catalogue.txt"), HEADER + "version=1.0.7\n");
		// With no parent and no proxy the service is reached directly and returns the catalogue's
		// version.
		assertEquals("1.0.7", new UpdateChecker().getVersionsFromServer(null, null).getVersion());

		ProxyParam deadProxy = new ProxyParam();
		deadProxy.setServer("127.0.0.1");
		// Nothing in these tests listens on port + 2, so any request through this proxy must fail.
		deadProxy.setPort(TestHome.UPDATE_SERVER_PORT + 2);
		try {
			new UpdateChecker().getVersionsFromServer(null, deadProxy);
			fail("no answer expected through a proxy that does not answer");
		} catch (UpdateException exc) {
			// the Test button shows proxy.msg.ko
		}
	}
}
