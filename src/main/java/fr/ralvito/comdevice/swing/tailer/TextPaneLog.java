/*
 * Text pane that installs its own right-click menu and can reset itself to a single blue header
 * line; FrameLog.infoInit and the menu's clear item both use clearText.
 */
package fr.ralvito.comdevice.swing.tailer;

import fr.ralvito.comdevice.i18n.Msg;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

public class TextPaneLog extends JTextPane {
	private static final long serialVersionUID = 1L;

	public TextPaneLog() {
		addMouseListener(new MouseAdapterLog(this));
	}

	/**
	 * Efface le contenu du texte.
	 */
	protected void clearText() {
		Document doc = getDocument();

		Style style = addStyle("", null);

		try {
			StyleConstants.setForeground(style, Color.blue);
			// Removes all text before the header is inserted, so a clear always leaves exactly the
			// header.
			getDocument().remove(0, getDocument().getLength());
			doc.insertString(0, Msg.getInstance().getString("log.previous"), style);
		}
		catch (BadLocationException e) {
		}

	}

}
