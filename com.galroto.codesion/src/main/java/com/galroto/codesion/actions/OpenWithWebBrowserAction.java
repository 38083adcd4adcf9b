/*
 * Opens the URL of a selected CodesionSite in a web browser. selectionChanged keeps the selection
 * and sets enablement from the first element's URL; run opens the page only when that element is a
 * CodesionSite, and a malformed URL or browser failure goes to the error handler.
 */
package com.galroto.codesion.actions;

import com.galroto.codesion.CodesionSite;
import com.galroto.desktop.Activator;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.Utils;

import java.net.URL;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class OpenWithWebBrowserAction extends Action implements
		IObjectActionDelegate, IActionDelegate {

	/**
	 * Starts empty so run does nothing before a selection arrives; a non-structured selection
	 * resets it to empty.
	 */
	StructuredSelection currentSelection = StructuredSelection.EMPTY;

	public OpenWithWebBrowserAction() {
		super();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		action.isEnabled();
	}

	@Override
	public void run(IAction action) {
		if (!currentSelection.isEmpty()) {
			// Only the first element is used; other selected items are ignored.
			IGalroToSite site = (IGalroToSite) currentSelection
					.getFirstElement();
			if (site instanceof CodesionSite) {
				CodesionSite codesionSite = (CodesionSite) site;
				try {
					// The URL constructor throws for a malformed site URL, which lands in the
					// catch below.
					URL url = new URL(codesionSite.getSiteUrl());

					Utils.createBrowser().openURL(url);
				} catch (Exception e) {
					Activator.handleError(e);
				}
			}
		}

	}

	public void selectionChanged(IAction action, ISelection selection) {
		currentSelection = (selection instanceof StructuredSelection) ? (StructuredSelection) selection
				: StructuredSelection.EMPTY;
		Object firstSelection = currentSelection.getFirstElement();
		// The action is enabled only when the first element is an IGalroToSite whose URL is not
		// null or blank.
		action.setEnabled(firstSelection instanceof IGalroToSite
				&& ((IGalroToSite) firstSelection).getSiteUrl() != null
				&& ((IGalroToSite) firstSelection).getSiteUrl().trim()
						.length() > 0);
	}

}
