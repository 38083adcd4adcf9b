/*
 * Shows the available sites in a single-select tree and lets the user pick one as the target for a
 * new project. The page itself is the tree input; the inner content provider turns it into the
 * site list and gives sites no children, so the tree is one level deep. The page is complete only
 * while a CodesionSite is selected, and getSite hands that selection back.
 */
package com.galroto.codesion.wizard;

import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.CodesionSiteProvider;
import com.galroto.codesion.Messages;
import com.galroto.desktop.Activator;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * New Project Wizard select site page class
 */
public class NewProjectWizardSelectionPage extends WizardPage {
	private TreeViewer treeViewer;
	
	public NewProjectWizardSelectionPage() {
		super("selectionPage", Messages.NewProjectWizardSelectionPage_0, //$NON-NLS-1$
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
		// The content provider compares against this page object to know when to return the site
		// list.
		treeViewer.setInput(this);
		
		ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection sel = (IStructuredSelection) treeViewer.getSelection();
				Object selectedItem = sel.getFirstElement();
				// Any other selection, or an empty one, marks the page incomplete.
				if (selectedItem instanceof CodesionSite) {
					setPageComplete(true);
				}
				else {
					setPageComplete(false);
				}
			}
			
		};
		treeViewer.addSelectionChangedListener(selectionChangedListener);
	
		setMessage(Messages.NewProjectWizardSelectionPage_1);
		
		setControl(composite);
	}

	public CodesionSite getSite() {
		IStructuredSelection sel = (IStructuredSelection) treeViewer.getSelection();
		// Gives null for an empty selection, since getFirstElement returns null when nothing is
		// selected.
		return (CodesionSite) sel.getFirstElement();
	}
	
	private class CloudForgeContentProvider implements ITreeContentProvider {

		public void dispose() {
			
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}

		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement == NewProjectWizardSelectionPage.this) {
				// A new provider is created on every call, so each time the viewer asks for
				// elements the site list is read again.
				return new CodesionSiteProvider().getSites();
			}
			return null;
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			// Only the page input reports children, so sites show no expand arrow.
			if (element == NewProjectWizardSelectionPage.this) {
				return true;
			}
			return false;
		}
		
	}

}
