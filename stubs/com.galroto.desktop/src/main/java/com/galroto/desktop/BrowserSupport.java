package com.galroto.desktop;

import org.eclipse.ui.browser.AbstractWorkbenchBrowserSupport;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * Stand-in for the host: the workbench's browser support is the host's web browser.
 */
public class BrowserSupport extends AbstractWorkbenchBrowserSupport {

	public IWebBrowser createBrowser(int style, String browserId, String name, String tooltip) {
		return Utils.createBrowser();
	}

	public IWebBrowser createBrowser(String browserId) {
		return Utils.createBrowser();
	}
}
