package com.galroto.desktop;

import java.net.URL;

import org.eclipse.swt.program.Program;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * Stand-in for the host: the browser runs the command named by the BROWSER environment variable
 * with the URL, or else the program the desktop opens URLs with.
 */
public class Utils {

	public static IWebBrowser createBrowser() {
		return new IWebBrowser() {
			public void openURL(URL url) throws PartInitException {
				String command = System.getenv("BROWSER"); //$NON-NLS-1$
				if (command == null || command.length() == 0) {
					if (!Program.launch(url.toString())) {
						throw new PartInitException("No web browser opens " + url); //$NON-NLS-1$
					}
					return;
				}
				try {
					new ProcessBuilder(command, url.toString()).inheritIO().start();
				} catch (Exception e) {
					throw new PartInitException(e.getMessage(), e);
				}
			}

			public boolean close() {
				return true;
			}

			public String getId() {
				return "com.galroto.desktop.browser"; //$NON-NLS-1$
			}
		};
	}
}
