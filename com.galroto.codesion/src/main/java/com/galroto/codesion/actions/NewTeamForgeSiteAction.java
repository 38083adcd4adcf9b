/*
 * Adds the TeamForge server behind a selected CodeSion TeamForge service as a visible root site in
 * the site view. The server URL is the service URL cut before "/sf/projects/";
 * SourceForgeSiteProvider is asked for that URL to reuse an existing entry or to create one with
 * the service's TeamForge login and the parent CodeSion site's password. selectionChanged enables
 * the action only when no entry for that URL exists or the existing one is hidden.
 */
package com.galroto.codesion.actions;

import com.galroto.codesion.CodesionTeamForgeServiceSite;
import com.galroto.desktop.views.GalroToSiteView;
import com.galroto.ee.SourceForgeSite;
import com.galroto.ee.SourceForgeSiteProvider;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.ActionDelegate;

public class NewTeamForgeSiteAction extends ActionDelegate {

	private IStructuredSelection fSelection;

	public void run(IAction action) {
		for (Iterator iter = fSelection.iterator(); iter.hasNext();) {
			Object site = iter.next();
			if (!(site instanceof CodesionTeamForgeServiceSite)) {
				continue;
			}
			CodesionTeamForgeServiceSite teamForgeServiceSite = (CodesionTeamForgeServiceSite) site;
			String serviceUrl = teamForgeServiceSite.getSiteUrl();
			int index = serviceUrl.indexOf("/sf/projects/");
			// For a service URL of the form X/sf/projects/Y, teamForgeUrl is X.
			String teamForgeUrl = serviceUrl.substring(0, index);

			SourceForgeSiteProvider siteProvider = SourceForgeSiteProvider
					.getInstance();
			SourceForgeSite sourceForgeSite = siteProvider
					.getSite(teamForgeUrl);
			// Recorded before the null case is filled in, so it decides between adding and
			// updating the provider entry.
			boolean addSite = (sourceForgeSite == null);
			if (sourceForgeSite == null) {
				sourceForgeSite = new SourceForgeSite();
				sourceForgeSite.setSiteUrl(teamForgeUrl);
				sourceForgeSite.setUser(teamForgeServiceSite.getTeamforgeLogin());
				sourceForgeSite.setPassword(teamForgeServiceSite.getCodesionSite()
						.getPassword());
				sourceForgeSite.setText(teamForgeUrl);
			}
			// A reused entry may be hidden; unhiding it and saving through updateSite makes it
			// show again.
			sourceForgeSite.setHidden(false);
			if (addSite) {
				siteProvider.addSite(sourceForgeSite.getProperties());
			} else {
				siteProvider.updateSite(sourceForgeSite.getProperties());
			}
			// The site is looked up again from the provider after saving instead of passing the
			// local object.
			GalroToSiteView.getView().addRootSite(
					siteProvider.getSite(teamForgeUrl));
			break;
		}
	}

	public void selectionChanged(IAction action, ISelection sel) {
		if (sel instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection) sel;
			// Enablement is changed here only while the action is currently enabled.
			if ((action != null) && (action.isEnabled())) {
				boolean enabled = false;

				CodesionTeamForgeServiceSite site = (CodesionTeamForgeServiceSite) fSelection
						.getFirstElement();
				String serviceUrl = site.getSiteUrl();
				// A null URL, or one without "/sf/projects/", leaves enabled false.
				if (serviceUrl != null) {
					int index = serviceUrl.indexOf("/sf/projects/");
					if (index != -1) {
						String teamForgeUrl = serviceUrl.substring(0, index);

						SourceForgeSiteProvider siteProvider = SourceForgeSiteProvider
								.getInstance();
						SourceForgeSite sourceForgeSite = siteProvider
								.getSite(teamForgeUrl);

						enabled = (sourceForgeSite == null)
								|| (sourceForgeSite.isHidden());
					}
				}
				action.setEnabled(enabled);
			}
		}
	}

}
