package com.galroto.desktop.wizards;

import com.galroto.desktop.Activator;
import com.galroto.desktop.IGalroToSiteProvider;

import java.util.Arrays;
import java.util.Properties;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Stand-in for the host: the generic New Site wizard. The main page chooses the provider and names
 * the site, the provider's own pages follow, and Finish hands the merged properties to the
 * provider.
 */
public class NewGalroToSiteWizard extends Wizard implements INewWizard {

	private NewGalroToSiteWizardMainPage mainPage;
	private IGalroToSiteProvider pagesProvider;
	private NewGalroToSiteWizardPage[] providerPages = new NewGalroToSiteWizardPage[0];

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public void addPages() {
		setWindowTitle("New Site"); //$NON-NLS-1$
		setForcePreviousAndNextButtons(true);
		mainPage = new NewGalroToSiteWizardMainPage("main", "New Site", null, Activator.getSiteProviders()); //$NON-NLS-1$ //$NON-NLS-2$
		addPage(mainPage);
	}

	public IWizardPage getNextPage(IWizardPage page) {
		if (page == mainPage) {
			IGalroToSiteProvider provider = mainPage.getSiteProvider();
			if (provider != pagesProvider) {
				pagesProvider = provider;
				providerPages = provider.getNewSiteWizardPages();
				for (NewGalroToSiteWizardPage providerPage : providerPages) {
					addPage(providerPage);
				}
			}
			return providerPages.length > 0 ? providerPages[0] : null;
		}
		int index = Arrays.asList(providerPages).indexOf(page);
		return index >= 0 && index + 1 < providerPages.length ? providerPages[index + 1] : null;
	}

	public boolean canFinish() {
		if (!mainPage.isPageComplete() || pagesProvider != mainPage.getSiteProvider()) {
			return false;
		}
		for (NewGalroToSiteWizardPage page : providerPages) {
			if (!page.isPageComplete()) {
				return false;
			}
		}
		return true;
	}

	public boolean performFinish() {
		Properties props = mainPage.getProperties();
		for (NewGalroToSiteWizardPage page : providerPages) {
			props.putAll(page.getProperties());
		}
		return pagesProvider.addSite(props);
	}
}
