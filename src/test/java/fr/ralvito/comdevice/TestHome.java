package fr.ralvito.comdevice;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

/**
 * The application directory of the tests, under target/ (surefire points user.home there), laid
 * out once per run as the start command lays out a real one.
 */
public final class TestHome {

	/** port of the update server stand-in started by the tests */
	public static final int UPDATE_SERVER_PORT = 43481;

	private static boolean prepared = false;

	private TestHome() {
	}

	public static synchronized File prepare() throws IOException {
		File dir = new File(fr.ralvito.comdevice.utils.FileUtils.getApplicationDirectory());
		if (!prepared) {
			FileUtils.deleteDirectory(dir);
			new File(dir, "webapp").mkdirs();
			new File(dir, "logs").mkdirs();
			FileUtils.copyDirectory(new File("src/main/dist"), dir);
			write(new File(dir, "versions.properties"), "urlWsdl=http://127.0.0.1:" + UPDATE_SERVER_PORT + "/updating/UpdatingService\n"
					+ "urlDownload=http://127.0.0.1:" + UPDATE_SERVER_PORT + "/download/\nenvironment=PROD\ndeploymentArea=TEST\n");
			prepared = true;
		}
		return dir;
	}

	public static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static void append(File file, String text) throws IOException {
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8, true);
	}

	/** the first component of that type inside the container, depth first */
	public static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** waits up to 10 s for the condition */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			Thread.sleep(100);
		}
	}
}
