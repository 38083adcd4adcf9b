package com.galroto.desktop.views;

import com.galroto.desktop.Activator;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.IGalroToSiteProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;

/**
 * Stand-in for the host: the site view, a tree of every site provider's sites and of the root
 * sites added to it. A site read again stands for the node of the same kind, parent and label.
 */
public class GalroToSiteView extends ViewPart {

	public static final String ID = "com.galroto.desktop.views.GalroToSiteView"; //$NON-NLS-1$

	private TreeViewer viewer;
	private List<IGalroToSite> sites;
	private List<IGalroToSite> addedSites = new ArrayList<IGalroToSite>();

	public static GalroToSiteView getView() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		return page == null ? null : (GalroToSiteView) page.findView(ID);
	}

	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		final DeferredTreeContentManager manager = new DeferredTreeContentManager(viewer, getSite());
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				if (sites == null) {
					sites = new ArrayList<IGalroToSite>();
					for (IGalroToSiteProvider provider : Activator.getSiteProviders()) {
						sites.addAll(Arrays.asList(provider.getSites()));
					}
				}
				List<IGalroToSite> all = new ArrayList<IGalroToSite>(sites);
				all.addAll(addedSites);
				return all.toArray();
			}

			public Object[] getChildren(Object element) {
				if (element instanceof IDeferredWorkbenchAdapter) {
					return manager.getChildren(element);
				}
				return element instanceof IGalroToSite ? ((IGalroToSite) element).getChildren() : new Object[0];
			}

			public Object getParent(Object element) {
				return element instanceof IGalroToSite ? ((IGalroToSite) element).getParent() : null;
			}

			public boolean hasChildren(Object element) {
				return element instanceof IGalroToSite && ((IGalroToSite) element).hasChildren();
			}

			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}

			public void dispose() {
			}
		});
		viewer.setComparer(new IElementComparer() {
			public boolean equals(Object a, Object b) {
				return a == b || a instanceof IGalroToSite && b instanceof IGalroToSite && a.getClass() == b.getClass()
						&& Objects.equals(((IGalroToSite) a).getText(), ((IGalroToSite) b).getText())
						&& equals(((IGalroToSite) a).getParent(), ((IGalroToSite) b).getParent());
			}

			public int hashCode(Object element) {
				return element instanceof IGalroToSite ? Objects.hashCode(((IGalroToSite) element).getText())
						: element.hashCode();
			}
		});
		viewer.setLabelProvider(new SiteViewLabelProvider());
		viewer.setSorter(new SiteViewSorter());
		viewer.addDoubleClickListener(event -> {
			Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (element instanceof IGalroToSite) {
				((IGalroToSite) element).doubleClick(viewer);
			}
		});
		MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuManager, viewer);
		getSite().setSelectionProvider(viewer);
		viewer.setInput(getViewSite());
	}

	public TreeViewer getViewer() {
		return viewer;
	}

	/**
	 * Reads the sites of every provider again.
	 */
	public void refresh() {
		sites = null;
		viewer.refresh();
	}

	public void refresh(Object element) {
		viewer.refresh(element);
	}

	public void addRootSite(IGalroToSite site) {
		addedSites.add(site);
		viewer.refresh();
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
