/*
 * Credentials page for a new site. It has user, organization and password fields, a save-password
 * box that starts checked, and a button that opens the trial sign-up page in an external browser.
 * The page is complete only when user and password are non-blank after trimming, and the
 * organization field is optional. getProperties turns the widgets into the "user", "password",
 * "organization" and "savePassword" entries that the site wizard merges and passes to its
 * provider.
 */
package com.galroto.codesion.wizard;

import com.galroto.codesion.Messages;
import com.galroto.desktop.Activator;
import com.galroto.desktop.wizards.NewGalroToSiteWizardPage;

import java.net.URL;
import java.util.Properties;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NewGalroToSiteWizardCodesionPage extends NewGalroToSiteWizardPage {

    private Text userText;
    private Text passwordText;
    private Text organizationText;
    private Button savePasswordButton;

    /**
     * Address opened by the sign-up button on this page.
     */
    public static final String DEMO_ACCOUNT_URL = "https://app.example/trial_signup/new";
    
    public NewGalroToSiteWizardCodesionPage(String pageName, String title,
            ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        // Both constructors start the page incomplete, so Finish stays disabled until credentials
        // are typed.
        setPageComplete(false);
    }

    public NewGalroToSiteWizardCodesionPage(String pageName) {
        super(pageName);
        setPageComplete(false);
    }

    /**
     * Reads the widgets created in createControl, so it needs the page's controls to exist. User
     * and password are trimmed but the organization is sent as typed. savePassword is stored as
     * "true" or "false".
     */
    public Properties getProperties() {

        Properties props = new Properties();
        props.setProperty("user", userText.getText().trim());
        props.setProperty("password", passwordText.getText().trim());
        props.setProperty("organization", organizationText.getText());
        props.setProperty("savePassword", Boolean.toString(savePasswordButton
                .getSelection()));
        return props;

    }


    public void createControl(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout( new GridLayout());
        composite.setLayoutData(new GridData( GridData.FILL_HORIZONTAL));

        Group groupComp = new Group( composite, SWT.NONE);

        groupComp.setText( Messages.NewGalroToSiteWizardCodesionPage_0);

        GridLayout layout = new GridLayout();
        // Two columns put each label beside its field. The save-password box, which has no label,
        // starts a new row in the first column.
        layout.numColumns = 2;
        groupComp.setLayout( layout);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        groupComp.setLayoutData(gd);

        Label label = new Label(groupComp, SWT.NONE);
        label.setText( Messages.NewGalroToSiteWizardCodesionPage_1);

        userText = new Text(groupComp, SWT.BORDER);
        gd = new GridData( GridData.FILL_HORIZONTAL);
        // Preferred width for the field. FILL_HORIZONTAL still lets it stretch with the dialog.
        gd.widthHint = 300;
        userText.setLayoutData( gd);

        label = new Label(groupComp, SWT.NONE);
        label.setText( Messages.NewGalroToSiteWizardCodesionPage_3);

        organizationText = new Text(groupComp, SWT.BORDER);
        gd = new GridData( GridData.FILL_HORIZONTAL);
        gd.widthHint = 300;
        organizationText.setLayoutData( gd);

        
        label = new Label(groupComp, SWT.NONE);
        label.setText( Messages.NewGalroToSiteWizardCodesionPage_2);

        // SWT.PASSWORD masks the typed characters.
        passwordText = new Text(groupComp, SWT.PASSWORD | SWT.BORDER);
        gd = new GridData( GridData.FILL_HORIZONTAL);
        gd.widthHint = 300;
        passwordText.setLayoutData( gd);

        savePasswordButton = new Button( groupComp, SWT.CHECK);
        savePasswordButton.setText( Messages.NewGalroToSiteWizardCodesionPage_4);
        savePasswordButton.setSelection(true);
        
        // Placed on the outer composite, not the group, so it sits centered below the credentials
        // group.
        Button linkButton = new Button( composite, SWT.PUSH);
        gd = new GridData( GridData.HORIZONTAL_ALIGN_CENTER);
        linkButton.setLayoutData(gd);
        linkButton.setText( Messages.NewGalroToSiteWizardCodesionPage_5);
        
        linkButton.addSelectionListener( new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                
                // A malformed URL or a browser that cannot open is reported through handleError
                // instead of escaping into the SWT event loop.
                try {
                    PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()
                            .openURL(new URL(DEMO_ACCOUNT_URL));
                } catch (Exception ee) {
                    Activator.handleError( ee);
                }
                
            }
            
        });
        
        // Runs on every edit of the three fields. Organization edits re-evaluate completeness too,
        // although canFinish does not read that field.
        ModifyListener modifyListener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                setPageComplete(canFinish());
            }
        };

        userText.addModifyListener(modifyListener);
        passwordText.addModifyListener(modifyListener);
        organizationText.addModifyListener(modifyListener);

        userText.setFocus();

        setMessage( Messages.NewGalroToSiteWizardCodesionPage_6);

        setControl(composite);
    }


    /**
     * A field that is null or disposed counts as empty. Example: user " bob " and password "   "
     * trim to "bob" and "", so the result is false.
     */
    private boolean canFinish() {

        String user = (userText != null && !userText.isDisposed() ? userText.getText()
                .trim() : null);
        String password = (passwordText != null && !passwordText.isDisposed() ? passwordText
                .getText().trim()
                : null);

        if (user == null || user.length() == 0 || password == null
                || password.length() == 0) {
            return false;
        }

        return true;
    }  

}
