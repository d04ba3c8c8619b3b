/*
 * Entry point: installs a shutdown hook, loads the log configuration, sets the system look and
 * feel and registers launch at startup. It then binds the port just below PORTJETTYSERVER as a
 * single-instance lock before calling Appli.start(). A second instance shows an information dialog
 * and returns; AWT or missing-file errors during start exit with their own negative codes, and any
 * other failure exits with -1.
 */
package fr.ralvito.comdevice;

import fr.ralvito.comdevice.i18n.Msg;
import fr.ralvito.comdevice.utils.FileUtils;
import fr.ralvito.comdevice.utils.ShutdownHook;

import java.awt.AWTException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.nio.charset.Charset;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

/**
 * L'appli qui compile les autres
 *
 */
public class RalvitoComDevice
{
	private static final Logger	LOG = Logger.getLogger("ccd");
	private static final Msg MSG = Msg.getInstance();
	
	/** 
	 * Serveur HTTP utilisé par l'application
	 */
	public final static int PORTJETTYSERVER = 43415;
	
	/** 
	 * Serveur HTTP utilisé par PumaWeb
	 */
	public final static int PORTJETTYSERVER_PUMA = 8044;
	
	/**
	 * Kept in a static field so the lock socket stays referenced for the life of the process;
	 * getSocketRunning exposes it.
	 */
	private static ServerSocket socketRunning;
	
	/**
	 * Process exit codes for the three kinds of startup failure.
	 */
	private final static int LAUNCH_ERROR_AWT = -3;
	private final static int LAUNCH_ERROR_FILE_MISSING = -2;
	private final static int LAUNCH_ERROR_THR = -1;
	
	/**
	 * Test si une version est déjà lancée
	 */
	private static boolean isAllreadyLaunched()
	{
		// Si un ServerSocket est déjà connecté et en écoute => java.net.BindException: Adresse already in use: Impossible de lier
		boolean ret = false;
		try
		{
			// Binds port 43414; a BindException means another process holds it and is taken as a
			// running instance.
			socketRunning = new ServerSocket(PORTJETTYSERVER - 1);
			socketRunning.isBound();
		}
		catch (BindException exc)
		{
			LOG.warn("isAllreadyLaunched", exc);
			ret = true;
		}
		catch (IOException exc)
		{
			// Any other I/O error is logged and treated as not yet launched.
			LOG.warn("isAllreadyLaunched", exc);
			// autre erreur
		}
		return ret;
	}

	public static ServerSocket getSocketRunning()
	{
		return socketRunning;
	}

	public static void main(String[] args)
	{
		try
		{
			// Registered first so the hook is in place even if a later step fails.
			Runtime.getRuntime().addShutdownHook(new ShutdownHook());

			// Initialisation des logs
			LoggerUtil.updateLog4jConfiguration(null);			
			
			LOG.info("Default Charset: " + Charset.defaultCharset()); 
			
		    // Mac only
		    System.setProperty("apple.laf.useScreenMenuBar", "false");
		    // Démarre automatiquement après installation
		    FileUtils.installLaunchAtStarup();
		    
			// Modifie le look and feel pour mimer celui du système
			try
			{
				// Failures here are only logged and leave the default Swing look in place.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch(ClassNotFoundException e)
			{
				LOG.warn(e);

			}
			catch(InstantiationException e)
			{
				LOG.warn(e);
			}
			catch(IllegalAccessException e)
			{
				LOG.warn(e);
			}
			catch(UnsupportedLookAndFeelException e)
			{
				LOG.warn(e);
			}
			
			// on s'assure l'application ne soit lancée qu'une fois
			if(isAllreadyLaunched())
			{
				// The second instance stops here without starting the tray icon or the server.
				JOptionPane.showMessageDialog(null, MSG.getString("appli.startup.already"), MSG.getString("appli.title.info"), JOptionPane.INFORMATION_MESSAGE);
			}
			else
			{
				try
				{
					LOG.info("Base version: " + VersionInfo.MAJOR_VERSION + " build timestamp: " + VersionInfo.BUILD_TIMESTAMP);
					Appli.getInstance().start();
				}
				catch(AWTException exc)
				{
					LOG.fatal("AWTException",exc);
					
					JOptionPane.showMessageDialog(null, MSG.getString("appli.startup.impossible"), MSG.getString("appli.title.error"), JOptionPane.ERROR_MESSAGE);
					System.exit(LAUNCH_ERROR_AWT);
				}
				catch(FileNotFoundException exc)
				{
					LOG.fatal("starting",exc);
					
					JOptionPane.showMessageDialog(null, MSG.getString("appli.startup.missing") + exc.getLocalizedMessage(), MSG.getString("appli.title.error"), JOptionPane.ERROR_MESSAGE);
					System.exit(LAUNCH_ERROR_FILE_MISSING);
				}
			}
		}
		catch(Throwable thr)
		{	
			// Catches anything else thrown during the whole startup sequence, including errors
			// from start() other than the two above.
			LOG.fatal("starting",thr);
			JOptionPane.showMessageDialog(null, MSG.getString("appli.startup.impossible"), MSG.getString("appli.title.error"), JOptionPane.ERROR_MESSAGE);
			System.exit(LAUNCH_ERROR_THR);
		}
	}
}
