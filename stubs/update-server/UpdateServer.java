/*
 * STAND-IN for the vendor's update server (the updating SOAP web service and its download
 * server), which cannot be had here. It uses the JDK alone and needs no build:
 *
 *   java stubs/update-server/UpdateServer.java PORT REPOSITORY_DIR
 *
 * REPOSITORY_DIR holds catalogue.txt and the catalogued files. catalogue.txt, re-read on every
 * request, has the lines
 *   applicationName=chronopostcomdevice
 *   version=1.0.1
 *   file=FILE_NAME;LOCAL_PATH;VERSION      (one line a file; "=delete" ends an entry to remove)
 * POST /updating/UpdatingService answers the SOAP 1.1 getInfoVersion request (document/literal
 * wrapped, as wsdl/updating.wsdl describes it); GET /download/FILE_NAME serves a catalogued file
 * with Content-Length and Content-MD5 (lowercase hex). Anything else is a 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class UpdateServer {

	static final String SOAP_PATH = "/updating/UpdatingService";
	static final String DOWNLOAD_PATH = "/download/";
	static final String NS = "http://cxf.updating.ralvito.fr/";

	private final Path repository;

	UpdateServer(Path repository) {
		this.repository = repository;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		UpdateServer updateServer = new UpdateServer(Paths.get(args[1]).toAbsolutePath());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", updateServer::handle);
		server.start();
		System.out.println("update server on http://localhost:" + port + SOAP_PATH + ", repository " + args[1]);
	}

	/** catalogue.txt: key=value lines, the "file" lines kept in order */
	private Map<String, Object> readCatalogue() throws IOException {
		Map<String, Object> catalogue = new HashMap<>();
		List<String[]> files = new ArrayList<>();
		for (String line : Files.readAllLines(repository.resolve("catalogue.txt"), StandardCharsets.UTF_8)) {
			int eq = line.indexOf('=');
			if (line.startsWith("#") || eq < 0) {
				continue;
			}
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if (key.equals("file")) {
				files.add(value.split(";"));
			} else {
				catalogue.put(key, value);
			}
		}
		catalogue.put("file", files);
		return catalogue;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals(SOAP_PATH) && exchange.getRequestMethod().equals("POST")) {
				answerSoap(exchange);
			} else if (path.startsWith(DOWNLOAD_PATH)) {
				serveFile(exchange, path.substring(DOWNLOAD_PATH.length()));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(exc).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	@SuppressWarnings("unchecked")
	private void answerSoap(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
		if (request.getElementsByTagNameNS(NS, "getInfoVersion").getLength() == 0) {
			send(exchange, 500, "text/xml; charset=UTF-8", fault("Unknown operation"));
			return;
		}
		String applicationName = text(request, "applicationName");
		String localeVersion = text(request, "localeVersion");
		Map<String, Object> catalogue = readCatalogue();
		System.out.println("getInfoVersion " + applicationName + " " + localeVersion);
		if (!applicationName.equals(catalogue.get("applicationName"))) {
			send(exchange, 500, "text/xml; charset=UTF-8", fault("Unknown application: " + applicationName));
			return;
		}
		String version = (String) catalogue.get("version");
		StringBuilder result = new StringBuilder("<return><code>0</code>");
		for (String[] file : (List<String[]>) catalogue.get("file")) {
			result.append("<infoVersions><fileName>").append(escape(file[0])).append("</fileName><localPath>")
					.append(escape(file[1])).append("</localPath><version>").append(escape(file[2]))
					.append("</version></infoVersions>");
		}
		if (major(version) > major(localeVersion)) {
			result.append("<nouvelleVersionAInstaller>").append(escape(version)).append("</nouvelleVersionAInstaller>");
		}
		result.append("<version>").append(escape(version)).append("</version></return>");
		send(exchange, 200, "text/xml; charset=UTF-8",
				envelope("<ns2:getInfoVersionResponse xmlns:ns2=\"" + NS + "\">" + result + "</ns2:getInfoVersionResponse>"));
	}

	@SuppressWarnings("unchecked")
	private void serveFile(HttpExchange exchange, String fileName) throws Exception {
		for (String[] file : (List<String[]>) readCatalogue().get("file")) {
			Path source = repository.resolve(file[0]).normalize();
			if (file[0].equals(fileName) && source.startsWith(repository) && Files.isRegularFile(source)) {
				byte[] content = Files.readAllBytes(source);
				exchange.getResponseHeaders().add("Content-MD5", HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content)));
				System.out.println("download " + fileName);
				send(exchange, 200, "application/octet-stream", content);
				return;
			}
		}
		send(exchange, 404, "text/plain", new byte[0]);
	}

	private static String text(Document document, String name) {
		NodeList nodes = document.getElementsByTagNameNS("*", name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	/** Major number: the leading digits of the first part, 0 when there are none. */
	static int major(String version) {
		String digits = version.split("\\.")[0].replaceAll("^(\\d*).*$", "$1");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] envelope(String body) {
		return ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] fault(String message) {
		return envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(message)
				+ "</faultstring></soap:Fault>");
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
