/*
 * Runs label reprint end to end. The labels file is written, the frame's tailer loads it into the
 * table, search selects matching rows, and reprint posts one form per selected label to a local
 * HTTP server that records the decoded parameters. The frame and table are shared statics, so both
 * tests see the same four rows and each one starts with its own search.
 */
package fr.ralvito.comdevice.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.ralvito.comdevice.TestHome;
import fr.ralvito.comdevice.i18n.Msg;
import fr.ralvito.comdevice.utils.FileUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Label reprint: labels.log read by the frame's tailer, searched, and re-sent to the print service.
 */
public class LabelReprintTest {

	private static FrameLabelReprint frame;
	private static JTable table;

	@BeforeClass
	public static void startTailer() throws Exception {
		TestHome.prepare();
		// Of these four lines, one is not a label and must be skipped, giving three rows. The
		// first label names its printer by address and port, and the others name it with a blank
		// port.
		TestHome.write(FileUtils.getApplicationLabelsFile(),
				"[2026-12-17 09:15:02,101] XY100000001FR;127.0.0.1;9100;^XA^FDone+1^FS^XZ\n"
				+ "[2026-12-17 09:16:10,230] XY100000002FR;ZEBRA_ACCUEIL;  ;^XA^FDtwo^FS^XZ\n"
				+ "not a label\n"
				+ "[2026-12-17 09:17:45,999] XY300000003FR;ZEBRA_QUAI;  ;^XA^FDthree^FS^XZ\n");
		frame = FrameLabelReprint.getInstance();
		frame.initTailer();
		table = TestHome.find(frame.getContentPane(), JTable.class);
		TestHome.await(() -> table.getRowCount() == 3);
		// This line is appended only after the three rows show, which checks that the tailer
		// follows growth and not just the first read.
		TestHome.append(FileUtils.getApplicationLabelsFile(), "[2026-12-17 10:00:00,000] XY400000004FR;ZEBRA_QUAI;  ;^XA^FDfour^FS^XZ\n");
		TestHome.await(() -> table.getRowCount() == 4);
	}

	@Test(timeout = 30000)
	public void searchedLabelsArePostedToThePrintService() throws Exception {
		List<Map<String, String>> jobs = Collections.synchronizedList(new ArrayList<>());
		HttpServer printer = HttpServer.create(new InetSocketAddress("127.0.0.1", 43415), 0);
		printer.createContext("/printer-server/PrinterServer", exchange -> {
			Map<String, String> params = new HashMap<>();
			// Parses the url-encoded body; the split limit of 2 keeps any '=' inside a value.
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			jobs.add(params);
			// A length of -1 sends the response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		printer.start();
		try {
			// Each search replaces the selection: XY3 matches one row, then XY1 matches the two
			// labels whose tracking numbers start with XY1, giving 2 rather than 3.
			SwingUtilities.invokeAndWait(() -> frame.search("XY3"));
			assertEquals(1, table.getSelectedRowCount());
			SwingUtilities.invokeAndWait(() -> frame.search("XY1"));
			assertEquals(2, table.getSelectedRowCount());
			SwingUtilities.invokeAndWait(frame::reprint);
		} finally {
			printer.stop(0);
		}
		Map<String, String> lan = new HashMap<>();
		lan.put("method", "printZPLWithLanPrinterOnPrinter");
		lan.put("ipPrinter", "127.0.0.1");
		lan.put("portPrinter", "9100");
		// The + survives only because the body is URL-encoded and decoded; a raw + would be
		// decoded as a space.
		lan.put("fluxZPL", "^XA^FDone+1^FS^XZ");
		Map<String, String> byName = new HashMap<>();
		byName.put("method", "printZPLWithJobNameOnPrinter");
		byName.put("printerName", "ZEBRA_ACCUEIL");
		// A label whose printer is named is sent with a job name made of a localized prefix and
		// its tracking number, while the address label sends ip and port instead.
		byName.put("jobName", Msg.getInstance().getString("reprint.prefix_jobname") + "XY100000002FR");
		byName.put("fluxZPL", "^XA^FDtwo^FS^XZ");
		assertEquals(2, jobs.size());
		assertTrue(jobs.contains(lan));
		assertTrue(jobs.contains(byName));
		// After a successful reprint the selection is cleared and the status begins with the
		// number of labels sent.
		assertEquals(0, table.getSelectedRowCount());
		assertTrue(frame.lblStatus.getText().startsWith("2 "));
	}

	@Test(timeout = 30000)
	public void reprintWithoutPrintServiceEndsOnAnErrorStatus() throws Exception {
		// No server listens now, so both ZEBRA_QUAI labels fail, and unlike a successful reprint
		// the selection is kept.
		SwingUtilities.invokeAndWait(() -> frame.search("ZEBRA_QUAI"));
		assertEquals(2, table.getSelectedRowCount());
		SwingUtilities.invokeAndWait(frame::reprint);
		assertEquals(Msg.getInstance().getString("reprint.error"), frame.lblStatus.getText());
		assertEquals(2, table.getSelectedRowCount());
	}
}
