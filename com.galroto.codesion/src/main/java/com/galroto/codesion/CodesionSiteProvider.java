/*
 * Adds, updates and lists this provider's sites. Each site is kept as a child node under
 * CodesionSite's parent preferences, and its password is kept in GalroToCredentialsStore. addSite,
 * addSite2 and updateSite all go through storeSite, which builds a CodesionSite from a Properties
 * map, may check the credentials while a busy cursor shows, then writes the node and password and
 * notifies the credential listeners. getSites seeds the preconfigured sites once, then rebuilds
 * one CodesionSite per preference child, copying passwords from the legacy Platform authorization
 * store on its first pass. storeSite keeps its per-call state (dialog texts, validationError,
 * successfulConnection) in instance fields.
 */
package com.galroto.codesion;

import com.galroto.codesion.api.CloudForgeRestClient;
import com.galroto.codesion.wizard.NewGalroToSiteWizardCodesionPage;
import com.galroto.desktop.GalroToCredentialsStore;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.IGalroToSiteProvider;
import com.galroto.desktop.ISiteUrlLocator;
import com.galroto.desktop.NoUrlGalroToSiteProvider;
import com.galroto.desktop.PreconfiguredSite;
import com.galroto.desktop.dialogs.ExceptionDetailsErrorDialog;
import com.galroto.desktop.wizards.NewGalroToSiteWizardPage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.osgi.service.prefs.Preferences;

/**
 * getInstance lazily creates one shared provider, but the implicit public constructor still allows
 * separate instances with their own fields.
 */
public class CodesionSiteProvider extends NoUrlGalroToSiteProvider {

    /**
     * Stays null until setId is called.
     */
    private String id;

    /**
     * Display name; getText substitutes "Codesion" while this is null.
     */
    private String text;

    /**
     * Sites seeded by the first getSites call; when null, seeding is skipped.
     */
    private PreconfiguredSite[] preconfiguredSites;

    private String dialogTitle;

    private String question;

    /**
     * Set inside the busy-indicator runnable when the user closes the validation error dialog with
     * anything but OK; storeSite then returns null.
     */
    private boolean validationError;

    /**
     * True only when the REST client was built without an exception during the latest storeSite
     * call; this is the value reported to the credential listeners.
     */
    private boolean successfulConnection;

    /**
     * Replaced by a fresh page on every getNewSiteWizardPages call.
     */
    private NewGalroToSiteWizardCodesionPage codesionPage;

    public static final String ID = "com.galroto.codesion.CodesionSiteProvider"; //$NON-NLS-1$

    /**
     * Key for the username inside the map returned by the legacy authorization store.
     */
    private static final String userKey = "com.galroto.codesion.user"; //$NON-NLS-1$

    /**
     * Key for the password inside that same legacy map.
     */
    private static final String passwordKey = "com.galroto.codesion.password"; //$NON-NLS-1$

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CodesionSiteProvider instance;

    /**
     * Every site loaded in getSites gets this URL, and legacy authorization lookups use it as
     * their prefix.
     */
    public static final String CODESION_URL = "https://app.cloudforge.com"; //$NON-NLS-1$

    /**
     * Returns the stored site, or null when the user rejected a failed credential check.
     */
    public IGalroToSite addSite2(Properties props) {
        return storeSite(props, false);
    }

    public boolean addSite(Properties props) {
        IGalroToSite site = addSite2(props);
        if (site != null) {
            return true;
        }
        return false;
    }

    /**
     * Writes to the preference node named by "description", so a changed description creates a new
     * node and leaves the old one.
     */
    public IGalroToSite updateSite(Properties props) {
        return storeSite(props, true);
    }

    public String getId() {
        return id;
    }

    public Image getImage() {
        return Activator.getDefault().getImageRegistry().get("cloudforge.png");
    }

    public Image getImage(String string) {
        return Activator.getDefault().getImageRegistry().get(string);
    }

    public NewGalroToSiteWizardPage[] getNewSiteWizardPages() {
        // The page is kept in codesionPage so the provider can reach the latest wizard page.
        codesionPage = new NewGalroToSiteWizardCodesionPage("codesion", Messages.CodesionSiteProvider_0, null);
        return new NewGalroToSiteWizardPage[] { codesionPage };
    }

    public PreconfiguredSite[] getPreconfiguredSites() {
        return preconfiguredSites;
    }

    public IGalroToSite[] getSites() {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        // This flag is kept in the plugin preference store, so seeding happens at most once for
        // that store.
        boolean preconfiguredSitesCreated = store.getBoolean("preconfiguredSitesCreated"); //$NON-NLS-1$

        //make sure that if the codesion sites exist that the preconfigured sites is set to true
        if (preconfiguredSitesCreated == false) {
            // Existing site nodes count as already seeded; any failure reading them is ignored and
            // leaves the flag false.
            try {
                String[] parentSiteArray = CodesionSite.getParentPreferences().childrenNames();
                if (parentSiteArray.length > 0) {
                    preconfiguredSitesCreated = true;
                    store.putValue(Messages.CodesionSiteProvider_5, "true"); //$NON-NLS-1$
                }
            } catch (Exception e) {
                //fault tolerant and keep going
            }
        }

        // add the preconfigured sites if this has not already occurred
        if (!preconfiguredSitesCreated && preconfiguredSites != null) {
            // Each preconfigured site becomes the same Properties shape that the wizard passes to
            // storeSite.
            for (PreconfiguredSite preconfiguredSite : preconfiguredSites) {
                Properties site = new Properties();
                site.setProperty("url", preconfiguredSite.getUrl()); //$NON-NLS-1$
                site.setProperty("description", preconfiguredSite.getName()); //$NON-NLS-1$

                if (preconfiguredSite.getUser() != null) {
                    site.setProperty("user", preconfiguredSite.getUser()); //$NON-NLS-1$
                }
                if (preconfiguredSite.getPassword() != null) {
                    site.setProperty("password", preconfiguredSite.getPassword()); //$NON-NLS-1$
                }
                // Extra properties use the form "key=value,key=value":
                // "organization=acme,showProjects=all" gives two properties, while an entry like
                // "a=b=c" or "flag" is skipped.
                String props = preconfiguredSite.getProperties();
                if (props != null) {
                    for (String value : props.split(",")) { //$NON-NLS-1$
                        String[] pair = value.split("="); //$NON-NLS-1$
                        if (pair.length == 2) {
                            String key = pair[0];
                            String val = pair[1];
                            site.setProperty(key, val);
                        }
                    }
                }

                // User and password may both be set, so this can validate and show a dialog; the
                // result is ignored, so a rejected site is simply not stored.
                storeSite(site, false);
            }
            //if the passed in preconfigured sites is not null, consider the sites already created
            store.putValue("preconfiguredSitesCreated", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Once true, the legacy-store migration below is skipped for every site.
        boolean credentialsCleared = store.getBoolean("cfCredentialsCleared"); //$NON-NLS-1$

        // Reads the sites from preferences and creates IGalroToSite objects
        try {
            Collection<IGalroToSite> siteCol = new ArrayList<IGalroToSite>();
            // Each child node's name is the site description and becomes the site text.
            String[] siteNames = CodesionSite.getParentPreferences().childrenNames();
            for (int i = 0; i < siteNames.length; ++i) {
                Preferences prefs = CodesionSite.getParentPreferences().node(siteNames[i]);
                CodesionSite site = new CodesionSite();
                site.setNode(prefs);
                site.setText(siteNames[i]);
                // Loaded sites always use CODESION_URL, whatever "url" value the node holds.
                site.setSiteUrl(CODESION_URL);

                // Migrate the password from the legacy authorization store if not migrated yet
                String orgName = prefs.get("organization", ""); //$NON-NLS-1$ //$NON-NLS-2$
                String username = prefs.get("user", null); //$NON-NLS-1$
                String password = null;
                String nodeName = com.galroto.desktop.Activator.getAuthorizationNodeName(orgName, username);
                // Migration runs only on the first full pass and only when the compatibility auth
                // support is installed.
                if (!credentialsCleared && com.galroto.desktop.Activator.getDefault().isCompatibilityAuthInstalled()) {
                    // A MalformedURLException here reaches the outer catch and aborts the whole
                    // listing, which then returns an empty array.
                    Map info = getAuthorizationInfo(orgName, username);
                    if (info != null) {
                        // When a legacy map exists, its values replace the preference username,
                        // even with null if the key is absent.
                        username = (String) info.get(userKey);
                        password = (String) info.get(passwordKey);
                    }
                    if (username == null) {
                        username = ""; //$NON-NLS-1$
                    }
                    if (password == null) {
                        password = ""; //$NON-NLS-1$
                    }
                    // Store in secure store if password not undefined
                    if (password.length() > 0) {
                        GalroToCredentialsStore.getInstance().setPassword(nodeName, password, true);
                    }
                }

                // The password is read back from the credentials store after migration, so a
                // freshly migrated value is picked up.
                password = GalroToCredentialsStore.getInstance().getPassword(nodeName, true);
                if (username == null) {
                    username = ""; //$NON-NLS-1$
                }
                if (password == null) {
                    password = ""; //$NON-NLS-1$
                }

                site.setShowProjects(prefs.get("showProjects", null)); //$NON-NLS-1$
                site.setFavoriteProjects(prefs.get("favoriteProjects", null)); //$NON-NLS-1$
                site.setUser(username);
                site.setPassword(password);
                // savePassword defaults to true when the node lacks it.
                site.setSavePassword(prefs.getBoolean("savePassword", true)); //$NON-NLS-1$
                site.setOrganization(orgName);
                site.setDescriptors();
                siteCol.add(site);
            }
            // Reached only when every node loaded without an exception, so a failed pass retries
            // the migration next time.
            store.setValue("cfCredentialsCleared", "true");
            IGalroToSite[] sites = new IGalroToSite[siteCol.size()];
            siteCol.toArray(sites);
            return sites;

        } catch (Exception e) {
            // Any failure is reported and the method falls through to an empty array.
            com.galroto.desktop.Activator.handleError(e);
        }

        return new IGalroToSite[0];
    }

    public String getText() {
        return (text == null ? "Codesion" : text); //$NON-NLS-1$
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPreconfiguredSites(PreconfiguredSite[] preconfiguredSites) {
        this.preconfiguredSites = preconfiguredSites;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Orders providers by display text; an object that is not a provider compares as equal (0).
     */
    public int compareTo(Object compareToObject) {
        if (!(compareToObject instanceof IGalroToSiteProvider)) {
            return 0;
        }
        IGalroToSiteProvider sfProvider = (IGalroToSiteProvider) compareToObject;
        return getText().compareTo(sfProvider.getText());
    }

    /**
     * Shared by add and update, and isUpdate only changes dialog wording. The method returns null
     * only when the user rejects a failed validation; otherwise the node and password are written
     * and the new site is returned.
     */
    private IGalroToSite storeSite(Properties props, final boolean isUpdate) {
        // Reset first so the listeners get false whenever validation is skipped or fails on this
        // call.
        successfulConnection = false;
        if (isUpdate) {
            dialogTitle = Messages.CodesionSiteProvider_1;
            question = Messages.CodesionSiteProvider_2;
        } else {
            dialogTitle = Messages.CodesionSiteProvider_3;
            question = Messages.CodesionSiteProvider_4;
        }

        final CodesionSite site = new CodesionSite();

        site.setText(props.getProperty("description")); //$NON-NLS-1$
        site.setSiteUrl(props.getProperty("url")); //$NON-NLS-1$
        site.setUser(props.getProperty("user")); //$NON-NLS-1$
        site.setPassword(props.getProperty("password")); //$NON-NLS-1$
        // A missing savePassword means true; any value other than exactly "true" means false.
        site.setSavePassword("true".equals(props.getProperty("savePassword", "true"))); //$NON-NLS-1$ //$NON-NLS-2$
        site.setOrganization(props.getProperty("organization")); //$NON-NLS-1$
        site.setShowProjects(props.getProperty("showProjects")); //$NON-NLS-1$
        site.setFavoriteProjects(props.getProperty("favoriteProjects")); //$NON-NLS-1$

        //validate credentials if they are both specified
        if (site.getUser() != null && site.getPassword() != null) {
            // Reset here because the runnable only ever sets it to true.
            validationError = false;
            // BusyIndicator.showWhile runs the runnable on the calling thread, so the dialog
            // result is known before validationError is read below.
            BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
                public void run() {
                    try {
                        // Building the client is the check itself: any exception counts as failed
                        // validation.
                        CloudForgeRestClient.getCloudForgeClient(Activator.getPlatformProxy(site.getSiteUrl()),
                                site.getUser(), site.getPassword(), site.getOrganization());
                        successfulConnection = true;
                    } catch (Exception e) {
                        String dialogMessage;
                        if (e.getMessage() != null && e.getMessage().contains("Unauthorized")) {
                            dialogMessage = Messages.CodesionSiteProvider_7;
                        } else {
                            dialogMessage = e.getMessage();
                        }

                        // Adds a custom button (id 15) that opens the platform network preferences
                        // page so the user can check proxy settings.
                        ExceptionDetailsErrorDialog.CustomButton reviewProxySettingsButton = new ExceptionDetailsErrorDialog.CustomButton( //
                                15, com.galroto.ee.Messages.SourceForgeSite_2, false, new Runnable() {
                                    public void run() {
                                        PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(Display.getDefault()
                                                .getActiveShell(), "org.eclipse.ui.net.NetPreferences", null, null);
                                        // The preference dialog is opened only when one was
                                        // created.
                                        if (pref != null) {
                                            pref.open();
                                        }
                                    }
                                });

                        String suggestedText;
                        // The suggestion wording depends on whether the site is being added or
                        // updated.
                        if (isUpdate) {
                            suggestedText = Messages.CodesionSiteProvider_10;
                        } else {
                            suggestedText = Messages.CodesionSiteProvider_11;
                        }
                        String baseMessage;
                        // When the error text contains Messages.CodesionSite_4,
                        // Messages.CodesionSite_3 replaces the raw message; the rest of the
                        // message is built from the same parts in either branch.
                        if (e.getMessage() != null && e.getMessage().contains(Messages.CodesionSite_4)) {
                            baseMessage = Messages.CodesionSite_3 + Messages.CodesionSiteProvider_12 + suggestedText
                                    + Messages.CodesionSiteProvider_13 + com.galroto.ee.Messages.SourceForgeSiteProvider_1;
                        } else {
                            baseMessage = e.getLocalizedMessage() + Messages.CodesionSiteProvider_12 + suggestedText
                                    + Messages.CodesionSiteProvider_13 + com.galroto.ee.Messages.SourceForgeSiteProvider_1;
                        }

                        // The Status wraps the exception so the dialog can show its details; the
                        // mask admits error, warning and info statuses.
                        ExceptionDetailsErrorDialog errorDialog = new ExceptionDetailsErrorDialog(
                                Display.getDefault().getActiveShell(), com.galroto.desktop.Messages.ExceptionSite_errorDetails,
                                "", new Status(IStatus.ERROR, //$NON-NLS-1$
                                        "com.galroto.codesion", baseMessage, e), //$NON-NLS-1$
                                IStatus.ERROR | IStatus.WARNING | IStatus.INFO,
                                new ExceptionDetailsErrorDialog.CustomButton[] { reviewProxySettingsButton }, true);

                        // A return of OK_ID lets the site be stored even though validation failed.
                        // Any other value makes storeSite return null.
                        int retVal = errorDialog.open();
                        if (retVal != IDialogConstants.OK_ID) {
                            validationError = true;
                        }
                    }
                }
            });
            // On rejection nothing is written to preferences or the credentials store.
            if (validationError) {
                return null;
            }
        }

        // Preferences.node creates the node when it does not exist yet, so add and update share
        // this path.
        Preferences prefs = CodesionSite.getParentPreferences().node(props.getProperty("description")); //$NON-NLS-1$
        site.setNode(prefs);
        site.setDescriptors();

        // Only non-null properties are written, so an update that omits a key keeps the node's old
        // value.
        if (props.getProperty("url") != null) { //$NON-NLS-1$
            prefs.put("url", props.getProperty("url")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (props.getProperty("savePassword") != null) { //$NON-NLS-1$
            // Normalised to "true" or "false"; the comparison is case-sensitive, so "TRUE" is
            // stored as "false".
            prefs.put("savePassword", "" + props.getProperty("savePassword").equals("true")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        if (props.getProperty("user") != null) { //$NON-NLS-1$
            prefs.put("user", props.getProperty("user")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (props.getProperty("organization") != null) { //$NON-NLS-1$
            prefs.put("organization", props.getProperty("organization")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (props.getProperty("showProjects") != null) { //$NON-NLS-1$
            prefs.put("showProjects", props.getProperty("showProjects")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (props.getProperty("favoriteProjects") != null) { //$NON-NLS-1$
            prefs.put("favoriteProjects", props.getProperty("favoriteProjects")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        try {
            // If flush throws, the password write is skipped and the error is reported, but the
            // site is still returned.
            prefs.flush(); // store preferences in the file system

            if (props.getProperty("password") != null) { //$NON-NLS-1$
                // The password is persistent only when savePassword is explicitly "true"; an
                // absent value gives false here.
                boolean persistent = "true".equals(props.getProperty("savePassword")); //$NON-NLS-1$ //$NON-NLS-2$
                // Built from the same organization and user as in getSites, so the next load finds
                // this password.
                String nodeName = com.galroto.desktop.Activator.getAuthorizationNodeName(site.getOrganization(), site.getUser());
                GalroToCredentialsStore.getInstance().setPassword(nodeName, props.getProperty("password"), persistent); //$NON-NLS-1$
            }
        } catch (Exception e) {
            com.galroto.desktop.Activator.handleError(e);
        }
        // Listeners get the site and whether this call validated it.
        com.galroto.desktop.Activator.notifyCredentialsValidationListeners(site, successfulConnection);

        return site;

    }

    public ISiteUrlLocator getSiteUrlLocator() {
        return null;
    }

    /**
     * Not synchronized; the first caller creates the shared instance.
     */
    public static CodesionSiteProvider getInstance() {
        if (instance == null) {
            instance = new CodesionSiteProvider();
        }
        return instance;
    }

    /**
     * The lookup first tries a per-account entry: organization "acme" and user "bob" give
     * CODESION_URL + "_acme_bob". If that entry is absent, it falls back to the bare CODESION_URL
     * entry, and it may still return null. A null username becomes "null" in the URL.
     */
    private Map getAuthorizationInfo(String organization, String username) throws MalformedURLException {

        URL siteUrl = new URL(CODESION_URL + "_" + organization + "_" + username);
        Map map = Platform.getAuthorizationInfo(siteUrl, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (map == null) {
            siteUrl = new URL(CODESION_URL);
            map = Platform.getAuthorizationInfo(siteUrl, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return map;
    }

}
