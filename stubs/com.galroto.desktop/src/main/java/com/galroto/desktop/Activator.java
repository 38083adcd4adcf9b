/*
 * Keeps the most recently constructed instance as the default and logs errors to the platform log.
 * The site-provider list is built once from the siteProviders extension, with each element wrapped
 * in a DelegatingGalroToSiteProvider. EGit availability comes only from a system property, and
 * getPlatformProxy gives null when there is no proxy or on any failure.
 */
package com.galroto.desktop;

import com.galroto.desktop.views.GalroToSiteView;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.internal.net.ProxyManager;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Stand-in for the host bundle's activator: error log, platform proxy, site providers, host
 * switches.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.galroto.desktop"; //$NON-NLS-1$

	/** System property that says EGit is present. */
	public static final String EGIT_PROPERTY = "com.galroto.desktop.egit"; //$NON-NLS-1$

	private static Activator plugin;

	private static IGalroToSiteProvider[] siteProviders;

	public Activator() {
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static void handleError(Throwable e) {
		Platform.getLog(Activator.class).log(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(e.getMessage()), e));
	}

	public static IProxy getPlatformProxy(String url) {
		try {
			IProxyData[] data = ProxyManager.getProxyManager().select(new URI(url));
			if (data.length == 0) {
				return null;
			}
			final IProxyData proxy = data[0];
			return new IProxy() {
				public String getHost() {
					return proxy.getHost();
				}

				public int getPort() {
					return proxy.getPort();
				}

				public boolean isAuthRequired() {
					return proxy.isRequiresAuthentication();
				}

				public String getUsername() {
					return proxy.getUserId();
				}

				public String getPassword() {
					return proxy.getPassword();
				}
			};
		} catch (Exception e) {
			handleError(e);
			return null;
		}
	}

	public boolean isCompatibilityAuthInstalled() {
		return Platform.getBundle("org.eclipse.core.runtime.compatibility.auth") != null; //$NON-NLS-1$
	}

	public static String getAuthorizationNodeName(String organization, String user) {
		return URLEncoder.encode(organization + "_" + user, java.nio.charset.StandardCharsets.UTF_8); //$NON-NLS-1$
	}

	/**
	 * The site view is the one listener here: it shows a stored site that it does not show yet.
	 */
	public static void notifyCredentialsValidationListeners(final IGalroToSite site, boolean valid) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				GalroToSiteView view = GalroToSiteView.getView();
				if (view != null && view.getViewer().testFindItem(site) == null) {
					view.refresh();
				}
			}
		});
	}

	public static boolean isEgitAvailable() {
		return Boolean.getBoolean(EGIT_PROPERTY);
	}

	public static synchronized IGalroToSiteProvider[] getSiteProviders() {
		if (siteProviders == null) {
			List<IGalroToSiteProvider> providers = new ArrayList<IGalroToSiteProvider>();
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor(PLUGIN_ID, "siteProviders")) { //$NON-NLS-1$
				providers.add(new DelegatingGalroToSiteProvider(element));
			}
			siteProviders = providers.toArray(new IGalroToSiteProvider[providers.size()]);
		}
		return siteProviders;
	}

	public static IGalroToSiteProvider getSiteProvider(String id) {
		for (IGalroToSiteProvider provider : getSiteProviders()) {
			if (id.equals(provider.getId())) {
				return provider;
			}
		}
		return null;
	}

	public ImageDescriptor getImageDescriptor(String path) {
		return getImageRegistry().getDescriptor(path);
	}
}
