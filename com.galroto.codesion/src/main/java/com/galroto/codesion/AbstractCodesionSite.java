/*
 * Models a CloudForge site node in the site tree. Parent links let each node find the top-level
 * CodesionSite, which supplies the URL, credentials and organization used to build REST clients.
 * Children are fetched through getChildren, both directly and through the deferred workbench
 * adapter, which hands the whole array to the collector at once.
 */
package com.galroto.codesion;

import com.galroto.codesion.api.CloudForgeRestClient;
import com.galroto.desktop.GalroToSite;
import com.galroto.desktop.IGalroToSite;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Base class for cloudforge site model
 */
public class AbstractCodesionSite extends GalroToSite implements IDeferredWorkbenchAdapter, ICodesionSiteElement {

	@Override
	public IGalroToSite[] getChildren() {
		// The inherited children field is checked before super.getChildren() runs, so parent links
		// are assigned only when that field was still null at this call.
		boolean setParent = (children == null);
		IGalroToSite[] children = super.getChildren();
		if (setParent) {
			for (IGalroToSite child : children) {
				child.setParent(this);
			}
		}
		return children;
	}
	
	/**
	 * All Cloudforge sites are related to the top level cloudforge Site
	 */
	public CodesionSite getCodesionSite() {
		// Starts at the parent, not at this node, and climbs until it finds a CodesionSite;
		// returns null when no ancestor is one.
		IGalroToSite site = getParent();
		while (site != null) {
			if (site instanceof CodesionSite) {
				return (CodesionSite) site;
			}
			site = site.getParent();
		}
		return null;
	}
	
	@Override
	public CloudForgeRestClient getCloudForgeClient()  throws Exception {
		// A new lookup on each call, so the proxy for the top-level site URL is fetched again
		// every time a client is requested.
		CodesionSite site = getCodesionSite();
		return CloudForgeRestClient.getCloudForgeClient(
				Activator.getPlatformProxy(site.getSiteUrl()),
				site.getUser(), site.getPassword(), site.getOrganization());
	}

	//-- IDeferredWorkbenchAdapter implementation
	public void fetchDeferredChildren(Object object, IElementCollector collector,
			IProgressMonitor monitor) {
		// Runs getChildren here, so any REST calls made by a subclass's getChildSites happen
		// inside the deferred fetch.
		IGalroToSite[] children = getChildren();
		collector.add(children, monitor);
	}

	/**
	 * A null rule puts no scheduling constraint on the deferred fetch job.
	 */
	public ISchedulingRule getRule(Object object) {
		// By default, no rules are used.
		return null;
	}

	public boolean isContainer() {
		// CodesionProjectSite overrides hasChildren to return true, so project nodes count as
		// containers before any services are fetched.
		return hasChildren();
	}
	
}
