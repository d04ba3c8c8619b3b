/*
 * Runs the desktop side of the program as one tray-icon singleton. start() obtains proxy settings
 * (asking the user when none exist), builds the tray icon and popup menu, starts the log tailers,
 * runs a silent update, starts the embedded Jetty servers and, when updates are allowed, starts a
 * thread that checks for new versions at random intervals. Menu actions open the log, proxy, about
 * and reprint windows, restart the server, quit, or run a manual update on a new thread. Shared
 * state is the menu item fields, the tray icon and localeVersion, which the update listeners
 * registered in init() change; the menu fields stay null until init() runs, so several methods
 * test them first.
 */
package fr.ralvito.comdevice;

import fr.ralvito.comdevice.config.Configuration;
import fr.ralvito.comdevice.config.ConfigurationProperties;
import fr.ralvito.comdevice.i18n.Msg;
import fr.ralvito.comdevice.jetty.JettyServerInitializer;
import fr.ralvito.comdevice.proxy.ProxyParam;
import fr.ralvito.comdevice.proxy.ProxySetter;
import fr.ralvito.comdevice.swing.CustomSysTray;
import fr.ralvito.comdevice.swing.DialAbout;
import fr.ralvito.comdevice.swing.DialConfigProxy;
import fr.ralvito.comdevice.swing.DialUtils;
import fr.ralvito.comdevice.swing.FrameLabelReprint;
import fr.ralvito.comdevice.swing.NotificationPopup;
import fr.ralvito.comdevice.swing.listener.AllListeners;
import fr.ralvito.comdevice.swing.listener.UpdateFailedListener;
import fr.ralvito.comdevice.swing.listener.VersionChangedEvent;
import fr.ralvito.comdevice.swing.listener.VersionChangedListener;
import fr.ralvito.comdevice.swing.tailer.FrameLog;
import fr.ralvito.comdevice.updater.UpdateChecker;
import fr.ralvito.comdevice.updater.UpdateException;
import fr.ralvito.comdevice.utils.Version;

import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.ConnectException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.log4j.Logger;

/**
 * <p>
 * Icone pour la controle du proxy et de ce qui touche à l'applicatif 
 * (redémarrage de l'applicatif ... Quitter l'applicatif ...)
 * 
 */
public class Appli implements VersionChangedListener, UpdateFailedListener
{
	/**
	 * Same logger name as LoggerUtil's field, so both write through one log4j logger.
	 */
	private static final Logger	LOG = Logger.getLogger("ccd");
	private static final Msg MSG = Msg.getInstance();
	
	/**
	 * Version of the running install; it starts from the build's major version, is replaced by
	 * versionChanged events and is compared with the remote version in processUpdateThread.
	 */
	private Version localeVersion = new Version(VersionInfo.MAJOR_VERSION);

	public static final String	APPLICATION_NAME	= "Ralvito ComDevice";
	
	/**
	 * Three icon sizes, handed out by getImage16, getImage32, getImage48 and getImage.
	 */
	private static ImageIcon image16 = new ImageIcon(Appli.class.getResource("/images/chronopostcomdevice16.png"));
	private static ImageIcon image32 = new ImageIcon(Appli.class.getResource("/images/chronopostcomdevice32.png"));
	private static ImageIcon image48 = new ImageIcon(Appli.class.getResource("/images/chronopostcomdevice48.png"));
	
	private final ProxySetter proxySetter;	
	/**
	 * Extra line appended to the default tooltip; set only by versionNeedReinstall.
	 */
	private String infoSuppl = null;

	private MenuItem miseAjourMenuItem;
	private MenuItem restartMenuItem;
	private MenuItem logMenuItem;
	private MenuItem configurationMenuItem;
	private MenuItem aboutMenuItem;
	private MenuItem closeMenuItem;
	private MenuItem labelReprintMenuItem;
	
	private CustomSysTray trayIcon;
	/**
	 * The normal, update-available and reinstall tray images; versionChanged, processUpdateThread,
	 * updateFailed and versionNeedReinstall switch between them.
	 */
	private static ImageIcon trayImage = new ImageIcon(Appli.class.getResource("/images/chronopostcomdevice16.png"));
	private static ImageIcon trayImageUpdate = new ImageIcon(Appli.class.getResource("/images/chronopostcomdevice16update.png"));
	private static ImageIcon trayImageReinstall = new ImageIcon(Appli.class.getResource("/images/chronopostcomdevice16reinstall.png"));
	
	/**
	 * Created on the first getInstance call and reused after that; main and processUpdateThread
	 * both reach the same object through it.
	 */
	private static Appli instance = null;
	
	private Appli()
	{
		proxySetter = new ProxySetter();
	}
	
	public static Appli getInstance()
	{
		if(instance == null)
		{
			instance = new Appli();
		}
		return instance;
	}

	public void changeProxySettings(ProxyParam configProxy)
	{
		proxySetter.setConfig(configProxy);
	}
	
	/**
	 * The listener given to CustomSysTray opens the log window; registering as a listener lets
	 * update outcomes drive the tray image and tooltip.
	 */
	private void init() throws Exception
	{
		ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				displayLog();
			}
		};		
		trayIcon = new CustomSysTray(APPLICATION_NAME, trayImage, createPopupMenu(), actionListener);
		AllListeners.getInstance().addVersionChangedListener(this);
		AllListeners.getInstance().addUpdateFailedListener(this);
	}
	
	
	/**
	 * Assigns every menu item field, which enabledMenu, update, stopServer and restartServer later
	 * toggle; the update and restart items start disabled until start() calls enabledMenu(true).
	 */
	private PopupMenu createPopupMenu()
	{
		PopupMenu menu = new PopupMenu();
		
		logMenuItem = new MenuItem(MSG.getString("menu_item.log"));
		logMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				displayLog();
			}
		});
		menu.add(logMenuItem);
		
		configurationMenuItem = new MenuItem(MSG.getString("menu_item.proxy"));
		configurationMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				displayConfigProxy(false);
			}
		});
		menu.add(configurationMenuItem);
		
		miseAjourMenuItem = new MenuItem(MSG.getString("menu_item.update"));
		miseAjourMenuItem.setEnabled(false);
		miseAjourMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Disabled at once so a second click cannot launch a parallel update; update()
				// enables it again when it finishes.
				miseAjourMenuItem.setEnabled(false);
				// Runs off the AWT event thread so the download does not freeze the menu; the
				// restart then picks up whatever the update installed.
				Thread t = new Thread(new Runnable(){public void run(){
					Appli.this.update(UpdateChecker.TypeAction.UPDATE);
					Appli.this.restartServer();
				}});
				t.start();
			}
		});
		menu.add(miseAjourMenuItem);
		
		aboutMenuItem = new MenuItem(MSG.getString("menu_item.about"));
		aboutMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				displayAbout();
			}
		});
		menu.add(aboutMenuItem);
		
		menu.addSeparator();
		
		restartMenuItem = new MenuItem(MSG.getString("menu_item.restart"));
		restartMenuItem.setEnabled(false);
		restartMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The restart runs on the event thread between showing and dismissing the
				// notification.
				NotificationPopup.displayNotificationPopup(MSG.getString("restarting"), NotificationPopup.DEFAULT_DISPLAY_TIME);
				restartServer();
				NotificationPopup.disposePopup(1000);
			}
		});
		menu.add(restartMenuItem);
		
		menu.addSeparator();
		
		// The item is always created so enabledMenu can toggle it, but it is only shown when
		// REPRINT_FEATURE is true.
		labelReprintMenuItem = new MenuItem(MSG.getString("menu_item.labelreprint"));
		labelReprintMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				labelReprint();
			}
		});
		if (Configuration.getReadonlyProperties().getBooleanProperty(Configuration.REPRINT_FEATURE))
		{
			menu.add(labelReprintMenuItem);
			menu.addSeparator();
		}
		
		closeMenuItem = new MenuItem(MSG.getString("menu_item.exit"));
		closeMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Appli.this.quit();
			}
		});
		menu.add(closeMenuItem);
		
		return menu;
	}
	
	private void tail() throws Exception
	{
		FrameLog.getInstance().initTailer();
		FrameLabelReprint.getInstance().initTailer();
	}
	
	/**
	 * Start up method
	 * 
	 * @throws Exception
	 */
	public void start() throws Exception
	{
		// A null config means no proxy settings are known yet; the dialog then opens in
		// first-launch mode and the saved settings are read back from Configuration afterwards.
		ProxyParam proxyParam = getProxySetter().getConfigProxy();
		if (proxyParam == null)
		{
			// assure d'avoir vérifié ou corrigé le proxy en affichant l'écran de config
			displayConfigProxy(true);
			proxyParam = Configuration.readProxySettings();
		}
		changeProxySettings(proxyParam);
		
		// init must precede the calls below: the update listeners and enabledMenu act on the tray
		// icon and menu items it creates, and enabledMenu does nothing while they are null.
		init();
		tail();
		
		
		// Runs on the calling thread, so the server start waits for this update to finish.
		update(UpdateChecker.TypeAction.SILENT);
		
		startServer();
		enabledMenu(true);
		
		
		ConfigurationProperties configurationProperties = Configuration.getVersionsProperties();
		// Periodic checks start only when the versions properties allow updates.
		if (configurationProperties.isUpdatesPossible())
		{
			checkUpdates();
		}
	}
	
	/**
	 * The thread calls processUpdateThread in an endless loop; since each call sleeps first, the
	 * first check comes at least one hour after startup.
	 */
	private void checkUpdates()
	{
		// Lancement de la mise à jour auto
		Thread updateThread = new Thread()
		{
			public void run()
			{
				while(true)
				{
					processUpdateThread();
				}
			}
		};
		updateThread.setName("ComDeviceUpdateThread-" + updateThread.getId());
		updateThread.start();
	}
	
	/**
	 * Waits 1 to 6 hours, then checks: the wait is 3,600,000 ms plus random times five hours, e.g.
	 * random 0.5 gives 9,000,000 + 3,600,000 = 12,600,000 ms, or 3.5 h.
	 */
	private void processUpdateThread()
	{
		// Une fois toutes les heures minimum
		long attente = 3600000;

		// + un maximun de 5 fois plus
		attente = (long) (Math.random() * attente * 5) + attente;
		try
		{
			LOG.info("Next version checking in " + attente);
			Thread.sleep(attente);
		}
		catch(InterruptedException exc) 
		{
			// An interrupt only ends the wait early; the check below still runs.
			LOG.debug(exc);
		}
		
		try 
		{
			UpdateChecker updateChecker = new UpdateChecker();
			// The left flag is tested first, so the reinstall state wins over the update-available
			// state when both are true.
			Pair<Boolean,Boolean> check = updateChecker.checkNewVersion(localeVersion);
			if (check.getLeft())
			{
				Appli.getInstance().versionNeedReinstall();
			}
			else if (check.getRight())
			{
				trayIcon.setImage(trayImageUpdate);
				setToolTip(MSG.getString("appli.update.ttip.update"), true);
			}
		}
		catch(UpdateException exc)
		{
			// Failures are only logged; the loop keeps running and retries after the next wait.
			LOG.debug(exc); 						
		}
		catch(IOException exc)
		{
			LOG.debug(exc);
		}		
	}
	
	/**
	 * A null message builds the default tooltip (reinstall text and icon if the version is
	 * corrupted, otherwise name, version and up-to-date text, plus infoSuppl), an empty message
	 * shows the in-progress text, and any other message is shown without HTML after the name and
	 * version.
	 */
	public void setToolTip(String message, boolean withNotification)
	{
		String messageToshow = message;
		if (messageToshow == null)
		{
			if (localeVersion.isCorrupted())
			{
				messageToshow = APPLICATION_NAME + " - " + MSG.getStringWithoutHtml("appli.ttip.reinstall");
				trayIcon.setImage(trayImageReinstall);
			}
			else
			{
				messageToshow = APPLICATION_NAME + " " + localeVersion +  " - " + MSG.getStringWithoutHtml("appli.update.uptodate");
			}
			if (infoSuppl != null)
			{
				messageToshow += "\n" + infoSuppl;
			}
			trayIcon.setToolTip(messageToshow);
		}
		else if (messageToshow.length() == 0)
		{
			trayIcon.setToolTip(APPLICATION_NAME + " \n" + MSG.getStringWithoutHtml("appli.update.in_progress"));
		}
		else
		{
			trayIcon.setToolTip(APPLICATION_NAME + " " + localeVersion +  " \n" + Msg.withoutHtml(messageToshow));
		}
		if (withNotification)
		{
			// In the null case this pops up the built text; otherwise it pops up the message as
			// given.
			NotificationPopup.displayNotificationPopup(messageToshow); 
		}
		
	}
	
	private static void displayLog()
	{
		FrameLog frame = FrameLog.getInstance();
		frame.setVisible(true);
	}
	
	/**
	 * Affichage pour configuration du proxy
	 */
	private void displayConfigProxy(boolean firstLaunch)
	{
		// Menus stay disabled while the dialog is open so no other action starts meanwhile.
		enabledMenu(false);
		
		DialConfigProxy dial = DialConfigProxy.getInstance();
		DialUtils.centrer(dial);
		// Modal except on first launch; either way the polling loop below keeps the caller
		// waiting.
		dial.setModal(!firstLaunch);
		dial.setVisible(true);
		
		// attente active de la fermeture
		while (!dial.isClosed())
		{
			// Polls once a second until the dialog reports it is closed.
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException exc)
			{
				LOG.debug(exc);
			}
		}
		enabledMenu(true);
		
		// Only changed settings trigger work; on first launch the thread does nothing, because
		// start() itself runs the update and starts the server afterwards.
		if (dial.isModified()) 
		{
			Thread t = new Thread(new Runnable() 
			{
				public void run() 
				{
					if (!firstLaunch)
					{
						// pas de mise à jour au premier lancement
						Appli.this.update(UpdateChecker.TypeAction.PROXY_SETTINGS_CHANGED);
						Appli.this.restartServer();
					}
				}
			});
			t.setName("ComDeviceProxySettingsChangedThread-" + t.getId());
			t.start();
		}
	}
	
	/**
	 * << A propos de >>
	 */
	private static void displayAbout()
	{
		DialAbout.getInstance().setVisible(true);
	}
	
	/**
	 * << Réimpression >>
	 */
	private static void labelReprint()
	{
		FrameLabelReprint.getInstance().setVisible(true);
	}
	
	/**
	 * Errors are shown in a dialog but not rethrown, so start() carries on with the menus even
	 * when the server did not start.
	 */
	private static void startServer()
	{
		LOG.info("=== Start...");
		try
		{
			JettyServerInitializer.create(RalvitoComDevice.PORTJETTYSERVER, RalvitoComDevice.PORTJETTYSERVER_PUMA);
		}
		catch(ConnectException exc)
		{
			LOG.error("connect", exc);
			JOptionPane.showMessageDialog(null, MSG.getString("appli.server.connect_error"), MSG.getString("appli.title.error"), JOptionPane.ERROR_MESSAGE);
		}
		catch(Exception exc)
		{
			LOG.error("startServer", exc);
			JOptionPane.showMessageDialog(null, MSG.getString("appli.server.exc"), MSG.getString("appli.title.error"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/** 
	 * Permet de Stopper la Servlet. Utilisé lors d'une mise à jour 
	 */
	public void stopServer()
	{
		// Null until init builds the menu.
		if (restartMenuItem != null)
		{
			restartMenuItem.setEnabled(false);
		}
		
		LOG.warn("=== Stop...");
		try
		{
			// A failed stop is only logged so destroy still runs.
			JettyServerInitializer.stop();
		}
		catch(Exception exc)
		{
			LOG.info("Failed to stop the Jetty server", exc);
		}
		LOG.warn("=== Destroy...");
		JettyServerInitializer.destroy();
		
		if (restartMenuItem != null)
		{
			restartMenuItem.setEnabled(true);
		}
	}
	
	/** 
	 * Permet de redémarrer la ComDevice. Utilisé lors d'une mise à jour 
	 */
	public void restartServer()
	{
		if (restartMenuItem != null)
		{
			restartMenuItem.setEnabled(false);
		}
		
		// Reloads the log configuration file, with size and level from the versions properties,
		// before the server is restarted.
		LoggerUtil.updateLog4jConfiguration(null);
		stopServer();
		startServer();
		
		if (restartMenuItem != null)
		{
			restartMenuItem.setEnabled(true);
		}
	}
	
	/**
	 * Permet de gérer les mise à jour 
	 */
	public void update(UpdateChecker.TypeAction action)
	{
		LOG.info("=== Update started... " + action.name());
		
		// The exit item is disabled too so the user cannot quit mid-update; closeMenuItem is set
		// whenever miseAjourMenuItem is, since createPopupMenu assigns both.
		if (miseAjourMenuItem != null)
		{
			miseAjourMenuItem.setEnabled(false);
			closeMenuItem.setEnabled(false);
		}
		
		UpdateChecker updateChecker = new UpdateChecker();
		try
		{
			// Update failures are only logged, so the menu items below are always restored.
			updateChecker.process(null, action);
		}
		catch(UpdateException exc)
		{
			LOG.warn(exc);
		}
		catch(IOException exc)
		{
			LOG.warn(exc);
		}
		if (miseAjourMenuItem != null)
		{
			miseAjourMenuItem.setEnabled(Configuration.getVersionsProperties().isUpdatesPossible());
			closeMenuItem.setEnabled(true);
		}
		LOG.info("=== Update finished.");
	}
	
	public void quit()
	{
		LOG.info("=== Quit...");
		// The server is stopped before the JVM exits with status 0.
		stopServer();
        System.exit(0);
	}
	
	/**
	 * Grise ou dégrise les menus
	 * 
	 * @param enabled
	 */
	private void enabledMenu(boolean enabled)
	{
		// One null check covers all items because createPopupMenu assigns them together; the
		// update item stays disabled whenever updates are not possible.
		if (miseAjourMenuItem != null)
		{
			miseAjourMenuItem.setEnabled(enabled && Configuration.getVersionsProperties().isUpdatesPossible());
			restartMenuItem.setEnabled(enabled);
			logMenuItem.setEnabled(enabled);
			configurationMenuItem.setEnabled(enabled);
			aboutMenuItem.setEnabled(enabled);
			closeMenuItem.setEnabled(enabled);
			labelReprintMenuItem.setEnabled(enabled);
		}
	}

	public static Image getImage16()
	{
		return image16.getImage();
	}
	
	public static Image getImage32()
	{
		return image32.getImage();
	}
	
	public static Image getImage48()
	{
		return image48.getImage();
	}
	
	@Override
	public void versionChanged(VersionChangedEvent evt)
	{
		// A null version keeps the old localeVersion and just restores the normal icon, which also
		// clears a previous update icon.
		boolean notified = false;
		if(evt.getVersion() != null)
		{
			localeVersion = evt.getVersion();
			if (localeVersion.isCorrupted())
			{
				trayIcon.setImage(trayImageReinstall);
				setToolTip(MSG.getString("appli.notif.version_corrupted"), true);
				notified = true;
			}
		}
		if (!notified)
		{
			trayIcon.setImage(trayImage);
		}
	}

	@Override
	public void updateFailed()
	{
		// Same as updateFailedWithoutNotif except that a popup is shown.
		setToolTip(MSG.getString("appli.update.not_checkable"), true);
		trayIcon.setImage(trayImageReinstall);
	}

	@Override
	public void updateFailedWithoutNotif()
	{
		setToolTip(MSG.getString("appli.update.not_checkable"), false);
		trayIcon.setImage(trayImageReinstall);
	}

	public void versionNeedReinstall()
	{
		trayIcon.setImage(trayImageReinstall);
		// Setting infoSuppl before setToolTip(null, ...) puts the extra line into the default
		// tooltip.
		this.infoSuppl = MSG.getString("appli.update.ttip.new");
		setToolTip(null, true);
	}

	public ProxySetter getProxySetter()
	{
		return proxySetter;
	}

	public static Icon getImage()
	{
		return image32;
	}

	public Version getLocaleVersion()
	{
		return localeVersion;
	}	
}
