/*
 * Two-page wizard that creates a site through the provider registered under the Codesion provider
 * id. The main page is offered only that provider, and the credentials page collects the account
 * fields. At finish the main page's properties are copied first and the credentials page's second
 * into one Properties, so a key set by both keeps the credentials value. The result goes to the
 * provider chosen on the main page, unwrapped from any delegating wrapper. The created site is
 * kept when that provider can return it.
 */
package com.galroto.codesion.wizard;

import com.galroto.codesion.Messages;
import com.galroto.desktop.Activator;
import com.galroto.desktop.DelegatingGalroToSiteProvider;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.IGalroToSiteProvider;
import com.galroto.desktop.IGalroToSiteProvider2;
import com.galroto.desktop.wizards.NewGalroToSiteWizard;
import com.galroto.desktop.wizards.NewGalroToSiteWizardMainPage;
import com.galroto.desktop.wizards.NewGalroToSiteWizardPage;

import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

public class NewCloudForgeSiteWizard extends NewGalroToSiteWizard {

    /**
     * Looked up by id when the wizard is constructed. The constructor then replaces a delegating
     * wrapper with its delegate, so the main page lists the underlying provider.
     */
    private IGalroToSiteProvider siteProvider = Activator
            .getSiteProvider("com.galroto.codesion.CodesionSiteProvider");

    private NewGalroToSiteWizardMainPage mainPage;
    private NewGalroToSiteWizardCodesionPage credentialsPage;
    /**
     * Set only by a finish that goes through IGalroToSiteProvider2, and null otherwise.
     */
    private IGalroToSite newSite;

    public NewCloudForgeSiteWizard() {
        if (siteProvider instanceof DelegatingGalroToSiteProvider) {
            siteProvider = ((DelegatingGalroToSiteProvider) siteProvider).getDelegate();
        }
    }


    @Override
    public boolean performFinish() {

         // Gather the merged properties from all of the wizard pages
        Properties props = new Properties();
        // A null property set from a page is skipped rather than merged.
        Properties temp = mainPage.getProperties();
        if (temp != null) {
            Enumeration<?> names = temp.keys();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                String value = temp.getProperty(name);
                props.put(name, value);
            }
        }
        // The pages merged after the main page, in order. Here there is only the credentials page.
        NewGalroToSiteWizardPage[] pages = new NewGalroToSiteWizardPage[] {credentialsPage};
        if (pages != null) {
            // Later pages overwrite earlier values. Example: if the main page and the credentials
            // page both set "user", the credentials value is sent.
            for (int i = 0; i < pages.length; i++) {
                NewGalroToSiteWizardPage page = pages[i];
                temp = page.getProperties();
                if (temp != null) {
                    Enumeration<?> names = temp.keys();
                    while (names.hasMoreElements()) {
                        String name = (String) names.nextElement();
                        String value = temp.getProperty(name);
                        props.put(name, value);
                    }
                }
            }
        }

        // Create the new site using the site provider and the
        // properties specified
        IGalroToSiteProvider newSiteProvider = mainPage.getSiteProvider();
        // Unwrapped so the instanceof test below sees the interfaces of the real provider, not the
        // wrapper.
        if (newSiteProvider instanceof DelegatingGalroToSiteProvider) {
            newSiteProvider = ((DelegatingGalroToSiteProvider) newSiteProvider).getDelegate();
        }
        // A provider implementing IGalroToSiteProvider2 returns the created site, which is kept
        // for getNewSite. Other providers report only success or failure, and newSite then stays
        // null.
        if (newSiteProvider instanceof IGalroToSiteProvider2) {
            newSite = ((IGalroToSiteProvider2) newSiteProvider).addSite2(props);
            return newSite != null;
        } else {
            return newSiteProvider.addSite(props);
        }

        
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    @Override
    public void addPages() {

        setWindowTitle(Messages.NewCloudForgeSiteWizard_0);

        IGalroToSiteProvider[] providers = new IGalroToSiteProvider[] {siteProvider};
        mainPage = new NewGalroToSiteWizardMainPage("main", Messages.NewCloudForgeSiteWizard_1, //$NON-NLS-1$
                null, providers);
        // Marked complete up front, so whether Finish is available depends only on the credentials
        // page.
        mainPage.setPageComplete(true);
        addPage(mainPage);

        credentialsPage = new NewGalroToSiteWizardCodesionPage("cloudforge", //$NON-NLS-1$
                Messages.NewCloudForgeSiteWizard_2,
                null); 
        addPage(credentialsPage);

    }

    @Override
    public boolean canFinish() {
        // Finish is available only when both pages are complete.
        if (mainPage.isPageComplete() && credentialsPage.isPageComplete()) {
            return true;
        }

        return false;
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        // Fixed order: main page, then credentials page, then no further page.
        if (page == mainPage) {
            return credentialsPage;
        }

        return null;
    }

    public String getUrl() {
        // Returns whatever URL the main page holds, and is independent of whether a site was
        // created.
        return mainPage.getUrl();
    }

    public IGalroToSite getNewSite() {
        return newSite;
    }

}
