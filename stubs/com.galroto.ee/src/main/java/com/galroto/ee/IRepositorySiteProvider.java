package com.galroto.ee;

import com.galroto.desktop.IGalroToSite;

/**
 * Stand-in for the host: gives the site of a repository, or null when it does not serve it.
 */
public interface IRepositorySiteProvider {

	IGalroToSite getRepositorySite(String url, String name, Object service);
}
