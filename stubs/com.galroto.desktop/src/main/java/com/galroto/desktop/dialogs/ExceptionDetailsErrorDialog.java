package com.galroto.desktop.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the host: an error dialog with extra buttons. A custom button runs its action and,
 * when it closes the dialog, the dialog returns the button's id. As a question, the dialog asks
 * Yes (return code 0) or No (return code 1).
 */
public class ExceptionDetailsErrorDialog extends ErrorDialog {

	public static class CustomButton {
		private int id;
		private String label;
		private boolean closeDialog;
		private Runnable action;

		public CustomButton(int id, String label, boolean closeDialog, Runnable action) {
			this.id = id;
			this.label = label;
			this.closeDialog = closeDialog;
			this.action = action;
		}
	}

	private CustomButton[] customButtons;
	private boolean question;

	public ExceptionDetailsErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status,
			int displayMask, CustomButton[] customButtons) {
		this(parentShell, dialogTitle, message, status, displayMask, customButtons, false);
	}

	public ExceptionDetailsErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status,
			int displayMask, CustomButton[] customButtons, boolean question) {
		super(parentShell, dialogTitle, message, status, displayMask);
		this.customButtons = customButtons;
		this.question = question;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		for (CustomButton button : customButtons) {
			createButton(parent, button.id, button.label, false);
		}
		if (question) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.YES_LABEL, false);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.NO_LABEL, true);
			createDetailsButton(parent);
		} else {
			super.createButtonsForButtonBar(parent);
		}
	}

	protected void buttonPressed(int id) {
		for (CustomButton button : customButtons) {
			if (button.id == id) {
				button.action.run();
				if (button.closeDialog) {
					setReturnCode(id);
					close();
				}
				return;
			}
		}
		super.buttonPressed(id);
	}
}
