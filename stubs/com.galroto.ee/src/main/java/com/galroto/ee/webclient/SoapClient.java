package com.galroto.ee.webclient;

import com.galroto.ee.ProjectSite;
import com.galroto.ee.SourceForgeSite;

import java.rmi.RemoteException;

/**
 * Stand-in for the host's TeamForge client: no TeamForge server is reached; the project is the one
 * the path names.
 */
public class SoapClient {

	private SourceForgeSite site;

	private SoapClient(SourceForgeSite site) {
		this.site = site;
	}

	public static SoapClient getSoapClient(SourceForgeSite site) {
		return new SoapClient(site);
	}

	/**
	 * A path is "projects.NAME".
	 */
	public ProjectSite getProjectByPath(String path) throws RemoteException {
		if (!path.startsWith("projects.") || path.length() == "projects.".length()) { //$NON-NLS-1$ //$NON-NLS-2$
			throw new RemoteException("No project at path " + path); //$NON-NLS-1$
		}
		String name = path.substring("projects.".length()); //$NON-NLS-1$
		ProjectSite project = new ProjectSite();
		project.setText(name);
		project.setSiteUrl(site.getSiteUrl() + "/sf/projects/" + name); //$NON-NLS-1$
		return project;
	}
}
