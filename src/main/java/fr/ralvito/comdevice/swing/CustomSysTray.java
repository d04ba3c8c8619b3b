package fr.ralvito.comdevice.swing;

import fr.ralvito.comdevice.swing.gnome.FrameGnome;
import fr.ralvito.comdevice.utils.OsUtils;

import java.awt.AWTException;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

/**
 * System tray, can be render has approximation on gnome if no tray is found.
 *
 */
public class CustomSysTray {

	/** icon systray */
	private TrayIcon trayIcon = null;

	/** frame for approximation classic gnome systray */
	private FrameGnome frame = null;

	/**
	 * Create systray
	 * @param applicationName name
	 * @param image image
	 * @param popupMenu menu on right click
	 * @param actionListener action listener at double click
	 */
	public CustomSysTray(String applicationName, ImageIcon image,
			PopupMenu popupMenu, ActionListener actionListener) {
		// Falls back to a FrameGnome window when the tray is unsupported, on Linux Gnome, or when
		// adding the icon fails.
		boolean standardSysTray = true;
		if (!SystemTray.isSupported()) {
			standardSysTray = false;
		} else {
			if (OsUtils.isLinuxGnome()) {
				// Gnome not proper implemented
				standardSysTray = false;
			} else {
				try {
					SystemTray systray = SystemTray.getSystemTray();
					trayIcon = new TrayIcon(image.getImage(), applicationName, popupMenu);
					trayIcon.addActionListener(actionListener);
					// Scales the image to the size of the tray slot.
					trayIcon.setImageAutoSize(true);
					systray.add(trayIcon);
				} catch (AWTException exc) {
					// trayIcon is already assigned at this point, so both trayIcon and frame can
					// end up non-null.
					standardSysTray = false;
				}
			}
		}
		if (!standardSysTray) {
			// approximation for not implemented tray icon (ie linux gnome)
			frame = new FrameGnome(image, applicationName);
			frame.addHandlers(popupMenu, actionListener);
			frame.setVisible(true);
		}
	}

	/** @param image image by status */
	public void setImage(ImageIcon image) {
		// Either display, or both, may exist; each one present is updated.
		if (trayIcon != null) {
			trayIcon.setImage(image.getImage());
		}
		if (frame != null) {
			frame.setImage(image);
		}
	}

	/** @param messageToshow tool tip by status */
	public void setToolTip(String messageToshow) {
		if (trayIcon != null) {
			trayIcon.setToolTip(messageToshow);
		}
		if (frame != null) {
			frame.setToolTip(messageToshow);
		}
	}
}
