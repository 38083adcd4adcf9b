/*
 * Checks how a project node lists its services: which types appear, in what order, and with which
 * class and image. It also checks the clone URLs a git service gives when the EGit property is
 * set, and the single error node shown when a project cannot be loaded. The tests read children
 * through the site view helpers, or by calling getChildren directly, against projects created on
 * the stub server.
 */
package com.galroto.codesion.tests;

import static com.galroto.codesion.tests.UI.expand;
import static com.galroto.codesion.tests.UI.root;
import static com.galroto.codesion.tests.UI.rootLabels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galroto.codesion.Activator;
import com.galroto.codesion.CodesionGitServiceSite;
import com.galroto.codesion.CodesionProjectSite;
import com.galroto.codesion.CodesionServiceSite;
import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.CodesionTeamForgeServiceSite;
import com.galroto.codesion.model.CloudForgeProject;
import com.galroto.desktop.ExceptionSite;
import com.galroto.desktop.IGalroToSite;

import java.util.Arrays;

import org.junit.Test;

/**
 * Jobs 5 and 14: a project's services, each type on its branch, and git clone URLs with EGit.
 */
public class ServicesTest {

	@Test
	public void expandingProjectListsSupportedServices() throws Exception {
		Fixture account = new Fixture();
		// Seven service types are created but six children are expected, so one type is not
		// listed.
		account.project("demo", "Demo", "svn", "git", "cvs", "teamforge", "bugz", "trac", "wiki");
		account.site("Services site");
		rootLabels();
		expand(root("Services site"));
		CodesionProjectSite project = (CodesionProjectSite) root("Services site").getChildren()[0];
		assertEquals(Arrays.asList("BUGZ", "demo", "demo", "demo", "TeamForge", "TRAC"), expand(project));
		IGalroToSite[] services = project.getChildren();
		assertEquals(6, services.length);
		assertEquals(Fixture.server().getUrl() + "/svn/demo", services[0].getSiteUrl());
		// The first child is the svn service, judging by its URL, and it is not a
		// CodesionServiceSite. The image check below therefore starts at index 1.
		assertFalse(services[0] instanceof CodesionServiceSite);
		for (IGalroToSite service : Arrays.copyOfRange(services, 1, 6)) {
			String type = ((CodesionServiceSite) service).getService().getType();
			// assertSame compares the registry's image objects by identity, and the service type
			// serves as the failure message.
			assertSame(type, Activator.getDefault().getServiceImage(type), service.getImage());
		}
		assertSame(CodesionServiceSite.class, services[1].getClass());
		// Index 3 holds the TeamForge service, whose login is expected to be the account user with
		// a "tf-" prefix.
		CodesionTeamForgeServiceSite teamforge = (CodesionTeamForgeServiceSite) services[3];
		assertEquals("tf-" + account.user, teamforge.getTeamforgeLogin());
	}

	@Test
	public void gitServiceGivesCloneUrlsWhenEgitIsPresent() {
		Fixture account = new Fixture();
		account.project("cloneme", "Clone Me", "git");
		CodesionSite site = account.site("Git site");
		// The property is set only for this body and cleared in finally, so later tests run
		// without it.
		System.setProperty(com.galroto.desktop.Activator.EGIT_PROPERTY, "true");
		try {
			CodesionGitServiceSite git = (CodesionGitServiceSite) site.getChildren()[0].getChildren()[0];
			assertEquals("cloneme", git.getText());
			assertEquals(Fixture.server().getUrl() + "/git/cloneme.git", git.getHttpCloneUrl());
			assertEquals("ssh://git@127.0.0.1/cloneme.git", git.getSshCloneUrl());
		} finally {
			System.clearProperty(com.galroto.desktop.Activator.EGIT_PROPERTY);
		}
	}

	@Test
	public void failureLeavesOneErrorNode() {
		CodesionSite site = new Fixture().site("Missing project site");
		// Id 99999 names no project on the stub server, so fetching its services fails.
		CodesionProjectSite missing = new CodesionProjectSite(new CloudForgeProject(99999, "Gone", "gone", "", 1), site);
		IGalroToSite[] children = missing.getChildren();
		assertEquals(1, children.length);
		assertTrue(children[0] instanceof ExceptionSite);
		// getChildren turns the failure into one ExceptionSite carrying the server's message,
		// instead of throwing.
		assertTrue(children[0].getText().contains("No such project"));
	}
}
