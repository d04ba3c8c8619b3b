package fr.ralvito.comdevice.swing.tailer;

import fr.ralvito.comdevice.i18n.Msg;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Right-click menu for a log pane, rebuilt on each right-button press with items to copy the
 * selection, copy all text, and clear the pane. Both copy items write to the system clipboard
 * through setClipboardContents. Clear calls TextPaneLog.clearText, which leaves only the header
 * line.
 */
public class MouseAdapterLog extends MouseAdapter {
	private final TextPaneLog textPane;

	MouseAdapterLog(TextPaneLog textPane) {
		this.textPane = textPane;
	}

	/**
	 * Each icon is loaded once, from the images folder at the classpath root.
	 */
	private static final ImageIcon iconCopy = new ImageIcon(TextPaneLog.class.getResource("/images/copy.png"));
	private static final ImageIcon iconCopyAll = new ImageIcon(TextPaneLog.class.getResource("/images/copyall.png"));
	private static final ImageIcon iconDelete = new ImageIcon(TextPaneLog.class.getResource("/images/delete.png"));

	// menu contextuel sur clic droit
	@Override
	public void mousePressed(MouseEvent e) {
		// Presses of any other button do nothing.
		if (e.getButton() == MouseEvent.BUTTON3) {
			JPopupMenu contextMenu = new JPopupMenu();
			JMenuItem menuCopier = new JMenuItem(Msg.getInstance().getString("menu.copier"));
			menuCopier.setIcon(iconCopy);
			// The Ctrl+C shortcut is shown next to the copy item.
			menuCopier.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
			menuCopier.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					setClipboardContents(textPane.getSelectedText());
				}
			});

			JMenuItem menuCopierTout = new JMenuItem(Msg.getInstance().getString("menu.toutcopier"));
			menuCopierTout.setIcon(iconCopyAll);
			menuCopierTout.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setClipboardContents(textPane.getText());
				}
			});

			JMenuItem menuEffacer = new JMenuItem(Msg.getInstance().getString("menu.effacer"));
			menuEffacer.setIcon(iconDelete);
			menuEffacer.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					textPane.clearText();
				}
			});

			contextMenu.add(menuCopier);
			contextMenu.add(menuCopierTout);
			contextMenu.addSeparator();
			contextMenu.add(menuEffacer);

			// Copy is disabled when nothing is selected, so this menu never passes a null
			// selection to the clipboard.
			if (textPane.getSelectedText() == null) {
				menuCopier.setEnabled(false);

			}

			// An empty pane disables copy all and clear; after clearText the pane still holds the
			// header, so both items stay enabled.
			if (textPane.getText().length() == 0) {
				menuCopierTout.setEnabled(false);
				menuEffacer.setEnabled(false);
			}

			contextMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	public static void setClipboardContents(String text) {
		Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection selection = new StringSelection(text);
		// The selection acts as both the content and the clipboard owner, and replaces what the
		// system clipboard held before.
		system.setContents(selection, selection);
	}

}
