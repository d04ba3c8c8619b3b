/*
 * Starts the embedded server once for the class on the tests' ports, then stops and destroys it
 * after the tests. startServer writes a minimal war and its log file before calling create, so
 * both exist when deployment runs. manage sends raw requests with any Host header and parses the
 * JSON body, which lets the tests check local commands and the refusal of other hosts.
 */
package fr.ralvito.comdevice.jetty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.ralvito.comdevice.TestHome;
import fr.ralvito.comdevice.swing.DialAboutModules;
import fr.ralvito.comdevice.swing.tailer.FrameLog;
import fr.ralvito.comdevice.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The embedded server on the tests' own ports: /manage commands and a deployed war.
 */
public class JettyServerTest {

	/**
	 * Requests go to PORT, and PORT + 1 is passed to create as its second port.
	 */
	private static final int PORT = 43515;

	@BeforeClass
	public static void startServer() throws Exception {
		File home = TestHome.prepare();
		try (ZipOutputStream war = new ZipOutputStream(new FileOutputStream(new File(home, "webapp/webtest.war")))) {
			war.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
			// According to the assertions below, the module is listed as WebTest without the
			// braced part, and a webtest tab shows the content of webtest.log.
			war.write(("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">"
					+ "<display-name>WebTest{webtest.log}</display-name></web-app>").getBytes(StandardCharsets.UTF_8));
		}
		// The log is written before the server starts so its line is already there when the tab
		// starts following it.
		TestHome.write(new File(FileUtils.getApplicationLogDir(), "webtest.log"), "hello from webtest\n");
		// The log window is created before create, so it already exists when the war is deployed.
		FrameLog.getInstance();
		JettyServerInitializer.create(PORT, PORT + 1);
	}

	@AfterClass
	public static void stopServer() {
		JettyServerInitializer.stop();
		JettyServerInitializer.destroy();
	}

	/** a raw request, so that the Host header can be any */
	private static JSONObject manage(String host, String cmd) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", PORT)) {
			OutputStream out = socket.getOutputStream();
			// Connection: close makes the server end the stream after one response, so
			// readAllBytes returns instead of waiting on a kept-alive connection.
			out.write(("GET /manage?cmd=" + cmd + " HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			InputStream in = socket.getInputStream();
			String response = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The body begins after the blank line that ends the headers, and the +4 skips that
			// CRLF CRLF.
			return JSONObject.fromObject(response.substring(response.indexOf("\r\n\r\n") + 4));
		}
	}

	@Test
	public void manageAnswersLocalCommands() throws Exception {
		JSONObject status = manage("localhost", "status");
		assertEquals(true, status.get("success"));
		assertEquals("STARTED", status.getJSONObject("data").get("status"));
		// The TEST value comes from the deploymentArea line that TestHome writes into
		// versions.properties.
		assertEquals("TEST", manage("127.0.0.1", "version").getJSONObject("data").get("deploymentArea"));
		assertEquals(FileUtils.getApplicationLogDir().getAbsolutePath(), manage("localhost", "log4j").get("data"));
	}

	@Test
	public void manageRefusesAnotherHost() throws Exception {
		// A non-local Host gets success false with this info text, even though the request arrives
		// on the local socket.
		JSONObject answer = manage("example.org", "status");
		assertEquals(false, answer.get("success"));
		assertEquals("invalid host requester", answer.getJSONObject("data").get("info"));
	}

	@Test(timeout = 30000)
	public void deployedWarGetsItsLogTabAndModulesRow() throws Exception {
		JTabbedPane tabs = TestHome.find(FrameLog.getInstance().getContentPane(), JTabbedPane.class);
		// Deployment and tailing happen asynchronously, so the test polls first for the tab and
		// then for the text.
		TestHome.await(() -> tabs.indexOfTab("webtest") >= 0);
		JTextPane pane = (JTextPane) ((JScrollPane) tabs.getComponentAt(tabs.indexOfTab("webtest"))).getViewport().getView();
		TestHome.await(() -> pane.getText().contains("hello from webtest"));

		// The webapp directory holds only one war, hence one row: display name, a context path
		// taken from the war name, state, and the war's path.
		JTable modules = TestHome.find(new DialAboutModules(null).getContentPane(), JTable.class);
		assertEquals(1, modules.getRowCount());
		assertEquals("WebTest", modules.getValueAt(0, 0));
		assertEquals("/webtest", modules.getValueAt(0, 1));
		assertEquals("STARTED", modules.getValueAt(0, 2));
		assertTrue(String.valueOf(modules.getValueAt(0, 3)).endsWith("webtest.war"));
	}
}
