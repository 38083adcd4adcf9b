package com.galroto.ee;

import com.galroto.desktop.GalroToSiteRoot;
import com.galroto.ee.tracker.core.Keystore;

import java.util.Properties;

/**
 * Stand-in for the host: a TeamForge site.
 */
public class SourceForgeSite extends GalroToSiteRoot implements IConnectionInfoProvider {

	private String user;
	private String password;
	private boolean hidden;
	private boolean showFavoriteToolsOnly;
	private String showProjects;
	private Keystore keystore = new Keystore();

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setShowFavoriteToolsOnly(boolean showFavoriteToolsOnly) {
		this.showFavoriteToolsOnly = showFavoriteToolsOnly;
	}

	public void setShowProjects(String showProjects) {
		this.showProjects = showProjects;
	}

	public String getUserId() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getConnectionUrl() {
		return getSiteUrl();
	}

	public Keystore getKeystore() {
		return keystore;
	}

	public Properties getProperties() {
		Properties props = new Properties();
		props.setProperty("description", getText()); //$NON-NLS-1$
		props.setProperty("url", getSiteUrl()); //$NON-NLS-1$
		props.setProperty("user", user); //$NON-NLS-1$
		props.setProperty("password", password); //$NON-NLS-1$
		props.setProperty("hidden", Boolean.toString(hidden)); //$NON-NLS-1$
		props.setProperty("showFavoriteToolsOnly", Boolean.toString(showFavoriteToolsOnly)); //$NON-NLS-1$
		if (showProjects != null) {
			props.setProperty("showProjects", showProjects); //$NON-NLS-1$
		}
		return props;
	}

	void setProperties(Properties props) {
		setText(props.getProperty("description")); //$NON-NLS-1$
		setSiteUrl(props.getProperty("url")); //$NON-NLS-1$
		user = props.getProperty("user"); //$NON-NLS-1$
		password = props.getProperty("password"); //$NON-NLS-1$
		hidden = Boolean.parseBoolean(props.getProperty("hidden")); //$NON-NLS-1$
		showFavoriteToolsOnly = Boolean.parseBoolean(props.getProperty("showFavoriteToolsOnly")); //$NON-NLS-1$
		showProjects = props.getProperty("showProjects"); //$NON-NLS-1$
	}
}
