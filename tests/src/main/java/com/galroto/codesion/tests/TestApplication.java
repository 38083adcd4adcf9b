/*
 * Runs the listed test classes inside a real workbench against a stub server, then prints each
 * failure and a passed/failed count and returns a matching exit code. The server's URL is set as a
 * system property before the workbench starts. The tests run on their own thread, started after
 * workbench startup, because they block while waiting on the UI thread. When they end the
 * workbench is closed, createAndRunWorkbench returns, and the server stops.
 */
package com.galroto.codesion.tests;

import cloudforge.stub.CloudForgeServer;

import com.galroto.codesion.api.CloudForgeRestClient;
import com.galroto.desktop.Application;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the tests in the host's workbench against the CloudForge server replacement, and ends with
 * "N passed, N failed".
 */
public class TestApplication implements IApplication {

	/**
	 * Set once in start, before any test runs.
	 */
	public static CloudForgeServer server;

	/**
	 * JUnitCore runs the classes in this order.
	 */
	private static final Class<?>[] TESTS = { StartStopTest.class, AddSiteTest.class, SitesTest.class, ProjectsTest.class, ServicesTest.class, TeamForgeTest.class,
			PropertiesTest.class, ChangeSiteTest.class, FavoritesTest.class, ProjectWizardTest.class,
			ServiceWizardTest.class, TeamForgeSiteTest.class, BrowserTest.class };

	public Object start(IApplicationContext context) throws Exception {
		server = new CloudForgeServer(0);
		server.start();
		System.setProperty(CloudForgeRestClient.URL_PROPERTY, server.getUrl());
		final Display display = PlatformUI.createDisplay();
		final Result[] result = new Result[1];
		PlatformUI.createAndRunWorkbench(display, new Application.Advisor() {
			public void postStartup() {
				new Thread(() -> {
					try {
						// The finally block closes the workbench even if JUnitCore throws; without
						// it createAndRunWorkbench would never return.
						result[0] = new JUnitCore().run(TESTS);
					} finally {
						display.asyncExec(() -> PlatformUI.getWorkbench().close());
					}
				}).start();
			}
		});
		server.stop();
		// A null result means JUnitCore never returned a Result, so the run is reported as one
		// failure.
		if (result[0] == null) {
			System.out.println("0 passed, 1 failed");
			return 1;
		}
		for (Failure failure : result[0].getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
		}
		int failed = result[0].getFailureCount();
		// For example, with 40 runs and 2 failures the line reads "38 passed, 2 failed" and the
		// exit code is 1.
		System.out.println((result[0].getRunCount() - failed) + " passed, " + failed + " failed");
		return failed == 0 ? EXIT_OK : 1;
	}

	public void stop() {
	}
}
