/*
 * Builds the first page of the new-project wizard, with a long name field, a short name field and
 * check boxes for the services to add. While the user types a long name, a cleaned short name is
 * filled in until they type into the short name field themselves. Every text change rechecks both
 * fields and sets page completion and the error message. The getters read the widgets directly, so
 * they only work after createControl has run.
 */
package com.galroto.codesion.wizard;

import com.galroto.codesion.Messages;
import com.galroto.desktop.Activator;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * New Project Wizard main page class
 */
public class NewProjectWizardMainPage extends WizardPage {
	private Text shortNameText;
	private Text longNameText;
	private Button svnButton;
	private Button gitButton;
	private Button teamForgeButton;
	/**
	 * True once the user's own keystrokes leave text in the short name field; while true, long
	 * name edits stop overwriting the short name. Clearing the field by keyboard sets it back to
	 * false.
	 */
	private boolean shortNameEdited;
	/**
	 * Letters sit at indexes 0 to 25 and digits from 26 on; both helpers below use that split to
	 * tell a digit from a letter.
	 */
	private static final String VALID_SHORTNAME_CHARACTERS = "abcdefghijklmnopqrstuvwxyz01234567890";
	
	public NewProjectWizardMainPage() {
		super("mainPage", Messages.NewProjectWizardMainPage_0, //$NON-NLS-1$
				Activator.getDefault().getImageDescriptor("newsite_wizban.png")); //$NON-NLS-1$
		// Keeps Next and Finish disabled until canFinish passes on a text change.
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		// The cast assumes this page is hosted by NewProjectWizard; it is used only to decide
		// whether the Subversion box exists.
		NewProjectWizard wizard = (NewProjectWizard) getWizard();

		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Group projectGroup = new Group(composite, SWT.NULL);
		projectGroup.setText(Messages.AddProjectDialog_1);
		GridLayout projectLayout = new GridLayout();
		projectLayout.numColumns = 2;
		projectGroup.setLayout(projectLayout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label projectNameLabel = new Label(projectGroup, SWT.NONE);
		projectNameLabel.setText(Messages.AddProjectDialog_2);
		longNameText = new Text(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 300;
		longNameText.setLayoutData(data);

		Label shortNameLabel = new Label(projectGroup, SWT.NONE);
		shortNameLabel.setText(Messages.AddProjectDialog_3);
		shortNameText = new Text(projectGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 300;
		shortNameText.setLayoutData(data);
		
		shortNameText.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				// Only real key presses reach this listener; the setText call in the modify
				// listener does not, so auto-filled text never sets the flag.
				shortNameEdited = shortNameText.getText().trim().length() > 0;				
			}
			
		});
		ModifyListener modifyListener = new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				if (e.getSource() == longNameText) {
					if (!shortNameEdited) {
						// Setting the text fires this listener again with the short name field as
						// source, which skips this branch and just re-evaluates completion.
						shortNameText.setText(getCleanShortName());
					}
				}
				setPageComplete(canFinish());
			}
			
		};
		shortNameText.addModifyListener(modifyListener);
		longNameText.addModifyListener(modifyListener);
		
		Group serviceGroup = new Group(composite, SWT.NULL);
		serviceGroup.setText(Messages.AddProjectDialog_6);
		GridLayout serviceLayout = new GridLayout();
		serviceLayout.numColumns = 1;
		serviceGroup.setLayout(serviceLayout);
		serviceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		gitButton = new Button(serviceGroup, SWT.CHECK);
		gitButton.setText("Git"); //$NON-NLS-1$
		gitButton.setImage(com.galroto.codesion.Activator.getDefault().getImage("git16.png")); //$NON-NLS-1$

		// When Subversion is not included, svnButton stays null, which is why addSvnService checks
		// for null.
		if (wizard.isIncludeSvn()) {
			svnButton = new Button(serviceGroup, SWT.CHECK);
			svnButton.setText("Subversion"); //$NON-NLS-1$
			svnButton.setImage(com.galroto.codesion.Activator.getDefault().getImage("source-svn.gif")); //$NON-NLS-1$
		}
		
		teamForgeButton= new Button(serviceGroup, SWT.CHECK);
		teamForgeButton.setText("TeamForge"); //$NON-NLS-1$
		teamForgeButton.setImage(com.galroto.codesion.Activator.getDefault().getImage("ctf-16.png")); //$NON-NLS-1$

		setMessage(Messages.NewProjectWizardMainPage_2);

		setControl(composite);
	}

	public boolean canFinish() {
		// Clears any earlier error first, so fixing a bad short name removes the message. Blank
		// fields only disable the page with no error, while a non-blank short name such as "2proj"
		// or "my proj" fails isShortNameValid and shows the error.
		setErrorMessage(null);
		if (shortNameText.getText().trim().length() == 0 ||
				longNameText.getText().trim().length() == 0) {
			return false;
		}
		if (!isShortNameValid()) {
			setErrorMessage(Messages.NewProjectWizardMainPage_4);
			return false;
		}
		return true;
	}

	public String getShortName() {
		return shortNameText.getText().trim();
	}
	
	public String getLongName() {
		return longNameText.getText().trim();
	}
	
	public boolean addGitService() {
		return gitButton.getSelection();
	}
	
	public boolean addSvnService() {
		if (svnButton != null) {
			if (svnButton.getSelection()) {
				return true;
			}
		}
		
		return false;
	}
	
	
	public boolean addTeamForgeService() {
		return teamForgeButton.getSelection();
	}
	
	/**
	 * Builds a short name from the long name. It lowercases the text, drops anything that is not a
	 * letter or digit, and drops the digits before the first letter. For example, "My Project 2"
	 * gives "myproject2" and "3D App" gives "dapp".
	 */
	private String getCleanShortName() {
		// Working on the lowercased text lets the lowercase-only table match capital letters too.
		String shortName = longNameText.getText().toLowerCase();
		StringBuffer cleanShortName = new StringBuffer();
		for (int i=0; i<shortName.length(); i++) {
			int index = VALID_SHORTNAME_CHARACTERS.indexOf(shortName.substring(i, i+1));
			boolean includeCharacter = true;
			// A character is dropped if it is not in the table, or if it is a digit (index 26 or
			// more) and nothing has been kept yet; once a letter is kept, later digits pass.
			if (index == -1) {
				includeCharacter = false;
			}
			else if (cleanShortName.length() == 0 && index >= 26) {
				includeCharacter = false;
			}
			if (includeCharacter) {
				cleanShortName.append(shortName.substring(i, i+1));
			}
		}
		return cleanShortName.toString();
	}
	
	private boolean isShortNameValid() {
		// Checks the untrimmed text, so a leading or trailing space fails, and because it
		// lowercases first, capitals pass. The digit test applies to position 0 only, so "a1" is
		// valid and "1a" is not.
		String shortName = shortNameText.getText().toLowerCase();
		for (int i=0; i<shortName.length(); i++) {
			int index = VALID_SHORTNAME_CHARACTERS.indexOf(shortName.substring(i, i+1));
			if (index == -1) {
				return false;
			}
			else if (i == 0 && index > 25) {
				return false;
			}
		}
		return true;
	}
}
