/*
 * Loads all project sites of the first CodesionSite in the selection behind a busy cursor, then
 * shows them in a FavoriteProjectsDialog, or reports the load error and stops. The runnable hands
 * its results back through the projects and getProjectsError fields, which run reads right after
 * BusyIndicator.showWhile returns.
 */
package com.galroto.codesion.actions;

import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.dialogs.FavoriteProjectsDialog;
import com.galroto.desktop.Activator;
import com.galroto.desktop.ExceptionSite;
import com.galroto.desktop.IGalroToSite;
import com.galroto.ee.Messages;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.ActionDelegate;

public class ConfigureFavoriteProjectsAction extends ActionDelegate {

	private IStructuredSelection fSelection;

	/**
	 * Result of the last project load, passed from the busy-indicator runnable to the dialog.
	 */
	private IGalroToSite[] projects;

	/**
	 * Cleared at the start of each run so an error from an earlier run cannot stop this one.
	 */
	private Exception getProjectsError;

	public void run(IAction action) {
		getProjectsError = null;
		for (Iterator iter = fSelection.iterator(); iter.hasNext();) {
			Object obj = iter.next();
			if (!(obj instanceof CodesionSite)) {
				continue;
			}
			final CodesionSite codesionSite = (CodesionSite) obj;
			BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
				public void run() {
					try {
						projects = codesionSite.getAllProjectSites();
						// A load failure can arrive as an ExceptionSite in the first slot instead
						// of a thrown exception; both paths end in getProjectsError. An empty
						// array is not an error and opens the dialog with no projects.
						if (projects.length > 0
								&& projects[0] instanceof ExceptionSite) {
							getProjectsError = ((ExceptionSite) projects[0])
									.getException();
						}
					} catch (Exception e) {
						getProjectsError = e;
					}
				}
			});
			if (getProjectsError != null) {
				Activator.handleError(getProjectsError);
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						Messages.ConfigureFavoriteProjectsAction_0,
						getProjectsError.getMessage());
				// Leaves without opening the dialog.
				return;
			}
			FavoriteProjectsDialog dialog = new FavoriteProjectsDialog(Display
					.getDefault().getActiveShell(), codesionSite, projects);
			dialog.open();
			break;
		}
	}

	public void selectionChanged(IAction action, ISelection sel) {
		if (sel instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection) sel;
		}
	}

}
