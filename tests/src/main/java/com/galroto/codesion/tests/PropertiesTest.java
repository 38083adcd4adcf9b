/*
 * Checks that selecting a node in the site view fills the Properties view with that node's rows,
 * for a site, its first project and that project's first service. The select helper sets the
 * selection on the UI thread, then polls the property sheet's tree until a row name known to
 * belong to the new node appears. Each child is selected only after its parent is expanded, so the
 * child objects exist in the viewer.
 */
package com.galroto.codesion.tests;

import static com.galroto.codesion.tests.UI.expand;
import static com.galroto.codesion.tests.UI.root;
import static com.galroto.codesion.tests.UI.rootLabels;
import static com.galroto.codesion.tests.UI.ui;
import static com.galroto.codesion.tests.UI.view;
import static com.galroto.codesion.tests.UI.waitUntil;
import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.views.properties.PropertySheet;
import org.junit.Test;

/**
 * Job 7: the Properties view shows the rows of the selected site, project or service.
 */
public class PropertiesTest {

	/**
	 * Returns row names mapped to their values in tree order, with column 0 as the name and column
	 * 1 as the value. The map is cleared on each poll, so it holds only the last read of the
	 * sheet.
	 */
	private static Map<String, String> select(Object element, String firstRow) {
		Map<String, String> rows = new LinkedHashMap<String, String>();
		ui(() -> {
			// The site view is activated first so that the property sheet takes its selection from
			// this view.
			view().getSite().getPage().activate(view());
			view().getViewer().setSelection(new StructuredSelection(element));
		});
		waitUntil("properties of " + element, () -> ui(() -> {
			rows.clear();
			PropertySheet sheet = (PropertySheet) view().getSite().getPage().findView(IPageLayout.ID_PROP_SHEET);
			for (TreeItem item : ((Tree) sheet.getCurrentPage().getControl()).getItems()) {
				rows.put(item.getText(0), item.getText(1));
			}
			// The wait ends once firstRow is present, for example "User" for a site. Each node
			// type is checked by a different first row, so rows left from the previous selection
			// do not end the wait.
			return rows.containsKey(firstRow);
		}));
		return rows;
	}

	@Test
	public void propertiesViewShowsSelectedNode() {
		Fixture account = new Fixture();
		int id = account.project("props", "Props Project", "git").id;
		account.site("Properties site");
		rootLabels();
		Object site = root("Properties site");
		Map<String, String> rows = select(site, "User");
		assertEquals(account.user, rows.get("User"));
		assertEquals(account.organization, rows.get("Organization"));
		assertEquals("Properties site", rows.get("Description"));

		expand(site);
		// The site's first child is the project the fixture created, and the expand call above
		// makes it exist as a tree item.
		Object project = ((com.galroto.desktop.IGalroToSite) site).getChildren()[0];
		rows = select(project, "Short Name");
		assertEquals("props", rows.get("Short Name"));
		assertEquals("Props Project", rows.get("Long Name"));
		assertEquals(String.valueOf(id), rows.get("Id"));
		assertEquals("https://app.cloudforge.com/projects/" + id, rows.get("URL"));

		expand(project);
		rows = select(((com.galroto.desktop.IGalroToSite) project).getChildren()[0], "SSH Url");
		assertEquals("ssh://git@127.0.0.1/props.git", rows.get("SSH Url"));
		assertEquals(Fixture.server().getUrl() + "/git/props.git", rows.get("HTTPS Url"));
		assertEquals(Fixture.server().getUrl() + "/projects/props/git", rows.get("Browse Url"));
	}
}
