/*
 * Asks a SOAP updating service which application files have changed, downloads and deploys the
 * newer ones, and reports the outcome. process is the entry point: it reads the local version,
 * then update queries getVersionsFromServer, drops files whose stored version is already current,
 * drives a DownloadFrame and records the new versions through postInstallProcess. checkNewVersion
 * runs the same query and comparison without downloading anything. Outcomes reach the rest of the
 * application through AllListeners notifications and through dialogs or popups queued on the Swing
 * thread, chosen by TypeAction.
 */
package fr.ralvito.comdevice.updater;

import fr.ralvito.comdevice.Appli;
import fr.ralvito.comdevice.VersionInfo;
import fr.ralvito.comdevice.config.Configuration;
import fr.ralvito.comdevice.config.ConfigurationProperties;
import fr.ralvito.comdevice.i18n.Msg;
import fr.ralvito.comdevice.proxy.ProxyParam;
import fr.ralvito.comdevice.proxy.ProxySetter;
import fr.ralvito.comdevice.swing.NotificationPopup;
import fr.ralvito.comdevice.swing.listener.AllListeners;
import fr.ralvito.comdevice.utils.InfoVersionUtils;
import fr.ralvito.comdevice.utils.Version;
import fr.ralvito.updating.cxf.InfoVersion;
import fr.ralvito.updating.cxf.UpdatingService;
import fr.ralvito.updating.cxf.UpdatingService_Service;
import fr.ralvito.updating.cxf.VersionResult;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.log4j.Logger;

/**
 * Handler to check for version in the WSDL web services. We then download
 * updated files if any.
 */
public class UpdateChecker {

	private static final Logger LOG = Logger.getLogger("ccd");

	public static final String APPLICATION_NAME = "chronopostcomdevice";

	public static final String DEFAULT_ENVIRONMENT = "PROD";

	/**
	 * Chooses how process reports its result: SILENT shows only a new-version notice and calls
	 * Appli.updateFailed on failure, UPDATE and PROXY_SETTINGS_CHANGED use modal dialogs, and
	 * INFO_POPUP uses a notification popup with the short message.
	 */
	public enum TypeAction {
		SILENT, UPDATE, PROXY_SETTINGS_CHANGED, INFO_POPUP
	}

	private static final Msg msg = Msg.getInstance();
	/**
	 * Read once in the constructor; holds the overall version under "version", each file's version
	 * under "version.<fileName>", plus the service URL, environment, deployment area and download
	 * URL.
	 */
	private final ConfigurationProperties configurationProperties;

	public UpdateChecker() {
		this.configurationProperties = Configuration.getVersionsProperties();
	}

	/**
	 * A null local version is sent as an empty string; all listed service and argument failures
	 * come back wrapped in UpdateException so the caller reports them.
	 */
	public VersionResult getVersionsFromServer(Version localeVersion,
			ProxyParam configProxy) throws UpdateException {
		VersionResult result;
		try {

			// The bundled WSDL only supplies the service description; the real address is set on
			// the request context just below.
			final URL wsdlLocalLocation = UpdateChecker.class
					.getResource("/wsdl/updating.wsdl");
			final UpdatingService_Service service = new UpdatingService_Service(
					wsdlLocalLocation);
			final UpdatingService port = service.getUpdatingServicePort();
			final Map<String, Object> requestContext = ((BindingProvider) port)
					.getRequestContext();
			requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
					configurationProperties.getUrlWsdl());
			final Client client = ClientProxy.getClient(port);

			// The proxy must be applied to the CXF HTTP conduit before the call below, or the
			// request goes out without it.
			ProxySetter.setupConduit((HTTPConduit) client.getConduit(),
					configProxy);

			result = port.getInfoVersion(APPLICATION_NAME,
					configurationProperties.getEnvironment(),
					configurationProperties.getDeploymentArea(),
					"",
					localeVersion == null ? "" : localeVersion.toString());

			LOG.info(configurationProperties.getEnvironment() + " "+  result.getNouvelleVersionAInstaller());
		} catch (final NullPointerException exc) {
			// A NullPointerException is treated as a broken installation, so the user is told to
			// reinstall before it is wrapped; the other failures are wrapped without a dialog.
			LOG.error(exc);
			JOptionPane.showMessageDialog(null,
					msg.getString("appli.must_reinstall"),
					msg.getString("appli.title.error"), JOptionPane.ERROR_MESSAGE);
			throw new UpdateException(exc);
		} catch (final IllegalArgumentException exc) {
			throw new UpdateException(exc);
		} catch (final SOAPFaultException exc) {
			throw new UpdateException(exc);
		} catch (final WebServiceException exc) {
			throw new UpdateException(exc);
		}
		return result;
	}

	/**
	 * IOException from the download path propagates to the caller; only UpdateException is turned
	 * into listener notifications and user messages here.
	 */
	public void process(final JFrame parent, final TypeAction typeAction)
			throws UpdateException, IOException {
		LOG.debug("=== Update process...");

		final Version versionLocale = getLocaleVersion();
		AllListeners.getInstance().notifyVersionChanged(versionLocale, typeAction);
		try {
			final UpdateVo updateVo = update(versionLocale, parent);
			String messageLong = null;
			// When update returns not ok, the download failed and update has already shown its
			// error, so messageLong stays null and nothing more is displayed.
			if (updateVo.isOk()) {
				String messageCourt = null;

				AllListeners.getInstance().notifyVersionChanged(null, typeAction);
				// Files were deployed; if the server also reports a new major version, both
				// messages are joined and the application is flagged as needing a reinstall.
				if (updateVo.getUpdatedVersion() != null) {
					messageLong = msg.getString("update_checker.info") + " "
							+ updateVo.getUpdatedVersion();
					if (updateVo.getNewAvaiableVersion()!= null) {
						MessageFormat messageFormat = new MessageFormat(msg.getString("update_checker.info2"));
						messageCourt = messageFormat.format(new Object[]{updateVo.getNewAvaiableVersion()});
						messageLong = messageLong + "\n\n" + messageCourt;
						Appli.getInstance().versionNeedReinstall();
					}
				} else {
					// Nothing was downloaded: a non-silent run reports either the version to
					// install or that the local version is current.
					if (typeAction != TypeAction.SILENT) {
						if (updateVo.getNewAvaiableVersion() != null) {
							MessageFormat messageFormat = new MessageFormat(msg.getString("update_checker.info3"));
							messageLong = messageFormat.format(new Object[]{updateVo.getNewAvaiableVersion()});
							Appli.getInstance().versionNeedReinstall();
						} else {
							MessageFormat messageFormat = new MessageFormat(msg.getString("update_checker.info4"));
							messageCourt = messageFormat.format(new Object[]{versionLocale});
							messageLong = messageCourt;
						}
					} else {
						// A silent run speaks only when a new major version exists.
						if (updateVo.getNewAvaiableVersion() != null) {
							MessageFormat messageFormat = new MessageFormat(msg.getString("update_checker.info5"));
							messageLong = messageFormat.format(new Object[]{updateVo.getNewAvaiableVersion()});
							Appli.getInstance().versionNeedReinstall();
						}
					}
				}

				if (messageLong != null) {
					LOG.debug("Update info: " + messageLong);
				}

				if (typeAction == TypeAction.INFO_POPUP && messageCourt != null) {
					// The popup, shown below on the Swing thread, takes the short message.
					messageLong = messageCourt;
				}
			}

			// A final copy is needed for the anonymous Runnable.
			final String fMessage = messageLong;

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						// The configuration is written on the Swing thread in every non-exception
						// outcome, before any message is shown.
						Configuration.write();
					} catch (IOException e) {
						LOG.error(e);
					}

					// No message after a failed download, which update() has already reported, nor after
					// a silent run with nothing to tell.
					if (fMessage == null) {
						return;
					}
					if (typeAction == TypeAction.INFO_POPUP) {
						NotificationPopup.displayNotificationPopup(fMessage);
					} else if (typeAction != TypeAction.SILENT) {
						JOptionPane.showMessageDialog(
								parent,
								fMessage,
								msg.getString("appli.title.information"),
								JOptionPane.INFORMATION_MESSAGE);
					}
				}
			});

		} catch (UpdateException exc) {

			// Reached when the server query fails; each TypeAction gets its own report, run later
			// on the Swing thread.
			AllListeners.getInstance().notifyUpdateFailed();
			LOG.warn("Update failed.", exc);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					switch (typeAction) {
					case INFO_POPUP:
						NotificationPopup.displayNotificationPopup(msg
								.getString("update_checker.exc"));
						break;
					case UPDATE:
						JOptionPane.showMessageDialog(parent,
								msg.getString("update_checker.exc"),
								msg.getString("appli.title.error"),
								JOptionPane.ERROR_MESSAGE);
						break;
					case PROXY_SETTINGS_CHANGED:
						JOptionPane.showMessageDialog(parent,
								msg.getString("proxy.msg.ko"),
								msg.getString("appli.title.error"),
								JOptionPane.ERROR_MESSAGE);
						break;
					case SILENT:
						Appli.getInstance().updateFailed();
						break;
					default:
						break;
					}

				}
			});

		}
	}

	/**
	 * Save the version and the versions of each files which compose it.
	 *
	 * @param version
	 * @param list
	 * @throws IOException
	 */
	private void postInstallProcess(String version, final List<InfoVersion> list)
			throws IOException {
		// Only files actually downloaded are listed here, each stored as "version.<fileName>" next
		// to the overall "version".
		final Properties prop = new Properties();
		prop.setProperty("version", version);
		for (int i = 0; i < list.size(); i++) {
			LOG.debug(list.get(i).getFileName());
			prop.setProperty("version."
					+ list.get(i).getFileName(), list.get(i).getVersion());
		}

		Configuration.save(prop);
		// Listeners learn the newly installed version with no action attached.
		AllListeners.getInstance().notifyVersionChanged(new Version(version), null);
	}

	/**
	 * @param localeVersion
	 *
	 * @return a pair (new major version to reinstall, file updates available)
	 * @throws UpdateException
	 */
	public Pair<Boolean, Boolean> checkNewVersion(Version localeVersion) throws UpdateException, IOException {
		// Runs the same server query as update but leaves the file list and the disk untouched.
		final VersionResult result = getVersionsFromServer(localeVersion, Appli
				.getInstance().getProxySetter().getConfigProxy());

		LOG.debug("Changed files count=" + result.getInfoVersions().size());

		final List<InfoVersion> list = result.getInfoVersions();
		boolean isUpdateAvaiable = false;
		// Versions are compared part by part (see compareVersions). A file with no stored version
		// never counts as an update here.
		for (int i = list.size() - 1; i >= 0; i--) {
			LOG.debug(list.get(i).getFileName());
			InfoVersionUtils iv = new InfoVersionUtils(list.get(i));
			// A file marked for deletion always counts as an available update.
			if (iv.isOptionDelete()) {
				isUpdateAvaiable = true;
			} else {
				final String localModuleVersion = configurationProperties
						.getProperty("version." + list.get(i).getFileName());
				if (StringUtils.isNotEmpty(localModuleVersion)
						&& compareVersions(localModuleVersion, list.get(i)
								.getVersion()) < 0) {
					isUpdateAvaiable = true;
				}
			}
		}
		LOG.info("Reinstall needed (new major version): " + result.getNouvelleVersionAInstaller());
		// The server signals a required reinstall by a non-null new version, whatever the per-file
		// results.
		boolean isNewMajorVersion =  result.getNouvelleVersionAInstaller() != null;
		return Pair.of(isNewMajorVersion, isUpdateAvaiable);
	}

	/**
	 *
	 * @param localeVersion
	 *
	 * @return the result of the update
	 * @throws UpdateException
	 */
	private UpdateVo update(final Version localeVersion, final JFrame parent)
			throws UpdateException, IOException {
		// Starts as not ok so a failure before the ok decision leaves the result false.
		final UpdateVo updateVo = new UpdateVo();
		updateVo.setOk(false);
		String newVersion = null;
		final VersionResult result = getVersionsFromServer(localeVersion, Appli
				.getInstance().getProxySetter().getConfigProxy());
		updateVo.setNewVersion(result.getNouvelleVersionAInstaller());

		final List<InfoVersion> list = result.getInfoVersions();

		LOG.debug("Changed files count=" + list.size());

		final List<InfoVersionUtils> listToDelete = new ArrayList<InfoVersionUtils>();

		// Iterating backwards keeps list.remove(i) from shifting entries not yet visited; the
		// server's list is pruned in place.
		for (int i = list.size() - 1; i >= 0; i--) {
			LOG.debug(list.get(i).getFileName());
			InfoVersionUtils iv = new InfoVersionUtils(list.get(i));
			if (iv.isOptionDelete()) {
				// Deletion entries are set aside and only processed after a successful deploy.
				iv.cleanDelete();
				listToDelete.add(iv);
				list.remove(i);
				LOG.info("file to delete: " + iv);
			} else {
				LOG.info("file to install: " + iv);
				final String localModuleVersion = configurationProperties
						.getProperty("version." + list.get(i).getFileName());
				// A file is dropped when the local version is equal or newer; a file with no
				// stored version is kept and downloaded, unlike in checkNewVersion. Example:
				// stored "1.9", server "1.10" compares negative, so the file stays.
				if (StringUtils.isNotEmpty(localModuleVersion)
						&& compareVersions(localModuleVersion, list.get(i)
								.getVersion()) >= 0) {
					list.remove(i);
				}
			}
		}

		LOG.info("Reinstall needed (new major version): " + result.getNouvelleVersionAInstaller());

		for (int i = list.size() - 1; i >= 0; i--) {
			LOG.info("file to download= " + list.get(i).getFileName());
		}

		// With nothing to download, updatedVersion stays null and the result reports ok; otherwise
		// only a successful deploy makes it ok.
		updateVo.setOk(list.isEmpty());
		if (!list.isEmpty()) {
			// frame.process starts the download; this thread then polls once a second until the
			// frame reports it finished.
			final DownloadFrame frame = new DownloadFrame(parent);
			try {
				frame.process(this, list);
				frame.adujstPosition();
				frame.setVisible(true);
				final long t1 = System.currentTimeMillis();
				while (!frame.isFinished()) {
					try {
						Thread.sleep(1000); // wait for download done
					} catch (final InterruptedException e) {
						// ignored, keep polling
					}
					final long t2 = System.currentTimeMillis();
					// After 30 minutes (1,800,000 ms since t1) the download is marked failed and
					// waiting stops, so isDownloadOk below is false.
					if (t2 - t1 > 30 * 60 * 1000) { // 30 mn
						LOG.error("Download timeout ! aborting...");
						frame.setResult(0, false);
						break;
					}
				}

				if (frame.isDownloadOk()) {
					// Order matters: files are deployed first, deletions follow, and the version
					// properties are saved last, so stored versions only change after a successful
					// deploy.
					if (frame.deploy()) {
						// The server's overall version becomes the recorded installed version.
						newVersion = result.getVersion();
						frame.processDelete(listToDelete);
						postInstallProcess(newVersion, list);
						updateVo.setOk(true);
						updateVo.setUpdatedVersion(newVersion);
					} else {
						LOG.warn("download success, but local directory update failed!");
						AllListeners.getInstance().notifyUpdateFailedWithoutNotif();
						JOptionPane
								.showMessageDialog(
										frame,
										Msg.getInstance().getString(
												"update_checker.error.local"),
										msg.getString("appli.title.error"),
										JOptionPane.ERROR_MESSAGE);
					}
				} else {
					LOG.warn("update failed!");
					AllListeners.getInstance().notifyUpdateFailedWithoutNotif();
					JOptionPane
							.showMessageDialog(
									frame,
									Msg.getInstance().getString(
											"update_checker.error.general"),
									msg.getString("appli.title.error"),
									JOptionPane.ERROR_MESSAGE);
				}
			} finally {
				// Disposed on every path, including exceptions thrown by deploy or
				// postInstallProcess.
				frame.dispose();
			}
		}

		return updateVo;
	}

	/**
	 * Returns the stored version, falling back to the jar's version when "version" is missing. If
	 * the stored major part differs from the jar's, the jar version is returned marked corrupted
	 * instead, so callers see the mismatch.
	 */
	Version getLocaleVersion() {

		final Version versionJar = new Version(VersionInfo.MAJOR_VERSION);

		String versionPropertiesAsStr = configurationProperties
				.getProperty("version");
		if (versionPropertiesAsStr == null) {
			versionPropertiesAsStr = VersionInfo.MAJOR_VERSION;
		}

		final Version versionProperties = new Version(versionPropertiesAsStr);
		Version versionResult = versionProperties;

		if (!versionJar.getMajor().equals(versionProperties.getMajor())) {
			LOG.error("Version check anomaly: Please reinstall and update.");
			versionJar.setCorrupted(true);
			versionResult = versionJar;
		}
		return versionResult;
	}

	/**
	 * Compares dotted versions part by part, numerically where both parts are numbers, so "1.9"
	 * is older than "1.10"; with equal leading parts the shorter version is the older.
	 */
	private static int compareVersions(final String version1, final String version2) {
		// Parts of up to 18 digits are parsed as long, which cannot overflow; longer or
		// non-numeric parts fall back to string order, so "1.b" is newer than "1.a" and "1.10a"
		// sorts before "1.9a".
		final String[] parts1 = version1.split("\\.");
		final String[] parts2 = version2.split("\\.");
		int result = 0;
		for (int i = 0; result == 0 && i < Math.min(parts1.length, parts2.length); i++) {
			if (parts1[i].matches("\\d{1,18}") && parts2[i].matches("\\d{1,18}")) {
				result = Long.compare(Long.parseLong(parts1[i]), Long.parseLong(parts2[i]));
			} else {
				result = parts1[i].compareTo(parts2[i]);
			}
		}
		// Example: "1.2" against "1.2.1" ties on both shared parts, so the lengths 2 and 3 decide
		// and the result is negative.
		return result == 0 ? Integer.compare(parts1.length, parts2.length) : result;
	}

	String getUrlDownload() {
		return configurationProperties.getUrlDownload();
	}
}
