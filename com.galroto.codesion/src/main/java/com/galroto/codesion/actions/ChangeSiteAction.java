/*
 * Opens a ChangeSiteDialog for each CodesionSite in the current selection in turn, and refreshes
 * the whole site view once at the end if any dialog was confirmed.
 */
package com.galroto.codesion.actions;

import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.dialogs.ChangeSiteDialog;
import com.galroto.desktop.views.GalroToSiteView;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * This class implements the behavior for changing a CodeSionSite
 * 
 */
public class ChangeSiteAction extends ActionDelegate {

	private IStructuredSelection fSelection;

	public void run(IAction action) {
		boolean refreshNeeded = false;
		for (Iterator iter = fSelection.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (!(obj instanceof CodesionSite)) {
				continue;
			}

			CodesionSite codesionSite = (CodesionSite) obj;
			ChangeSiteDialog dialog = new ChangeSiteDialog(Display
					.getCurrent().getActiveShell(), codesionSite);
			// Cancel ends the loop, so the remaining selected sites get no dialog, but sites
			// confirmed earlier still trigger the final refresh.
			if (dialog.open() == ChangeSiteDialog.CANCEL) {
				break;
			} else {
				refreshNeeded = true;
			}
		}
		// One refresh of the whole view covers every edited site instead of one refresh per
		// dialog.
		if (refreshNeeded) {
			GalroToSiteView.getView().refresh();
		}
	}

	public void selectionChanged(IAction action, ISelection sel) {
		if (sel instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection) sel;
		}
	}
}
