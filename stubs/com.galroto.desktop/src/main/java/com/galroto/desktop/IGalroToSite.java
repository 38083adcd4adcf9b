package com.galroto.desktop;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Stand-in for the host: a node of the site view.
 */
public interface IGalroToSite {

	IGalroToSite[] getChildren();

	/**
	 * With fetch false, only what is already fetched is returned (null when nothing is).
	 */
	IGalroToSite[] getChildren(boolean fetch);

	IGalroToSite getParent();

	void setParent(IGalroToSite parent);

	String getText();

	void setText(String text);

	String getSiteUrl();

	Image getImage();

	boolean hasChildren();

	void refresh();

	void doubleClick(StructuredViewer viewer);
}
