/*
 * Opens the change-site dialog on a stored site through ChangeSiteAction and the site view's root.
 * It edits fields by index and then checks the preference nodes and root labels.
 */
package com.galroto.codesion.tests;

import static com.galroto.codesion.tests.UI.enabled;
import static com.galroto.codesion.tests.UI.press;
import static com.galroto.codesion.tests.UI.root;
import static com.galroto.codesion.tests.UI.rootLabels;
import static com.galroto.codesion.tests.UI.run;
import static com.galroto.codesion.tests.UI.type;
import static com.galroto.codesion.tests.UI.waitClosed;
import static com.galroto.codesion.tests.UI.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.Messages;
import com.galroto.codesion.actions.ChangeSiteAction;
import com.galroto.codesion.dialogs.ChangeSiteDialog;
import com.galroto.desktop.dialogs.ExceptionDetailsErrorDialog;

import org.junit.Test;

/**
 * Job 8: changing a site's settings from its context menu.
 */
public class ChangeSiteTest {

	@Test
	public void changeSiteActionRenamesAndStoresSettings() throws Exception {
		Fixture account = new Fixture();
		account.site("Old name");
		rootLabels();
		run(new ChangeSiteAction(), root("Old name"));
		ChangeSiteDialog dialog = window(ChangeSiteDialog.class);
		type(dialog, 0, "New name");
		// Fixture stored the site with savePassword true, so pressing this button is what leaves
		// "false" in the renamed node.
		press(dialog, Messages.ChangeSiteDialog_6);
		press(dialog, "OK");
		waitClosed(dialog);
		// Renaming moves the settings. The old node is gone and the new one holds them.
		assertFalse(CodesionSite.getParentPreferences().nodeExists("Old name"));
		assertEquals("false", CodesionSite.getParentPreferences().node("New name").get("savePassword", null));
		assertTrue(rootLabels().contains("New name"));
		assertFalse(rootLabels().contains("Old name"));
	}

	@Test
	public void okNeedsFieldsAndDeclinedStoreKeepsDialogOpen() throws Exception {
		Fixture account = new Fixture();
		account.site("Checked site");
		rootLabels();
		run(new ChangeSiteAction(), root("Checked site"));
		ChangeSiteDialog dialog = window(ChangeSiteDialog.class);
		assertTrue(enabled(dialog, "OK"));
		// OK needs a password that is not blank: a single space in field 3 disables it. An empty
		// name in field 0 disables it as well.
		type(dialog, 3, " ");
		assertFalse(enabled(dialog, "OK"));
		type(dialog, 3, "wrong");
		type(dialog, 0, "");
		assertFalse(enabled(dialog, "OK"));
		type(dialog, 0, "Checked site");
		// With the name restored and a wrong password, OK tries to log on. Declining to store
		// anyway leaves the dialog open for another try.
		press(dialog, "OK");
		ExceptionDetailsErrorDialog error = window(ExceptionDetailsErrorDialog.class);
		assertTrue(UI.texts(error).contains(Messages.CodesionSiteProvider_10));
		press(error, "No");
		waitClosed(error);
		assertTrue(UI.ui(() -> dialog.getShell() != null));
		press(dialog, "Cancel");
		waitClosed(dialog);
	}
}
