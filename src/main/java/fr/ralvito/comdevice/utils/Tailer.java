package fr.ralvito.comdevice.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import org.apache.commons.io.input.TailerListener;

/**
 * Suit un fichier texte et passe chaque ligne au {@link TailerListener}, sur un thread à lui.
 * Avec end, la lecture commence au plus maxSize octets avant la fin du fichier, puis suit ce qui
 * est ajouté. Un fichier qui raccourcit est relu depuis son début (rotation), un fichier disparu
 * est relu en entier quand il revient.
 */
public class Tailer extends org.apache.commons.io.input.Tailer {

	private final TailerListener listener;
	private final long maxSize;
	private final boolean end;
	private final int bufSize;

	@SuppressWarnings("deprecation")
	public Tailer(File file, TailerListener listener, long delayMillis, long maxSize, boolean end, int bufSize) {
		super(file, listener, delayMillis, end, bufSize);
		this.listener = listener;
		this.maxSize = maxSize;
		this.end = end;
		this.bufSize = bufSize;
	}

	/** Lance le suivi du fichier sur un thread daemon. */
	public void execute() {
		Thread thread = new Thread(this, "Tailer-" + getFile().getName());
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		// -1 : le fichier n'a pas encore été vu
		long position = -1;
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		byte[] buffer = new byte[bufSize];
		while (getRun()) {
			File file = getFile();
			try {
				if (!file.exists()) {
					listener.fileNotFound();
					position = 0;
					line.reset();
				} else {
					long length = file.length();
					if (position < 0) {
						position = end ? Math.max(0, length - maxSize) : 0;
					} else if (length < position) {
						listener.fileRotated();
						position = 0;
						line.reset();
					}
					if (length > position) {
						position = readLines(file, position, buffer, line);
					}
				}
			} catch (IOException exc) {
				listener.handle(exc);
			}
			try {
				Thread.sleep(getDelay());
			} catch (InterruptedException exc) {
				stop();
			}
		}
	}

	/** Lit depuis position jusqu'à la fin ; une ligne incomplète reste dans line. */
	private long readLines(File file, long position, byte[] buffer, ByteArrayOutputStream line) throws IOException {
		long newPosition = position;
		try (RandomAccessFile reader = new RandomAccessFile(file, "r")) {
			reader.seek(position);
			int read;
			while ((read = reader.read(buffer)) > 0) {
				for (int i = 0; i < read; i++) {
					if (buffer[i] == '\n') {
						String text = new String(line.toByteArray(), Charset.defaultCharset());
						listener.handle(text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
						line.reset();
					} else {
						line.write(buffer[i]);
					}
				}
				newPosition += read;
			}
		}
		return newPosition;
	}
}
