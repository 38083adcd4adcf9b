package com.galroto.ee;

import com.galroto.desktop.GalroToSite;
import com.galroto.desktop.IGalroToSite;

/**
 * Stand-in for the host's Subversion repository provider: a plain node for any svn URL.
 */
public class SubversionRepositorySiteProvider implements IRepositorySiteProvider {

	public IGalroToSite getRepositorySite(String url, String name, Object service) {
		if (url == null) {
			return null;
		}
		GalroToSite site = new GalroToSite();
		site.setText(name);
		site.setSiteUrl(url);
		return site;
	}
}
