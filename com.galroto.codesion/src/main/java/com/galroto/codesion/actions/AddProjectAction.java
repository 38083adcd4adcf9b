/*
 * Opens the new-project wizard for the first CodesionSite in the current selection, then refreshes
 * that site and its view node when the wizard closes with OK. selectionChanged stores the
 * structured selection that run later walks. The wizard offers Subversion only if some registered
 * repository site provider's class simple name contains "Subversion".
 */
package com.galroto.codesion.actions;

import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.wizard.NewProjectWizard;
import com.galroto.desktop.views.GalroToSiteView;
import com.galroto.desktop.wizards.ClosableWizardDialog;
import com.galroto.ee.Activator;
import com.galroto.ee.IRepositorySiteProvider;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * This class implements the behavior for adding a new project to an existing
 * CodeSion site.
 * 
 */
public class AddProjectAction extends ActionDelegate {

	/**
	 * Last structured selection seen; a non-structured selection leaves the previous value in
	 * place.
	 */
	private IStructuredSelection fSelection;

	public void run(IAction action) {
		for (Iterator iter = fSelection.iterator(); iter.hasNext();) {
			Object site = iter.next();
			if (!(site instanceof CodesionSite)) {
				continue;
			}
			CodesionSite codesionSite = (CodesionSite) site;

			// Stays false if the provider lookup throws, so the wizard still opens, only without
			// the Subversion option.
			boolean includeSvn = false;
			try {
				IRepositorySiteProvider[] providers = Activator.getDefault()
						.getRepositorySiteProviders();
				for (IRepositorySiteProvider provider : providers) {
					if (provider.getClass().getSimpleName()
							.contains("Subversion")) {
						includeSvn = true;
						break;
					}
				}
			} catch (CoreException e) {
				com.galroto.desktop.Activator.handleError(e);
			}
			NewProjectWizard wizard = new NewProjectWizard(codesionSite,
					includeSvn);
			WizardDialog wizardDialog = new ClosableWizardDialog(Display
					.getDefault().getActiveShell(), wizard);
			if (wizardDialog.open() == Window.OK) {
				GalroToSiteView view = GalroToSiteView.getView();
				// The site model is reloaded only while the site view is open; otherwise nothing
				// is refreshed.
				if (view != null) {
					codesionSite.refresh();
					view.refresh(codesionSite);
				}
			}
			// Only the first matching site is handled; later selected sites get no wizard.
			break;
		}

	}

	public void selectionChanged(IAction action, ISelection sel) {
		if (sel instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection) sel;
		}
	}

}
