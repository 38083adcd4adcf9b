package com.galroto.desktop;

/**
 * Stand-in for the host: a site that stands at the top of the site view.
 */
public class GalroToSiteRoot extends GalroToSite {
}
