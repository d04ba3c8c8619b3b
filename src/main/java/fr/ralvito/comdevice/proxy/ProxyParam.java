package fr.ralvito.comdevice.proxy;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

/**
 * Paramètres du proxy internet (fichier config_proxy.properties ou proxy détecté).
 * Le mot de passe est conservé encodé (Base64), tel qu'il est écrit dans le fichier.
 */
public class ProxyParam {

	private String server;
	private int port;
	private String user;
	private String encodedPassword;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getEncodedPassword() {
		return encodedPassword;
	}

	public void setEncodedPassword(String encodedPassword) {
		this.encodedPassword = encodedPassword;
	}

	/**
	 * Hôte et port d'un proxy détecté.
	 * @param addr adresse du proxy
	 */
	public void setAddr(InetSocketAddress addr) {
		this.server = addr.getHostString();
		this.port = addr.getPort();
	}

	/** @return le mot de passe encodé pour le fichier de configuration */
	public static String encode(String password) {
		return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
	}

	/** @return le mot de passe en clair, "" si aucun */
	public static String decode(String encodedPassword) {
		if (encodedPassword == null) {
			return "";
		}
		return new String(Base64.getDecoder().decode(encodedPassword), StandardCharsets.UTF_8);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ProxyParam)) {
			return false;
		}
		ProxyParam other = (ProxyParam) obj;
		return port == other.port && Objects.equals(server, other.server);
	}

	@Override
	public int hashCode() {
		return Objects.hash(server, port);
	}

	@Override
	public String toString() {
		return server + ":" + port + (user == null || user.isEmpty() ? "" : " user=" + user);
	}
}
