/*
 * Opens the add-service wizard for the first CodesionProjectSite in the current selection and
 * refreshes that project site in the site view when the wizard reports that a service was added.
 * selectionChanged captures the selection that run reads. The wizard gets the Subversion option
 * only when some repository site provider's class simple name contains "Subversion"; a
 * CoreException from that lookup is reported and the option stays off.
 */
package com.galroto.codesion.actions;

import com.galroto.codesion.CodesionProjectSite;
import com.galroto.codesion.wizard.AddServiceWizard;
import com.galroto.desktop.views.GalroToSiteView;
import com.galroto.desktop.wizards.ClosableWizardDialog;
import com.galroto.ee.Activator;
import com.galroto.ee.IRepositorySiteProvider;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * This class implements the behavior for adding a new service to an existing
 * CodeSion project site.
 * 
 */
public class AddServiceAction extends ActionDelegate {

	private IStructuredSelection fSelection;

	public void run(IAction action) {
		for (Iterator iter = fSelection.iterator(); iter.hasNext();) {
			Object site = iter.next();
			if (!(site instanceof CodesionProjectSite)) {
				continue;
			}
			CodesionProjectSite projectSite = (CodesionProjectSite) site;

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

			AddServiceWizard wizard = new AddServiceWizard(projectSite,
					includeSvn);
			WizardDialog wizardDialog = new ClosableWizardDialog(Display
					.getDefault().getActiveShell(), wizard);
			// The dialog's return code is ignored; the wizard's isServiceAdded flag alone decides
			// whether to refresh.
			wizardDialog.open();

			if (wizard.isServiceAdded()) {
				GalroToSiteView view = GalroToSiteView.getView();
				if (view != null) {
					projectSite.refresh();
					view.refresh(projectSite);
				}
			}
			// Stops after the first project site, so a multiple selection opens only one wizard.
			break;
		}

	}

	public void selectionChanged(IAction action, ISelection sel) {
		if (sel instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection) sel;
		}
	}

}
