package com.galroto.desktop;

/**
 * Stand-in for the host: a site that can be opened in a web browser.
 */
public interface IWebBrowsable {

	void openWithWebBrowser();
}
