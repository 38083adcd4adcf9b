/*
 * Lets the user choose whether a Codesion site shows all of its projects or only a checked subset,
 * with the given projects listed in a one-column check table. The radio pair decides whether the
 * table and its Select All and Deselect All buttons are enabled. Every radio, table or button
 * selection re-evaluates canFinish to enable OK. Initial checks come from the site's stored
 * favorite project ids. On OK, the mode ("all" or "favorite") and the checked ids joined with "_%"
 * go into the site's Properties through the shared CodesionSiteProvider, then onto the site
 * object, which is refreshed in the site view.
 */
package com.galroto.codesion.dialogs;

import com.galroto.codesion.CodesionProjectSite;
import com.galroto.codesion.CodesionSite;
import com.galroto.codesion.CodesionSiteProvider;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.views.GalroToSiteView;
import com.galroto.ee.Messages;

import java.util.Properties;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FavoriteProjectsDialog extends Dialog {
	private CodesionSite codesionSite;
	/**
	 * Rows of the table, which ProjectsContentProvider returns as-is. Each element is cast to
	 * CodesionProjectSite when read back, so every entry must be of that type.
	 */
	private IGalroToSite[] projects;
	private Table table;
	private TableViewer viewer;
	private Button allProjectsButton;
	private Button selectedProjectsButton;
	private Button selectAllButton;
	private Button deselectAllButton;
	/**
	 * Assigned in createButton once the dialog area is built, and it starts disabled.
	 */
	private Button okButton;

	private String[] columnHeaders = {
		Messages.NewGalroToSiteWizardProjectsPage_0
	};
	
	/**
	 * Defines a single resizable column with weight 450 and a 450-pixel minimum width.
	 * createDialogArea pairs columnLayouts[i] with columnHeaders[i], so the two arrays must stay
	 * the same length.
	 */
	private ColumnLayoutData[] columnLayouts = {
		new ColumnWeightData(450, 450, true)
	};
	
	public FavoriteProjectsDialog(Shell parentShell, CodesionSite codesionSite, IGalroToSite[] projects) {
		super(parentShell);
		this.codesionSite = codesionSite;
		this.projects = projects;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.FavoriteProjectsDialog_0);
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		
		this.allProjectsButton = new Button(composite, SWT.RADIO);
		this.allProjectsButton.setText("Show &all projects");

		this.selectedProjectsButton = new Button(composite, SWT.RADIO);
		this.selectedProjectsButton.setText("Show &selected projects only");

		Group projectGroup = new Group(composite, SWT.NONE);
		GridLayout projectLayout = new GridLayout();
		projectLayout.numColumns = 1;
		projectLayout.marginHeight = 0;
		projectLayout.marginWidth = 0;
		projectGroup.setLayout(projectLayout);
		data = new GridData(GridData.FILL_BOTH);
		projectGroup.setLayoutData(data);

		this.table = new Table(projectGroup, SWT.CHECK | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		this.table.setLinesVisible(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 500;
		gd.heightHint = 200;
		this.table.setLayoutData(gd);
		
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		
		// Headers are hidden, so the column text set below is never shown.
		this.table.setHeaderVisible(false);
		
		this.viewer = new TableViewer(table);
		this.viewer.setContentProvider(new ProjectsContentProvider());
		this.viewer.setLabelProvider(new ProjectsLabelProvider());
		
		for (int i = 0; i < columnHeaders.length; i++) {
			tableLayout.addColumnData(columnLayouts[i]);
			TableColumn column = new TableColumn(table, SWT.NONE, i);
			column.setResizable(columnLayouts[i].resizable);
			column.setText(columnHeaders[i]);
		}

		// The input object only triggers population, because the content provider ignores it and
		// returns projects. This creates one TableItem per project, with that project as its data.
		this.viewer.setInput(this);

		Composite buttonGroup = new Composite(projectGroup, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		buttonLayout.makeColumnsEqualWidth = true;
		buttonGroup.setLayout(buttonLayout);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		buttonGroup.setLayoutData(gd);
		
		this.selectAllButton = new Button(buttonGroup, SWT.PUSH);
		this.selectAllButton.setText(Messages.NewGalroToSiteWizardProjectsPage_4);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		this.selectAllButton.setLayoutData(gd);
		
		this.deselectAllButton = new Button(buttonGroup, SWT.PUSH);
		this.deselectAllButton.setText(Messages.NewGalroToSiteWizardProjectsPage_5);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		this.deselectAllButton.setLayoutData(gd);

		// One listener serves both buttons: the event source decides between checking and
		// unchecking every row. OK enablement is then recomputed because the checked set has
		// changed.
		SelectionListener buttonListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (e.getSource() == selectAllButton)
					selectAll();
				else
					deselectAll();
				okButton.setEnabled(canFinish());
			}
		};
		this.selectAllButton.addSelectionListener(buttonListener);
		this.deselectAllButton.addSelectionListener(buttonListener);
		
		// Rows exist only after setInput, so the initial checks from the stored favorites are
		// applied here.
		TableItem[] items = this.table.getItems();
		for (TableItem item : items) {
			CodesionProjectSite project = (CodesionProjectSite)item.getData();
			item.setChecked(this.showProject(project));
		}
		
		// Any stored value other than "favorite" selects the all-projects mode. The radio state
		// must be set before setEnablement reads it.
		if (this.codesionSite.getShowProjects().equals("favorite")) //$NON-NLS-1$
			selectedProjectsButton.setSelection(true);
		else
			allProjectsButton.setSelection(true);
		setEnablement();
		
		// Attached after the initial selections are made. In a check table, toggling a check box
		// also raises a selection event, so checking or unchecking rows updates OK as well.
		SelectionListener showListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setEnablement();
				okButton.setEnabled(canFinish());
			}
		};
		this.allProjectsButton.addSelectionListener(showListener);
		this.selectedProjectsButton.addSelectionListener(showListener);
		this.table.addSelectionListener(showListener);

		return composite;
	}

	/**
	 * Writes both settings into the site's own Properties and passes them to the shared provider.
	 * It then mirrors them on the site object, refreshes the site and asks the site view to
	 * refresh it before closing.
	 */
	protected void okPressed() {
		CodesionSiteProvider siteProvider = CodesionSiteProvider.getInstance();
		Properties properties = this.codesionSite.getProperties();
		String showProjects = this.getShowProjects();
		String favoriteProjects = this.getFavoriteProjects();
		properties.setProperty("showProjects", showProjects); //$NON-NLS-1$
		properties.setProperty("favoriteProjects", favoriteProjects); //$NON-NLS-1$
		siteProvider.updateSite(properties);
		codesionSite.setShowProjects(showProjects);
		codesionSite.setFavoriteProjects(favoriteProjects);
		this.codesionSite.refresh();
		GalroToSiteView.getView().refresh(this.codesionSite);
		
		super.okPressed();
	}

	/**
	 * The table and bulk buttons are usable only in selected-projects mode, and checks stay as
	 * they are while disabled.
	 */
	private void setEnablement() {
		this.table.setEnabled(this.selectedProjectsButton.getSelection());
		this.selectAllButton.setEnabled(this.selectedProjectsButton.getSelection());
		this.deselectAllButton.setEnabled(this.selectedProjectsButton.getSelection());
	}

	/**
	 * Compares the project's numeric id with each stored favorite id, skipping null or empty
	 * entries. For example, favorites {"12","","40"} check the project with id 40. A non-numeric
	 * entry makes Integer.parseInt throw NumberFormatException, and null favorites leave every row
	 * unchecked.
	 */
	private boolean showProject(CodesionProjectSite project) {
		String[] favoriteProjects = this.codesionSite.getFavoriteProjects();
		if (favoriteProjects != null) {
			for (String projectId : favoriteProjects) {
				if (projectId != null && projectId.length() > 0
						&& Integer.parseInt(projectId) == project.getProject().getId())
					return true;
			}
		}
		return false;
	}
	
	/**
	 * OK always starts disabled and is enabled only after a selection event calls canFinish.
	 */
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		Button button = super.createButton(parent, id, label, defaultButton);
		if (id == IDialogConstants.OK_ID) {
			this.okButton = button;
			this.okButton.setEnabled(false);
		}
		return button;
	}

	/**
	 * All-projects mode always allows OK. Selected mode needs at least one checked row, so with an
	 * empty projects list it can never finish.
	 */
	private boolean canFinish() {
		if (allProjectsButton.getSelection())
			return true;
		for (TableItem item : table.getItems()) {
			if (item.getChecked())
				return true;
		}
		return false;
	}

	private void selectAll() {
		for (TableItem item : this.table.getItems()) {
			item.setChecked(true);
		}
	}

	private void deselectAll() {
		for (TableItem item : this.table.getItems()) {
			item.setChecked(false);
		}
	}
	
	private String getShowProjects() {
		if (selectedProjectsButton.getSelection())
			return "favorite"; //$NON-NLS-1$
		else
			return "all"; //$NON-NLS-1$
	}

	/**
	 * Joins the ids of checked rows in table order with "_%" between them, e.g. ids 12 and 40 give
	 * "12_%40". If no rows are checked, the result is an empty string.
	 */
	private String getFavoriteProjects() {
		StringBuffer projects = new StringBuffer();
		for (TableItem item : this.table.getItems()) {
			if (item.getChecked()) {
				CodesionProjectSite project = (CodesionProjectSite)item.getData();
				if (projects.length() > 0)
					projects.append("_%"); //$NON-NLS-1$
				projects.append(project.getProject().getId());
			}
		}
		return projects.toString();
	}
	
	/**
	 * Renders each project as its long name followed by its short name in parentheses, e.g. "Main
	 * Repo (main)". It has no images, and columns past index 0 are blank.
	 */
	static class ProjectsLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object element, int columnIndex) {
			CodesionProjectSite project = (CodesionProjectSite)element;
			switch(columnIndex) {
			case 0:
				return new StringBuilder().append(project.getProject().getLongName())
					.append(" (").append(project.getProject().getShortName()).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			default:
				return ""; //$NON-NLS-1$
			}
		}
		
		public Image getColumnImage(Object element, int index) {
			return null;
		}
	}

	/**
	 * Declared non-static so that getElements can return the enclosing dialog's projects array,
	 * whatever the viewer input is.
	 */
	class ProjectsContentProvider implements IStructuredContentProvider {
		public void dispose() {}
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {}
		public Object[] getElements(Object parent) {
			return projects;
		}
	}
}
