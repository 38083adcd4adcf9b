/*
 * Adds Subversion, Git and TeamForge services to an existing project. When no project site is
 * given, a project selection page comes before the service page, and the site is read from that
 * page at finish. performFinish runs the client calls under a busy cursor. For each checked
 * service it calls the server, records the type on the project and clears that service's box. The
 * first exception stops the rest, and the wizard stays open with the error text shown on the page.
 */
package com.galroto.codesion.wizard;

import com.galroto.codesion.CodesionProjectSite;
import com.galroto.desktop.Activator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class AddServiceWizard extends Wizard implements INewWizard {

    private CodesionProjectSite projectSite;
    /**
     * Decides whether the service page offers a Subversion box. The no-argument constructor sets
     * it false and the site-only constructor sets it true.
     */
    private boolean includeSvn;
    /**
     * Set from inside the Runnable, which cannot assign a local variable, and reset at the start
     * of each finish.
     */
    private Exception addError;
    /**
     * Becomes true after any service is added and is never cleared, even if a later Finish fails.
     */
    private boolean serviceAdded;

    private ProjectSelectionWizardPage selectionPage;
    private AddServiceWizardMainPage mainPage;

    public AddServiceWizard() {
        this(null, false);
    }

    public AddServiceWizard(CodesionProjectSite projectSite) {
        this(projectSite, true);
    }

    public AddServiceWizard(CodesionProjectSite projectSite, boolean includeSvn) {
        super();
        this.projectSite = projectSite;
        this.includeSvn = includeSvn;
    }

    @Override
    public void addPages() {
        super.addPages();

        // The selection page exists only when no site was given, and later code tests it for null
        // to decide where the site comes from.
        if (projectSite == null) {
            selectionPage = new ProjectSelectionWizardPage();
            addPage(selectionPage);
        }

        mainPage = new AddServiceWizardMainPage();
        addPage(mainPage);

        setWindowTitle("Add Service");
    }

    @Override
    public boolean performFinish() {

        // Cleared so that an error from an earlier Finish does not make this attempt fail.
        addError = null;
        mainPage.setErrorMessage(null);

        if (selectionPage != null) {
            projectSite = selectionPage.getProjectSite();
        }

        // showWhile runs the Runnable on the calling thread before returning, so addError is final
        // by the check below.
        BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
            public void run() {
                try {
                    // If a later call throws, the services already added stay added and their
                    // boxes stay cleared, so a retried Finish sends only the rest.
                    if (mainPage.addSvnService()) {
                        projectSite.getCloudForgeClient().addSvnService(
                                projectSite.getProject().getId());
                        projectSite.getProject().addServiceType("svn");
                        serviceAdded = true;
                        mainPage.disableSvnService();
                    }
                    if (mainPage.addGitService()) {
                        projectSite.getCloudForgeClient().addGitService(
                                projectSite.getProject().getId());
                        projectSite.getProject().addServiceType("git");
                        serviceAdded = true;
                        mainPage.disableGitService();
                    }
                    if (mainPage.addTeamForgeService()) {
                        projectSite.getCloudForgeClient().addTeamForgeService(
                                projectSite.getProject().getId());
                        projectSite.getProject().addServiceType("teamforge");
                        serviceAdded = true;
                        mainPage.disableTeamForgeService();
                    }
                } catch (Exception e) {
                    Activator.handleError(e);
                    addError = e;
                }
            }
        });

        // Returning false keeps the wizard open, so the user can retry.
        if (addError != null) {
            mainPage.setErrorMessage(com.galroto.codesion.Activator.getErrorText(addError));
            return false;
        }

        return true;

    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    public boolean isIncludeSvn() {
        return includeSvn;
    }

    public boolean isServiceAdded() {
        return serviceAdded;
    }

    public CodesionProjectSite getProjectSite() {
        // Re-read on every call, so callers get the site currently chosen on the selection page.
        if (selectionPage != null) {
            projectSite = selectionPage.getProjectSite();
        }
        return projectSite;
    }

}
