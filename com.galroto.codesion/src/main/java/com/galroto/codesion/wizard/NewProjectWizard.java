/*
 * Creates a new project on a site and then attaches any checked services to it. A selection page
 * to choose the site comes first only when no site was given. At finish, addProject is called with
 * the page's short and long names, and the returned id is used for each service call. A failed
 * service call is reported but neither stops the other services nor fails the wizard. Only a
 * failure while creating the project keeps the wizard open with the error text.
 */
package com.galroto.codesion.wizard;

import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.Messages;
import com.galroto.desktop.Activator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewProjectWizard extends Wizard implements INewWizard {

    private CodesionSite codesionSite;
    /**
     * Checked at finish together with the page's choice, so no Subversion service is added when it
     * is false. The no-argument constructor sets it false.
     */
    private boolean includeSvn;
    private NewProjectWizardSelectionPage selectionPage;
    private NewProjectWizardMainPage mainPage;
    /**
     * Written inside the Runnable and reset at the start of each finish.
     */
    private Exception addError;

    public NewProjectWizard() {
        this(null, false);
    }

    public NewProjectWizard(CodesionSite codesionSite) {
        this(codesionSite, true);
    }

    public NewProjectWizard(CodesionSite codesionSite, boolean includeSvn) {
        super();
        this.codesionSite = codesionSite;
        this.includeSvn = includeSvn;
    }

    @Override
    public void addPages() {
        super.addPages();

        if (codesionSite == null) {
            selectionPage = new NewProjectWizardSelectionPage();
            addPage(selectionPage);
        }

        mainPage = new NewProjectWizardMainPage();
        addPage(mainPage);

        setWindowTitle(Messages.NewProjectWizard_0);
    }

    @Override
    public boolean performFinish() {

        // Cleared so that an error from an earlier attempt does not fail this one.
        addError = null;
        mainPage.setErrorMessage(null);

        if (selectionPage != null) {
            codesionSite = selectionPage.getSite();
        }

        BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
            public void run() {
                try {
                    // Any throw here skips all the service calls and reaches the outer catch,
                    // which sets addError.
                    int projectId = codesionSite.getCloudForgeClient().addProject(
                            mainPage.getShortName(), mainPage.getLongName());
                    if (includeSvn && mainPage.addSvnService()) {
                        // Each service has its own try, so one failure is reported and the next
                        // service is still tried. The project stays created and the wizard still
                        // returns true.
                        try {
                            codesionSite.getCloudForgeClient().addSvnService(projectId);
                        } catch (Exception e) {
                            Activator.handleError(e);
                        }
                    }
                    if (mainPage.addGitService()) {
                        try {
                            codesionSite.getCloudForgeClient().addGitService(projectId);
                        } catch (Exception e) {
                            Activator.handleError(e);
                        }
                    }
                    if (mainPage.addTeamForgeService()) {
                        try {
                            codesionSite.getCloudForgeClient().addTeamForgeService(projectId);
                        } catch (Exception e) {
                            Activator.handleError(e);
                        }
                    }
                } catch (Exception e) {
                    Activator.handleError(e);
                    addError = e;
                }
            }
        });

        // Set only when project creation, or the code before the service calls, failed.
        if (addError != null) {
            mainPage.setErrorMessage(com.galroto.codesion.Activator.getErrorText(addError));
            return false;
        }

        return true;

    }

    public CodesionSite getCloudForgeSite() {
        // Falls back to the selection page only while no site is known. The first site read is
        // then kept, and performFinish overwrites it from the page.
        if (codesionSite == null) {
            codesionSite = selectionPage.getSite();
        }
        return codesionSite;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    public boolean isIncludeSvn() {
        return includeSvn;
    }

}
