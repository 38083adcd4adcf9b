package com.galroto.ee;

import org.eclipse.osgi.util.NLS;

/**
 * Stand-in for the host's localized strings.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.galroto.ee.messages"; //$NON-NLS-1$

	public static String ConfigureFavoriteProjectsAction_0;

	public static String FavoriteProjectsDialog_0;

	public static String NewGalroToSiteWizardProjectsPage_0;

	public static String NewGalroToSiteWizardProjectsPage_4;

	public static String NewGalroToSiteWizardProjectsPage_5;

	public static String SourceForgeSite_2;

	public static String SourceForgeSiteProvider_1;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
