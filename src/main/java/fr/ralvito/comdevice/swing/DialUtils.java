package fr.ralvito.comdevice.swing;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Utilitaires pour les fenêtres.
 */
public final class DialUtils {

	private DialUtils() {
	}

	/**
	 * Centre la fenêtre sur l'écran, d'après sa taille actuelle.
	 * @param window fenêtre
	 */
	public static void centrer(Window window) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		window.setLocation((screenSize.width - window.getWidth()) / 2, (screenSize.height - window.getHeight()) / 2);
	}
}
