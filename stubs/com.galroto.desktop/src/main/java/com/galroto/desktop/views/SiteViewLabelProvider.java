package com.galroto.desktop.views;

import com.galroto.desktop.IGalroToSite;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Stand-in for the host: labels and icons of site nodes; other elements, such as the pending node
 * of a deferred fetch, through their workbench adapter.
 */
public class SiteViewLabelProvider extends LabelProvider {

	private WorkbenchLabelProvider workbenchLabels = new WorkbenchLabelProvider();

	public String getText(Object element) {
		if (element instanceof IGalroToSite) {
			return ((IGalroToSite) element).getText();
		}
		return workbenchLabels.getText(element);
	}

	public Image getImage(Object element) {
		if (element instanceof IGalroToSite) {
			return ((IGalroToSite) element).getImage();
		}
		return workbenchLabels.getImage(element);
	}

	public void dispose() {
		workbenchLabels.dispose();
		super.dispose();
	}
}
