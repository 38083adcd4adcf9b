/*
 * Checks the open-in-browser paths by polling a log file, named by the BROWSER_LOG environment
 * variable, until it lists the expected URL. The first test opens a site, a project and a service,
 * then the sign-up page from the change-site dialog. The second test checks that a service with no
 * URL logs a MalformedURLException, and it covers when the action is enabled for each kind of
 * selection.
 */
package com.galroto.codesion.tests;

import static com.galroto.codesion.tests.UI.run;
import static com.galroto.codesion.tests.UI.ui;
import static com.galroto.codesion.tests.UI.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galroto.codesion.CodesionServiceSite;
import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.Messages;
import com.galroto.codesion.actions.OpenWithWebBrowserAction;
import com.galroto.codesion.dialogs.ChangeSiteDialog;
import com.galroto.codesion.model.CloudForgeService;
import com.galroto.desktop.IGalroToSite;

import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

/**
 * Job 13: a site, a project, a service and the sign-up page open in the host's web browser.
 */
public class BrowserTest {

	/**
	 * A URL only counts once it is a whole line of the file. Any read error, for example while the
	 * file is being written, counts as not yet, so waitUntil keeps polling.
	 */
	private static void opened(String url) {
		Path log = Paths.get(System.getenv("BROWSER_LOG"));
		waitUntil(url, () -> {
			try {
				return Files.exists(log) && Files.readAllLines(log).contains(url);
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void siteProjectAndServiceOpenInBrowser() {
		Fixture account = new Fixture();
		int id = account.project("web", "Web", "trac").id;
		CodesionSite site = account.site("Browser site");
		run(new OpenWithWebBrowserAction(), site);
		opened("https://app.cloudforge.com");
		// The site's first child is the one project created above, and that project's first child
		// is its only service.
		IGalroToSite project = site.getChildren()[0];
		ui(() -> project.doubleClick(UI.view().getViewer()));
		opened("https://app.cloudforge.com/projects/" + id);
		IGalroToSite service = project.getChildren()[0];
		ui(() -> service.doubleClick(UI.view().getViewer()));
		opened(Fixture.server().getUrl() + "/projects/web/trac");

		// With an empty password, checkCredentials opens the modal change-site dialog. It is
		// started through UI.later so that the test can then find that dialog and press its
		// sign-up button.
		site.setPassword("");
		UI.later(site::checkCredentials);
		ChangeSiteDialog dialog = UI.window(ChangeSiteDialog.class);
		UI.press(dialog, Messages.NewGalroToSiteWizardCodesionPage_5);
		opened("https://app.signup-service.example/trial_signup/new");
		UI.press(dialog, "Cancel");
		UI.waitClosed(dialog);
	}

	@Test
	public void missingUrlIsReportedAndDisablesTheAction() {
		// This service has only an id and two strings set, with every other argument null, so it
		// has no URL to open.
		CodesionServiceSite service = new CodesionServiceSite(new CloudForgeService(1, "git", "Git", null, null, null, null, null));
		List<Throwable> logged = new ArrayList<Throwable>();
		// The listener only collects the logged exceptions, and the finally block removes it so
		// that later tests do not feed it.
		ILogListener listener = (IStatus status, String plugin) -> logged.add(status.getException());
		Platform.addLogListener(listener);
		try {
			ui(() -> service.doubleClick(null));
		} finally {
			Platform.removeLogListener(listener);
		}
		assertTrue(logged.stream().anyMatch(e -> e instanceof MalformedURLException));

		OpenWithWebBrowserAction delegate = new OpenWithWebBrowserAction();
		// A plain Action receives the enabled state that selectionChanged sets.
		Action action = new Action() {
		};
		// Only a site enables the action. The service without a URL, an empty selection and a
		// non-empty selection that is not structured (the lambda whose isEmpty returns false) all
		// disable it.
		delegate.selectionChanged(action, new StructuredSelection(new Fixture().site("Enabling site")));
		assertTrue(action.isEnabled());
		delegate.selectionChanged(action, new StructuredSelection(service));
		assertFalse(action.isEnabled());
		delegate.selectionChanged(action, StructuredSelection.EMPTY);
		assertFalse(action.isEnabled());
		delegate.selectionChanged(action, () -> false);
		assertFalse(action.isEnabled());
	}
}
