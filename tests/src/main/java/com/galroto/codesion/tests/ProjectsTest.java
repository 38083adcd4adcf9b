/*
 * Exercises a site's children as they are fetched: projects listed by long name, the favourites
 * filter, and the dialogs shown when the fetch fails. A wrong password set on the site makes the
 * fetch fail. Each test answers the error dialog differently and then checks which nodes are left.
 */
package com.galroto.codesion.tests;

import static com.galroto.codesion.tests.UI.enabled;
import static com.galroto.codesion.tests.UI.expand;
import static com.galroto.codesion.tests.UI.later;
import static com.galroto.codesion.tests.UI.press;
import static com.galroto.codesion.tests.UI.root;
import static com.galroto.codesion.tests.UI.rootLabels;
import static com.galroto.codesion.tests.UI.type;
import static com.galroto.codesion.tests.UI.ui;
import static com.galroto.codesion.tests.UI.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.Messages;
import com.galroto.codesion.dialogs.ChangeSiteDialog;
import com.galroto.desktop.ExceptionSite;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.dialogs.ExceptionDetailsErrorDialog;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.preference.PreferenceDialog;
import org.junit.Test;

/**
 * Job 4: a site's projects in the site view, the favourites filter, and what a failed fetch offers.
 */
public class ProjectsTest {

	@Test
	public void expandingSiteListsProjectsByLongName() {
		Fixture account = new Fixture();
		account.project("alpha", "Alpha Project");
		account.project("beta", "Beta Project");
		account.site("Browse site");
		rootLabels();
		// Children are labelled with the projects' long names, in this order.
		assertEquals(Arrays.asList("Alpha Project", "Beta Project"), expand(root("Browse site")));
	}

	@Test
	public void favouritesShowOnlyFavouriteProjects() {
		Fixture account = new Fixture();
		account.project("gamma", "Gamma");
		int delta = account.project("delta", "Delta").id;
		CodesionSite site = account.site("Favourite site");
		// With favourites shown, only the project whose id is in the favourites string is listed.
		// getChildren is called directly here, not through the view.
		site.setShowProjects(CodesionSite.SHOW_FAVORITE);
		site.setFavoriteProjects(String.valueOf(delta));
		IGalroToSite[] projects = site.getChildren();
		assertEquals(1, projects.length);
		assertEquals("Delta", projects[0].getText());
	}

	@Test
	public void failureOffersChangeLogonAndRetries() {
		Fixture account = new Fixture();
		account.project("retry", "Retry Project");
		account.site("Retry site");
		rootLabels();
		CodesionSite site = (CodesionSite) root("Retry site");
		site.setPassword("wrong");
		// Expanding the node in the viewer starts the fetch, which fails and opens the error
		// dialog.
		ui(() -> UI.view().getViewer().setExpandedState(site, true));
		ExceptionDetailsErrorDialog error = window(ExceptionDetailsErrorDialog.class);
		assertTrue(UI.texts(error).contains(Messages.CodesionSite_3));
		// The button label is the message with its & mnemonic marker removed. The button opens the
		// change-site dialog, where the right password goes into field 3.
		press(error, Messages.CodesionSite_2.replace("&", ""));
		ChangeSiteDialog change = window(ChangeSiteDialog.class);
		type(change, 3, account.password);
		press(change, "OK");
		UI.waitClosed(change);
		press(error, "OK");
		// After OK on the error, the expanded site lists the project fetched with the new
		// password.
		assertEquals(Arrays.asList("Retry Project"), expand(site));
	}

	@Test
	public void declineOrSecondFailureLeavesOneErrorNode() throws Exception {
		Fixture account = new Fixture();
		CodesionSite site = account.site("Failing site");
		site.setPassword("wrong");
		// getChildren waits on the error dialog, so it runs on another thread while the test
		// answers that dialog.
		CompletableFuture<IGalroToSite[]> declined = CompletableFuture.supplyAsync(site::getChildren);
		press(window(ExceptionDetailsErrorDialog.class), "OK");
		// Declining leaves a single error node labelled with message CodesionSite_3.
		assertEquals(1, declined.get().length);
		assertEquals(Messages.CodesionSite_3, declined.get()[0].getText());

		// After refresh, getChildren fetches again and shows the error dialog anew.
		site.refresh();
		CompletableFuture<IGalroToSite[]> retried = CompletableFuture.supplyAsync(site::getChildren);
		// This button opens a preference dialog. Cancelling it still ends with one node, an
		// ExceptionSite labelled with its exception's message, which reports 401 Unauthorized.
		press(window(ExceptionDetailsErrorDialog.class), com.galroto.ee.Messages.SourceForgeSite_2);
		press(window(PreferenceDialog.class), "Cancel");
		IGalroToSite[] nodes = retried.get();
		assertEquals(1, nodes.length);
		assertTrue(((ExceptionSite) nodes[0]).getException().getMessage().contains("401 Unauthorized"));
		assertEquals(nodes[0].getText(), ((ExceptionSite) nodes[0]).getException().getMessage());
	}

	@Test
	public void checkCredentialsAsksForBlankPassword() {
		CodesionSite site = new Fixture().site("Blank site");
		// A blank password is enough for checkCredentials to open the change-site dialog, and OK
		// is disabled there.
		site.setPassword(" ");
		later(site::checkCredentials);
		ChangeSiteDialog change = window(ChangeSiteDialog.class);
		assertFalse(enabled(change, "OK"));
		press(change, "Cancel");
		UI.waitClosed(change);
	}
}
