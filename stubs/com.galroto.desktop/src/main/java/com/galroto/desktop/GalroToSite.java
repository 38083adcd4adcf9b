/*
 * Children are fetched once through getChildSites, which gives an empty array here, and are cached
 * until refresh; hasChildren is always false. Properties show the text as the description and the
 * site URL, and setting or resetting them does nothing.
 */
package com.galroto.desktop;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Stand-in for the host: base of every site node. Children are fetched once through getChildSites
 * and kept until refresh.
 */
public class GalroToSite implements IGalroToSite, IWorkbenchAdapter, IPropertySource {

	public static final String P_ID_DESCRIPTION = "description"; //$NON-NLS-1$
	public static final String P_DESCRIPTION = "Description"; //$NON-NLS-1$
	public static final String P_ID_URL = "url"; //$NON-NLS-1$
	public static final String P_URL = "URL"; //$NON-NLS-1$

	protected IGalroToSite[] children;
	private IGalroToSite parent;
	private String text;
	private String siteUrl;

	public IGalroToSite[] getChildren() {
		if (children == null) {
			children = getChildSites();
		}
		return children;
	}

	public IGalroToSite[] getChildren(boolean fetch) {
		return fetch ? getChildren() : children;
	}

	protected IGalroToSite[] getChildSites() {
		return new IGalroToSite[0];
	}

	public void refresh() {
		children = null;
	}

	public IGalroToSite getParent() {
		return parent;
	}

	public void setParent(IGalroToSite parent) {
		this.parent = parent;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public Image getImage() {
		return null;
	}

	public boolean hasChildren() {
		return false;
	}

	public void doubleClick(StructuredViewer viewer) {
	}

	//-- IWorkbenchAdapter
	public Object[] getChildren(Object o) {
		return getChildren();
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		Image image = getImage();
		return image == null ? null : ImageDescriptor.createFromImage(image);
	}

	public String getLabel(Object o) {
		return getText();
	}

	public Object getParent(Object o) {
		return getParent();
	}

	//-- IPropertySource
	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return new IPropertyDescriptor[] { new PropertyDescriptor(P_ID_DESCRIPTION, P_DESCRIPTION),
				new PropertyDescriptor(P_ID_URL, P_URL) };
	}

	public Object getPropertyValue(Object id) {
		if (P_ID_DESCRIPTION.equals(id)) {
			return getText();
		}
		if (P_ID_URL.equals(id)) {
			return getSiteUrl();
		}
		return null;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}
}
