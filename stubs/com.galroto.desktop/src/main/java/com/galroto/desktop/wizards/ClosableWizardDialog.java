package com.galroto.desktop.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the host: the wizard dialog that the host's actions open.
 */
public class ClosableWizardDialog extends WizardDialog {

	public ClosableWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}
}
