/*
 * Builds and shows one shared "about" dialog listing the application version, deployment channel,
 * module auto-update setting, Java, OS, Jetty and working-directory details. The constructor
 * builds the layout once: a two-column grid of caption and value labels, a button bar, and a
 * clickable banner. It then registers the instance with AllListeners for version and Jetty state
 * events. The value labels are filled each time setVisible(true) runs init(), which ends by
 * calling jettyStateChanged(null) to refresh the server part. After that, version events rewrite
 * only the version label, and Jetty events refresh the port, the state and whether the Modules
 * button is enabled.
 */
package fr.ralvito.comdevice.swing;

import fr.ralvito.comdevice.Appli;
import fr.ralvito.comdevice.config.Configuration;
import fr.ralvito.comdevice.config.ConfigurationProperties;
import fr.ralvito.comdevice.i18n.Msg;
import fr.ralvito.comdevice.jetty.JettyServerInitializer;
import fr.ralvito.comdevice.swing.listener.AllListeners;
import fr.ralvito.comdevice.swing.listener.JettyListener;
import fr.ralvito.comdevice.swing.listener.VersionChangedEvent;
import fr.ralvito.comdevice.swing.listener.VersionChangedListener;
import fr.ralvito.comdevice.utils.FileUtils;
import fr.ralvito.comdevice.utils.OsUtils;
import fr.ralvito.comdevice.utils.Version;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * A propos de...
 */
public final class DialAbout extends JDialog implements VersionChangedListener, JettyListener {
	/** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** LOG */
    private static final Logger LOG = Logger.getLogger("ccd");

    /** le panel */
    private final JPanel contentPanel = new JPanel();

    /**
     * Right-hand value labels, kept as fields because init() and the two listener callbacks
     * rewrite them; the matching caption labels are constructor locals and never change.
     */
    private final JLabel lblWorkDirectory;
    private final JLabel lblJavaVersion;
    private final JLabel lblJavaHomeDirectory;
    private final JLabel lblOsName;
    private final JLabel lblOsVersion;
    private final JLabel lblJettyVersion;
    private final JLabel lblJettyPort;
    private final JLabel lblJettyState;
    private final JLabel lblApplicationVersion;
    private final JLabel lblCanalVersion;
    private final JLabel lblMiseAJourDesModules;
    /**
     * Banner label whose icon is only set in init(), so it stays empty until the dialog is first
     * shown; clicking it opens the about.url address from the message bundle.
     */
    private final JLabel lblChronoImage;

    /**
     * Enabled only while JettyServerInitializer returns a server; jettyStateChanged() switches it
     * on each refresh.
     */
    private final JButton btnModules;
    
    /** singleton */
    private static DialAbout instance = null;

    /** les messages */
    private static final Msg MSG = Msg.getInstance();

    /** une marge de 5 pixels */
    private static final int MARGIN = 5;

    /**
     * singleton
     * @return le singleton
     */
    public static DialAbout getInstance() {
        // Lazy creation without synchronization; the OK button only disposes the window and never
        // clears this field, so later calls return the same object, which setVisible(true) can
        // show again.
        if (instance == null) {
            instance = new DialAbout();
        }
        return instance;
    }

	/**
     * constructeur par défaut.
     */
    private DialAbout() {

        // on trace les arguments de la JVM
        setIconImage(Appli.getImage32());
        // Logs every JVM input argument at info level; because the constructor runs only when the
        // singleton is first built, this happens once per class load.
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        List<String> arguments = runtimeMxBean.getInputArguments();
        Iterator<String> iter = arguments.iterator();
        while (iter.hasNext()) {
            LOG.info("JVM ARG: "  + iter.next());
        }

        setTitle(MSG.getString("about.title"));

        // Width is fixed at 600; height is 530 when OsUtils reports a Linux Gnome desktop and 470
        // otherwise, and since resizing is disabled all eleven rows must fit in that height.
        setSize(600, OsUtils.isLinuxGnome() ? 530 : 470);
        setResizable(false);

        DialUtils.centrer(this);

        getContentPane().setLayout(new BorderLayout());

        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        // In the WEST slot of a BorderLayout the grid keeps its preferred width, so the rows stay
        // packed on the left instead of stretching across the dialog.
        getContentPane().add(contentPanel, BorderLayout.WEST);
        GridBagLayout gblContentPanel = new GridBagLayout();
        gblContentPanel.columnWidths = new int[]{0, 0, 0};
        gblContentPanel.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        // Column 1 gets weight 1.0, so any extra width inside the grid goes to the value column
        // and column 0 stays as wide as its widest caption.
        gblContentPanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
        gblContentPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};

        // Bold face used for every value label; captions keep the default font so the two columns
        // look different.
        Font boldFont = new Font("Tahoma", Font.BOLD, 11);

        contentPanel.setLayout(gblContentPanel);
        // Row index shared by every caption/value pair: the caption uses line and the value uses
        // line++, so each pair advances exactly one row; a new row is added by copying one block,
        // and the order of the blocks is the display order.
        int line = 0;
        JLabel lblVersion = new JLabel(MSG.getString("about.version"));
        GridBagConstraints gbcLblVersion = new GridBagConstraints();
        // Captions are anchored EAST with a 5-pixel right inset so they sit flush against their
        // values; the 5-pixel bottom inset spaces the rows.
        gbcLblVersion.anchor = GridBagConstraints.EAST;
        gbcLblVersion.insets = new Insets(0, 0, 5, 5);
        gbcLblVersion.gridx = 0;
        gbcLblVersion.gridy = line;
        contentPanel.add(lblVersion, gbcLblVersion);
        this.lblApplicationVersion = new JLabel();
        lblApplicationVersion.setFont(boldFont);
        GridBagConstraints gbcLblApplicationVersion = new GridBagConstraints();
        // The first three values fill their cell horizontally while later ones are anchored WEST;
        // in both cases the text starts at the left edge of column 1.
        gbcLblApplicationVersion.fill = GridBagConstraints.HORIZONTAL;
        gbcLblApplicationVersion.insets = new Insets(0, 0, 5, 0);
        gbcLblApplicationVersion.gridx = 1;
        gbcLblApplicationVersion.gridy = line++;
        contentPanel.add(lblApplicationVersion, gbcLblApplicationVersion);

        JLabel lblCanal = new JLabel(MSG.getString("about.canal"));
        GridBagConstraints gbcLblCanal = new GridBagConstraints();
        gbcLblCanal.anchor = GridBagConstraints.EAST;
        gbcLblCanal.insets = new Insets(0, 0, 5, 5);
        gbcLblCanal.gridx = 0;
        gbcLblCanal.gridy = line;
        contentPanel.add(lblCanal, gbcLblCanal);
        this.lblCanalVersion = new JLabel();
        lblCanalVersion.setFont(boldFont);
        GridBagConstraints gbcLblCanalVersion = new GridBagConstraints();
        gbcLblCanalVersion.fill = GridBagConstraints.HORIZONTAL;
        gbcLblCanalVersion.insets = new Insets(0, 0, 5, 0);
        gbcLblCanalVersion.gridx = 1;
        gbcLblCanalVersion.gridy = line++;
        contentPanel.add(lblCanalVersion, gbcLblCanalVersion);

        // Row showing whether module auto-updates are possible; init() puts the yes or no message
        // here from the versions configuration.
        JLabel lblMiseAJour = new JLabel(MSG.getString("about.auto_updates_modules"));
        GridBagConstraints gbcLblMiseAJour = new GridBagConstraints();
        gbcLblMiseAJour.anchor = GridBagConstraints.EAST;
        gbcLblMiseAJour.insets = new Insets(0, 0, 5, 5);
        gbcLblMiseAJour.gridx = 0;
        gbcLblMiseAJour.gridy = line;
        contentPanel.add(lblMiseAJour, gbcLblMiseAJour);
        this.lblMiseAJourDesModules = new JLabel();
        lblMiseAJourDesModules.setFont(boldFont);
        GridBagConstraints gbcLblMiseAJourDesModules = new GridBagConstraints();
        gbcLblMiseAJourDesModules.fill = GridBagConstraints.HORIZONTAL;
        gbcLblMiseAJourDesModules.insets = new Insets(0, 0, 5, 0);
        gbcLblMiseAJourDesModules.gridx = 1;
        gbcLblMiseAJourDesModules.gridy = line++;
        contentPanel.add(lblMiseAJourDesModules, gbcLblMiseAJourDesModules);

        
        JLabel lblLabelJavaVersion = new JLabel(MSG.getString("about.java_version"));
        GridBagConstraints gbcLabelJavaVersion = new GridBagConstraints();
        gbcLabelJavaVersion.anchor = GridBagConstraints.EAST;
        gbcLabelJavaVersion.insets = new Insets(0, 0, 5, 5);
        gbcLabelJavaVersion.gridx = 0;
        gbcLabelJavaVersion.gridy = line;
        contentPanel.add(lblLabelJavaVersion, gbcLabelJavaVersion);
        lblJavaVersion = new JLabel();
        lblJavaVersion.setFont(boldFont);
        GridBagConstraints gbcLblJavaVersion = new GridBagConstraints();
        gbcLblJavaVersion.anchor = GridBagConstraints.WEST;
        gbcLblJavaVersion.insets = new Insets(0, 0, 5, 0);
        gbcLblJavaVersion.gridx = 1;
        gbcLblJavaVersion.gridy = line++;
        contentPanel.add(lblJavaVersion, gbcLblJavaVersion);

        // The caption comes from the about.install_dir key, but init() fills this value label with
        // the java.home system property.
        JLabel lblLabelInstallDir = new JLabel(MSG.getString("about.install_dir"));
        GridBagConstraints gbcLabelInstallDir = new GridBagConstraints();
        gbcLabelInstallDir.anchor = GridBagConstraints.EAST;
        gbcLabelInstallDir.insets = new Insets(0, 0, 5, 5);
        gbcLabelInstallDir.gridx = 0;
        gbcLabelInstallDir.gridy = line;
        contentPanel.add(lblLabelInstallDir, gbcLabelInstallDir);
        lblJavaHomeDirectory = new JLabel();
        lblJavaHomeDirectory.setFont(boldFont);
        GridBagConstraints gbcLblJavaHomeDirectory = new GridBagConstraints();
        gbcLblJavaHomeDirectory.anchor = GridBagConstraints.WEST;
        gbcLblJavaHomeDirectory.insets = new Insets(0, 0, 5, 0);
        gbcLblJavaHomeDirectory.gridx = 1;
        gbcLblJavaHomeDirectory.gridy = line++;
        contentPanel.add(lblJavaHomeDirectory, gbcLblJavaHomeDirectory);

        JLabel lblMsgOsName = new JLabel(MSG.getString("about.os_name"));
        GridBagConstraints gbcLblMsgOsName = new GridBagConstraints();
        gbcLblMsgOsName.anchor = GridBagConstraints.EAST;
        gbcLblMsgOsName.insets = new Insets(0, 0, 5, 5);
        gbcLblMsgOsName.gridx = 0;
        gbcLblMsgOsName.gridy = line;
        contentPanel.add(lblMsgOsName, gbcLblMsgOsName);
        lblOsName = new JLabel();
        lblOsName.setFont(boldFont);
        GridBagConstraints gbcLblOsName = new GridBagConstraints();
        gbcLblOsName.anchor = GridBagConstraints.WEST;
        gbcLblOsName.insets = new Insets(0, 0, 5, 0);
        gbcLblOsName.gridx = 1;
        gbcLblOsName.gridy = line++;
        contentPanel.add(lblOsName, gbcLblOsName);

        JLabel lblMsgOsVersion = new JLabel(MSG.getString("about.os_version"));
        GridBagConstraints gbcLblMsgOsVersion = new GridBagConstraints();
        gbcLblMsgOsVersion.anchor = GridBagConstraints.EAST;
        gbcLblMsgOsVersion.insets = new Insets(0, 0, 5, 5);
        gbcLblMsgOsVersion.gridx = 0;
        gbcLblMsgOsVersion.gridy = line;
        contentPanel.add(lblMsgOsVersion, gbcLblMsgOsVersion);
        lblOsVersion = new JLabel();
        lblOsVersion.setFont(boldFont);
        GridBagConstraints gbcLblOsVersion = new GridBagConstraints();
        gbcLblOsVersion.anchor = GridBagConstraints.WEST;
        gbcLblOsVersion.insets = new Insets(0, 0, 5, 0);
        gbcLblOsVersion.gridx = 1;
        gbcLblOsVersion.gridy = line++;
        contentPanel.add(lblOsVersion, gbcLblOsVersion);

        JLabel lblMsgJettyVersion = new JLabel(MSG.getString("about.jetty_version"));
        GridBagConstraints gbcLblMsgJettyVersion = new GridBagConstraints();
        gbcLblMsgJettyVersion.anchor = GridBagConstraints.EAST;
        gbcLblMsgJettyVersion.insets = new Insets(0, 0, 5, 5);
        gbcLblMsgJettyVersion.gridx = 0;
        gbcLblMsgJettyVersion.gridy = line;
        contentPanel.add(lblMsgJettyVersion, gbcLblMsgJettyVersion);
        lblJettyVersion = new JLabel();
        lblJettyVersion.setFont(boldFont);
        GridBagConstraints gbcLblJettyVersion = new GridBagConstraints();
        gbcLblJettyVersion.anchor = GridBagConstraints.WEST;
        gbcLblJettyVersion.insets = new Insets(0, 0, 5, 0);
        gbcLblJettyVersion.gridx = 1;
        gbcLblJettyVersion.gridy = line++;
        contentPanel.add(lblJettyVersion, gbcLblJettyVersion);
        
        // Port row; jettyStateChanged() fills it with the connector ports joined by commas, or
        // leaves it blank when there is no server.
        JLabel lblLabelJettyPort = new JLabel(MSG.getString("about.jetty_port"));
        GridBagConstraints gbcLabelJettyPort = new GridBagConstraints();
        gbcLabelJettyPort.anchor = GridBagConstraints.EAST;
        gbcLabelJettyPort.insets = new Insets(0, 0, 5, 5);
        gbcLabelJettyPort.gridx = 0;
        gbcLabelJettyPort.gridy = line;
        contentPanel.add(lblLabelJettyPort, gbcLabelJettyPort);
        lblJettyPort = new JLabel();
        lblJettyPort.setFont(boldFont);
        GridBagConstraints gbcLblJettyPort = new GridBagConstraints();
        gbcLblJettyPort.anchor = GridBagConstraints.WEST;
        gbcLblJettyPort.insets = new Insets(0, 0, 5, 0);
        gbcLblJettyPort.gridx = 1;
        gbcLblJettyPort.gridy = line++;
        contentPanel.add(lblJettyPort, gbcLblJettyPort);

        JLabel lblMsgJettyState = new JLabel(MSG.getString("about.jetty_state"));
        GridBagConstraints gbcLblMsgJettyState = new GridBagConstraints();
        gbcLblMsgJettyState.anchor = GridBagConstraints.EAST;
        gbcLblMsgJettyState.insets = new Insets(0, 0, 5, 5);
        gbcLblMsgJettyState.gridx = 0;
        gbcLblMsgJettyState.gridy = line;
        contentPanel.add(lblMsgJettyState, gbcLblMsgJettyState);
        lblJettyState = new JLabel();
        lblJettyState.setFont(boldFont);
        GridBagConstraints gbcLblJettyState = new GridBagConstraints();
        gbcLblJettyState.anchor = GridBagConstraints.WEST;
        gbcLblJettyState.insets = new Insets(0, 0, 5, 0);
        gbcLblJettyState.gridx = 1;
        gbcLblJettyState.gridy = line++;
        contentPanel.add(lblJettyState, gbcLblJettyState);

        JLabel lblMsgWorkDirectory = new JLabel(MSG.getString("about.working_dir"));
        GridBagConstraints gbcLblMsgWorkDirectory = new GridBagConstraints();
        gbcLblMsgWorkDirectory.anchor = GridBagConstraints.EAST;
        gbcLblMsgWorkDirectory.insets = new Insets(0, 0, 5, 5);
        gbcLblMsgWorkDirectory.gridx = 0;
        gbcLblMsgWorkDirectory.gridy = line;
        contentPanel.add(lblMsgWorkDirectory, gbcLblMsgWorkDirectory);
        lblWorkDirectory = new JLabel();
        lblWorkDirectory.setFont(boldFont);
        GridBagConstraints gbcLblWorkDirectory = new GridBagConstraints();
        gbcLblWorkDirectory.anchor = GridBagConstraints.WEST;
        // Last grid row, so no bottom inset is set here, unlike the rows above.
        gbcLblWorkDirectory.gridx = 1;
        gbcLblWorkDirectory.gridy = line++;
        contentPanel.add(lblWorkDirectory, gbcLblWorkDirectory);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Only disposes the window; the singleton and its listener registrations remain.
                dispose();
            }
        });
        btnModules = new JButton(MSG.getString("about.btn.modules"));
        btnModules.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		// Each click creates a new modules dialog owned by this one, so repeated clicks
        		// open separate windows.
        		DialAboutModules dial = new DialAboutModules(DialAbout.this);
        		dial.setVisible(true);
        	}
        });
        buttonPane.add(btnModules);
        okButton.setActionCommand("OK");
        buttonPane.add(okButton);
        // Makes Enter trigger OK and close the dialog.
        getRootPane().setDefaultButton(okButton);

        // bannière
        JPanel panel = new JPanel();
        panel.setBackground(Color.white);
        panel.setBorder(new LineBorder(Color.DARK_GRAY));
        // The hand cursor covers the whole banner, though only the image and the legal link react
        // to clicks.
        panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        getContentPane().add(panel, BorderLayout.NORTH);
        panel.setLayout(new BorderLayout());
        JPanel headerPanel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        headerPanel.setLayout(gbl);
        headerPanel.setBackground(Color.white);

        GridBagConstraints gbcChronoImage = new GridBagConstraints();
        gbcChronoImage.anchor = GridBagConstraints.WEST;
        gbcChronoImage.gridx = 0;
        // The image spans both header columns on row 0; anchor is assigned twice, and the later
        // NORTHWEST value is the one used.
        gbcChronoImage.gridwidth = 2;
        gbcChronoImage.gridy = 0;
        gbcChronoImage.weightx = 1d;
        gbcChronoImage.anchor = GridBagConstraints.NORTHWEST;
        lblChronoImage = new JLabel();
        headerPanel.add(lblChronoImage, gbcChronoImage);
        lblChronoImage.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    // A malformed URI or a failure to launch the browser is logged as a warning
                    // and otherwise ignored.
                    Desktop.getDesktop().browse(new URI(MSG.getString("about.url")));
                } catch (IOException e1) {
                    LOG.warn(e1);
                } catch (URISyntaxException e1) {
                    LOG.warn(e1);
                }
            }
        });

        GridBagConstraints gbcLink = new GridBagConstraints();
        gbcLink.anchor = GridBagConstraints.WEST;
        gbcLink.gridx = 0;
        gbcLink.gridy = 1;
        gbcLink.weightx = 1d;
        // This CENTER anchor replaces the WEST set above, so the legal link is centred in column 0
        // of row 1.
        gbcLink.anchor = GridBagConstraints.CENTER;
        gbcLink.insets = new Insets(0, 0, MARGIN, 0);

        // The text is wrapped in HTML so the hover handler can switch to an underlined version
        // without changing the label type.
        final JLabel lblLink = new JLabel("<html>" + MSG.getString("about.legal") + "</html>");
        lblLink.setForeground(Color.BLUE);
        headerPanel.add(lblLink, gbcLink);
        lblLink.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(final MouseEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI(MSG.getString("about.legal.url")));
                } catch (IOException e1) {
                    LOG.warn(e1);
                } catch (URISyntaxException e1) {
                    LOG.warn(e1);
                }
            }

            @Override
            public void mouseEntered(final MouseEvent e) {
                // Hover underlines the link and exit restores the plain text; both rebuild the
                // text from the bundle on each event.
                lblLink.setText("<html><u>" + MSG.getString("about.legal") + "</u></html>");
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                lblLink.setText("<html>" + MSG.getString("about.legal") + "</html>");
            }

        });

        GridBagConstraints gbcCopyright = new GridBagConstraints();
        gbcCopyright.anchor = GridBagConstraints.WEST;
        gbcCopyright.gridx = 1;
        gbcCopyright.gridy = 1;
        gbcCopyright.weightx = 0d;
        gbcCopyright.anchor = GridBagConstraints.SOUTHEAST;
        gbcCopyright.insets = new Insets(0, 0, MARGIN, 0);
        headerPanel.add(new JLabel("\u00a9 ACME 2014-2019  "), gbcCopyright);

        panel.add(headerPanel, BorderLayout.CENTER);

        // Registered once in the constructor; since the instance is kept for the whole run, the
        // callbacks keep reaching it even while the dialog is hidden or disposed.
        AllListeners.getInstance().addVersionChangedListener(this);
        AllListeners.getInstance().addJettyStateChangedListener(this);
    }

    @Override
    public void setVisible(final boolean visible) {
        // The window is shown first and then filled, so every display reloads current values
        // rather than those from the first opening; hiding skips init().
        super.setVisible(visible);
        if (visible) {
            init();
        }
    }

    /** initialise les zones de textes */
    private void init() {
        // The banner icon is reloaded from the classpath on every display.
        ImageIcon image = new ImageIcon(Appli.class.getResource("/images/chronopostcomdevice.png"));
        lblChronoImage.setIcon(new ImageIcon(image.getImage()));
        Version version = Appli.getInstance().getLocaleVersion();
        String versionAsText = version.toString();
        // A corrupted version gets an HTML suffix with a red reinstall notice; versionChanged()
        // later writes plain text only and drops this notice.
        if (version.isCorrupted()) {
            versionAsText = "<html>" + versionAsText + " - <font color=red>" + MSG.getString("about.version_need_reinstall") + "</html>";
        }
        lblApplicationVersion.setText(versionAsText);
        ConfigurationProperties configurationProperties = Configuration.getVersionsProperties();
        // The channel and update flag are read again from Configuration on each display, so
        // changes made since the last opening appear here.
        lblCanalVersion.setText(configurationProperties.getDeploymentArea());
        lblMiseAJourDesModules.setText(configurationProperties.isUpdatesPossible() ? MSG.getString("about.auto_updates_modules_yes") : MSG
            .getString("about.auto_updates_modules_no"));

        String osFamilly;
        // Mac is tested before Unix because commons-lang3 also sets IS_OS_UNIX on macOS; with Unix
        // first a Mac would be labelled Unix.
        if (SystemUtils.IS_OS_MAC) {
            osFamilly = "Mac";
        } else if (SystemUtils.IS_OS_WINDOWS) {
            osFamilly = "Windows";
        } else if (SystemUtils.IS_OS_UNIX) {
            osFamilly = "Unix";
        } else {
            osFamilly = "?";
        }
        // On a Windows machine whose os.name is "Windows 10", this label reads "(Windows) -
        // Windows 10"; unknown families show "(?)".
        lblOsName.setText("(" + osFamilly + ")" + " - " +  System.getProperty("os.name"));
        lblOsVersion.setText(System.getProperty("os.version"));
        // Shows the runtime version property followed by the VM name from SystemUtils, separated
        // by " - ".
        lblJavaVersion.setText(System.getProperty("java.version") + " - " + SystemUtils.JAVA_VM_NAME );
        
        lblJavaHomeDirectory.setText(System.getProperty("java.home"));
        // A static call that reports the Jetty library version, so it is shown even when no server
        // is running.
        lblJettyVersion.setText(Server.getVersion());
        
        lblWorkDirectory.setText(FileUtils.getApplicationDirectory());

        // Passing null is allowed because jettyStateChanged() never reads its event argument.
        jettyStateChanged(null);
    }

    @Override
    public void versionChanged(final VersionChangedEvent evt) {
        // Events without a version are ignored, and only the application version label changes.
        if (evt.getVersion() != null) {
            lblApplicationVersion.setText(evt.getVersion().toString());
        }
    }
    
    @Override
    public void jettyStateChanged(EventObject evt) {
        // With no server, the Modules button is disabled, the port text is cleared and the state
        // shows the "not running" message.
        if (JettyServerInitializer.getJettyServer() == null) {
            btnModules.setEnabled(false);
            lblJettyPort.setText("");
            lblJettyState.setText(MSG.getString("about.lbl.no_running"));
        } else {
            btnModules.setEnabled(true);
            String ports = "";
            Connector[] conns = JettyServerInitializer.getJettyServer().getConnectors();
            // Each connector is cast to ServerConnector to read its port, and the ports are joined
            // with ", ": connectors on 8080 and 8443 give "8080, 8443", and a single connector
            // gives just its port with no separator.
            for (int i = 0; i < conns.length; i++) {
                if (ports.length() > 0) {
                    ports += ", ";
                }
                ports += Integer.toString(((ServerConnector)conns[i]).getPort());
            }
            lblJettyPort.setText(ports);
            // Shows the state string Jetty reports for its lifecycle, such as STARTED or STOPPED.
            lblJettyState.setText(JettyServerInitializer.getJettyServer().getState());
        } 
    }
}
