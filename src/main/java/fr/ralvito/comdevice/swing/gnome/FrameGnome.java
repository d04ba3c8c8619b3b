package fr.ralvito.comdevice.swing.gnome;

import java.awt.Color;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;

/**
 * FrameGnome class - Gnome's window.
 *
 */
public class FrameGnome extends Window {
	private static final long serialVersionUID = 1L;

	private final JLabel lblInfo = new JLabel();

	/**
	 * Construit une instance de {@link FrameGnome}
	 * @param image image
	 * @param message message
	 */
	public FrameGnome(ImageIcon image, String message) {
		// A plain Window has no title bar or border, so only the bevelled label is drawn.
		super(null);
		lblInfo.setBorder(new BevelBorder(BevelBorder.RAISED));
		setBackground(Color.white);
		add(lblInfo);
        setToolTip(message);
		lblInfo.setIcon(image);
	}

	@Override
	public void setVisible(boolean visible) {
		// The size is reset to 22x22 on every call, hidden or shown; the position is set only when
		// showing.
		super.setVisible(visible);

		setSize(22, 22);
		if (visible) {
			int largeurEcran = Toolkit.getDefaultToolkit().getScreenSize().width;
			// The window sits 50 px from the right edge and 50 px from the top. On a 1920 px wide
			// screen, x is 1870.
			setLocation(largeurEcran - 50, 50);
		}
	}

	/**
	 * Ajoute les handlers nécessaires à l'icône
	 * @param popupMenu
	 * @param actionListener
	 */
	public void addHandlers(PopupMenu popupMenu, ActionListener actionListener) {
		add(popupMenu);
		MouseHandlerGnome mh = new MouseHandlerGnome(popupMenu, actionListener);
		lblInfo.addMouseListener(mh);
	}

	/**
	 * Change l'icône affiché dans la pastille
	 * @param image
	 */
	public void setImage(ImageIcon image) {
		lblInfo.setIcon(image);
	}

	/**
	 * affecte un tooltip à la pastille
	 * @param messageToshow  message
	 */
	public void setToolTip(String messageToshow) {
		lblInfo.setToolTipText(messageToshow);
	}
}
