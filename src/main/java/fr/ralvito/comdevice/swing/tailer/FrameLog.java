/*
 * Log viewer window that shows one tab per log file and appends lines as tailers read them. Each
 * tab is a TextPaneLog kept in the static tabMap under a title. The static append and info methods
 * look panes up by that title, so TailerListenerLogImpl can feed them from the Swing event thread
 * without a frame reference. initTailer adds the main application log under the empty title. Each
 * Jetty state change scans web application display names for file lists in braces and adds a tab
 * and a tailer for each file not yet shown. The frame is a lazy singleton that registers itself as
 * a Jetty listener.
 */
package fr.ralvito.comdevice.swing.tailer;

import fr.ralvito.comdevice.Appli;
import fr.ralvito.comdevice.i18n.Msg;
import fr.ralvito.comdevice.jetty.JettyServerInitializer;
import fr.ralvito.comdevice.jetty.ThrowyWebAppContext;
import fr.ralvito.comdevice.swing.listener.AllListeners;
import fr.ralvito.comdevice.swing.listener.JettyListener;
import fr.ralvito.comdevice.utils.FileUtils;
import fr.ralvito.comdevice.utils.Tailer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.apache.commons.io.input.TailerListener;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;

/**
 * Fenêtre d'affichage des logs
 * 
 */
public class FrameLog extends JFrame implements JettyListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Character cap for each pane: longer documents are cut back to their newest LOG_MAXSIZE
	 * characters; the same value is passed to each Tailer.
	 */
	private static final int LOG_MAXSIZE = 30000;

	// logger de l'application
	private final static Logger LOG = Logger.getLogger("ccd");
	
	private static FrameLog instance = null;
	private final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
	/**
	 * Maps a tab title to its pane, and the empty title is the main log from initTailer; it is
	 * static so the static methods can reach it.
	 */
	private static final HashMap<String, TextPaneLog> tabMap = new HashMap<String, TextPaneLog>();

	private static final ImageIcon IMAGEGEAR = new ImageIcon(FrameLog.class.getResource("/images/gear.png"));
	private static final ImageIcon IMAGEGEARS = new ImageIcon(FrameLog.class.getResource("/images/gears.png"));

	private static final int MARGIN = 5;

	public static FrameLog getInstance() {
		if (instance == null) {
			instance = new FrameLog();
		}
		return instance;
	}

	/**
	 * Construit une instance de la vue.
	 * 
	 */
	private FrameLog() {
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setIconImage(Appli.getImage16());
		List<Image> icons = new ArrayList<Image>();
		icons.add(Appli.getImage16());
		icons.add(Appli.getImage32());
		icons.add(Appli.getImage48());
		setIconImages(icons);
		setTitle(Msg.getInstance().getString("log.title"));
		setBounds(100, 100, 700, 300);

		JPanel contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		contentPane.add(tabbedPane, BorderLayout.CENTER);

		// add jetty listener to start tailers
		AllListeners.getInstance().addJettyStateChangedListener(this);
	}

	/**
	 * affiche le dernier message de log
	 * @param text text
	 */
	public static void appendText(String title, boolean cleanAll, String text) {
		// An unknown title is ignored, so lines for a tab that does not exist are dropped.
		TextPaneLog textPane = tabMap.get(title);
		if (textPane != null) {
			Style style = textPane.addStyle("", null);
			StyleConstants.setForeground(style, Color.blue);
			Document doc = textPane.getDocument();

			// si le nombre de caractères est supérieur à la limite max, on
			// efface
			// une partie des logs
			if (doc.getLength() > LOG_MAXSIZE) {
				try {
					// The start offset of a document is 0, so this keeps the newest LOG_MAXSIZE
					// characters: a 30500-character document loses its first 500, then gets the
					// blue header in front.
					doc.remove(doc.getStartPosition().getOffset(), doc.getLength() - LOG_MAXSIZE);
					doc.insertString(0, Msg.getInstance().getString("log.previous"), style);
				}
				catch (BadLocationException e) {
				}
			}

			// clear tout si demandé
			if (cleanAll) {
				// TailerListenerLogImpl passes true after a missing file comes back, so the pane
				// restarts with only the header before the new line.
				try {
					doc.remove(doc.getStartPosition().getOffset(), doc.getLength());
					doc.insertString(0, Msg.getInstance().getString("log.previous"), style);
				}
				catch (BadLocationException e) {
					LOG.warn("clean log:", e);
				}
			}

			try {
				// texte null : simple rafraîchissement du document
				if (text == null) {
					// Inserting and then removing one space fires document events without changing
					// the text, so the caret and the view still move to the end.
					int pos = doc.getLength();
					doc.insertString(pos, " ", null);
					doc.remove(pos, 1);
				}
				else {
					// ajout du texte en fin
					doc.insertString(doc.getLength(), text + "\n", null);
				}
				// deplacement en fin si besoin
				textPane.setCaretPosition(doc.getLength());
			}
			catch (BadLocationException e) {
				LOG.warn(e);
			}
		}
	}

	public static void infoFileRotated(String title) {
		// Like the other info methods, this expects a pane to exist for the title; the rotation
		// notice is appended in blue.
		JTextPane textPane = tabMap.get(title);

		Document doc = textPane.getDocument();
		try {
			Style style = textPane.addStyle("", null);
			StyleConstants.setForeground(style, Color.blue);
			doc.insertString(doc.getLength(), Msg.getInstance().getString("log.rotated"), style);
		}
		catch (BadLocationException e) {
		}

	}

	/**
	 * affiche l'indicateur fichier introuvable
	 * @param title
	 */
	public static void infoFileNotFound(String title) {
		JTextPane textPane = tabMap.get(title);
		Document doc = textPane.getDocument();
		try {
			Style style = textPane.addStyle("", null);
			StyleConstants.setForeground(style, Color.red);
			doc.insertString(doc.getLength(), Msg.getInstance().getString("log.filenotfound"), style);
		}
		catch (BadLocationException e) {
		}
	}

	public static void infoError(String title, Exception exc) {
		JTextPane textPane = tabMap.get(title);
		Document doc = textPane.getDocument();
		Style style = textPane.addStyle("", null);
		StyleConstants.setForeground(style, Color.red);
		try {

			// The message is followed by the full stack trace of the exception, in red.
			doc.insertString(doc.getLength(), Msg.getInstance().getString("log.error") + ExceptionUtils.getStackTrace(exc), style);
		}
		catch (BadLocationException e) {
		}
	}

	public static void infoInit(String title) {
		TextPaneLog textPane = tabMap.get(title);
		textPane.clearText();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		// place correctement la barre de défilement
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Runs after the frame is shown and refreshes only the main log tab, which is
				// stored under the empty title, so its caret moves to the end.
				appendText("", false, null);
			}
		});
	}

	/**
	 * event jettyStateChanged.
	 * 
	 * @param evt
	 */
	@Override
	public void jettyStateChanged(EventObject evt) {
		// Each top-level handler is either a web application context, which is read directly, or a
		// handler collection whose web application children are read. ensureTailer skips titles
		// already in tabMap, so repeated events add no duplicate tabs.
		Handler[] handlers = JettyServerInitializer.getHandlers();

		for (int i = 0; i < handlers.length; i++) {
			Handler handler = handlers[i];
			if (handler instanceof ThrowyWebAppContext) {
				ThrowyWebAppContext webapp = (ThrowyWebAppContext) handler;
				ensureTailers(webapp.getDisplayName());
			}
			else {
				ContextHandlerCollection contextHandlers = (ContextHandlerCollection) handler;
				if (contextHandlers != null && contextHandlers.getHandlers() != null) {
					for (int j = 0; j < contextHandlers.getHandlers().length; j++) {
						if (contextHandlers.getHandlers()[j] instanceof ThrowyWebAppContext) {
							ThrowyWebAppContext webapp = (ThrowyWebAppContext) contextHandlers.getHandlers()[j];
							ensureTailers(webapp.getDisplayName());
						}
					}
				}
			}
		}

	}

	private void ensureTailers(String displayName) {
		// on recherche la liste des fichiers de log entre {}
		Pattern displayNamePattern = Pattern.compile("(.*)(\\{)(.*)(\\})");
		Matcher m = displayNamePattern.matcher(displayName);

		if (m.matches()) {
			String list = m.group(3);
			String[] names = list.split(",");
			for (String name : names) {
				ensureTailer(name.trim());
			}
		}

	}

	/**
	 * Démarrage d'un tailer sur un fichier
	 * @param logFileName
	 */
	@SuppressWarnings("resource")
	private void ensureTailer(String logFileName) {
		// The title is the text before the first dot: 'server.log' gives 'server' and 'a.b.log'
		// gives 'a'. A later file with the same prefix is skipped.
		String title = logFileName.split("\\.")[0];
		if (!tabMap.containsKey(title)) {

			JScrollPane scrollPane = new JScrollPane();
			TextPaneLog textPane = new TextPaneLog();
			DefaultCaret caret = (DefaultCaret) textPane.getCaret();
			// ALWAYS_UPDATE moves the caret on every document change, including changes made off
			// the event thread, so the view stays on the newest line.
			caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
			textPane.setEditable(false);
			scrollPane.setViewportView(textPane);


			// The pane is registered before the tailer starts, so listener callbacks that look it
			// up by title can find it.
			tabMap.put(title, textPane);

			TailerListener tailerListener = new TailerListenerLogImpl(title);
			File logFile = new File(FileUtils.getApplicationLogDir()+File.separator+logFileName);
			// The tab tooltip shows the full path of the file in the application log directory.
			tabbedPane.addTab(title, IMAGEGEARS, scrollPane, logFile.toString());
			
			Tailer tailer = new Tailer(logFile, tailerListener, 1000L, LOG_MAXSIZE, true, 1024);
			
			tailer.execute();

		}
	}

	public void initTailer() {
		JScrollPane scrollPane = new JScrollPane();
		TextPaneLog textPane = new TextPaneLog();
		DefaultCaret caret = (DefaultCaret) textPane.getCaret();
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		textPane.setEditable(false);
		scrollPane.setViewportView(textPane);

		// The empty title is also the key that setVisible refreshes.
		tabMap.put("", textPane);

		TailerListener tailerListener = new TailerListenerLogImpl("");
		File logFile = FileUtils.getApplicationLogFile();
		tabbedPane.addTab("ComDevice", IMAGEGEAR, scrollPane, logFile.toString());

		Tailer tailer = new Tailer(logFile, tailerListener, 1000L, LOG_MAXSIZE, true, 1024);
		tailer.execute();

	}

}
