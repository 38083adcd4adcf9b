/*
 * Drives the new-project wizard opened in three ways: from the context-menu action, built
 * directly, and from File > New. The result is checked on the test server through the site's own
 * client. The second test covers the short name derived from the long name, its error message and
 * a rejection by the server, and in each case the wizard stays open.
 */
package com.galroto.codesion.tests;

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
import static com.galroto.codesion.tests.UI.text;
import static com.galroto.codesion.tests.UI.type;
import static com.galroto.codesion.tests.UI.ui;
import static com.galroto.codesion.tests.UI.waitClosed;
import static com.galroto.codesion.tests.UI.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.Messages;
import com.galroto.codesion.actions.AddProjectAction;
import com.galroto.codesion.model.CloudForgeProject;
import com.galroto.codesion.model.CloudForgeService;
import com.galroto.codesion.wizard.NewProjectWizard;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * Job 10: creating a project from a site's context menu and from File > New.
 */
public class ProjectWizardTest {

	/** The types of the services of the site's project with that short name on the server. */
	static List<String> services(CodesionSite site, String shortName) throws Exception {
		// Gives null when no project has that short name, and an empty list for a project without
		// services. Types come in the order the client returns them.
		for (CloudForgeProject project : site.getCloudForgeClient().getProjects()) {
			if (project.getShortName().equals(shortName)) {
				return Arrays.stream(site.getCloudForgeClient().getServices(project.getId())).map(CloudForgeService::getType)
						.collect(Collectors.toList());
			}
		}
		return null;
	}

	/**
	 * Reads the error message of whichever page is showing, on the UI thread.
	 */
	private static String error(WizardDialog dialog) {
		return ui(() -> ((WizardPage) dialog.getCurrentPage()).getErrorMessage());
	}

	@Test
	public void addProjectActionCreatesProjectWithServices() throws Exception {
		Fixture account = new Fixture();
		CodesionSite site = account.site("Project site");
		rootLabels();
		run(new AddProjectAction(), root("Project site"));
		WizardDialog dialog = window(WizardDialog.class);
		// Field 1, the short name, follows the long name with spaces dropped and letters
		// lower-cased, so "My Project 2" gives "myproject2".
		type(dialog, 0, "My Project 2");
		assertEquals("myproject2", text(dialog, 1));
		press(dialog, "Git");
		press(dialog, "Subversion");
		press(dialog, "TeamForge");
		press(dialog, "Finish");
		waitClosed(dialog);
		// The expected order is not the order in which the three service buttons were pressed.
		assertEquals(Arrays.asList("svn", "git", "teamforge"), services(site, "myproject2"));
		assertTrue(expand(root("Project site")).contains("My Project 2"));
	}

	@Test
	public void shortNameRulesAndServerErrorKeepWizardOpen() throws Exception {
		Fixture account = new Fixture();
		account.project("taken", "Taken");
		CodesionSite site = account.site("Naming site");
		// Built directly with false as the second argument, the wizard lacks one of the service
		// buttons that the action's wizard has.
		later(() -> new WizardDialog(Display.getDefault().getActiveShell(), new NewProjectWizard(site, false)).open());
		WizardDialog dialog = window(WizardDialog.class);
		assertFalse(buttons(dialog).contains("Subversion"));
		type(dialog, 0, "3D App");
		// Digits before the first letter are dropped as well: "3D App" becomes "3dapp" and then
		// "dapp".
		assertEquals("dapp", text(dialog, 1));
		// A short name starting with a digit is set straight into the second Text, and a KeyUp is
		// sent so the page reacts. This gives error NewProjectWizardMainPage_4 and a disabled
		// Finish.
		ui(() -> {
			Text shortName = UI.controls(dialog.getShell(), Text.class).get(1);
			shortName.setText("9bad");
			shortName.notifyListeners(SWT.KeyUp, new Event());
		});
		assertEquals(Messages.NewProjectWizardMainPage_4, error(dialog));
		assertFalse(enabled(dialog, "Finish"));
		type(dialog, 1, "taken");
		type(dialog, 0, "Another name");
		// Once the short name has been typed, changing the long name no longer rewrites it.
		assertEquals("taken", text(dialog, 1));
		press(dialog, "Finish");
		// The server rejects the taken short name, and its reply shows as the page error while the
		// wizard stays open.
		assertEquals("Short name has already been taken", error(dialog));
		assertTrue(ui(() -> dialog.getShell() != null));
		press(dialog, "Cancel");
		waitClosed(dialog);
	}

	@Test
	public void newWizardAsksForTheSiteFirst() throws Exception {
		Fixture account = new Fixture();
		CodesionSite site = account.site("Chosen site");
		WizardDialog dialog = newWizard("com.galroto.codesion.wizard.NewProjectWizard");
		// From File > New the wizard first asks for a site and then shows the project page. With
		// no service chosen, the new project has none.
		select(dialog, "Chosen site");
		press(dialog, "Next >");
		type(dialog, 0, "Picked");
		press(dialog, "Finish");
		waitClosed(dialog);
		assertEquals(Arrays.asList(), services(site, "picked"));
	}
}
