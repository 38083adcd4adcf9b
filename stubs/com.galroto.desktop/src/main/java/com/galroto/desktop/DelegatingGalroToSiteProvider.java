/*
 * The wrapped provider is created from the element's class attribute on first use, then given the
 * element's id, name and preconfigured sites; a failed creation is logged and yields null. setId,
 * setText and setPreconfiguredSites ignore their argument here.
 */
package com.galroto.desktop;

import com.galroto.desktop.wizards.NewGalroToSiteWizardPage;

import java.util.Properties;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.graphics.Image;

/**
 * Stand-in for the host: a provider from the siteProviders extension, created on first use.
 */
public class DelegatingGalroToSiteProvider implements IGalroToSiteProvider2 {

	private IConfigurationElement element;
	private IGalroToSiteProvider delegate;

	public DelegatingGalroToSiteProvider(IConfigurationElement element) {
		this.element = element;
	}

	public synchronized IGalroToSiteProvider getDelegate() {
		if (delegate == null) {
			try {
				delegate = (IGalroToSiteProvider) element.createExecutableExtension("class"); //$NON-NLS-1$
			} catch (Exception e) {
				Activator.handleError(e);
				return null;
			}
			delegate.setId(getId());
			delegate.setText(getText());
			IConfigurationElement[] sites = element.getChildren("preconfiguredSite"); //$NON-NLS-1$
			PreconfiguredSite[] preconfiguredSites = new PreconfiguredSite[sites.length];
			for (int i = 0; i < sites.length; i++) {
				preconfiguredSites[i] = new PreconfiguredSite(sites[i].getAttribute("name"), //$NON-NLS-1$
						sites[i].getAttribute("url"), sites[i].getAttribute("user"), //$NON-NLS-1$ //$NON-NLS-2$
						sites[i].getAttribute("password"), sites[i].getAttribute("properties")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			delegate.setPreconfiguredSites(preconfiguredSites);
		}
		return delegate;
	}

	public String getId() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	public void setId(String id) {
	}

	public String getText() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	public void setText(String text) {
	}

	public Image getImage() {
		return getDelegate().getImage();
	}

	public IGalroToSite[] getSites() {
		return getDelegate().getSites();
	}

	public boolean addSite(Properties props) {
		return getDelegate().addSite(props);
	}

	public IGalroToSite addSite2(Properties props) {
		return ((IGalroToSiteProvider2) getDelegate()).addSite2(props);
	}

	public NewGalroToSiteWizardPage[] getNewSiteWizardPages() {
		return getDelegate().getNewSiteWizardPages();
	}

	public PreconfiguredSite[] getPreconfiguredSites() {
		return getDelegate().getPreconfiguredSites();
	}

	public void setPreconfiguredSites(PreconfiguredSite[] preconfiguredSites) {
	}

	public ISiteUrlLocator getSiteUrlLocator() {
		return getDelegate().getSiteUrlLocator();
	}

	public int compareTo(Object o) {
		return o instanceof IGalroToSiteProvider ? getText().compareTo(((IGalroToSiteProvider) o).getText()) : 0;
	}
}
