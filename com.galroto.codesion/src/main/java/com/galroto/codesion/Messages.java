/*
 * Holds the plugin's localized strings as public static fields. NLS fills them when the class is
 * first initialized, matching each field name to a key in the com.galroto.codesion.messages
 * bundle, so renaming a field without renaming its key loses that text. Callers read the fields
 * directly, for example as dialog titles, message parts and wizard page labels.
 */
package com.galroto.codesion;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * A bundle base name, not a file path; NLS resolves it to properties files on the classpath,
	 * including locale variants of the same name.
	 */
	private static final String BUNDLE_NAME = "com.galroto.codesion.messages"; //$NON-NLS-1$

	/**
	 * Each field name combines the class that uses it with a number, and the numbers need not be
	 * consecutive.
	 */
	public static String AddProjectDialog_0;

	public static String AddProjectDialog_1;

	public static String AddProjectDialog_2;

	public static String AddProjectDialog_3;

	public static String AddProjectDialog_6;

	public static String AddServiceDialog_0;

	public static String AddServiceDialog_1;

	public static String AddServiceDialog_3;

	public static String ChangeSiteDialog_0;

	public static String ChangeSiteDialog_1;

	public static String ChangeSiteDialog_2;

	public static String ChangeSiteDialog_3;

	public static String ChangeSiteDialog_4;

	public static String ChangeSiteDialog_5;

	public static String ChangeSiteDialog_6;

	public static String CloneGitRepositoryAction_0;

	public static String CodesionProjectSite_0;

	public static String CodesionProjectSite_1;

	public static String CodesionProjectSite_2;

	public static String CodesionProjectSite_3;

	public static String CodesionSite_0;

	public static String CodesionSite_1;

	public static String CodesionSite_2;

	public static String CodesionSite_3;

	/**
	 * storeSite searches exception messages for this text, so changing its translation changes
	 * which error message is shown.
	 */
	public static String CodesionSite_4;

	public static String CodesionSite_5;

	public static String CodesionSite_7;

	/**
	 * The CodesionSiteProvider_ keys supply the wizard page title and the add/update dialog texts
	 * used in storeSite.
	 */
	public static String CodesionSiteProvider_0;

	public static String CodesionSiteProvider_1;

	public static String CodesionSiteProvider_10;

	public static String CodesionSiteProvider_11;

	public static String CodesionSiteProvider_12;

	public static String CodesionSiteProvider_13;

	public static String CodesionSiteProvider_2;

	public static String CodesionSiteProvider_3;

	public static String CodesionSiteProvider_4;

	public static String CodesionSiteProvider_5;

	public static String CodesionSiteProvider_7;

	/**
	 * This text is searched for inside service URLs rather than shown, so its value decides which
	 * services are refreshed from the REST client.
	 */
	public static String CodesionTeamForgeServiceSite_0;

	public static String CodesionTeamForgeServiceSite_2;

	public static String NewCloudForgeSiteWizard_0;

	public static String NewCloudForgeSiteWizard_1;

	public static String NewCloudForgeSiteWizard_2;

	public static String NewGalroToSiteWizardCodesionPage_0;

	public static String NewGalroToSiteWizardCodesionPage_1;

	public static String NewGalroToSiteWizardCodesionPage_2;

	public static String NewGalroToSiteWizardCodesionPage_3;

	public static String NewGalroToSiteWizardCodesionPage_4;

	public static String NewGalroToSiteWizardCodesionPage_5;

	public static String NewGalroToSiteWizardCodesionPage_6;

	public static String NewProjectWizard_0;

	public static String NewProjectWizardMainPage_0;

	public static String NewProjectWizardMainPage_1;

	public static String NewProjectWizardMainPage_2;

	public static String NewProjectWizardMainPage_4;

	public static String NewProjectWizardSelectionPage_0;

	public static String NewProjectWizardSelectionPage_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
