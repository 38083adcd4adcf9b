/*
 * Edits a Codesion site's description and credentials in a resizable dialog that is prefilled from
 * the given CodesionSite. OK stays enabled only while the description, user and password are all
 * non-blank, and this is rechecked on every text change; the organization may be empty. On OK the
 * trimmed values are written to the site object and also passed as Properties to
 * CodesionSiteProvider.updateSite. The dialog closes only when that call returns non-null. JFace
 * builds the dialog area before the button bar, so okButton is assigned in createButton after
 * createDialogArea has run.
 */
package com.galroto.codesion.dialogs;

import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.CodesionSiteProvider;
import com.galroto.codesion.Messages;
import com.galroto.desktop.Activator;

import java.net.URL;
import java.util.Properties;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class ChangeSiteDialog extends Dialog {
	private CodesionSite codesionSite;
	private Text descriptionText;
	private Text userText;
	private Text passwordText;
	private Text organizationText;
	private Button savePasswordButton;
	/**
	 * Assigned in createButton, which JFace calls after createDialogArea, so it is null while the
	 * fields are being built and filled.
	 */
	private Button okButton;

	public ChangeSiteDialog(Shell parentShell, CodesionSite codesionSite) {
		super(parentShell);
		this.codesionSite = codesionSite;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.ChangeSiteDialog_0);
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		
		// Shared by the description, user, password and organization fields, it recomputes OK
		// enablement from canFinish on every edit. It must fire only once okButton exists.
		ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				okButton.setEnabled(canFinish());
			}
		};

		Group descriptionGroup = new Group(composite, SWT.NONE);
		descriptionGroup.setText(Messages.ChangeSiteDialog_1);
		GridLayout descriptionLayout = new GridLayout();
		descriptionLayout.numColumns = 2;
		descriptionGroup.setLayout(descriptionLayout);
		descriptionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label descriptionLabel = new Label(descriptionGroup, SWT.NONE);
		descriptionLabel.setText(Messages.ChangeSiteDialog_2);

		descriptionText = new Text(descriptionGroup, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 300;
		descriptionText.setLayoutData(gd);
		descriptionText.setText(codesionSite.getText());
		
		// Create CloudForge credentials fields:

		Group userGroup = new Group(composite, SWT.NONE);
		userGroup.setText("CloudForge credentials:");
		GridLayout userLayout = new GridLayout();
		userLayout.numColumns = 2;
		userGroup.setLayout(userLayout);
		userGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label userLabel = new Label(userGroup, SWT.NONE);
		userLabel.setText(Messages.ChangeSiteDialog_3);

		userText = new Text(userGroup, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 300;
		userText.setLayoutData(gd);
		userText.setText(codesionSite.getUser());
		
		Label organizationLabel = new Label(userGroup, SWT.NONE);
		organizationLabel.setText(Messages.ChangeSiteDialog_5);

		organizationText = new Text(userGroup, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 300;
		organizationText.setLayoutData(gd);
		organizationText.setText(codesionSite.getOrganization());

		Label passwordLabel = new Label(userGroup, SWT.NONE);
		passwordLabel.setText(Messages.ChangeSiteDialog_4);
		
		passwordText = new Text(userGroup, SWT.PASSWORD | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 300;
		passwordText.setLayoutData(gd);
		passwordText.setText(codesionSite.getPassword());
		
		savePasswordButton = new Button(userGroup, SWT.CHECK);
		savePasswordButton.setText(Messages.ChangeSiteDialog_6);
		savePasswordButton.setSelection(codesionSite.isSavePassword());
		
		// Listeners are attached only after all the prefill setText calls, because setText raises
		// modify events and okButton is still null at this point.
		descriptionText.addModifyListener(modifyListener);
		userText.addModifyListener(modifyListener);
		passwordText.addModifyListener(modifyListener);
		organizationText.addModifyListener(modifyListener);

		// Selects a field's whole content when it gains focus, so typing replaces the old value.
		FocusListener focusListener = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				((Text)e.getSource()).selectAll();
			}
			public void focusLost(FocusEvent e) {
				((Text)e.getSource()).setText(((Text)e.getSource()).getText());
			}
		};
		
		descriptionText.addFocusListener(focusListener);
		userText.addFocusListener(focusListener);
		passwordText.addFocusListener(focusListener);
		organizationText.addFocusListener(focusListener);
		
		Button accountButton = new Button(composite, SWT.PUSH);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		accountButton.setLayoutData(gd);
		accountButton.setText(Messages.NewGalroToSiteWizardCodesionPage_5);
		// Opens the sign-up page in the workbench's external browser. A malformed URL or a browser
		// failure goes to Activator.handleError rather than escaping the SWT event handler.
		accountButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
					IWebBrowser browser = browserSupport.getExternalBrowser();
					URL url = new URL("https://app.signup-service.example/trial_signup/new"); //$NON-NLS-1$
					browser.openURL(url);
				}
				catch (Exception exception) {
					Activator.handleError(exception);
				}
			}
		});

		// With no stored user name, focus starts in the user field; otherwise the default focus is
		// kept.
		if (userText.getText().trim().length() == 0)
			userText.setFocus();

		return composite;
	}
	
	/**
	 * Copies the user, password, save-password flag and organization onto the site object first.
	 * It then builds a separate Properties set, which also carries the description, for the
	 * provider.
	 */
	protected void okPressed() {
		codesionSite.setUser(userText.getText().trim());
		codesionSite.setPassword(passwordText.getText().trim());
		codesionSite.setSavePassword(savePasswordButton.getSelection());
		codesionSite.setOrganization(organizationText.getText().trim());
		CodesionSiteProvider siteProvider = new CodesionSiteProvider();
		Properties properties = new Properties();
		// Each slash in the description is stored as the token %slash%, e.g. "Team/Main" becomes
		// "Team%slash%Main".
		properties.setProperty("description", descriptionText.getText().trim().replaceAll("/", "%slash%")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		properties.setProperty("user", userText.getText().trim()); //$NON-NLS-1$
		properties.setProperty("password", passwordText.getText().trim()); //$NON-NLS-1$
		properties.setProperty("savePassword", Boolean.toString(savePasswordButton.getSelection())); //$NON-NLS-1$
		properties.setProperty("organization", organizationText.getText().trim()); //$NON-NLS-1$
		// A null result from updateSite leaves the dialog open, while the site object keeps the
		// values already set above.
		if (siteProvider.updateSite(properties) == null)
			return;
		// If the trimmed description differs from the site's current text, the existing site
		// object is discarded. The comparison runs before super.okPressed closes the dialog.
		if (!descriptionText.getText().trim().equals(codesionSite.getText()))
			codesionSite.discard();
		super.okPressed();
	}

	/**
	 * Captures the OK button as JFace creates it. The button is disabled up front when the stored
	 * user or password is null or blank, because no modify event has yet called canFinish.
	 */
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		Button button = super.createButton(parent, id, label, defaultButton);
		if (id == IDialogConstants.OK_ID) {
			okButton = button;
			if (codesionSite.getUser() == null || codesionSite.getUser().trim().length() == 0
					|| codesionSite.getPassword() == null || codesionSite.getPassword().trim().length() == 0)
				okButton.setEnabled(false);
		}
		return button;
	}

	/**
	 * Returns true only when the description, user and password each contain non-whitespace text.
	 * For example, a password of three spaces trims to length 0 and disables OK. The organization
	 * is not checked.
	 */
	private boolean canFinish() {
		if (descriptionText.getText().trim().length() > 0
				&& userText.getText().trim().length() > 0
				&& passwordText.getText().trim().length() > 0)
			return true;
		return false;
	}
}
