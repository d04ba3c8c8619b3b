/*
 * Shows one labelled progress bar per file in a list of versions, starts one download thread per
 * file, and afterwards moves the downloaded files into place. process must run first: it stores
 * the list and builds the bar and result arrays that the progress, result and deploy methods read
 * by index. Each download thread writes its percentage into its bar and reports true or false
 * through setResult. isFinished and isDownloadOk poll those results, and deploy renames files from
 * the download subfolder to their local path, then removes what is left there.
 */
package fr.ralvito.comdevice.updater;

import fr.ralvito.comdevice.Appli;
import fr.ralvito.comdevice.i18n.Msg;
import fr.ralvito.comdevice.utils.FileUtils;
import fr.ralvito.comdevice.utils.InfoVersionUtils;
import fr.ralvito.updating.cxf.InfoVersion;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

public class DownloadFrame extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger("ccd");
	private JProgressBar[] progressBar;
	private Boolean[] result;
	private transient List<InfoVersion> list;
	private final transient Msg msg = Msg.getInstance();
	
	public DownloadFrame(JFrame parent) {
		// Non-modal, so the parent window stays usable while downloads run.
		super(parent, false);
		setTitle(msg.getString("download.title"));
		if(Appli.getImage16()!=null) {
			this.setIconImage(Appli.getImage16());
		}
		setLayout(new GridBagLayout());
		// Clicking the window's close button does nothing, so the dialog cannot be dismissed
		// mid-download.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setResizable(false);
	}

	/**
	 * Places the dialog at the bottom-right of the screen, 15 pixels clear of the edges and above
	 * the bottom screen inset. Call it after pack so that getWidth and getHeight are final. For
	 * example, a 1920x1080 screen, a 40 pixel bottom inset and a 300x120 dialog give the point
	 * (1605, 905).
	 */
	public void adujstPosition() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Insets scnMax = Toolkit.getDefaultToolkit().getScreenInsets( getGraphicsConfiguration());
		int taskBarSize = scnMax.bottom;
		setLocation(screenSize.width  - getWidth() - 15, screenSize.height - taskBarSize - getHeight() - 15);

	}
	
	public JProgressBar getProgressBar(int index) {
		return progressBar[index];
	}
	
	/**
	 * Index i ties together the list entry, its label row, its bar, its result slot and the thread
	 * started for it.
	 */
	public void process(UpdateChecker updateChecker, List<InfoVersion> list) {
		this.list = list;
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(5, 5, 5, 5);
		progressBar = new JProgressBar[list.size()];
		result = new Boolean[list.size()];
		for(int i=0; i<list.size(); i++) {
			constraints.gridx=0;
			constraints.gridy=i;
			constraints.weightx=0;
			constraints.fill=GridBagConstraints.NONE;
			constraints.gridwidth = 1;
			constraints.anchor = GridBagConstraints.WEST;
			add(new JLabel(FileUtils.getFileName(list.get(i).getFileName()) + ":" + list.get(i).getVersion()), constraints);
			
			constraints.gridx=1;
			constraints.weightx=1;
			constraints.fill=GridBagConstraints.HORIZONTAL;
			progressBar[i] = new JProgressBar(0, 100);
			progressBar[i].setPreferredSize(new Dimension(250, 30));
			progressBar[i].setStringPainted(true);
			progressBar[i].setValue(0);
			add(progressBar[i], constraints);
			// null means still running; the thread for this index replaces it with true or false.
			result[i] = null;
		}
		// The layout is packed before any thread starts, so every bar already exists when a thread
		// first updates it.
		pack();
		for(int i=0; i<list.size(); i++) {
			// Each file downloads under a "download" folder that mirrors its local path, so
			// nothing is written at the installed location until deploy.
			final File downloadDirectory = FileUtils.getApplicationFile("download" + File.separator + list.get(i).getLocalPath());
			if(LOG.isDebugEnabled()) {LOG.debug("mkdir " + downloadDirectory.getAbsolutePath());}
			FileUtils.ensureDirectoriesExists(downloadDirectory);
			// The URL is the checker's base URL with the entry's file name appended as is. The
			// index lets the thread report to the matching bar and result slot.
			final DownloadThreadTask task = new DownloadThreadTask(this, updateChecker.getUrlDownload() + list.get(i).getFileName() , downloadDirectory, i);
			task.start();
		}
	}

	/**
	 * True once no slot is null, whatever the outcomes; an empty list counts as finished.
	 */
	public boolean isFinished() {
		boolean ret = true;
		for(int i=0; i<result.length; i++) {
			if(result[i] == null) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * True only when every slot holds true, so any pending or failed file makes it false.
	 */
	public boolean isDownloadOk() {
		boolean ret = true;
		for(int i=0; i<result.length; i++) {
			if(result[i] == null || result[i] == false) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * Called from the download threads, each with its own index.
	 */
	public void setResult(int index, boolean state) {
		result[index] = state;
	}

	/**
	 * Deploy download files
	 * @return boolean success
	 */
	public boolean deploy() {
		boolean ret = true;
		// Stops at the first file that cannot be moved. Files moved earlier stay installed, and
		// later files stay in the download folder until clean removes them.
		for(int i=0; i<list.size(); i++){
			File source = FileUtils.getApplicationFile("download" + File.separator + list.get(i).getLocalPath() + File.separator + FileUtils.getFileName(list.get(i).getFileName()));
			File cible = FileUtils.getApplicationFile(list.get(i).getLocalPath() + File.separator + FileUtils.getFileName(list.get(i).getFileName()));
			// The old file is deleted first because renameTo does not reliably replace an existing
			// target.
			if(cible.exists()) {
				cible.delete();
			}
			ret = source.renameTo(cible);
			if(!ret){
				LOG.error("error while installing : " + cible.getAbsoluteFile());
				LOG.error("update process abort! unable to install file, check rights on the webapp directory.");
			    JOptionPane.showMessageDialog(this, msg.getString("download.msg.error"), msg.getString("appli.title.error"), JOptionPane.ERROR_MESSAGE);
			    break;
			}
			LOG.info("install file ok: " + cible.getAbsoluteFile());
		}
		// Runs on both success and failure, deleting any downloaded copy that was not moved.
		clean();
		return ret;
	}

	private void clean() {
		for(int i=0; i<list.size(); i++) {
			try {
				File file = FileUtils.getApplicationFile("download" + File.separator + list.get(i).getLocalPath() + File.separator + FileUtils.getFileName(list.get(i).getFileName()));
				if(file.exists()) {
					file.delete();
				}
			}catch (SecurityException exc) {
			    LOG.warn("clean downloaded file error:", exc);				
			}
		}
				
	}

	/**
	 * Deletes installed files listed for removal, without using the download list or result slots.
	 * It logs whether each file is still present after the attempt instead of failing.
	 */
	public void processDelete(List<InfoVersionUtils> listToDelete){
		LOG.debug("delete files with option=delete");
		for(int i=0; i<listToDelete.size(); i++) {
			InfoVersionUtils infoVersion = listToDelete.get(i);
			LOG.info("delete file: " +infoVersion);
			File fileToDelete = FileUtils.getApplicationFile(infoVersion.getLocalPath() + File.separator + FileUtils.getFileName(infoVersion.getFileName()));
			if(fileToDelete.exists()) {
				LOG.debug("file founded... delete...");
			}
			try {
				fileToDelete.delete();
			}catch (SecurityException exc) {
				LOG.warn("uninstall file error:", exc);				
			}
			if(fileToDelete.exists()) {
				LOG.warn("!!! but still here !!!");
			} else {
				LOG.info("file deleted.");
			}
		}
	}
}
