package fr.ralvito.comdevice.swing;

import fr.ralvito.comdevice.Appli;
import fr.ralvito.comdevice.config.Configuration;
import fr.ralvito.comdevice.i18n.Msg;
import fr.ralvito.comdevice.proxy.ProxyDetector;
import fr.ralvito.comdevice.proxy.ProxyParam;
import fr.ralvito.comdevice.updater.UpdateChecker;
import fr.ralvito.comdevice.updater.UpdateException;
import fr.ralvito.comdevice.utils.OsUtils;
import fr.ralvito.updating.cxf.VersionResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.xml.ws.WebServiceException;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.transport.http.HTTPException;
import org.apache.log4j.Logger;

/**
 * Ecran paramètre du proxy.
 * 
 * La diaolgue est un singleton qui doit être obtenu par {@link #getInstance()}.
 * la boite de dialogue n'est pas modale car on ne doit pas bloquer les autres diloagues en mémoire.
 */
public class DialConfigProxy extends JDialog {

	/** Checkstyle: serialVersionUID checks */
	private static final long serialVersionUID = 1L;
	/** LOG. */
	private static final Logger LOG = Logger.getLogger("ccd"); //$NON-NLS-1$
	/** MSG. */
	private static final Msg MSG = Msg.getInstance();
	/** des éléments graphiques... */
	private static final Color INFO_BACKGROUND_COLOR = new Color(242, 245, 169);
	/** Partie 'parametres'. */
	private final JPanel contentPanel = new JPanel();
	/** Champs de saisie du serveur proxy. */
	private final JTextField tfServer;
	/** Champs de saisie du port proxy. */
	private final JTextField tfPort;
	/** Champs de saisie du nom d'utilisateur. */
	private final JTextField tfUser;
	/** Champs de saisie du mot de passe de l'utilisateur. */
	private final JPasswordField pfPassword;

	/** à une modification été faite. */
	private boolean isModified;

	/** Bouton de détection des proxys sur le poste. */
	private final JButton btnIdentifier;
	/** Bouton Test => Test la configuration. */
	private final JButton btnTester;
	/** Bouton Appliquer => Maj de la configuration. */
	private final JButton btnAppliquer;
	/** Bouton Fermer => ferme la boite de dialogue. */
	private final JButton btnAnnuler;

	/** Conserver la parametre du proxy tels qu'ils étaient avant d'ouvrir la boite. */
	private transient volatile ProxyParam initialConfigProxy;

	/** L'instance du singleton. */
	private static DialConfigProxy instance = null;

	/** Lorsque détecter le proxy : initialisation du flag. */
	private volatile boolean detectionDone = false;

	/**
	 * Constructeur.
	 */
	private DialConfigProxy() {
		// Height is 380 under Gnome and 300 otherwise. The dialog is not resizable, so this size
		// is final.
		setSize(550, OsUtils.isLinuxGnome() ? 380 : 300);

		setResizable(false);
		// devient un singleton...
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setIconImage(Appli.getImage16());
		setTitle(MSG.getString("proxy.title")); //$NON-NLS-1$
		getContentPane().setLayout(new BorderLayout());

		/***************************************** INFOS ***********************************************/
		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		final JPanel infoPanel = new JPanel();
		infoPanel.setBackground(INFO_BACKGROUND_COLOR);
		final JLabel lblInfo = new JLabel(MSG.getString("proxy.subtitle")); //$NON-NLS-1$
		infoPanel.add(lblInfo);
		infoPanel.setBorder(new LineBorder(Color.DARK_GRAY));

		getContentPane().add(infoPanel, BorderLayout.NORTH);
		getContentPane().add(this.contentPanel, BorderLayout.CENTER);

		/***************************************** PARAMETRES ***********************************************/
		final GridBagLayout gblContentPanel = new GridBagLayout();
		gblContentPanel.columnWidths = new int[] { 0, 0, 0, 0 };
		gblContentPanel.rowHeights = new int[] { 0, 0, 0, 0, 0 };
		// première colonne => estompe
		// seconde colonne => les libelles à droits
		// derniere colonne => les champs de saisie à gauche
		gblContentPanel.columnWeights = new double[] { 0.0, 0.0, 1.0, Double.MIN_VALUE };
		// les 2 premieres lignes => pas d'estompage spécial les lignes sont collees ensemble
		// derniere ligne => elle prend la place restante (pour coller les boutons en bas...)
		gblContentPanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		this.contentPanel.setLayout(gblContentPanel);
		{
			final JLabel lblServer = new JLabel(MSG.getString("proxy.lbl.server")); //$NON-NLS-1$
			final GridBagConstraints gbcLblServer = new GridBagConstraints();
			gbcLblServer.insets = new Insets(20, 0, 5, 5);
			gbcLblServer.anchor = GridBagConstraints.EAST;
			gbcLblServer.gridx = 1;
			gbcLblServer.gridy = 0;
			this.contentPanel.add(lblServer, gbcLblServer);
		}
		{
			this.tfServer = new JTextField();
			final GridBagConstraints gbcTfServer = new GridBagConstraints();
			gbcTfServer.insets = new Insets(20, 0, 5, 0);
			gbcTfServer.fill = GridBagConstraints.HORIZONTAL;
			gbcTfServer.gridx = 2;
			gbcTfServer.gridy = 0;
			this.contentPanel.add(this.tfServer, gbcTfServer);
			this.tfServer.setColumns(10);
		}
		{
			final JLabel lblPort = new JLabel(MSG.getString("proxy.lbl.port")); //$NON-NLS-1$
			final GridBagConstraints gbcLblPort = new GridBagConstraints();
			gbcLblPort.anchor = GridBagConstraints.EAST;
			gbcLblPort.insets = new Insets(0, 0, 5, 5);
			gbcLblPort.gridx = 1;
			gbcLblPort.gridy = 1;
			this.contentPanel.add(lblPort, gbcLblPort);
		}
		{
			this.tfPort = new IntTextField(5);
			this.tfPort.setPreferredSize(new Dimension(50, 20));
			this.tfPort.setMinimumSize(new Dimension(50, 20));

			final GridBagConstraints gbcTfPort = new GridBagConstraints();
			gbcTfPort.anchor = GridBagConstraints.WEST;
			gbcTfPort.insets = new Insets(0, 0, 5, 0);
			gbcTfPort.gridx = 2;
			gbcTfPort.gridy = 1;
			this.contentPanel.add(this.tfPort, gbcTfPort);
			this.tfPort.setColumns(10);
		}
		{
			final JLabel lblUser = new JLabel(MSG.getString("proxy.lbl.user")); //$NON-NLS-1$
			final GridBagConstraints gbcLblUser = new GridBagConstraints();
			gbcLblUser.anchor = GridBagConstraints.EAST;
			gbcLblUser.insets = new Insets(0, 0, 5, 5);
			gbcLblUser.gridx = 1;
			gbcLblUser.gridy = 2;
			this.contentPanel.add(lblUser, gbcLblUser);
		}
		{
			this.tfUser = new JTextField();
			final GridBagConstraints gbcTfUser = new GridBagConstraints();
			gbcTfUser.insets = new Insets(0, 0, 5, 0);
			gbcTfUser.fill = GridBagConstraints.HORIZONTAL;
			gbcTfUser.gridx = 2;
			gbcTfUser.gridy = 2;
			this.contentPanel.add(this.tfUser, gbcTfUser);
			this.tfUser.setColumns(10);
		}
		{
			final JLabel lblMotDePasse = new JLabel(MSG.getString("proxy.lbl.passwd")); //$NON-NLS-1$
			final GridBagConstraints gbcLblMotDePasse = new GridBagConstraints();
			gbcLblMotDePasse.anchor = GridBagConstraints.EAST;
			gbcLblMotDePasse.insets = new Insets(0, 0, 0, 5);
			gbcLblMotDePasse.gridx = 1;
			gbcLblMotDePasse.gridy = 3;
			this.contentPanel.add(lblMotDePasse, gbcLblMotDePasse);
		}
		{
			this.pfPassword = new JPasswordField();
			final GridBagConstraints gbcPfPassword = new GridBagConstraints();
			gbcPfPassword.fill = GridBagConstraints.HORIZONTAL;
			gbcPfPassword.gridx = 2;
			gbcPfPassword.gridy = 3;
			this.contentPanel.add(this.pfPassword, gbcPfPassword);
		}

		/**************************************** BOUTONS ***********************************************/

		final JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		// Bouton Identifier => Détecte le proxy...
		this.btnIdentifier = new JButton(MSG.getString("proxy.btn.identify")); //$NON-NLS-1$
		this.btnIdentifier.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Action listeners run on the event thread. The wait cursor therefore stays until
				// identifier() returns, including while its choice dialog is open.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				identifier();
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		buttonPane.add(this.btnIdentifier);

		// Bouton Test => Test la configuration.
		this.btnTester = new JButton(MSG.getString("proxy.btn.test")); //$NON-NLS-1$
		this.btnTester.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				test();
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		buttonPane.add(this.btnTester);

		// Bouton Appliquer => Maj de la configuration.
		this.btnAppliquer = new JButton(MSG.getString("proxy.btn.apply")); //$NON-NLS-1$
		this.btnAppliquer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				applyAndSave();
			}
		});
		this.btnAppliquer.setActionCommand("OK"); //$NON-NLS-1$
		buttonPane.add(this.btnAppliquer);
		// Enter triggers Apply, which saves and closes.
		getRootPane().setDefaultButton(this.btnAppliquer);

		// Bouton Annuler => ferme la boite de dialogue
		this.btnAnnuler = new JButton(MSG.getString("proxy.btn.cancel")); //$NON-NLS-1$
		this.btnAnnuler.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				dispose();
			}
		});
		this.btnAnnuler.setActionCommand("Cancel"); //$NON-NLS-1$
		buttonPane.add(this.btnAnnuler);
	}

	// ********************************************* Singleton ****************************************************

	/**
	 * Donne une instance de la DialConfig.
	 * 
	 * @return une instance non nulle.
	 */
	public static DialConfigProxy getInstance() {
		// Creates the dialog lazily. After dispose() clears instance, the next call builds a fresh
		// dialog with new fields and re-reads the configuration on display.
		if (instance == null) {
			instance = new DialConfigProxy();
		}
		return instance;
	}

	@Override
	public void dispose() {
		// Clearing instance is what makes isClosed() report true and getInstance() build a new
		// dialog. The window close box also ends here, because the close operation is
		// DISPOSE_ON_CLOSE.
		super.dispose();
		instance = null;
	}

	// ********************************************* Affichage ****************************************************

	/**
	 * S'assurer de recharger la configuration et d'actualiser les données à chaque ouverture de l'écran.
	 * 
	 * @param visible visible ?
	 */
	@Override
	public void setVisible(final boolean visible) {
		// Reset on every opening; only applyAndSave() sets it back to true.
		this.isModified = false;
		this.initialConfigProxy = Appli.getInstance().getProxySetter()
				.getConfigProxy();
		// No stored proxy settings, so the system proxy is detected before the fields are shown.
		// The fields are disabled during detection.
		if (this.initialConfigProxy == null) {
			this.detectionDone = false;
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			setEnabledFields(false);

			// pas de config ? => il faut tester le proxy...
			final int timeoutProxy = 30; // fixe la durée de détection du proxy

			int wait = 0;
			NotificationPopup.displayNotificationPopup(MSG.getString("appli.welcome.title"), //$NON-NLS-1$
					MSG.getString("appli.welcome.msg"), 30, true); //$NON-NLS-1$
			// Detection runs in its own thread. This method polls detectionDone once per second, up
			// to timeoutProxy (30 s), and then goes on even if detection has not finished.
			final Runnable r = new Runnable() {

				@Override
				public void run() {
					DialConfigProxy.this.initialConfigProxy = ProxyDetector.getSystemProxy();
					DialConfigProxy.this.detectionDone = true;
				}
			};
			final Thread t = new Thread(r);
			t.setName("ComDeviceConfigProxyThread-" + t.getId()); //$NON-NLS-1$
			t.start();

			// At most 30 one-second waits. Each is a secondary event loop, so that on the event
			// thread (the menu) the cursor and popups are still painted.
			while (!this.detectionDone && wait < timeoutProxy) {
				final SecondaryLoop second = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
				final Timer timer = new Timer(1000, e -> second.exit());
				timer.setRepeats(false);
				timer.start();
				second.enter();
				wait++;
			}
			// The fields are re-enabled and filled whether detection finished or timed out. If
			// nothing was found, displayProxy() leaves them as they were.
			setEnabledFields(true);
			displayProxy();

			String message;
			// Three outcomes: detection timed out, detection finished with no proxy (null), or a
			// proxy was found and only needs confirming.
			if (!this.detectionDone) {
				// le délai
				message = MSG.getString("proxy.msg.setup_param"); //$NON-NLS-1$
			} else if (this.initialConfigProxy == null) {
				// bon pas trouvé par le proxy... => il faut peut etre proxifier...
				message = MSG.getString("proxy.msg.setup_param_if_needed"); //$NON-NLS-1$
			} else {
				// Ok proxy trouvé => il faut juste le valider
				message = MSG.getString("proxy.msg.validate"); //$NON-NLS-1$
			}
			NotificationPopup.displayNotificationPopup(MSG.getString("appli.welcome.title"), //$NON-NLS-1$
					message, 10);
			setCursor(Cursor.getDefaultCursor());
		} else {
			displayProxy();
		}
		super.setVisible(true);
	}

	/** Affiche les informations du proxy détectées. */
	private void displayProxy() {
		// With no settings, the fields keep their current content.
		if (this.initialConfigProxy != null) {
			this.tfServer.setText(this.initialConfigProxy.getServer());
			// Port 0 is shown as an empty field. This pairs with getConfigProxy(), which turns an
			// empty or non-numeric port into 0, so an empty field round-trips as 0.
			if (this.initialConfigProxy.getPort() == 0) {
				this.tfPort.setText(""); //$NON-NLS-1$
			} else {
				this.tfPort.setText(Integer.toString(this.initialConfigProxy.getPort()));
			}
			this.tfUser.setText(this.initialConfigProxy.getUser());
			this.pfPassword.setText(ProxyParam.decode(this.initialConfigProxy.getEncodedPassword()));
		}
	}

	/**
	 * @param enabled enabled
	 */
	private void setEnabledFields(final boolean enabled) {
		this.tfServer.setEnabled(enabled);
		this.tfPort.setEnabled(enabled);
		this.tfUser.setEnabled(enabled);
		this.pfPassword.setEnabled(enabled);
		this.btnTester.setEnabled(enabled);
		this.btnAppliquer.setEnabled(enabled);
		this.btnAnnuler.setEnabled(enabled);
	}

	/**
	 * Identifie le proxy présent sur le poste => demande à l'utilisateur de confirmer.
	 */
	private void identifier() {

		// Lists the detected proxies as radio buttons. On Select, only the server and port of the
		// chosen one are copied into the fields; user and password stay untouched. Cancel, closing
		// the choice dialog, or finding no proxy leaves every field as it was.
		final JPanel infoPanel = new JPanel();
		infoPanel.setBackground(INFO_BACKGROUND_COLOR);
		infoPanel.setBorder(new LineBorder(Color.DARK_GRAY));
		// sous-panel
		final BorderLayout borderLayout = new BorderLayout();
		final JPanel panel = new JPanel(borderLayout);
		final JPanel radioPanel = new JPanel();
		final BoxLayout radioLayout = new BoxLayout(radioPanel, BoxLayout.Y_AXIS);
		radioPanel.setLayout(radioLayout);
		radioPanel.add(new JLabel(" ")); //$NON-NLS-1$
		panel.add(infoPanel, BorderLayout.NORTH);
		panel.add(radioPanel, BorderLayout.CENTER);

		final List<ProxyParam> proxies = ProxyDetector.getProxies();
		if (proxies != null && !proxies.isEmpty()) {
			// amène un combo de selection du proxy...

			infoPanel.add(new JLabel(MSG.getString("proxy.identify.subtitle"))); //$NON-NLS-1$
			radioPanel.add(new JLabel(MSG.getString("proxy.msg.identify_select"))); //$NON-NLS-1$

			final ButtonGroup bg = new ButtonGroup();
			// Radios are filled in list iteration order, so radio i maps back to proxies.get(i).
			final JRadioButton[] radios = new JRadioButton[proxies.size()];
			int i = 0;
			for (final ProxyParam proxy : proxies) {
				radios[i] = new JRadioButton(proxy.getServer() + ":" + proxy.getPort()); //$NON-NLS-1$
				bg.add(radios[i]);
				radioPanel.add(radios[i]);
				i++;
			}
			// The list is non-empty here. Preselecting the first radio guarantees one is selected
			// when Select is pressed.
			radios[0].setSelected(true);

			final String[] options = new String[] { MSG.getString("proxy.btn.select"), MSG.getString("proxy.btn.cancel") }; //$NON-NLS-1$ //$NON-NLS-2$
			final int res = JOptionPane.showOptionDialog(this, panel, MSG.getString("proxy.choice.title"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, //$NON-NLS-1$
					options, options[0]);
			// showOptionDialog returns the index of the chosen option. 0 (YES_OPTION) is
			// options[0], the select button; Cancel gives 1 and closing gives CLOSED_OPTION.
			if (res == JOptionPane.YES_OPTION) {
				for (i = 0; i < radios.length; i++) {
					if (radios[i].isSelected()) {
						this.tfServer.setText(proxies.get(i).getServer());
						this.tfPort.setText("" + proxies.get(i).getPort()); //$NON-NLS-1$
						return;
					}
				}
			}
		} else {
			// pas de proxy trouvé => Pas de proxy...
			infoPanel.add(new JLabel(MSG.getString("proxy.identify.subtitle2"))); //$NON-NLS-1$
			radioPanel.add(new JLabel(MSG.getString("proxy.msg.identify_direct"))); //$NON-NLS-1$
			JOptionPane.showMessageDialog(this, panel, MSG.getString("proxy.choice.title"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
		}
	}

	/**
	 * Test la configuration du proxy.
	 */
	private void test() {

		// Tests the values currently typed in the fields, which may be unsaved. Nothing is written
		// or applied.
		final ProxyParam proxyParamNonSauve = getConfigProxy();
		try {
			final UpdateChecker updateChecker = new UpdateChecker();
			// Fetching the version through this proxy is the success criterion; any
			// UpdateException counts as failure.
			final VersionResult versionResult = updateChecker.getVersionsFromServer(null, proxyParamNonSauve);

			LOG.warn("Proxy Test: version from vendor server=" + versionResult.getVersion()); //$NON-NLS-1$
			JOptionPane.showMessageDialog(this, MSG.getString("proxy.msg.ok"), //$NON-NLS-1$
					MSG.getString("proxy.msg.title"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$

		} catch (final UpdateException exc) {
			LOG.warn("Proxy Test: KO!"); //$NON-NLS-1$

			String message;
			// Unwraps UpdateException, then WebServiceException, then HTTPException to reach the
			// HTTP status. Any other cause chain gives the generic failure message.
			if (exc.getCause() instanceof WebServiceException) {
				final WebServiceException wexc = (WebServiceException) exc.getCause();
				if (wexc.getCause() instanceof HTTPException) {
					final HTTPException httpExc = (HTTPException) wexc.getCause();

					LOG.warn("Proxy Test: http ResponseCode=" + httpExc.getResponseCode()); //$NON-NLS-1$
					// 407 is HTTP "Proxy Authentication Required". With no user name the message
					// asks for credentials; otherwise the given credentials are reported as wrong.
					if (httpExc.getResponseCode() == 407) {
						if (StringUtils.isEmpty(proxyParamNonSauve.getUser())) {
							message = MSG.getString("proxy.msg.auth"); //$NON-NLS-1$
						} else {
							message = MSG.getString("proxy.msg.usererror"); //$NON-NLS-1$
						}
					} else {
						// Any other status code is appended to the message, e.g. 403 shows the
						// text followed by "403".
						message = MSG.getString("proxy.msg.unknow") + httpExc.getResponseCode(); //$NON-NLS-1$
					}
				} else {
					LOG.warn("Proxy Test: failed, wexc=", wexc); //$NON-NLS-1$
					message = MSG.getString("proxy.msg.ko"); //$NON-NLS-1$
				}
			} else {
				LOG.warn("Proxy Test: failed, exc=", exc); //$NON-NLS-1$
				message = MSG.getString("proxy.msg.ko"); //$NON-NLS-1$
			}
			JOptionPane.showMessageDialog(this, message, MSG.getString("proxy.msg.title"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * @return La configuration Proxy.
	 */
	private ProxyParam getConfigProxy() {
		// Builds a new ProxyParam from the current field contents. The password is stored encoded,
		// the reverse of the decode used in displayProxy().
		final ProxyParam configProxy = new ProxyParam();
		configProxy.setServer(this.tfServer.getText());
		configProxy.setUser(this.tfUser.getText());
		configProxy.setEncodedPassword(ProxyParam.encode(new String(this.pfPassword.getPassword())));

		try {
			// parseInt accepts digits only, so "", "80a" or "8080 " all become 0, while "8080"
			// becomes 8080.
			configProxy.setPort(Integer.parseInt(this.tfPort.getText()));
		} catch (final NumberFormatException exc) {
			configProxy.setPort(0);
		}
		return configProxy;
	}

	/**
	 * Applique et sauve la configuration => ferme la boite de dialogue.
	 */
	private void applyAndSave() {

		// Writes the settings file first and applies to the application only after the write
		// succeeds. On IOException nothing is applied and the dialog stays open with its fields
		// intact.
		try {
			final ProxyParam proxyParam = getConfigProxy();
			Configuration.writeProxySettings(proxyParam);

			Appli.getInstance().changeProxySettings(proxyParam);
			LOG.info("proxy config changed."); //$NON-NLS-1$

			this.isModified = true;
			// dispose() also clears the singleton instance.
			dispose();

		} catch (final IOException exc) {
			LOG.error("writing proxy config", exc); //$NON-NLS-1$
			JOptionPane.showMessageDialog(this, MSG.getString("proxy.save.error"), //$NON-NLS-1$
					MSG.getString("appli.title.error"), //$NON-NLS-1$
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * @return la modification a été appliquée
	 */
	public boolean isModified() {
		return this.isModified;
	}

	/**
	 * @return la fenetre a été fermée (disposed).
	 */
	public boolean isClosed() {
		// True from dispose() until getInstance() creates another dialog.
		return instance == null;
	}

}
