package com.galroto.desktop.wizards;

import java.util.Properties;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Stand-in for the host: a page of the New Site wizard that gives properties of the new site.
 */
public abstract class NewGalroToSiteWizardPage extends WizardPage {

	public NewGalroToSiteWizardPage(String pageName) {
		super(pageName);
	}

	public NewGalroToSiteWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public abstract Properties getProperties();
}
