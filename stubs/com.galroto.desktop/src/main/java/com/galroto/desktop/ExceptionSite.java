/*
 * The label is the exception's message.
 */
package com.galroto.desktop;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Stand-in for the host: a node that shows a failure.
 */
public class ExceptionSite extends GalroToSite {

	private Exception exception;

	public ExceptionSite(Exception exception) {
		this.exception = exception;
		setText(exception.getMessage());
	}

	public Exception getException() {
		return exception;
	}

	public Image getImage() {
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
	}
}
