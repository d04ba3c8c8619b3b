package fr.ralvito.comdevice.updater;

/**
 * Outcome of update(). newVersion holds the server's reinstall version; when it is non-null,
 * process() asks the application to reinstall.
 */
public class UpdateVo {

	/**
	 * Defaults to false; update() sets it true once the server has answered.
	 */
	private boolean isOk;

	private String newVersion;

	private String updatedVersion;

	/**
	 * @return the isOk
	 */
	public boolean isOk() {
		return isOk;
	}

	/**
	 * @param isOk the isOk to set
	 */
	public void setOk(boolean isOk) {
		this.isOk = isOk;
	}

	/**
	 * @return the updatedVersion
	 */
	public String getUpdatedVersion() {
		return updatedVersion;
	}

	/**
	 * @param updatedVersion the updatedVersion to set
	 */
	public void setUpdatedVersion(String updatedVersion) {
		this.updatedVersion = updatedVersion;
	}

	/**
	 * @return the new available version
	 */
	public String getNewAvaiableVersion() {
		return newVersion;
	}

	/**
	 * @param newVersion the new available version to set
	 */
	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

}
