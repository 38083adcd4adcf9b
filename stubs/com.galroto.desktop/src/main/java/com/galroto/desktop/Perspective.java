package com.galroto.desktop;

import com.galroto.desktop.views.GalroToSiteView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Stand-in for the host: the site view beside the Properties view.
 */
public class Perspective implements IPerspectiveFactory {

	public static final String ID = "com.galroto.desktop.perspective"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.addView(GalroToSiteView.ID, IPageLayout.LEFT, 0.5f, layout.getEditorArea());
		layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.RIGHT, 0.5f, GalroToSiteView.ID);
	}
}
