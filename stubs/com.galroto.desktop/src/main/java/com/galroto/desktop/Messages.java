/*
 * Fields load from the messages bundle.
 */
package com.galroto.desktop;

import org.eclipse.osgi.util.NLS;

/**
 * Stand-in for the host's localized strings.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.galroto.desktop.messages"; //$NON-NLS-1$

	public static String ExceptionSite_errorDetails;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
