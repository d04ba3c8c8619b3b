package fr.ralvito.comdevice.updater;

import fr.ralvito.comdevice.Appli;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A utility that downloads a file from a URL.
 *
 */
public final class HTTPDownloadUtil {
	private HttpURLConnection httpConn;
	private InputStream inputStream;
	private String fileName;
	private int contentLength;
	private String md5;
	/**
	 * Downloads a file from a URL
	 */
	public void downloadFile(String fileURL) throws IOException {
		URL url = new URL(fileURL);
		httpConn = Appli.getInstance().getProxySetter().openConnection(url);
		int responseCode = httpConn.getResponseCode();

		// always check HTTP response code first
		if (responseCode == HttpURLConnection.HTTP_OK) {
			String disposition = httpConn.getHeaderField("Content-Disposition");

			md5 = httpConn.getHeaderField("Content-MD5");
			contentLength = httpConn.getContentLength();
			int index = disposition == null ? -1 : disposition.indexOf("filename=");
			if (index < 0) {
				// extracts file name from URL
				fileName = fileURL.substring(fileURL.lastIndexOf('/') + 1, fileURL.length());
			} else {
				// the name ends at the next parameter and may be quoted
				fileName = disposition.substring(index + "filename=".length()).split(";")[0].trim().replace("\"", "");
			}


			// opens input stream from the HTTP connection
			inputStream = httpConn.getInputStream();

		} else {
			throw new IOException("No file to download! Server replied HTTP code: " + responseCode);
		}
	}

	public void disconnect() throws IOException {
		// Either is null when the download failed before it was opened.
		if (inputStream != null) {
			inputStream.close();
		}
		if (httpConn != null) {
			httpConn.disconnect();
		}
	}
	/**
	 * @return the fileName
	 */
	public final String getFileName() {
		return fileName;
	}
	/**
	 * @return the contentLength
	 */
	public int getContentLength() {
		return contentLength;
	}
	/**
	 * @return the inputStream
	 */
	public InputStream getInputStream() {
		return inputStream;
	}	
	/**
	 * @return the md5
	 */
	public final String getMd5() {
		return md5;
	}
}
