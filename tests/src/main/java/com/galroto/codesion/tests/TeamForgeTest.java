/*
 * Checks a CodesionTeamForgeServiceSite. Once its children are read, it shows one ProjectSite and
 * exposes a login, password, connection URL and keystore. While the stub server reports its
 * project as still pending, it shows an error node instead. The helper tells the server how many
 * reads to answer as pending before the project exists.
 */
package com.galroto.codesion.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.CodesionTeamForgeServiceSite;
import com.galroto.codesion.Messages;
import com.galroto.desktop.ExceptionSite;
import com.galroto.desktop.IGalroToSite;
import com.galroto.ee.ProjectSite;

import org.junit.Test;

/**
 * Job 6: a TeamForge service shows its TeamForge project through the host, and passes on its
 * connection info.
 */
public class TeamForgeTest {

	/**
	 * pendingReads is reset to 0 in finally, even if creating the project fails, so later fixtures
	 * start ready.
	 */
	private static CodesionTeamForgeServiceSite teamforgeService(String shortName, int pendingReads) {
		Fixture account = new Fixture();
		Fixture.server().setTeamForgePending(pendingReads);
		try {
			account.project(shortName, shortName, "teamforge");
		} finally {
			Fixture.server().setTeamForgePending(0);
		}
		CodesionSite site = account.site("TeamForge " + shortName);
		return (CodesionTeamForgeServiceSite) site.getChildren()[0].getChildren()[0];
	}

	@Test
	public void serviceShowsTeamForgeProjectAndItsConnectionInfo() {
		CodesionTeamForgeServiceSite service = teamforgeService("tfready", 0);
		// The user id stays null until getChildren has run; after that it equals the login.
		assertNull(service.getUserId());
		IGalroToSite[] children = service.getChildren();
		assertEquals(1, children.length);
		ProjectSite project = (ProjectSite) children[0];
		assertEquals("tfready", project.getText());
		assertTrue(project.isHideSourceCode());
		assertEquals(service.getTeamforgeLogin(), service.getUserId());
		assertEquals(service.getCodesionSite().getPassword(), service.getPassword());
		assertEquals(Fixture.server().getUrl(), service.getConnectionUrl());
		assertNotNull(service.getKeystore());
		// Only the "teamforge" type gives a log message, and other types give null.
		assertEquals("[t:artf1,s:teamforge]: Fix", service.getArtifactLogMessage("teamforge", "artf1", "Fix"));
		assertNull(service.getArtifactLogMessage("tracker", "artf1", "Fix"));
	}

	@Test
	public void pendingUrlIsFetchedAgainUntilCreated() {
		// With one pending read, the site URL still contains CodesionTeamForgeServiceSite_0, and
		// reading the children fetches the URL again and finds the project.
		CodesionTeamForgeServiceSite ready = teamforgeService("tfsoon", 1);
		assertTrue(ready.getSiteUrl().contains(Messages.CodesionTeamForgeServiceSite_0));
		assertTrue(ready.getChildren()[0] instanceof ProjectSite);

		// Three pending reads outlast the fetches made here, so the children hold a single error
		// node and the user id stays null.
		CodesionTeamForgeServiceSite pending = teamforgeService("tflater", 3);
		IGalroToSite[] children = pending.getChildren();
		assertEquals(1, children.length);
		assertEquals(Messages.CodesionTeamForgeServiceSite_2, ((ExceptionSite) children[0]).getException().getMessage());
		assertNull(pending.getUserId());
	}
}
