/*
 * Mouse handler for the gnome icon label: a right-button press opens the given AWT popup menu at
 * the cursor, and a plain left double-click calls the action listener with a null event.
 */
package fr.ralvito.comdevice.swing.gnome;

import java.awt.Event;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * MouseHandlerGnome class.
 *
 */
public class MouseHandlerGnome extends MouseInputAdapter {
	private final PopupMenu popupMenu;
	private final ActionListener actionListener;

	public MouseHandlerGnome(PopupMenu popupMenu, ActionListener actionListener) {
		this.popupMenu = popupMenu;
		this.actionListener = actionListener;
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// The modifiers must equal the mask exactly, so no keys may be held; META_MASK has the
		// same value as BUTTON3_MASK, so a right-button press matches.
		if (me.getModifiers() == Event.META_MASK) {
			popupMenu.show(me.getComponent(), me.getX(), me.getY());
		}
		else if (me.getClickCount() == 2 && me.getModifiers() == InputEvent.BUTTON1_MASK) {
			actionListener.actionPerformed(null);
		}
	}

}
