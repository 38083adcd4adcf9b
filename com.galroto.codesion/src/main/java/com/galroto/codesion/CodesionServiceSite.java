/*
 * Generic node for one CloudForge service. The icon is chosen by service type, and the label
 * defaults to the service name. Double-clicking opens the service's browse URL. The property sheet
 * lists only the URLs the service actually has, so setDescriptors must run before
 * getPropertyDescriptors.
 */
package com.galroto.codesion;

import com.galroto.codesion.model.CloudForgeService;
import com.galroto.desktop.IWebBrowsable;
import com.galroto.desktop.Utils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class CodesionServiceSite extends AbstractCodesionSite implements IWebBrowsable {

	/**
	 * The REST model this node shows; every URL, the type and the name are read from it.
	 */
	private CloudForgeService service;
	public List<PropertyDescriptor> customDescriptors;
	/**
	 * Property keys matched in getPropertyValue, each paired with its display label.
	 */
	public static String P_ID_HTTPS_URL = "httpsUrl";
	public static String P_HTTPS_URL = "HTTPS Url";
	public static String P_ID_SSH_URL = "sshUrl";
	public static String P_SSH_URL = "SSH Url";
	public static String P_ID_BROWSE_URL = "browseUrl";
	public static String P_BROWSE_URL = "Browse Url";
	public static String P_ID_ADMINISTER_URL = "administrationUrl";
	public static String P_ADMINISTER_URL = "Administration Url";
	
	/**
	 * No parent is set here; the creator must call setParent.
	 */
	public CodesionServiceSite(CloudForgeService serviceResponse) {
		super();
		this.service = serviceResponse;
	}

	public Image getImage() {
		// Unsupported types get null, since getServiceImage has no icon for them.
		return Activator.getDefault().getServiceImage(service.getType());
	}
	
	public String getSiteUrl() {
		return service.getUrl();
	}
	
	public String getText() {
		// Text set with setText wins. For example, a cvs site labelled with the project short name
		// shows that name, not the service name.
		String text = super.getText();
		if (text == null) {
			text = service.getServiceName();
		}
		return text;
	}
	
	public void doubleClick(StructuredViewer viewer) {
		try {
			// A null browse URL makes the URL constructor throw MalformedURLException, which is
			// caught and reported.
			URL browseUrl = new URL(service.getBrowseUrl());
			Utils.createBrowser().openURL(browseUrl);
		} catch(Exception e) {
			com.galroto.desktop.Activator.handleError(e);
		}
	}

	public void openWithWebBrowser() {
		doubleClick(null);
	}
	
	public CloudForgeService getService() {
		return this.service;
	}
	
    /**
     * Sets the CodesionServiceSite's detail view descriptor
     * properties.
     */
    public void setDescriptors()
    {
    	// set the descriptor elements
        customDescriptors = new ArrayList<PropertyDescriptor>();
        // The HTTPS row is left out when it is null or equal to the browse URL. For example,
        // identical HTTPS and browse URLs give only the browse row.
        if (service.getHttpsUrl() != null &&
        		! service.getHttpsUrl().equals(service.getBrowseUrl())) {
        	customDescriptors.add(new PropertyDescriptor(P_ID_HTTPS_URL, P_HTTPS_URL));
        }
        // The SSH, browse and administration rows each appear only when that URL is non-null.
        if (service.getSshUrl() != null) {
        	customDescriptors.add(new PropertyDescriptor(P_ID_SSH_URL, P_SSH_URL));
        }
        if (service.getBrowseUrl() != null) {
        	customDescriptors.add(new PropertyDescriptor(P_ID_BROWSE_URL, P_BROWSE_URL));
        }
        if (service.getAdministerUrl() != null) {
        	customDescriptors.add(new PropertyDescriptor(P_ID_ADMINISTER_URL, P_ADMINISTER_URL));
        }
    }
 
	/**
	 * Throws NullPointerException if setDescriptors has not been called, because customDescriptors
	 * is still null.
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
        return customDescriptors.toArray(new IPropertyDescriptor[customDescriptors.size()]);
 	}
	
    @Override
	public Object getPropertyValue( Object propKey ){
    	// For the four URL keys, the service value is returned as is, even when null. Any other
    	// key goes to the superclass.
    	if (P_ID_HTTPS_URL.equals(propKey)) {
        	return service.getHttpsUrl();
    	} else if (P_ID_SSH_URL.equals(propKey)) {
    		return service.getSshUrl();
    	} else if (P_ID_BROWSE_URL.equals(propKey)) {
    		return service.getBrowseUrl();
    	} else if (P_ID_ADMINISTER_URL.equals(propKey)) {
    		return service.getAdministerUrl();
    	} else {
	        return super.getPropertyValue(propKey);
    	}
    }
}
