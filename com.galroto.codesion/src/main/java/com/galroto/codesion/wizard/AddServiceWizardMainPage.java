/*
 * Wizard page with one check box per service type. Git and TeamForge boxes are always created. The
 * Subversion box is created only when the wizard's isIncludeSvn is true, so svnButton may be null
 * and each use checks for it. When the page is shown for a site other than the last one, it
 * re-enables the boxes, asks the server for the project's existing services and disables the boxes
 * for those. The page is complete when at least one box is checked. AddServiceWizard reads the
 * choices through the add methods and calls the disable methods after each successful add.
 */
package com.galroto.codesion.wizard;

import com.galroto.codesion.CodesionProjectSite;
import com.galroto.codesion.model.CloudForgeService;
import com.galroto.desktop.Activator;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class AddServiceWizardMainPage extends WizardPage {

    private Button svnButton;
    private Button gitButton;
    private Button teamForgeButton;
    /**
     * Site whose services were last loaded. setVisible compares it by reference to skip reloading
     * when the same site is shown again.
     */
    private CodesionProjectSite projectSite;

    public AddServiceWizardMainPage() {
        super("mainPage", "Select Services", Activator.getDefault()
                .getImageDescriptor("newsite_wizban.png"));
        // Starts incomplete, so Finish is unavailable until a box is checked.
        setPageComplete(false);
    }

    public void createControl(Composite parent) {

        // The cast requires the page to be hosted by AddServiceWizard.
        AddServiceWizard wizard = (AddServiceWizard) getWizard();

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        gitButton = new Button(composite, SWT.CHECK);
        gitButton.setText("Git");
        gitButton.setImage(com.galroto.codesion.Activator.getDefault().getImage("git16.png"));

        if (wizard.isIncludeSvn()) {
            svnButton = new Button(composite, SWT.CHECK);
            svnButton.setText("Subversion");
            svnButton.setImage(com.galroto.codesion.Activator.getDefault().getImage("source-svn.gif"));
        }

        teamForgeButton = new Button(composite, SWT.CHECK);
        teamForgeButton.setText("TeamForge");
        teamForgeButton.setImage(com.galroto.codesion.Activator.getDefault().getImage("ctf-16.png"));


        // A single listener is shared by every box and recomputes completeness on each toggle.
        SelectionListener selectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setPageComplete(canFinish());
            }
        };

        if (svnButton != null)
            svnButton.addSelectionListener(selectionListener);
        gitButton.addSelectionListener(selectionListener);
        teamForgeButton.addSelectionListener(selectionListener);

        setMessage("Select the services to add to your project.");
        setControl(composite);

    }

    @Override
    public void setVisible(boolean visible) {

        super.setVisible(visible);

        final AddServiceWizard wizard = (AddServiceWizard) getWizard();
        if (visible) {
            // On the first showing projectSite is null, so the services always load. Example: the
            // user picks site A, goes back and picks B, and the page reloads for B. Returning to A
            // reloads again, because the last site loaded was B.
            if (projectSite != wizard.getProjectSite()) {
                // Re-enabling first keeps boxes disabled for the previous site's services from
                // carrying over to this site.
                if(svnButton != null)
                    svnButton.setEnabled(true);
                gitButton.setEnabled(true);
                teamForgeButton.setEnabled(true);

                BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
                    public void run() {
                        try {
                            CloudForgeService[] services = wizard.getProjectSite()
                                    .getCloudForgeClient().getServices(
                                                    wizard.getProjectSite().getProject().getId());
                            // Types are matched by the exact strings "svn", "git" and "teamforge".
                            // Other types leave every box unchanged.
                            for (CloudForgeService service : services) {
                                if (service.getType().equals("svn") && svnButton != null) {
                                    svnButton.setSelection(false);
                                    svnButton.setEnabled(false);
                                } else if (service.getType().equals("git")) {
                                    disableGitService();
                                } else if (service.getType().equals("teamforge")){
                                    disableTeamForgeService();
                                }
                            }
                        } catch (Exception e) {
                            // On failure the error is reported, and the boxes stay enabled with
                            // their current check state.
                            Activator.handleError(e);
                        }
                    }
                });

            }
            projectSite = wizard.getProjectSite();
            // Recomputed here because the disabling above may have unchecked boxes without firing
            // the selection listener.
            setPageComplete(canFinish());
        }
    }

    private boolean canFinish() {

        if ((svnButton != null && svnButton.getSelection()) || gitButton.getSelection()
                || teamForgeButton.getSelection()) {
            return true;
        }

        return false;

    }

    public boolean addGitService() {
        return gitButton.getSelection();
    }

    /**
     * Always false when the page was built without a Subversion box.
     */
    public boolean addSvnService() {
        if (svnButton != null && svnButton.getSelection()) {
            return true;
        }

        return false;
    }

    public boolean addTeamForgeService() {
        return teamForgeButton.getSelection();
    }

    /**
     * Called after the service has been added, and for a service the project already has.
     * Unchecking the box stops a retried Finish from adding it again.
     */
    public void disableGitService() {
        gitButton.setSelection(false);
        gitButton.setEnabled(false);
    }

    /**
     * Same as disableGitService, and does nothing when there is no Subversion box.
     */
    public void disableSvnService() {
        if (svnButton != null) {
            svnButton.setSelection(false);
            svnButton.setEnabled(false);
        }
    }

    public void disableTeamForgeService() {
        teamForgeButton.setSelection(false);
        teamForgeButton.setEnabled(false);
    }


}
