package com.galroto.desktop;

import com.galroto.desktop.wizards.NewGalroToSiteWizardPage;

import java.util.Properties;

import org.eclipse.swt.graphics.Image;

/**
 * Stand-in for the host: a kind of site, registered with the siteProviders extension point.
 */
@SuppressWarnings("rawtypes")
public interface IGalroToSiteProvider extends Comparable {

	String getId();

	void setId(String id);

	String getText();

	void setText(String text);

	Image getImage();

	IGalroToSite[] getSites();

	boolean addSite(Properties props);

	NewGalroToSiteWizardPage[] getNewSiteWizardPages();

	PreconfiguredSite[] getPreconfiguredSites();

	void setPreconfiguredSites(PreconfiguredSite[] preconfiguredSites);

	ISiteUrlLocator getSiteUrlLocator();
}
