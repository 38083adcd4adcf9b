package com.galroto.ee;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the host: the TeamForge sites of this session, by URL. A site whose tracker data
 * was downloaded is registered, hidden.
 */
public class SourceForgeSiteProvider {

	private static SourceForgeSiteProvider instance;

	private Map<String, SourceForgeSite> sites = new LinkedHashMap<String, SourceForgeSite>();

	public static synchronized SourceForgeSiteProvider getInstance() {
		if (instance == null) {
			instance = new SourceForgeSiteProvider();
		}
		return instance;
	}

	public SourceForgeSite getSite(String url) {
		return sites.get(url);
	}

	public boolean isTaskRepositoryCreated(SourceForgeSite site) {
		return sites.containsKey(site.getSiteUrl());
	}

	public void downloadTrackerData(SourceForgeSite site) {
		sites.put(site.getSiteUrl(), site);
	}

	public boolean addSite(Properties props) {
		SourceForgeSite site = new SourceForgeSite();
		site.setProperties(props);
		sites.put(site.getSiteUrl(), site);
		return true;
	}

	public SourceForgeSite updateSite(Properties props) {
		SourceForgeSite site = sites.get(props.getProperty("url")); //$NON-NLS-1$
		if (site == null) {
			site = new SourceForgeSite();
			sites.put(props.getProperty("url"), site); //$NON-NLS-1$
		}
		site.setProperties(props);
		return site;
	}
}
