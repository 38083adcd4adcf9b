/*
 * Plug-in entry point and shared helpers for the CloudForge UI. start stores the singleton and
 * registers for proxy changes. stop clears the singleton, logs out REST clients and unregisters.
 * Whenever the platform proxy changes, cached clients are cleared. Icon keys double as file names
 * under icons/, and getServiceImage maps each service type string to one of them. The class also
 * converts platform proxies for the REST API and pulls error text out of exception messages.
 */
package com.galroto.codesion;

import com.galroto.codesion.api.CloudForgeRestClient;
import com.galroto.codesion.api.Proxy;
import com.galroto.desktop.IProxy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.internal.net.ProxyManager;
import org.eclipse.core.net.proxy.IProxyChangeEvent;
import org.eclipse.core.net.proxy.IProxyChangeListener;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Holds constants and utilities for other classes.
 */
public class Activator extends AbstractUIPlugin implements IProxyChangeListener {

	/**
	 * Used as the bundle id when loading icon descriptors in initializeImageRegistry.
	 */
	public static final String PLUGIN_ID = "com.galroto.codesion"; //$NON-NLS-1$

	/* Images used in the cloudforge ui */
	public static final String IMG_CODESION = "cloudforge.png";
	public static final String IMG_PROJECT = "project.gif";
	public static final String IMG_BUGZ = "bugzilla.png";
	public static final String IMG_TRAC = "trac.png";
	public static final String IMG_TEAMFORGE = "ctf-16.png";
	public static final String IMG_SVN = "source-svn.gif";
	public static final String IMG_CVS = "cvs16.gif";
	public static final String IMG_GIT = "git16.png";

	// all new service types must be added to this and
	// have a matching entry in getServiceImage
	public static final List<String> SUPPORTED_SERVICE_TYPES = new ArrayList<String>();
	static {
		// Matching is exact and case-sensitive. In CodesionProjectSite, svn services are handled
		// by an earlier branch, before this list is consulted.
		SUPPORTED_SERVICE_TYPES.add("bugz");
		SUPPORTED_SERVICE_TYPES.add("cvs");
		SUPPORTED_SERVICE_TYPES.add("git");
		SUPPORTED_SERVICE_TYPES.add("svn");
		SUPPORTED_SERVICE_TYPES.add("teamforge");
		SUPPORTED_SERVICE_TYPES.add("trac");
	}
	
	/**
	 * ArrayList.contains compares with equals, and the list holds no null element, so a null type
	 * yields false.
	 */
	public static boolean supportsServiceType(String serviceType) {
		return SUPPORTED_SERVICE_TYPES.contains(serviceType);
	}
	
	/**
	 * type must be non-null because equals is called on it. For example, "git" maps to IMG_GIT and
	 * is resolved through getImage. Any type not listed returns null.
	 */
	public Image getServiceImage(String type) {
		if (type.equals("bugz")) {
			return getImage(IMG_BUGZ);
		} else if (type.equals("cvs")) {
			return getImage(IMG_CVS);
		} else if (type.equals("git")) {
			return getImage(IMG_GIT);
		} else if (type.equals("svn")) {
			return getImage(IMG_SVN);
		} else if (type.equals("teamforge")) {
			return getImage(IMG_TEAMFORGE);
		} else if (type.equals("trac")) {
			return getImage(IMG_TRAC);
		}
		
		return null;
	}
	
	/**
	 * Set in start and cleared in stop, so getDefault returns null outside that window.
	 */
	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// Registering here is what causes proxyInfoChanged to be called later.
		ProxyManager.getProxyManager().addProxyChangeListener(this);
	}

	public void stop(BundleContext context) throws Exception {
		// The singleton is cleared before cleanup, so getDefault returns null while logout runs.
		plugin = null;
		
		// Logout failures are swallowed so that listener removal and super.stop still run.
		try {
			CloudForgeRestClient.logoutAllClients();
		} catch(Exception e) {
			// intentionally ignored
		}

		ProxyManager.getProxyManager().removeProxyChangeListener(this);
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Keys registered in initializeImageRegistry resolve from the registry. Any other path falls
	 * back to the workbench editor registry's descriptor for that file name, and the image created
	 * from it is stored in the registry under the same key so later calls find it.
	 */
	public Image getImage(String path) {
		Image image = getImageRegistry().get(path);
		if (image == null) {
			ImageDescriptor desc = PlatformUI.getWorkbench()
					.getEditorRegistry().getImageDescriptor(path);
			if (desc != null) {
				image = desc.createImage();
				getImageRegistry().put(path, image);
			}
		}
		return image;
	}

	/**
	 * Returns null for a key that was never registered.
	 */
	public ImageDescriptor getImageDescriptor(String imagePath) {
		return getImageRegistry().getDescriptor(imagePath);
	}

	/**
	 * AbstractUIPlugin calls this once, on first use of getImageRegistry. Each icon constant is
	 * registered under its own name, with its file loaded from icons/ in this bundle.
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		super.initializeImageRegistry(reg);
		reg.put(IMG_CODESION, imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/" + IMG_CODESION));
		reg.put(IMG_PROJECT, imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/" + IMG_PROJECT));
		reg.put(IMG_BUGZ, imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/" + IMG_BUGZ));
		reg.put(IMG_TRAC, imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/" + IMG_TRAC));
		reg.put(IMG_TEAMFORGE, imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/" + IMG_TEAMFORGE));
		reg.put(IMG_SVN, imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/" + IMG_SVN));
		reg.put(IMG_CVS, imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/" + IMG_CVS));
		reg.put(IMG_GIT, imageDescriptorFromPlugin(PLUGIN_ID,
				"icons/" + IMG_GIT));
	}

	/**
	 * Preferences node at instance scope, named after the bundle's symbolic name.
	 */
	public org.osgi.service.prefs.Preferences getInstancePreferences() {
		return new InstanceScope().getNode(this.getBundle()
				.getSymbolicName());
	}
	
	/**
	 * Converts the desktop platform proxy chosen for this URL into the REST API Proxy type,
	 * copying host, port, auth flag and credentials. Returns null when the platform reports no
	 * proxy.
	 */
	public static Proxy getPlatformProxy(String url) {
		Proxy proxy = null;
		IProxy platformProxy = com.galroto.desktop.Activator.getPlatformProxy(url);
		if (platformProxy != null) {
			proxy = new Proxy(
					platformProxy.getHost(), platformProxy.getPort(), 
					platformProxy.isAuthRequired(), platformProxy.getUsername(), 
					platformProxy.getPassword());
		}
		return proxy;
	}

	/**
	 * Discards the REST clients on any proxy change. AbstractCodesionSite.getCloudForgeClient
	 * fetches the proxy again each time it builds a client.
	 */
	public void proxyInfoChanged(IProxyChangeEvent event) {
		CloudForgeRestClient.clearClients();
	}
	
	/**
	 * Extracts error text between <error></error>
	 */
	public static String getErrorText(Exception e) {
		// extract text between error tags
		String errorText = null;
		// Null message, a missing opening tag or a missing closing tag all yield null.
		if (e.getMessage() != null) {
			int errorStart = e.getMessage().indexOf("<error>");
			if (errorStart != -1) {
				int errorEnd = e.getMessage().indexOf("</error>");
				if (errorEnd != -1) {
					// For example, with the message "x<error>Bad login</error>" the start index is
					// 1, the text begins at 1+7=8, the closing tag sits at 17, and substring(8,17)
					// gives "Bad login".
					errorText = e.getMessage().substring(errorStart+"<error>".length(), errorEnd);
				}
			}
		}
		return errorText;
	}
}
