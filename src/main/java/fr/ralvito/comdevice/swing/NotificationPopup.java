package fr.ralvito.comdevice.swing;

import fr.ralvito.comdevice.Appli;
import fr.ralvito.comdevice.utils.OsUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Popup qui permet d'afficher des notifications Fenêtre modélisée de manière à
 * donner un style balloon ou mac os notifier
 */
public final class NotificationPopup extends JDialog {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger("ccd");

    /**
     * In seconds.
     */
    public static final int DEFAULT_DISPLAY_TIME = 20;

    private static final int WIDTH = 400;

    /**
     * Fade steps of 0.07 every 70 ms. A fade-in from 0.1 ends near 0.8 after about ten ticks,
     * roughly 700 ms. A fade-out from 0.8 reaches 0.03 after eleven ticks, roughly 770 ms.
     */
    private static final float INCREMENT = 0.07f;
    private static final float SEUILMAX = 0.8f;
    private static final float SEUILMIN = 0.1f;

    /**
     * Only one popup is tracked, and each display call replaces it.
     */
    private static NotificationPopup notificationPopup = null;

    private int tempoOnDispose = 0;

    private transient Timer disposeTimer = null;

    private JProgressBar jProgressBar = null;

    private NotificationPopup(final String title, final String message,
                              final int temporisation, final boolean withBar) {
        // On GNOME the dialog keeps its decoration and the title goes in the title bar. Elsewhere
        // it is undecorated and the title becomes a label.
        if (OsUtils.isLinuxGnome()) {
        	setIconImage(Appli.getImage32());
        	setTitle(title);
        }
        else {
        	setUndecorated(true);
        }

        setAlwaysOnTop(true);
        // Height is 65, plus 80 on GNOME and 20 with the bar. For example, 85 without GNOME with a
        // bar, and 145 on GNOME without one.
        setSize(WIDTH, (OsUtils.isLinuxGnome()?80:0) + 65 + (withBar ? 20 : 0));
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Insets scnMax = Toolkit.getDefaultToolkit()
                .getScreenInsets(getGraphicsConfiguration());
        final int taskBarSize = scnMax.bottom;
        // Bottom-right corner of the default screen, 5 px above the bottom screen inset and 5 px
        // from the right edge.
        setLocation(screenSize.width - getWidth() - 5, screenSize.height
                - taskBarSize - getHeight() - 5);
        setContentPane(new NotifPanel());
        if (!OsUtils.isLinuxGnome()) {
        	// Starts nearly transparent at 0.1, and setVisible() fades it in.
        	setTranslucency(this, SEUILMIN);
        }


        // A click anywhere on the dialog starts the fade-out.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(final MouseEvent e) {
                dispose();
            }
        });

        // Fires once after temporisation seconds. If the popup is already closing, dispose ignores
        // the call.
        final javax.swing.Timer timer = new javax.swing.Timer(1000 * temporisation, new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                dispose();
            }
        });

        timer.setRepeats(false);
        timer.start();

        getContentPane().setLayout(new BorderLayout());

        final JPanel contentPanel = new NotifPanel();
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(new GridBagLayout());

        final JPanel internalPanel = new JPanel();
        final GridBagConstraints gbc_panel = new GridBagConstraints();
        gbc_panel.insets = new Insets(10, 10, 10, 10);
        gbc_panel.weighty = 1;
        gbc_panel.weightx = 1;
        gbc_panel.fill = GridBagConstraints.BOTH;
        gbc_panel.gridx = 0;
        gbc_panel.gridy = 0;
        contentPanel.add(internalPanel, gbc_panel);
        internalPanel.setLayout(new GridBagLayout());

        final JLabel lblIcone = new JLabel();
        lblIcone.setIcon(Appli.getImage());
        final GridBagConstraints gbcImage = new GridBagConstraints();
        gbcImage.gridheight = 3;
        gbcImage.insets = new Insets(5, 5, 5, 10);
        gbcImage.gridx = 0;
        gbcImage.gridy = 0;
        internalPanel.add(lblIcone, gbcImage);
        
        if (! OsUtils.isLinuxGnome()) {
	        final JLabel lblTitle = new JLabel(title);
	        lblTitle.setFont(lblTitle.getFont().deriveFont(Font.BOLD));
	        lblTitle.setHorizontalAlignment(SwingConstants.LEFT);
	        final GridBagConstraints gbcTitle = new GridBagConstraints();
	        gbcTitle.anchor = GridBagConstraints.WEST;
	        gbcTitle.weightx = 1;
	        gbcTitle.gridx = 1;
	        gbcTitle.gridy = 0;
	        internalPanel.add(lblTitle, gbcTitle);
        }
        // The message is wrapped in html so that the label wraps text and renders <br>. Any markup
        // in the message is interpreted.
        final JLabel lblMessage = new JLabel("<html>" + message + "</html>");
        lblMessage.setVerticalAlignment(SwingConstants.TOP);
        final GridBagConstraints gbcMessage = new GridBagConstraints();
        gbcMessage.fill = GridBagConstraints.HORIZONTAL;
        gbcMessage.anchor = GridBagConstraints.WEST;
        gbcMessage.weighty = 1;
        gbcMessage.weightx = 1;
        gbcMessage.gridx = 1;
        gbcMessage.gridy = 1;
        internalPanel.add(lblMessage, gbcMessage);

        if (withBar) {
            jProgressBar = new JProgressBar();
            jProgressBar.setIndeterminate(true);
            final GridBagConstraints gbcProgressBar = new GridBagConstraints();
            // The negative top inset pulls the bar 20 px up toward the message.
            gbcProgressBar.insets = new Insets(-20, 0, 5, 10);
            gbcProgressBar.fill = GridBagConstraints.HORIZONTAL;
            gbcProgressBar.anchor = GridBagConstraints.WEST;
            gbcProgressBar.weightx = 1;
            gbcProgressBar.gridx = 1;
            gbcProgressBar.gridy = 2;
            internalPanel.add(jProgressBar, gbcProgressBar);
        }

        // The message area has a fixed size, so longer text is cut off.
        final Dimension dimLbl = new Dimension(325, 33 + (OsUtils.isLinuxGnome() ? 20 : 0));
        lblMessage.setPreferredSize(dimLbl);
        lblMessage.setMaximumSize(dimLbl);
    }

    /**
     * Affiche une popup avec un titre et un message donnés.
     *
     * @param title              le titre de la notification
     * @param message            le message de la notification
     * @param temporisation      le temps en second d'affichage de la notification
     * @param indeterminateStyle affiche une barre de progression
     */
    public static void displayNotificationPopup(final String title,
                                                final String message, final int temporisation,
                                                final boolean indeterminateStyle) {
        // The old popup fades out on its own timer while the new one replaces it in the field.
        if (notificationPopup != null && notificationPopup.isShowing()) {
            notificationPopup.dispose();
        }

        notificationPopup = new NotificationPopup(title, message.replaceAll("\n", "<br>"), temporisation,
                indeterminateStyle);

        notificationPopup.setVisible();
    }

    /**
     * Affiche une popup avec un titre et un message donnés.
     *
     * @param title         le titre de la notification
     * @param message       le message de la notification
     * @param temporisation le temps en second d'affichage de la notification
     */
    public static void displayNotificationPopup(final String title,
                                                final String message, final int temporisation) {
        if (notificationPopup != null && notificationPopup.isShowing()) {
            notificationPopup.dispose();
        }

        notificationPopup = new NotificationPopup(title, message.replaceAll("\n", "<br>"), temporisation,
                false);

        notificationPopup.setVisible();
    }

    /**
     * Affiche une popup avec le message donné en paramètre, le titre par défaut
     * de la notification "Ralvito Comdevice" et le temps d'affichage par
     * défaut de 20 secondes
     *
     * @param message le message de la notification
     */
    public static void displayNotificationPopup(final String message) {
        displayNotificationPopup(Appli.APPLICATION_NAME, message,
                DEFAULT_DISPLAY_TIME);
    }

    /**
     * Affiche une popup avec le message et le titre donnés en paramètre, et le
     * temps d'affichage par défaut de 20 secondes
     *
     * @param title   le titre de la notification
     * @param message le message de la notification
     */
    public static void displayNotificationPopup(final String title,
                                                final String message) {
        displayNotificationPopup(title, message, DEFAULT_DISPLAY_TIME);
    }

    /**
     * Affiche une popup avec les message et le temps donnés en paramètre et le
     * titre par défaut de la notification "Ralvito Comdevice"
     *
     * @param message       le message de la notification
     * @param temporisation le temps d'affichage de la notification
     */
    public static void displayNotificationPopup(final String message,
                                                final int temporisation) {
        displayNotificationPopup(Appli.APPLICATION_NAME, message, temporisation);
    }

    /**
     * Ferme la popup si elle est toujours affichée
     */
    public static void disposePopup(final int tempoOnDispose) {
        // The delay is in milliseconds and applies only if no fade-out has started yet.
        if (notificationPopup != null && notificationPopup.isShowing()) {
            notificationPopup.setTempoOnDispose(tempoOnDispose);
            notificationPopup.dispose();
        }
    }

    private void setTempoOnDispose(final int tempoOnDispose) {
        this.tempoOnDispose = tempoOnDispose;
    }

    /**
     * Affiche la popup avec un effet de fondu à l'ouverture
     */
    public void setVisible() {
        // The window is shown first. The opacity is then raised on a java.util.Timer thread, not
        // on the event dispatch thread.
        super.setVisible(true);

        if (!OsUtils.isLinuxGnome()) {
	        // effet de fade in
	        final Timer timer = new Timer();
	        final TimerTask task = new TimerTask() {
	            float alpha = SEUILMIN;
	
	            @Override
	            public void run() {
	                alpha += INCREMENT;
	                if (alpha >= SEUILMAX || disposeTimer != null) {
	                    // The fade stops before applying SEUILMAX, so the last opacity set is the
	                    // step just below 0.8. It also stops once the fade-out has begun.
	                    timer.cancel();
	                } else {
	                    setTranslucency(NotificationPopup.this, alpha);
	                }
	            }
	        };
	        timer.schedule(task, 0, 70);
        }
    }

    /**
     * surcharge de la méthode dispose qui permet de rajouter un effet progressif
     * à la fermeture de la popup
     */
    @Override
    public void dispose() {
        // Only the first call schedules the fade-out, so repeated calls from the click, the timer
        // or disposePopup have no further effect.
        if (disposeTimer == null) {
            disposeTimer = new Timer();
            final TimerTask task = new TimerTask() {
                float alpha = SEUILMAX;

                @Override
                public void run() {
                    alpha -= INCREMENT;
                    if (alpha <= .05f) {
                        // The real dispose runs on the timer thread once opacity would fall below
                        // 0.05.
                        NotificationPopup.super.dispose();
                        disposeTimer.cancel();
                    } else {
                    	// On GNOME the fade-out is only a delay of about 770 ms before closing.
                    	if (!OsUtils.isLinuxGnome()) {
                    		setTranslucency(NotificationPopup.this, alpha);
                    	}
                    }
                }
            };
            disposeTimer.schedule(task, tempoOnDispose, 70);
            // Reset so that the delay applies to this close only.
            tempoOnDispose = 0;

        }
    }

    private class NotifPanel extends JPanel {

        private static final long serialVersionUID = 1L;

        @Override
        protected void paintComponent(final Graphics g) {
            super.paintComponent(g);
            final Graphics2D g2d = (Graphics2D) g;
            g2d.setColor(Color.lightGray);
            final Stroke old = g2d.getStroke();
            final Stroke stroke2 = new BasicStroke(12.0f);
            g2d.setStroke(stroke2);
            // A 12 px light-gray stroke is framed by thin gray lines at the edge and 7 px inside
            // it.
            g2d.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
            g2d.setStroke(old);
            g2d.setColor(Color.gray);
            g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            g2d.drawRect(7, 7, getWidth() - 2 * 7 - 1, getHeight() - 2 * 7 - 1);
        }

    }

    /**
     * Opacity is set through reflection on com.sun.awt.AWTUtilities. If the class or method is
     * unavailable, a warning is logged and the opacity stays unchanged.
     */
    private static void setTranslucency(final Window window, final Float value) {
        try {
            final Class<?> awtUtilitiesClass = Class.forName("com.sun.awt.AWTUtilities");
            final Method mSetWindowOpacity = awtUtilitiesClass.getMethod(
                    "setWindowOpacity", Window.class, float.class);
            mSetWindowOpacity.invoke(null, window, value);
        } catch (final NoSuchMethodException ex) {
            LOG.warn(ex);
        } catch (final SecurityException ex) {
            LOG.warn(ex);
        } catch (final ClassNotFoundException ex) {
            LOG.warn(ex);
        } catch (final IllegalAccessException ex) {
            LOG.warn(ex);
        } catch (final IllegalArgumentException ex) {
            LOG.warn(ex);
        } catch (final InvocationTargetException ex) {
            LOG.warn(ex);
        }
    }

}
