package fr.ralvito.comdevice.labelreprint;

import java.text.ParseException;

import javax.swing.SwingUtilities;

import org.apache.commons.io.input.Tailer;
import org.apache.commons.io.input.TailerListener;

/**
 * Implementation for label reprint: read file asynchronously to create
 * {@link Label} into {@link LabelModel}. Error and notfound event manage.
 *
 */
public class TailerListenerReprintImpl implements TailerListener {

	/** file notfound has already showned this session */
	private volatile boolean notFound = false;
	
	/** exception error has already showned */
	private boolean error = false;
	
	/** label model to fill */
	private final LabelModel labelModel;
	
	/**
	 * Label creation and model updates run on the Swing event thread through invokeLater.
	 */
	public TailerListenerReprintImpl(LabelModel labelModel) {
		this.labelModel = labelModel;
	}
	
	@Override
	public void fileNotFound() {
		// Reported once until a line is read again.
		if (!notFound) {
			notFound = true;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				}
			});
		}
	}

	@Override
	public void fileRotated() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			}
		});
	}

	@Override
	public void handle(final String text) {
		// A successfully read line rearms error reporting, so a later failure is reported again.
		error = false;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					// For a line that does not parse, create returns null, and that null is what
					// add receives.
					labelModel.add(LabelFactory.create(text));
					// Reading a line proves the file exists, so a later disappearance is reported
					// again.
					notFound = false;
				} catch (ParseException e) {
				}
			}
		});
	}

	@Override
	public void handle(Exception exc) {
		if (!error) {
			error = true;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				}
			});
		}
	}

	@Override
	public void init(Tailer tailer) {
	}

}
