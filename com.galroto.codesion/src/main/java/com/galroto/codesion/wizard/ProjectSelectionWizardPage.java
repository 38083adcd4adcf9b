/*
 * Lets the user pick an existing CloudForge project from a two-level tree, with sites at the top
 * and each site's projects loaded when the site is expanded. Expanding a site checks its
 * credentials and then fetches its children while a busy cursor shows. A failed fetch appears as a
 * single ExceptionSite node instead of a list. The page is complete only while a
 * CodesionProjectSite is selected, which getProjectSite returns.
 */
package com.galroto.codesion.wizard;

import com.galroto.codesion.CodesionProjectSite;
import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.CodesionSiteProvider;
import com.galroto.desktop.Activator;
import com.galroto.desktop.ExceptionSite;
import com.galroto.desktop.views.SiteViewLabelProvider;
import com.galroto.desktop.views.SiteViewSorter;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Wizard page for selecting a CloudForge project
 */
public class ProjectSelectionWizardPage extends WizardPage {
	
	private TreeViewer treeViewer;
	
	public ProjectSelectionWizardPage() {
		super("selectionPage", "CloudForge Project", //$NON-NLS-1$ //$NON-NLS-2$
				Activator.getDefault().getImageDescriptor("newsite_wizban.png")); //$NON-NLS-1$
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		treeViewer = new TreeViewer(composite, SWT.BORDER | SWT.SINGLE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 175;
		data.horizontalSpan = 2;
		treeViewer.getTree().setLayoutData(data);
		treeViewer.setContentProvider(new CloudForgeContentProvider());
		treeViewer.setLabelProvider(new SiteViewLabelProvider());
		treeViewer.setSorter(new SiteViewSorter());
		treeViewer.setInput(this);
		
		ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) treeViewer.getSelection();
				Object selectedItem = sel.getFirstElement();
				// Sites, error nodes and an empty selection all leave the page incomplete.
				if (selectedItem instanceof CodesionProjectSite) {
					setPageComplete(true);
				}
				else {
					setPageComplete(false);
				}
			}
			
		};
		treeViewer.addSelectionChangedListener(selectionChangedListener);
	
		setMessage("Select a CloudForge project."); //$NON-NLS-1$
		
		setControl(composite);
	}

	public CodesionProjectSite getProjectSite() {
		IStructuredSelection sel = (IStructuredSelection) treeViewer.getSelection();
		// Gives null for an empty selection; the cast holds while the page is complete.
		return (CodesionProjectSite) sel.getFirstElement();
	}
	
	private class CloudForgeContentProvider implements ITreeContentProvider {

		public void dispose() {
			
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}

		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		/**
		 * Holds the result written inside the Runnable below, since an anonymous class cannot
		 * assign a local variable of the enclosing method; it is shared by all getChildren calls.
		 */
		public Object[] children;
		public Object[] getChildren(final Object parentElement) {
			if (parentElement == ProjectSelectionWizardPage.this) {
				return new CodesionSiteProvider().getSites();
			}
			if (parentElement instanceof CodesionSite) {
				((CodesionSite) parentElement).checkCredentials();
				// showWhile runs the Runnable on the calling thread and returns after it ends, so
				// children is set by the time it is returned. The credential check just before
				// runs outside the busy indicator.
				BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
					public void run() {
						try {
							children = ((CodesionSite) parentElement).getChildren();
						}
						catch (Exception ex) { 
							ExceptionSite exSite = new ExceptionSite(ex);
							children = new ExceptionSite[] { exSite };
						}
					}
				});
				return children;
			}
			return null;
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			// Every site gets an expand arrow before its projects are fetched, and anything that
			// is not a CodesionSite is a leaf.
			return element instanceof CodesionSite;
		}
		
	}

}
