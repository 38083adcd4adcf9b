/*
 * Drives the two site wizards through the UI helpers and then checks what Finish left behind: the
 * preference node named after the site, the password in the credentials store and the label in the
 * site view. The second test shows that a failed logon holds back the save until the user agrees
 * to store the site anyway, so Finish is pressed twice on the same open wizard.
 */
package com.galroto.codesion.tests;

import static com.galroto.codesion.tests.UI.enabled;
import static com.galroto.codesion.tests.UI.newWizard;
import static com.galroto.codesion.tests.UI.press;
import static com.galroto.codesion.tests.UI.rootLabels;
import static com.galroto.codesion.tests.UI.type;
import static com.galroto.codesion.tests.UI.ui;
import static com.galroto.codesion.tests.UI.waitClosed;
import static com.galroto.codesion.tests.UI.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.Messages;
import com.galroto.desktop.GalroToCredentialsStore;
import com.galroto.desktop.dialogs.ExceptionDetailsErrorDialog;

import org.eclipse.jface.wizard.WizardDialog;
import org.junit.Test;
import org.osgi.service.prefs.Preferences;

/**
 * Job 2: adding a CloudForge site from File > New and from the host's New Site wizard.
 */
public class AddSiteTest {

	@Test
	public void cloudForgeSiteWizardStoresSiteAndPassword() throws Exception {
		// Each Fixture adds a new account with its own numbered user and organization, so sites
		// and accounts from different tests never share names.
		Fixture account = new Fixture();
		WizardDialog dialog = newWizard("com.galroto.codesion.wizard.NewCloudForgeSiteWizard");
		type(dialog, 0, "Wizard site");
		press(dialog, "Next >");
		type(dialog, 0, account.user);
		type(dialog, 1, account.organization);
		type(dialog, 2, account.password);
		press(dialog, "Finish");
		waitClosed(dialog);
		Preferences node = CodesionSite.getParentPreferences().node("Wizard site");
		assertEquals(account.user, node.get("user", null));
		assertEquals(account.organization, node.get("organization", null));
		// The password is looked up in the credentials store under the authorization node name
		// built from organization and user.
		assertEquals(account.password, GalroToCredentialsStore.getInstance().getPassword(
				com.galroto.desktop.Activator.getAuthorizationNodeName(account.organization, account.user), true));
		assertTrue(rootLabels().contains("Wizard site"));
	}

	@Test
	public void wrongPasswordAsksWhetherToStoreAnyway() throws Exception {
		Fixture account = new Fixture();
		WizardDialog dialog = newWizard("com.galroto.desktop.wizards.NewGalroToSiteWizard");
		type(dialog, 0, "Unchecked site");
		press(dialog, "Next >");
		type(dialog, 0, account.user);
		type(dialog, 1, account.organization);
		// Finish stays disabled while field 2, the password, is still empty.
		assertFalse(enabled(dialog, "Finish"));
		type(dialog, 2, "wrong");
		press(dialog, "Finish");
		ExceptionDetailsErrorDialog error = window(ExceptionDetailsErrorDialog.class);
		assertTrue(UI.texts(error).contains(Messages.CodesionSiteProvider_11));
		// Answering No must keep the wizard open and write no preference node, which the next two
		// assertions check.
		press(error, "No");
		waitClosed(error);
		assertTrue(ui(() -> dialog.getShell() != null));
		assertFalse(CodesionSite.getParentPreferences().nodeExists("Unchecked site"));

		// The second Finish shows a different message, and Yes stores the site despite the wrong
		// password and closes the wizard.
		press(dialog, "Finish");
		ExceptionDetailsErrorDialog again = window(ExceptionDetailsErrorDialog.class);
		assertTrue(UI.texts(again).contains(Messages.CodesionSite_3));
		press(again, "Yes");
		waitClosed(dialog);
		assertTrue(CodesionSite.getParentPreferences().nodeExists("Unchecked site"));
	}
}
