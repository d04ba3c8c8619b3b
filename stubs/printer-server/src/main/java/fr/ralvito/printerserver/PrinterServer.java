/*
 * STAND-IN for the print service "printer-server", a webapp of the larger system that drives the
 * label printers (a device, not rebuilt here). Deployed from the application directory's webapp/,
 * it takes the two methods that label reprint calls and, in place of printing, appends one line a
 * job to logs/printer.log of the application directory. A missing parameter or another method
 * answers 400.
 */
package fr.ralvito.printerserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrinterServer extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String method = request.getParameter("method");
		String[] names;
		if ("printZPLWithJobNameOnPrinter".equals(method)) {
			names = new String[] { "printerName", "jobName", "fluxZPL" };
		} else if ("printZPLWithLanPrinterOnPrinter".equals(method)) {
			names = new String[] { "ipPrinter", "portPrinter", "fluxZPL" };
		} else {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "unknown method: " + method);
			return;
		}
		StringBuilder line = new StringBuilder(new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss,SSS] ").format(new Date())).append(method);
		for (String name : names) {
			String value = request.getParameter(name);
			if (value == null) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "missing parameter: " + name);
				return;
			}
			line.append(' ').append(name).append('=').append(value);
		}
		File logDir = new File(System.getProperty("user.home"), ".ralvito/comdevice/logs");
		synchronized (PrinterServer.class) {
			try (PrintWriter out = new PrintWriter(new FileWriter(new File(logDir, "printer.log"), true))) {
				out.println(line);
			}
		}
		response.setStatus(HttpServletResponse.SC_OK);
	}
}
