/*
 * Models one CloudForge project, shown under the top-level CodesionSite. Expanding the node makes
 * one REST call for the project's services. svn services are turned into sites by repository site
 * providers. Other supported types become plain, git or TeamForge service sites, and unsupported
 * types are dropped. Any failure turns the children into a single ExceptionSite. The node also
 * feeds a property sheet with project fields and opens the project page in a browser.
 */
package com.galroto.codesion;

import com.galroto.codesion.model.CloudForgeProject;
import com.galroto.codesion.model.CloudForgeService;
import com.galroto.desktop.ExceptionSite;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.IWebBrowsable;
import com.galroto.desktop.Utils;
import com.galroto.ee.IRepositorySiteProvider;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Site model for a Cloudforge Project
 */
public class CodesionProjectSite extends AbstractCodesionSite implements IWebBrowsable {

	private CloudForgeProject project;
	/**
	 * Filled lazily by getTeamforgeLogin and then reused for each TeamForge child.
	 */
	private String teamforgeLogin;
	
	/**
	 * Each P_ID_ constant is a key matched in getPropertyValue; each paired constant is the label
	 * shown for that key.
	 */
	public static String P_ID_ID = "id";
	public static String P_ID =  Messages.CodesionProjectSite_0;
	public static String P_ID_LONGNAME = "long";
	public static String P_LONGNAME = Messages.CodesionProjectSite_1;
	public static String P_ID_SHORTNAME = "short";
	public static String P_SHORTNAME = Messages.CodesionProjectSite_2;
	public static String P_ID_ORG_ID = "Organization Id";
	public static String P_ORG_ID = Messages.CodesionProjectSite_3;
	/**
	 * Null until setDescriptors runs, which must happen before getPropertyDescriptors is called.
	 */
	public List<PropertyDescriptor> customDescriptors;
	
	/**
	 * The parent is set here, and the label comes from the project's long name.
	 */
	public CodesionProjectSite(CloudForgeProject project, CodesionSite parent) {
		this.project = project;
		setParent(parent);
		setText(project.getLongName());
	}

	public Image getImage() {
		return Activator.getDefault().getImageRegistry().get(Activator.IMG_PROJECT);
	}

	public CloudForgeProject getProject() {
		return project;
	}
	
	@Override
	public boolean hasChildren() {
		return true;
	}

	/**
	 * The viewer argument is not used, which is why openWithWebBrowser can pass null. Bad URLs and
	 * browser errors are reported through handleError.
	 */
	public void doubleClick(StructuredViewer viewer) {
		try {
			URL browseUrl = new URL(getSiteUrl());
			Utils.createBrowser().openURL(browseUrl);
		} catch(Exception e) {
			com.galroto.desktop.Activator.handleError(e);
		}
	}

	public void openWithWebBrowser() {
		doubleClick(null);
	}

	public String getSiteUrl() {
		// The URL is the fixed projects path with the numeric project id appended.
		return "https://app.cloudforge.com/projects/" + project.getId();
	}

	@Override
	protected IGalroToSite[] getChildSites() {
		try {
			List<IGalroToSite> children = new ArrayList<IGalroToSite>();
			// One REST request per call, using the client built from the top-level site's
			// credentials.
			CloudForgeService[] services = getCloudForgeClient().getServices(project.getId());
			for (CloudForgeService service: services) {
				// Providers are asked in order, and the first non-null site wins. If no provider
				// returns one, the svn service gets no child.
				if (service.getType().equals("svn")) {
					// get svn service sites through the site provider extension point
					IRepositorySiteProvider[] providers = com.galroto.ee.Activator.getDefault().getRepositorySiteProviders();
					for (IRepositorySiteProvider provider : providers) {
						IGalroToSite site = provider.getRepositorySite(service.getUrl(), 
								project.getShortName(), service);
						if (site != null) {
							children.add(site);
							break;
						}
					}
				} else if (Activator.supportsServiceType(service.getType())) {
					// git services can be cloned only when EGit is available
					boolean cloneableGit = false;
					// Without EGit, a git service becomes a plain CodesionServiceSite rather than
					// a CodesionGitServiceSite.
					if (service.getType().equals("git")) {
						cloneableGit = com.galroto.desktop.Activator.isEgitAvailable();
					}
					
					CodesionServiceSite site;
					if (cloneableGit) {
						site = new CodesionGitServiceSite(service);
					} else if (service.getType().equals("teamforge")) {
						// getTeamforgeLogin may make a REST call; any exception it throws reaches
						// the catch below.
						site = new CodesionTeamForgeServiceSite(service, getTeamforgeLogin());
					} else {
						site = new CodesionServiceSite(service);
					}
					// The parent is set before descriptors so the site is linked into the tree.
					// setDescriptors reads the service URLs.
					site.setParent(this);
					site.setDescriptors();
					// Other types keep a null text, so CodesionServiceSite.getText falls back to
					// the service name.
					if (service.getType().equals("cvs") ||
							service.getType().equals("git")) {
						// CVS and git services are labelled with the project shortname
						site.setText(project.getShortName());
					}
					children.add(site);
				}
			}
			return children.toArray(new IGalroToSite[children.size()]);
		} catch(Exception e) {
			com.galroto.desktop.Activator.handleError(e);
			ExceptionSite exSite = new ExceptionSite(e);
			exSite.setText(e.getMessage());
			exSite.setParent(this);
			return new IGalroToSite[] { exSite };
		}
	}
	
	/**
	 * Fetched once and cached. If the fetch returns null, the next call asks again.
	 */
	public String getTeamforgeLogin() throws Exception {
		if (this.teamforgeLogin == null)
			this.teamforgeLogin = getCloudForgeClient().getCurrentUser().getTeamforgeLogin();
		return this.teamforgeLogin;
	}
	
    /**
     * Sets the CodesionProjectSite's detail view descriptor
     * properties.
     */
    public void setDescriptors()
    {
    	// set the descriptor elements
        customDescriptors = new ArrayList<PropertyDescriptor>();
        // P_ID_URL and P_ID_DESCRIPTION come from a supertype; their values are answered in
        // getPropertyValue, the description directly and the URL by super.
        customDescriptors.add(new PropertyDescriptor(P_ID_URL, P_URL));
        customDescriptors.add(new PropertyDescriptor(P_ID_DESCRIPTION, P_DESCRIPTION));
        customDescriptors.add(new PropertyDescriptor(P_ID_ID, P_ID));
        customDescriptors.add(new PropertyDescriptor(P_ID_LONGNAME, P_LONGNAME));
        customDescriptors.add(new PropertyDescriptor(P_ID_SHORTNAME, P_SHORTNAME));
        customDescriptors.add(new PropertyDescriptor(P_ID_ORG_ID, P_ORG_ID));
    }
    
    //-- IPropertySource implementation
    
	public IPropertyDescriptor[] getPropertyDescriptors() {
        // Returns the list built by the most recent setDescriptors call.
        return customDescriptors.toArray(new IPropertyDescriptor[customDescriptors.size()]);
 	}
	
    /**
     * Project fields are answered here. For example, organization id 7 yields "7". When no branch
     * matched, or the description was null, the superclass value is converted to a string, or ""
     * when the superclass has none.
     */
    @Override
	public Object getPropertyValue( Object propKey ){
    	String value = null;
    	if (P_ID_DESCRIPTION.equals(propKey)) {
        	value = project.getDescription();
		} else if (P_ID_ID.equals(propKey)) {
			value = Integer.toString(project.getId());
		} else if (P_ID_LONGNAME.equals(propKey)) {
			value = project.getLongName();
		} else if (P_ID_SHORTNAME.equals(propKey)) {
			value = project.getShortName();
		} else if (P_ID_ORG_ID.equals(propKey)) {
			value = Integer.toString(project.getOrganizationId());
		}
    	
    	if (value == null) {
	        if (super.getPropertyValue(propKey) == null) {
	        	value = "";
	        } else {
	        	value = super.getPropertyValue(propKey).toString();
	        }
    	}
    	return value;
    }
}
