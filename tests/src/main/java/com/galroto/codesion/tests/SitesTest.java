/*
 * Checks that CodesionSiteProvider reads stored sites back from preferences with all their
 * settings. It also checks that the provider writes its preconfigured sites only when no site is
 * stored and the "preconfiguredSitesCreated" flag is false. Sites are stored through the
 * provider's singleton on the UI thread, while reads use a new provider instance.
 */
package com.galroto.codesion.tests;

import static com.galroto.codesion.tests.UI.ui;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galroto.codesion.Activator;
import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.CodesionSiteProvider;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.PreconfiguredSite;

import java.util.Properties;

import org.junit.Test;
import org.osgi.service.prefs.Preferences;

/**
 * Job 3: the provider lists the stored sites, and seeds the preconfigured ones once.
 */
public class SitesTest {

	/**
	 * Returns the site whose label equals name, or null. Callers dereference the result at once,
	 * so a missing site fails with a NullPointerException.
	 */
	private static CodesionSite find(IGalroToSite[] sites, String name) {
		for (IGalroToSite site : sites) {
			if (site.getText().equals(name)) {
				return (CodesionSite) site;
			}
		}
		return null;
	}

	@Test
	public void storedSitesAreReadBack() {
		Fixture account = new Fixture();
		Properties props = account.properties("Favourites site", account.password);
		props.setProperty("showProjects", "favorite");
		// The stored value "3_%5" is expected to read back as the two ids "3" and "5".
		props.setProperty("favoriteProjects", "3_%5");
		ui(() -> CodesionSiteProvider.getInstance().addSite2(props));
		Fixture other = new Fixture();
		Properties unsaved = other.properties("Unsaved site", other.password);
		// This second site stores savePassword as false and sets no showProjects, which is
		// expected to read back as "all".
		unsaved.setProperty("savePassword", "false");
		ui(() -> CodesionSiteProvider.getInstance().addSite2(unsaved));

		IGalroToSite[] sites = ui(() -> new CodesionSiteProvider().getSites());
		CodesionSite site = find(sites, "Favourites site");
		assertEquals(account.user, site.getUser());
		assertEquals(account.organization, site.getOrganization());
		assertEquals(account.password, site.getPassword());
		assertEquals("favorite", site.getShowProjects());
		assertArrayEquals(new String[] { "3", "5" }, site.getFavoriteProjects());
		assertTrue(site.isSavePassword());
		CodesionSite second = find(sites, "Unsaved site");
		assertEquals(other.user, second.getUser());
		assertFalse(second.isSavePassword());
		assertEquals("all", second.getShowProjects());
	}

	@Test
	public void preconfiguredSitesAreSeededOnceAndOnlyWithoutSites() throws Exception {
		Preferences parent = CodesionSite.getParentPreferences();
		// Removing every stored site and clearing the flag produces the empty state in which
		// seeding is allowed.
		for (String name : parent.childrenNames()) {
			parent.node(name).removeNode();
		}
		Activator.getDefault().getPreferenceStore().setValue("preconfiguredSitesCreated", false);
		Fixture account = new Fixture();
		CodesionSiteProvider provider = new CodesionSiteProvider();
		// The options string gives organization and showProjects as name=value pairs, and the bare
		// "flag" entry has no value.
		provider.setPreconfiguredSites(new PreconfiguredSite[] { new PreconfiguredSite("Preset", CodesionSiteProvider.CODESION_URL,
				account.user, account.password, "organization=" + account.organization + ",showProjects=favorite,flag") });

		IGalroToSite[] sites = ui(() -> provider.getSites());
		assertEquals(1, sites.length);
		assertEquals(account.organization, find(sites, "Preset").getOrganization());
		assertEquals("favorite", find(sites, "Preset").getShowProjects());
		// The flag stays set after the preset node is removed, so the second getSites does not
		// seed again and finds no sites.
		parent.node("Preset").removeNode();
		assertEquals(0, ui(() -> provider.getSites()).length);

		// With the flag cleared again but one site stored, seeding is skipped: the only site is
		// Existing, and the flag still ends up set.
		Activator.getDefault().getPreferenceStore().setValue("preconfiguredSitesCreated", false);
		account.site("Existing");
		sites = ui(() -> provider.getSites());
		assertEquals(1, sites.length);
		assertEquals("Existing", sites[0].getText());
		assertTrue(Activator.getDefault().getPreferenceStore().getBoolean("preconfiguredSitesCreated"));
	}
}
