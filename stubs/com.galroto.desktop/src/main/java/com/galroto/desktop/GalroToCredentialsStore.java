package com.galroto.desktop;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;

/**
 * Stand-in for the host: passwords kept for this session, and in the platform's secure storage
 * when persistent.
 */
public class GalroToCredentialsStore {

	private static GalroToCredentialsStore instance;

	private Map<String, String> passwords = new HashMap<String, String>();

	public static synchronized GalroToCredentialsStore getInstance() {
		if (instance == null) {
			instance = new GalroToCredentialsStore();
		}
		return instance;
	}

	private ISecurePreferences getNode(String nodeName) {
		return SecurePreferencesFactory.getDefault().node(Activator.PLUGIN_ID).node(nodeName);
	}

	public void setPassword(String nodeName, String password, boolean persistent) throws Exception {
		passwords.put(nodeName, password);
		ISecurePreferences node = getNode(nodeName);
		if (persistent) {
			node.put("password", password, true); //$NON-NLS-1$
		} else {
			node.remove("password"); //$NON-NLS-1$
		}
		node.flush();
	}

	/**
	 * The password of this session comes first; with persistent, the secure storage is read next.
	 */
	public String getPassword(String nodeName, boolean persistent) throws Exception {
		String password = passwords.get(nodeName);
		if (password == null && persistent) {
			password = getNode(nodeName).get("password", null); //$NON-NLS-1$
		}
		return password;
	}
}
