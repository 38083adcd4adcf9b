/*
 * Represents one remote project-hosting account as a node in a site tree, holding its logon data,
 * organization and project filter, and building one child node per remote project. The children
 * are loaded in a deferred job: fetchDeferredChildren hands getChildren's result to the collector.
 * getChildSites fetches the project list through a REST client and, when the fetch fails, blocks
 * on the UI thread to show an error dialog that can change the logon or proxy settings and retry
 * once. The class also supplies property-sheet descriptors and values, exports its settings as
 * Properties, and removes its preferences node on discard.
 */
package com.galroto.codesion;

import com.galroto.codesion.api.CloudForgeRestClient;
import com.galroto.codesion.dialogs.ChangeSiteDialog;
import com.galroto.codesion.model.CloudForgeProject;
import com.galroto.desktop.GalroToSiteRoot;
import com.galroto.desktop.ExceptionSite;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.dialogs.ExceptionDetailsErrorDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class CodesionSite extends GalroToSiteRoot implements
        ICodesionSiteElement, IDeferredWorkbenchAdapter {

	public static final String PREF_CODESION_SITES_NODE = "codesionSites"; //$NON-NLS-1$
	/**
	 * Preferences node backing this site, given through setNode; discard is the only method here
	 * that uses it.
	 */
	private Preferences node;
	private String user;
	private String password;
	private String organization;
	private boolean savePassword;
	/**
	 * Null is reported as SHOW_ALL by getShowProjects, and getChildSites filters only when this
	 * equals SHOW_FAVORITE exactly.
	 */
	private String showProjects;// values are all, favorite
	/**
	 * Project ids as decimal strings; showProject parses each one with Integer.parseInt and
	 * compares it to the project's numeric id.
	 */
	private String[] favoriteProjects;
	// whether the site settings have been changed after an access error or not
	private boolean siteChanged = false;

	public static String P_ID_USER = "user"; //$NON-NLS-1$
	public static String P_USER = Messages.CodesionSite_0;
	public static String P_ID_ORGANIZATION = "organization"; //$NON-NLS-1$
	public static String P_ORGANIZATION = Messages.CodesionSite_1;
	public static final String PROPERTIES_DESCRIPTION = "description";
	public static final String PROPERTIES_URL = "url";
	public static final String PROPERTIES_USER = "user";
	public static final String PROPERTIES_PASSWORD = "password";
	public static final String PROPERTIES_SAVE_PASSWORD = "savePassword";
	public static final String PROPERTIES_ORGANIZATION = "organization";
	public static final String PROPERTIES_SHOW_PROJECTS = "showProjects";
	public static final String PROPERTIES_FAVORITE_PROJECTS = "favoriteProjects";
	public static final String SHOW_ALL = "all";
	public static final String SHOW_FAVORITE = "favorite";

	/**
	 * Stays null until setDescriptors runs, so setDescriptors must be called before
	 * getPropertyDescriptors, which dereferences it.
	 */
	public List<PropertyDescriptor> customDescriptors;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getShowProjects() {
		if (showProjects == null) {
			return SHOW_ALL;
		}
		return showProjects;
	}

	public void setShowProjects(String showProjects) {
		this.showProjects = showProjects;
	}

	public String[] getFavoriteProjects() {
		return favoriteProjects;
	}

	public void setFavoriteProjects(String[] favoriteProjects) {
		this.favoriteProjects = favoriteProjects;
	}

	/*
	 * sets the favorite projects from a single string property, in which the
	 * project ids are separated by the _% combination
	 */
	public void setFavoriteProjects(String favoriteProjectsProperty) {
		if (favoriteProjectsProperty == null) {
			this.favoriteProjects = null;
		} else {
			// split takes a regular expression, but "_%" holds no special characters, so it splits
			// literally: "12_%34" gives {"12","34"}. Trailing empty pieces are dropped.
			String[] projects = favoriteProjectsProperty.split("_%");
			setFavoriteProjects(projects);
		}
	}

	public void setNode(Preferences node) {
		this.node = node;
	}

	public static Preferences getParentPreferences() {
		return Activator.getDefault().getInstancePreferences()
				.node(PREF_CODESION_SITES_NODE);
	}

	/**
	 * The dialog opens only when the user or password is null or whitespace-only. It is given this
	 * site, and the result of open is not checked.
	 */
	public void checkCredentials() {
		// if no user/password present check whether user wants to set these
		if (getUser() == null || getUser().trim().length() == 0 || //
				getPassword() == null || getPassword().trim().length() == 0) {

			ChangeSiteDialog dialog = new ChangeSiteDialog(Display
					.getDefault().getActiveShell(), this);

			dialog.open();

		}
	}

	public String getType() {
		return Messages.CodesionSite_7;
	}

	public Image getImage() {
		return Activator.getDefault().getImageRegistry()
				.get("cloudforge.png");
	}

	@Override
	public String getSiteUrl() {
		return "https://app.cloudforge.com"; //$NON-NLS-1$
	}

	public boolean hasChildren() {
		// we always have to check whether the cloud forge sites has children or
		// not
		return true;
	}

	/**
	 * The object argument is ignored; all children are passed to the collector in one call.
	 */
	public void fetchDeferredChildren(Object object,
			IElementCollector collector, IProgressMonitor monitor) {
		IGalroToSite[] sites = getChildren();
		collector.add(sites, monitor);
	}

	/**
	 * A new rule keyed on this site's text is returned on each call.
	 */
	public ISchedulingRule getRule(Object object) {
		return new CodesionSchedulingRule(getText());
	}

	public boolean isContainer() {
		return true;
	}

	protected IGalroToSite[] getChildSites() {
		return getChildSites(true);
	}

	/**
	 * retry true allows the interactive error dialog and one more attempt; the recursive call
	 * passes false, so there are at most two fetches.
	 */
	protected IGalroToSite[] getChildSites(final boolean retry) {
		final boolean showFavorites = showProjects != null
				&& showProjects.equals(SHOW_FAVORITE);
		try {
			List<IGalroToSite> projectSites = new ArrayList<IGalroToSite>();
			CloudForgeRestClient cloudForgeClient = CloudForgeRestClient
					.getCloudForgeClient(
							Activator.getPlatformProxy(getSiteUrl()), getUser(),
							getPassword(), getOrganization());
			CloudForgeProject[] projects = cloudForgeClient.getProjects();
			for (CloudForgeProject project : projects) {
				// Without the favorite filter every project is kept; with it, only projects whose
				// id is in favoriteProjects are kept.
				if (!showFavorites || showProject(project)) {
					CodesionProjectSite site = new CodesionProjectSite(project,
							this);
					site.setDescriptors();
					projectSites.add(site);
				}
			}

			IGalroToSite[] projectSiteArray = new IGalroToSite[projectSites
					.size()];
			projectSites.toArray(projectSiteArray);
			return projectSiteArray;
		} catch (final Exception e) {
			com.galroto.desktop.Activator.handleError(e);

			/*
			 * If we don't have access to the site, show "Change logon
			 * information" button, so users can initially set correct logon
			 * information or retry in case they have been wrong
			 */
			ExceptionSite exceptionSite;
			if (retry) {
				// syncExec blocks this job thread until the dialog closes, so siteChanged is final
				// by the time it is read below.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// Cleared first so an earlier dialog's result cannot trigger a retry.
						siteChanged = false;
						ExceptionDetailsErrorDialog.CustomButton changeSiteButton = new ExceptionDetailsErrorDialog.CustomButton(
								14,
								Messages.CodesionSite_2, false, new Runnable() {
									public void run() {
										ChangeSiteDialog dialog = new ChangeSiteDialog(
												Display.getDefault()
														.getActiveShell(),
												CodesionSite.this);
										// Set true only when the change-logon dialog is confirmed
										// with OK.
										siteChanged = dialog.open() == Dialog.OK;
									}
								});

						ExceptionDetailsErrorDialog.CustomButton reviewProxySettingsButton = new ExceptionDetailsErrorDialog.CustomButton(
								15,
								com.galroto.ee.Messages.SourceForgeSite_2,
								true, new Runnable() {
									public void run() {
										PreferenceDialog pref = PreferencesUtil
												.createPreferenceDialogOn(
														Display.getDefault()
																.getActiveShell(),
														"org.eclipse.ui.net.NetPreferences", //$NON-NLS-1$
														null, null);
										if (pref != null) {
											pref.open();
										}

									}
								});
						// When the exception text contains Messages.CodesionSite_4 it is replaced
						// by the fixed text Messages.CodesionSite_3; otherwise the exception's
						// localized message is shown.
						String message;
						if (e.getMessage() != null
								&& e.getMessage().contains(
										Messages.CodesionSite_4)) {
							message = Messages.CodesionSite_3;
						} else {
							message = e.getLocalizedMessage();
						}
						ExceptionDetailsErrorDialog errorDialog = new ExceptionDetailsErrorDialog(
								Display.getDefault().getActiveShell(),
								"", //$NON-NLS-1$
								Messages.CodesionSite_5,
								new Status(IStatus.ERROR,
										"com.galroto.codesion", //$NON-NLS-1$
										message, e), IStatus.ERROR
										| IStatus.WARNING | IStatus.INFO,
								new ExceptionDetailsErrorDialog.CustomButton[] { changeSiteButton,
										reviewProxySettingsButton });

						int returnCode = errorDialog.open();

						// A dialog return code other than OK_ID also sets siteChanged, so that
						// outcome leads to the single retry as well.
						if (siteChanged == false) {
							siteChanged = (returnCode != IDialogConstants.OK_ID);
						}

					}
				});

				if (siteChanged) {
					return getChildSites(false);

				}
				// Reached when retry was true but no retry was chosen; the child shows the fixed
				// Messages.CodesionSite_3 text instead of the raw error.
				exceptionSite = new ExceptionSite(new Exception(
						Messages.CodesionSite_3));

			} else {
				// On the second attempt the actual exception is kept and no dialog is shown.
				exceptionSite = new ExceptionSite(e);
			}

			// The error node's label is its exception message, so the failure is visible directly
			// in the tree.
			exceptionSite.setText(exceptionSite.getException().getMessage());
			exceptionSite.setParent(this);
			return new IGalroToSite[] { exceptionSite };
		}
	}

	/**
	 * Same fetch as getChildSites, but with no favorite filter, no dialog and no retry; errors are
	 * returned as a single ExceptionSite child.
	 */
	public IGalroToSite[] getAllProjectSites() {
		try {
			List<IGalroToSite> projectSites = new ArrayList<IGalroToSite>();
			CloudForgeRestClient cloudForgeClient = CloudForgeRestClient
					.getCloudForgeClient(
							Activator.getPlatformProxy(getSiteUrl()), getUser(),
							getPassword(), getOrganization());
			CloudForgeProject[] projects = cloudForgeClient.getProjects();
			for (CloudForgeProject project : projects) {
				CodesionProjectSite site = new CodesionProjectSite(project, this);
				site.setDescriptors();
				projectSites.add(site);
			}
			IGalroToSite[] projectSiteArray = new IGalroToSite[projectSites
					.size()];
			projectSites.toArray(projectSiteArray);
			return projectSiteArray;
		} catch (Exception e) {
			com.galroto.desktop.Activator.handleError(e);
			ExceptionSite exceptionSite;
			// Matches the literal "Unauthorized" in the message and replaces it with the
			// Messages.CodesionSite_3 text.
			if (e.getMessage() != null && e.getMessage().contains("Unauthorized")) {
				exceptionSite = new ExceptionSite(new Exception(
						Messages.CodesionSite_3));

			} else {
				exceptionSite = new ExceptionSite(e);
			}
			exceptionSite.setText(exceptionSite.getException().getMessage());
			exceptionSite.setParent(this);
			return new IGalroToSite[] { exceptionSite };
		}
	}

	/**
	 * Linear scan that stops at the first match; a null favorites array hides every project. For
	 * example, favorites {"7","12"} and project id 12 give true.
	 */
	private boolean showProject(CloudForgeProject project) {
		boolean showProject = false;
		if (this.favoriteProjects != null) {
			for (String projectId : this.favoriteProjects) {
				if (Integer.parseInt(projectId) == project.getId()) {
					showProject = true;
					break;
				}
			}
		}
		return showProject;
	}

	/**
	 * Returns true only when a node is set and removing it from the backing store succeeds; a
	 * BackingStoreException is reported and gives false.
	 */
	public boolean discard() {
		if (node != null) {
			try {
				node.removeNode();
				return true;
			} catch (BackingStoreException e) {
				com.galroto.desktop.Activator.handleError(e);
			}
		}
		return false;
	}

	public Properties getProperties() {
		// User, password and organization must be non-null here, because Properties rejects null
		// values. Only these six keys are written.
		Properties properties = new Properties();
		/*
		 * escape slashes in the description
		 */
		properties.setProperty(PROPERTIES_DESCRIPTION, this.getText().replaceAll("/","%slash%"));
		properties.setProperty(PROPERTIES_URL, this.getSiteUrl());
		properties.setProperty(PROPERTIES_USER, this.getUser());
		properties.setProperty(PROPERTIES_PASSWORD, this.getPassword());
		properties.setProperty(PROPERTIES_ORGANIZATION, this.getOrganization());
		properties.setProperty(PROPERTIES_SAVE_PASSWORD, Boolean.toString(this.isSavePassword()));
		return properties;
	}

	/**
	 * Builds three read-only descriptors: description, user and organization. It replaces any
	 * earlier list.
	 */
	public void setDescriptors() {
		customDescriptors = new ArrayList<PropertyDescriptor>();
		customDescriptors.add(new PropertyDescriptor(P_ID_DESCRIPTION,
				P_DESCRIPTION));
		
		customDescriptors.add(new PropertyDescriptor(P_ID_USER, P_USER));
		customDescriptors.add(new PropertyDescriptor(P_ID_ORGANIZATION,
				P_ORGANIZATION));
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return customDescriptors.toArray(new IPropertyDescriptor[customDescriptors.size()]);
	}

	@Override
	public Object getPropertyValue(Object propKey) {
		if (P_ID_USER.equals(propKey)) {
			return getUser();
		}
		if (P_ID_ORGANIZATION.equals(propKey)) {
			// A null organization is shown as an empty string rather than null.
			if (getOrganization() == null) {
				return ""; //$NON-NLS-1$
			}
			return getOrganization();
		}
		// Keys other than user and organization, such as the description, are answered by the
		// superclass.
		return super.getPropertyValue(propKey);
	}

	@Override
	public CloudForgeRestClient getCloudForgeClient() throws Exception {
		// Gets a client using the same proxy, credentials and organization that getChildSites uses
		// for the project fetch.
		return CloudForgeRestClient
				.getCloudForgeClient(Activator.getPlatformProxy(getSiteUrl()),
						getUser(), getPassword(),
						getOrganization());
	}

	@Override
	public CodesionSite getCodesionSite() {
		return this;
	}
	

}
