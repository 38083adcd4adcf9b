/*
 * Exercises the wizard that adds services to a project, opened three ways: through the
 * context-menu action, directly on a project, and from the New wizard registry, where a project
 * page comes first. Each test creates an account and project on the stub server with Fixture and
 * drives the dialog with the UI helpers. It then reads the project's service types back from the
 * server through ProjectWizardTest.services. Existing services appear as disabled check boxes.
 */
package com.galroto.codesion.tests;

import static com.galroto.codesion.tests.ProjectWizardTest.services;
import static com.galroto.codesion.tests.UI.buttons;
import static com.galroto.codesion.tests.UI.enabled;
import static com.galroto.codesion.tests.UI.expand;
import static com.galroto.codesion.tests.UI.later;
import static com.galroto.codesion.tests.UI.newWizard;
import static com.galroto.codesion.tests.UI.press;
import static com.galroto.codesion.tests.UI.root;
import static com.galroto.codesion.tests.UI.rootLabels;
import static com.galroto.codesion.tests.UI.run;
import static com.galroto.codesion.tests.UI.select;
import static com.galroto.codesion.tests.UI.ui;
import static com.galroto.codesion.tests.UI.waitClosed;
import static com.galroto.codesion.tests.UI.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cloudforge.stub.CloudForgeServer;

import com.galroto.codesion.CodesionProjectSite;
import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.actions.AddServiceAction;
import com.galroto.codesion.wizard.AddServiceWizard;

import java.util.Arrays;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * Job 11: adding services to a project from its context menu and from File > New.
 */
public class ServiceWizardTest {

	@Test
	public void addServiceActionAddsCheckedServices() throws Exception {
		Fixture account = new Fixture();
		account.project("more", "More", "git");
		CodesionSite site = account.site("Service site");
		rootLabels();
		expand(root("Service site"));
		Object project = root("Service site").getChildren()[0];
		run(new AddServiceAction(), project);
		WizardDialog dialog = window(WizardDialog.class);
		// The project already has git, so its check box is shown but disabled.
		assertFalse(enabled(dialog, "Git"));
		press(dialog, "Subversion");
		press(dialog, "TeamForge");
		press(dialog, "Finish");
		waitClosed(dialog);
		// The expected order is the existing service followed by the added ones, in the order
		// their boxes were pressed.
		assertEquals(Arrays.asList("git", "svn", "teamforge"), services(site, "more"));
		assertTrue(expand(project).contains("TeamForge"));
	}

	@Test
	public void failureKeepsWizardOpenAndAddedServicesAreNotRequestedAgain() throws Exception {
		Fixture account = new Fixture();
		CloudForgeServer.Project serverProject = account.project("half", "Half");
		CodesionSite site = account.site("Half site");
		CodesionProjectSite project = (CodesionProjectSite) site.getChildren()[0];
		// The dialog is opened through later because WizardDialog.open blocks the UI thread's
		// caller until the dialog closes, and the test must keep driving it.
		later(() -> new WizardDialog(Display.getDefault().getActiveShell(), new AddServiceWizard(project, true)).open());
		WizardDialog dialog = window(WizardDialog.class);
		press(dialog, "Subversion");
		press(dialog, "TeamForge");
		// Adding teamforge on the server while the wizard is open makes the wizard's own request
		// for it fail, after svn has been added.
		Fixture.server().addService(serverProject, "teamforge");
		// On the first attempt svn is added and its box becomes disabled. The second attempt must
		// therefore request only teamforge and show the same error again.
		for (int attempt = 0; attempt < 2; attempt++) {
			press(dialog, "Finish");
			assertEquals("The project already has a teamforge service",
					ui(() -> ((WizardPage) dialog.getCurrentPage()).getErrorMessage()));
			assertFalse(enabled(dialog, "Subversion"));
		}
		// A single svn entry proves that svn was requested once across both attempts.
		assertEquals(Arrays.asList("teamforge", "svn"), services(site, "half"));
		press(dialog, "Cancel");
		waitClosed(dialog);
	}

	@Test
	public void newWizardAsksForTheProjectFirst() throws Exception {
		Fixture account = new Fixture();
		account.project("picked", "Picked Project");
		account.project("gitted", "Gitted Project", "git");
		CodesionSite site = account.site("Picking site");
		// The id is that of the wizard's registry entry. newWizard returns only after the dialog's
		// shell is visible.
		WizardDialog dialog = newWizard("com.galroto.codesion.wizard.AddServiceWizard");
		select(dialog, "Picking site", "Picked Project");
		press(dialog, "Next >");
		assertFalse(buttons(dialog).contains("Subversion"));
		// Checking Git on the first project's page and then going back tests that this check is
		// not carried over to another project.
		press(dialog, "Git");
		press(dialog, "< Back");
		select(dialog, "Picking site", "Gitted Project");
		press(dialog, "Next >");
		assertFalse(enabled(dialog, "Git"));
		press(dialog, "TeamForge");
		press(dialog, "Finish");
		waitClosed(dialog);
		assertEquals(Arrays.asList("git", "teamforge"), services(site, "gitted"));
		// The empty list shows that the Git check made for the first project was dropped when
		// another project was chosen.
		assertEquals(Arrays.asList(), services(site, "picked"));
	}
}
