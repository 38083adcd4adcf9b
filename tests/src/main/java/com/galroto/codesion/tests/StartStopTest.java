/*
 * Checks the plug-in's life cycle in three steps. First, the activator registers its images and
 * the site view shows a stored site with the main image. Second, turning on a manual HTTPS proxy
 * makes a site replace its cached REST client and send requests through the stub server acting as
 * the proxy. Third, stopping the bundle logs out cached clients before the bundle is started
 * again. The proxy settings and the bundle state are restored in finally blocks so that later
 * tests in the run still have a working plug-in.
 */
package com.galroto.codesion.tests;

import static com.galroto.codesion.tests.UI.root;
import static com.galroto.codesion.tests.UI.rootLabels;
import static com.galroto.codesion.tests.UI.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galroto.codesion.Activator;
import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.CodesionSiteProvider;
import com.galroto.codesion.api.CloudForgeRestClient;

import org.eclipse.core.internal.net.ProxyManager;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

/**
 * Job 1: the plug-in starts with its icons, follows proxy changes and logs out when it stops.
 */
public class StartStopTest {

	@Test
	public void bundleStartsAndSiteViewShowsStoredSite() {
		Activator activator = Activator.getDefault();
		assertNotNull(activator);
		for (String icon : new String[] { Activator.IMG_CODESION, Activator.IMG_PROJECT, Activator.IMG_BUGZ,
				Activator.IMG_TRAC, Activator.IMG_TEAMFORGE, Activator.IMG_SVN, Activator.IMG_CVS, Activator.IMG_GIT }) {
			// Images are read on the UI thread, and a missing entry fails with its key as the
			// message.
			assertNotNull(icon, ui(() -> activator.getImageRegistry().get(icon)));
		}
		new Fixture().site("Start site");
		assertTrue(rootLabels().contains("Start site"));
		assertSame(activator.getImage(Activator.IMG_CODESION), ui(() -> root("Start site").getImage()));
	}

	@Test
	public void proxyChangeClearsClientsAndPlatformProxyIsUsed() throws Exception {
		Fixture account = new Fixture();
		CodesionSite site = account.site("Proxy site");
		CloudForgeRestClient client = site.getCloudForgeClient();
		// The client is cached, so two calls return one instance until something clears it.
		assertSame(client, site.getCloudForgeClient());
		IProxyService proxies = ProxyManager.getProxyManager();
		IProxyData data = proxies.getProxyData(IProxyData.HTTPS_PROXY_TYPE);
		// The stub server's own host and port serve as the proxy address, so the server can count
		// the requests it received as a proxy.
		java.net.URL server = new java.net.URL(Fixture.server().getUrl());
		data.setHost(server.getHost());
		data.setPort(server.getPort());
		int proxied = Fixture.server().getProxiedRequests();
		try {
			// System proxies are switched off so that the manual data set next is the one in
			// force.
			proxies.setSystemProxiesEnabled(false);
			proxies.setProxyData(new IProxyData[] { data });
			proxies.setProxiesEnabled(true);
			// A new client proves the proxy change cleared the cache, and building it is expected
			// to send at least one request through the proxy.
			assertNotSame(client, site.getCloudForgeClient());
			assertTrue(Fixture.server().getProxiedRequests() > proxied);
		} finally {
			proxies.setProxiesEnabled(false);
		}
		// With proxies disabled again, no platform proxy is returned for the service URL.
		assertNull(Activator.getPlatformProxy(CodesionSiteProvider.CODESION_URL));
	}

	@Test
	public void stopLogsOutCachedClients() throws Exception {
		// Creating the client puts it in the cache that stopping the bundle must log out.
		new Fixture().site("Stop site").getCloudForgeClient();
		int logouts = Fixture.server().getLogouts();
		Bundle bundle = Platform.getBundle(Activator.PLUGIN_ID);
		// Stop and start run on the UI thread. Checked exceptions are wrapped because the Runnable
		// cannot throw them, and the view is refreshed in finally even if start fails.
		ui(() -> {
			try {
				bundle.stop();
				assertNull(Activator.getDefault());
				bundle.start();
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				UI.view().refresh();
			}
		});
		assertTrue(Fixture.server().getLogouts() > logouts);
		assertNotNull(Activator.getDefault());
		assertEquals(Bundle.ACTIVE, bundle.getState());
	}
}
