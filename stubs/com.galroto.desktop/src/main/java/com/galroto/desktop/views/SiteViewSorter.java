package com.galroto.desktop.views;

import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Stand-in for the host: site nodes in the order of their labels.
 */
@SuppressWarnings("deprecation")
public class SiteViewSorter extends ViewerSorter {
}
