/*
 * Downloads one file on its own thread and streams it into the given directory while computing its
 * MD5, then reports to the dialog. Progress goes to the bar at the task's index through the Swing
 * event thread. The final result is true only if the computed hex digest equals the server's MD5
 * header, and any caught exception reports false. The file stream and the connection are closed in
 * the finally block.
 */
package fr.ralvito.comdevice.updater;

import fr.ralvito.comdevice.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Download Thread Task
 *
 */
public class DownloadThreadTask extends Thread {
	private static final Logger LOG = Logger.getLogger("ccd");
	/**
	 * Bytes read per loop; each read posts one progress update.
	 */
	private static final int BUFFER_SIZE = 1024;
	private final String downloadURL;
	private final File saveDirectory;
	private final DownloadFrame gui; 
	private final int index;
	
	public DownloadThreadTask(DownloadFrame gui, String downloadURL, File saveDirectory, int index) {
		this.gui = gui;
		this.downloadURL = downloadURL;
		this.saveDirectory = saveDirectory;
		this.index = index;
		setName("DownloadThreadTask-" + getId());
	}
	
	@Override
	public void run() {
		FileOutputStream outputStream = null;
		final HTTPDownloadUtil util = new HTTPDownloadUtil();
		try {
			util.downloadFile(downloadURL);
			// The saved name comes from the server reply rather than from the list entry given to
			// the dialog.
			String saveFilePath = saveDirectory.getAbsolutePath() + File.separator + FileUtils.getFileName(util.getFileName());
			LOG.info("download file: [" + downloadURL + "] to: [" + saveFilePath + "]");
			// input stream to read file
			InputStream inputStream = util.getInputStream();
			outputStream = new FileOutputStream(saveFilePath);
			
			byte[] buffer = new byte[BUFFER_SIZE];
			int bytesRead = -1;
			long totalBytesRead = 0;
			long fileSize = util.getContentLength();
			String md5ToVerify = util.getMd5();
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Every byte written to the file also feeds the digest, so the file is hashed in the
			// same pass.
			DigestOutputStream digestStream = new DigestOutputStream(outputStream, md);

			while ((bytesRead = inputStream.read(buffer)) != -1) {
				digestStream.write(buffer, 0, bytesRead);
				totalBytesRead += bytesRead;
				// Percentage of the reported content length; for example, 51200 bytes read of
				// 204800 gives 25.
				final int percentCompleted = (int) (totalBytesRead * 100 / fileSize);
				// Bar updates are posted to the event thread because Swing components should only
				// be changed there.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {         
						gui.getProgressBar(index).setValue(percentCompleted);
					}
				});
			}
			// Closing flushes the file before the digest is read.
			digestStream.close();
			byte[] digest =md.digest();
			StringBuilder md5 = new StringBuilder();
			// Each byte becomes two lowercase hex digits. A value such as 0x0a yields "a", so a
			// leading zero is added to give "0a".
			for(int i=0; i<digest.length; i++) {
				String hex=Integer.toHexString(0xff & digest[i]);
				if(hex.length() == 1) {
					md5.append('0');
				}
				md5.append(hex);
			}
			// The comparison is case-sensitive against the header value, and a missing header
			// makes the result false.
			boolean isMd5Ok = md5.toString().equals(md5ToVerify);
			gui.setResult(index, isMd5Ok);
		} catch (FileNotFoundException exc) {
			LOG.error("Error writing local file", exc);			
			gui.setResult(index, false);
		} catch (IOException exc) {
			LOG.error("IO Error", exc);			
			gui.getProgressBar(index).setValue(0);
			gui.setResult(index, false);
		} catch (NoSuchAlgorithmException exc) {
			LOG.error("md5 checking error", exc);
			gui.setResult(index, false);
		} finally {
			// outputStream is still null when the connection or the file failed to open. Closing
			// it again after the digest stream closed it has no effect.
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException exc) {
					LOG.warn("IO Error while closing stream", exc);
				}
			}
			try {
				// disconnect skips any part that was never opened, so it can run even after an
				// early failure.
				util.disconnect();
			} catch (IOException exc) {
				LOG.warn("IO Error while closing connection", exc);
			}
		}
	}
}
