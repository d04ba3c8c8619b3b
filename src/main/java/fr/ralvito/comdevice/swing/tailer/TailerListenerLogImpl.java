/*
 * Forwards events from a log tailer to the FrameLog pane with the given title, and hands each one
 * to the Swing event thread with invokeLater. Two flags limit repeated notices: a missing file and
 * an error are each reported once, until a new line arrives.
 */
package fr.ralvito.comdevice.swing.tailer;

import javax.swing.SwingUtilities;

import org.apache.commons.io.input.Tailer;
import org.apache.commons.io.input.TailerListener;

public class TailerListenerLogImpl implements TailerListener {
	private final String title;
	/**
	 * Volatile because the tailer thread sets it while the event-thread task reads it and resets
	 * it.
	 */
	private volatile boolean notFound = false;
	private boolean error = false;

	/**
	 * Constructs a TailerListenerLogImpl for the specified title.
	 * 
	 * @param title title
	 */
	public TailerListenerLogImpl(String title) {
		this.title = title;
	}

	@Override
	public void fileNotFound() {
		// signale une seule fois l'absence du fichier
		if (!notFound) {
			notFound = true;

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					FrameLog.infoFileNotFound(title);
				}
			});
		}
	}

	@Override
	public void fileRotated() {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				FrameLog.infoFileRotated(title);
			}
		});
	}

	@Override
	public void handle(final String line) {
		error = false;

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// notFound is read when the task runs; if the file had been missing, the pane is
				// cleared before this line is added.
				FrameLog.appendText(title, notFound, line);
				// si le fichier à été détruit, nettoyage et reaffichage logs
				notFound = false;
			}
		});
	}

	@Override
	public void handle(Exception exc) {
		// Only the first exception since the last line is shown.
		if (!error) {
			error = true;

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					FrameLog.infoError(title, exc);
				}
			});
		}
	}

	@Override
	public void init(Tailer tailer) {
		// Runs directly in the calling thread, not through invokeLater.
		FrameLog.infoInit(title);

	}

}
