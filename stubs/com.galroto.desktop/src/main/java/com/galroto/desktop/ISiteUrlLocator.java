package com.galroto.desktop;

/**
 * Stand-in for the host: finds the site for a URL.
 */
public interface ISiteUrlLocator {

	IGalroToSite getSite(String url);
}
