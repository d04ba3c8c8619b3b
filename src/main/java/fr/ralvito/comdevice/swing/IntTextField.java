/*
 * Restricts a text field to at most maxDigits digits by installing a document that drops any
 * insertion that is not all digits or would exceed the limit.
 */
package fr.ralvito.comdevice.swing;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Champ de saisie qui n'accepte que des chiffres, au plus maxDigits.
 */
public class IntTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public IntTextField(final int maxDigits) {
		setDocument(new PlainDocument() {
			private static final long serialVersionUID = 1L;

			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				// An insertion is rejected whole, not trimmed: pasting "12a", or six digits into a
				// field limited to five, inserts nothing.
				if (str != null && str.chars().allMatch(Character::isDigit) && getLength() + str.length() <= maxDigits) {
					super.insertString(offs, str, a);
				}
			}
		});
	}
}
