package com.galroto.ee;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

/**
 * Stand-in for the host's TeamForge bundle: the registered repository site providers.
 */
public class Activator extends Plugin {

	public static final String PLUGIN_ID = "com.galroto.ee"; //$NON-NLS-1$

	private static Activator plugin;

	private IRepositorySiteProvider[] repositorySiteProviders;

	public Activator() {
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;
	}

	public synchronized IRepositorySiteProvider[] getRepositorySiteProviders() throws CoreException {
		if (repositorySiteProviders == null) {
			List<IRepositorySiteProvider> providers = new ArrayList<IRepositorySiteProvider>();
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor(PLUGIN_ID, "repositorySiteProviders")) { //$NON-NLS-1$
				providers.add((IRepositorySiteProvider) element.createExecutableExtension("class")); //$NON-NLS-1$
			}
			repositorySiteProviders = providers.toArray(new IRepositorySiteProvider[providers.size()]);
		}
		return repositorySiteProviders;
	}
}
