package com.galroto.desktop;

import java.util.Properties;

/**
 * Stand-in for the host: a provider that returns the site it adds.
 */
public interface IGalroToSiteProvider2 extends IGalroToSiteProvider {

	IGalroToSite addSite2(Properties props);
}
