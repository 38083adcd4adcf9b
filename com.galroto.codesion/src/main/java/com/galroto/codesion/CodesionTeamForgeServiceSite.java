/*
 * Models a service under a Codesion site that points at a project on a separate forge server.
 * getChildSites resolves that project into a ProjectSite, using SourceForgeSiteProvider's
 * registered site for the server or, failing that, a hidden one built from teamforgeLogin and the
 * parent site's password, then finds the project by path through SoapClient. User, password,
 * connection URL and keystore come from that project's site when it is the only child. URLs that
 * do not match fall back to the base class.
 */
package com.galroto.codesion;

import com.galroto.codesion.model.CloudForgeService;
import com.galroto.desktop.ExceptionSite;
import com.galroto.desktop.IArtifactLogMessageProvider;
import com.galroto.desktop.IGalroToSite;
import com.galroto.ee.IConnectionInfoProvider;
import com.galroto.ee.ProjectSite;
import com.galroto.ee.SourceForgeSite;
import com.galroto.ee.SourceForgeSiteProvider;
import com.galroto.ee.tracker.core.Keystore;
import com.galroto.ee.webclient.SoapClient;

import java.rmi.RemoteException;

public class CodesionTeamForgeServiceSite extends CodesionServiceSite implements IConnectionInfoProvider,
                IArtifactLogMessageProvider {

    /**
     * Used as the user of the hidden site created when no site is registered for the server; the
     * password comes from the parent CodesionSite.
     */
    private String teamforgeLogin;

    public CodesionTeamForgeServiceSite(CloudForgeService service, String teamforgeLogin) {
        super(service);
        this.teamforgeLogin = teamforgeLogin;
    }

    public String getTeamforgeLogin() {
        return teamforgeLogin;
    }

    @Override
    public boolean hasChildren() {
        // Always reported as expandable, even before any child has been fetched.
        return true;
    }

    @Override
    protected IGalroToSite[] getChildSites() {
        String serviceUrl = getService().getUrl();
        if (serviceUrl != null) {
            // A URL containing this message text is refreshed from the REST client to get the
            // current URL; on failure the error is reported and the old URL is kept.
            if (serviceUrl.indexOf(Messages.CodesionTeamForgeServiceSite_0) != -1) {
                try {
                    CloudForgeService service = getCloudForgeClient().getService(getService().getId());
                    if (service != null) {
                        serviceUrl = service.getUrl();
                    }
                } catch (Exception e) {
                    com.galroto.desktop.Activator.handleError(e);
                }
                // A URL that still contains "/sf/sfmain/" gives a single ExceptionSite child
                // instead of a project.
                if (serviceUrl.indexOf("/sf/sfmain/") != -1) { //$NON-NLS-1$
                    ExceptionSite exceptionSite = new ExceptionSite(
                            new Exception(Messages.CodesionTeamForgeServiceSite_2));
                    return new IGalroToSite[] { exceptionSite };
                }
            }
            int index = serviceUrl.indexOf("/sf/projects/"); //$NON-NLS-1$
            if (index != -1) {
                String teamForgeUrl = serviceUrl.substring(0, index);
                String projectPath = "projects." + serviceUrl.substring(index + 13); //$NON-NLS-1$
                // A registered site for this server URL is reused; otherwise a hidden site is
                // built here, and tracker data is downloaded only when no task repository exists
                // for it.
                SourceForgeSite sourceForgeSite = SourceForgeSiteProvider.getInstance().getSite(teamForgeUrl);
                if (sourceForgeSite == null) {
                    sourceForgeSite = new SourceForgeSite();
                    sourceForgeSite.setSiteUrl(teamForgeUrl);
                    sourceForgeSite.setUser(teamforgeLogin);
                    sourceForgeSite.setPassword(getCodesionSite().getPassword());
                    sourceForgeSite.setText(teamForgeUrl);
                    sourceForgeSite.setShowFavoriteToolsOnly(true);
                    sourceForgeSite.setShowProjects("all"); //$NON-NLS-1$
                    sourceForgeSite.setHidden(true);
                    if (!SourceForgeSiteProvider.getInstance().isTaskRepositoryCreated(sourceForgeSite)) {
                        SourceForgeSiteProvider.getInstance().downloadTrackerData(sourceForgeSite);
                    }
                }
                SoapClient soapClient = SoapClient.getSoapClient(sourceForgeSite);
                try {
                    ProjectSite projectSite = soapClient.getProjectByPath(projectPath);
                    // A null project falls through to the base-class children, while a
                    // RemoteException becomes an ExceptionSite child.
                    if (projectSite != null) {
                        projectSite.setParent(sourceForgeSite);
                        projectSite.setTeamForgeSite(sourceForgeSite);
                        projectSite.setHideSourceCode(true);
                        projectSite.setDescriptors();
                        return new IGalroToSite[] { projectSite };
                    }
                } catch (RemoteException e) {
                    ExceptionSite exceptionSite = new ExceptionSite(e);
                    return new IGalroToSite[] { exceptionSite };
                }

            }
        }
        return super.getChildSites();
    }

    @Override
    public String getUserId() {
        // getUserId, getPassword, getConnectionUrl and getKeystore all return null when no
        // delegate is found.
        IConnectionInfoProvider delegateCip = getDelegateConnectionInfoProvider();
        return delegateCip == null ? null : delegateCip.getUserId();
    }

    @Override
    public String getPassword() {
        IConnectionInfoProvider delegateCip = getDelegateConnectionInfoProvider();
        return delegateCip == null ? null : delegateCip.getPassword();
    }

    @Override
    public String getConnectionUrl() {
        IConnectionInfoProvider delegateCip = getDelegateConnectionInfoProvider();
        return delegateCip == null ? null : delegateCip.getConnectionUrl();
    }

    @Override
    public Keystore getKeystore() {
        IConnectionInfoProvider delegateCip = getDelegateConnectionInfoProvider();
        return delegateCip == null ? null : delegateCip.getKeystore();
    }

    /**
     * A delegate is found only when getChildren(false) yields exactly one ProjectSite; an
     * ExceptionSite child or base-class children give null.
     */
    private IConnectionInfoProvider getDelegateConnectionInfoProvider() {
        IGalroToSite[] fetchedChildren = getChildren(false);
        if (fetchedChildren != null) {
            if (fetchedChildren.length == 1 && fetchedChildren[0] instanceof ProjectSite) {
                ProjectSite tfProject = (ProjectSite) fetchedChildren[0];
                return tfProject.getSourceForgeSite();
            }
        }
        return null;
    }

    /**
     * Only the "teamforge" type is handled: id "artf1" with summary "Fix" gives
     * "[t:artf1,s:teamforge]: Fix", and a null summary leaves just the prefix. Other types return
     * null.
     */
    public String getArtifactLogMessage(String artifactType, String artifactId, String artifactSummary) {
        if (artifactType.equals("teamforge")) { //$NON-NLS-1$
            StringBuffer logMessage = new StringBuffer();
			logMessage.append(
                    "[t:" + artifactId + ",s:" + artifactType + "]: "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (artifactSummary != null) {
                logMessage.append(artifactSummary);
            }
            return logMessage.toString();
        }
        return null;
    }
}
