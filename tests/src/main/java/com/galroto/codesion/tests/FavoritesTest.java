/*
 * Tests the favourite-projects dialog through its table of checkable rows: which rows start
 * checked, when OK is enabled, what is written to the site's preference node and how the site's
 * children follow the choice. The helpers read and change the dialog's table on the UI thread. The
 * second test makes the project fetch fail and checks that only a message dialog appears.
 */
package com.galroto.codesion.tests;

import static com.galroto.codesion.tests.UI.enabled;
import static com.galroto.codesion.tests.UI.expand;
import static com.galroto.codesion.tests.UI.later;
import static com.galroto.codesion.tests.UI.press;
import static com.galroto.codesion.tests.UI.root;
import static com.galroto.codesion.tests.UI.rootLabels;
import static com.galroto.codesion.tests.UI.run;
import static com.galroto.codesion.tests.UI.shell;
import static com.galroto.codesion.tests.UI.ui;
import static com.galroto.codesion.tests.UI.waitClosed;
import static com.galroto.codesion.tests.UI.waitUntil;
import static com.galroto.codesion.tests.UI.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.actions.ConfigureFavoriteProjectsAction;
import com.galroto.codesion.dialogs.FavoriteProjectsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Test;
import org.osgi.service.prefs.Preferences;

/**
 * Job 9: choosing favourite projects from a site's context menu.
 */
public class FavoritesTest {

	/**
	 * The dialog's project list is the first Table among its shell's controls.
	 */
	private static Table table(Object dialog) {
		return ui(() -> UI.controls(shell(dialog), Table.class).get(0));
	}

	/**
	 * Renders each row as "[x] " or "[ ] " plus its text, for example "[ ] One (one)". That way
	 * the check state of all rows compares with one assertEquals.
	 */
	private static List<String> checked(Object dialog) {
		return ui(() -> {
			List<String> rows = new ArrayList<String>();
			for (TableItem item : table(dialog).getItems()) {
				rows.add((item.getChecked() ? "[x] " : "[ ] ") + item.getText());
			}
			return rows;
		});
	}

	/**
	 * setChecked alone sends no event in SWT. A Selection event with detail CHECK is therefore
	 * sent by hand so that the dialog's listener sees the change.
	 */
	private static void check(Object dialog, int row) {
		later(() -> {
			TableItem item = table(dialog).getItem(row);
			item.setChecked(true);
			Event event = new Event();
			event.item = item;
			event.detail = SWT.CHECK;
			table(dialog).notifyListeners(SWT.Selection, event);
		});
		// The empty ui call returns only after the queued check has run on the UI thread, so the
		// next assertion sees it.
		ui(() -> {
		});
	}

	@Test
	public void favouritesAreStoredAndFilterTheView() throws Exception {
		Fixture account = new Fixture();
		account.project("one", "One");
		int two = account.project("two", "Two").id;
		account.site("Favourites");
		rootLabels();
		run(new ConfigureFavoriteProjectsAction(), root("Favourites"));
		FavoriteProjectsDialog dialog = window(FavoriteProjectsDialog.class);
		// Rows read long name and then short name in brackets, and none starts checked for a new
		// site.
		assertEquals(Arrays.asList("[ ] One (one)", "[ ] Two (two)"), checked(dialog));
		// OK stays disabled with no favourite checked, even after choosing to show selected
		// projects only. Checking row 1 (Two) enables it.
		assertFalse(enabled(dialog, "OK"));
		press(dialog, "Show selected projects only");
		assertFalse(enabled(dialog, "OK"));
		check(dialog, 1);
		assertTrue(enabled(dialog, "OK"));
		press(dialog, "OK");
		waitClosed(dialog);
		Preferences node = CodesionSite.getParentPreferences().node("Favourites");
		// The choice is stored as "favorite" and the favourites as the project's id, so the view
		// then lists only Two.
		assertEquals("favorite", node.get("showProjects", null));
		assertEquals(String.valueOf(two), node.get("favoriteProjects", null));
		assertEquals(Arrays.asList("Two"), expand(root("Favourites")));

		run(new ConfigureFavoriteProjectsAction(), root("Favourites"));
		dialog = window(FavoriteProjectsDialog.class);
		// Reopening reads the stored favourite back, so Two starts checked.
		assertEquals(Arrays.asList("[ ] One (one)", "[x] Two (two)"), checked(dialog));
		press(dialog, "Select All");
		assertEquals(Arrays.asList("[x] One (one)", "[x] Two (two)"), checked(dialog));
		press(dialog, "Deselect All");
		// With every row cleared, OK is disabled again until "Show all projects" is chosen, which
		// needs no favourite.
		assertFalse(enabled(dialog, "OK"));
		press(dialog, "Show all projects");
		assertTrue(enabled(dialog, "OK"));
		press(dialog, "OK");
		waitClosed(dialog);
		assertEquals("all", node.get("showProjects", null));
		// The view is not asserted at once but polled until both projects are listed.
		waitUntil("all projects", () -> expand(root("Favourites")).size() == 2);
	}

	@Test
	public void failedFetchShowsMessageAndNoDialog() {
		Fixture account = new Fixture();
		CodesionSite site = account.site("Favourites failing");
		// The wrong password makes the project fetch fail, and the action must show a
		// MessageDialog instead of the favourites dialog.
		site.setPassword("wrong");
		run(new ConfigureFavoriteProjectsAction(), site);
		MessageDialog message = window(MessageDialog.class);
		assertTrue(UI.texts(message).contains(com.galroto.codesion.Messages.CodesionSite_3));
		press(message, "OK");
		waitClosed(message);
		// JFace windows set themselves as their shell's data, so no shell may carry a
		// FavoriteProjectsDialog.
		assertTrue(ui(() -> Arrays.stream(org.eclipse.swt.widgets.Display.getDefault().getShells())
				.noneMatch(s -> s.getData() instanceof FavoriteProjectsDialog)));
	}
}
