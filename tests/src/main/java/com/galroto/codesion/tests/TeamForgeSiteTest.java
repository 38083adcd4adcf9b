/*
 * Checks the NewTeamForgeSiteAction delegate, which makes a service's TeamForge site visible in
 * the site view. One test covers a site that already exists but is hidden; the other covers a URL
 * with no site registered. The helpers pass the delegate a selection holding only the service,
 * wrapped with a throwaway Action. They call selectionChanged before run, the order a context menu
 * uses.
 */
package com.galroto.codesion.tests;

import static com.galroto.codesion.tests.UI.rootLabels;
import static com.galroto.codesion.tests.UI.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galroto.codesion.CodesionProjectSite;
import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.CodesionTeamForgeServiceSite;
import com.galroto.codesion.actions.NewTeamForgeSiteAction;
import com.galroto.codesion.model.CloudForgeProject;
import com.galroto.codesion.model.CloudForgeService;
import com.galroto.ee.SourceForgeSite;
import com.galroto.ee.SourceForgeSiteProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

/**
 * Job 12: a TeamForge service's site added to the site view.
 */
public class TeamForgeSiteTest {

	/**
	 * Returns the enabled state the delegate sets on a fresh Action for the service. This runs on
	 * the calling thread, not through ui.
	 */
	private static boolean enabled(NewTeamForgeSiteAction delegate, Object service) {
		Action action = new Action() {
		};
		delegate.selectionChanged(action, new StructuredSelection(service));
		return action.isEnabled();
	}

	/**
	 * run receives null as its action, so the delegate has to work from the selection given just
	 * before.
	 */
	private static void run(NewTeamForgeSiteAction delegate, Object service) {
		ui(() -> {
			delegate.selectionChanged(new Action() {
			}, new StructuredSelection(service));
			delegate.run(null);
		});
	}

	@Test
	public void actionShowsHiddenTeamForgeSiteOfService() {
		Fixture account = new Fixture();
		account.project("tfsite", "TF Site", "teamforge");
		CodesionSite site = account.site("TeamForge action site");
		CodesionTeamForgeServiceSite service = (CodesionTeamForgeServiceSite) site.getChildren()[0].getChildren()[0];
		// Reading the children is expected to register the service's site as hidden, which the
		// next assert checks.
		service.getChildren();
		String url = Fixture.server().getUrl();
		assertTrue(SourceForgeSiteProvider.getInstance().getSite(url).isHidden());
		NewTeamForgeSiteAction action = new NewTeamForgeSiteAction();
		assertTrue(enabled(action, service));
		run(action, service);
		assertFalse(SourceForgeSiteProvider.getInstance().getSite(url).isHidden());
		assertTrue(rootLabels().contains(url));
		// Once the site is visible, the action is disabled for the same service.
		assertFalse(enabled(action, service));
	}

	@Test
	public void actionAddsSiteWithTeamForgeLoginWhenNoneIsRegistered() {
		CodesionSite site = new Fixture().site("TeamForge add site");
		// The .invalid top-level domain never resolves, and the nanoTime suffix makes the host new
		// on each run, so no site is registered for it yet.
		String url = "http://teamforge" + System.nanoTime() + ".invalid";
		CodesionTeamForgeServiceSite service = new CodesionTeamForgeServiceSite(
				new CloudForgeService(7, "teamforge", "TeamForge", url + "/sf/projects/p", null, null, null, null), "tf-login");
		// The parent project links the service to the site whose password the new site is expected
		// to take.
		service.setParent(new CodesionProjectSite(new CloudForgeProject(7, "P", "p", "", 1), site));
		NewTeamForgeSiteAction action = new NewTeamForgeSiteAction();
		assertTrue(enabled(action, service));
		run(action, service);
		SourceForgeSite added = SourceForgeSiteProvider.getInstance().getSite(url);
		assertEquals("tf-login", added.getUserId());
		assertEquals(site.getPassword(), added.getPassword());
		assertFalse(added.isHidden());
		assertTrue(rootLabels().contains(url));
	}
}
