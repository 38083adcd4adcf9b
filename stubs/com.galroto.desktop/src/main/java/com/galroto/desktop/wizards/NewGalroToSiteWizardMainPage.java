package com.galroto.desktop.wizards;

import com.galroto.desktop.IGalroToSiteProvider;
import com.galroto.desktop.NoUrlGalroToSiteProvider;
import com.galroto.desktop.DelegatingGalroToSiteProvider;

import java.util.Properties;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Stand-in for the host: the New Site wizard's first page, the kind of site, its name and, where
 * the provider needs one, its URL.
 */
public class NewGalroToSiteWizardMainPage extends NewGalroToSiteWizardPage {

	private IGalroToSiteProvider[] providers;
	private Combo providerCombo;
	private Text descriptionText;
	private Text urlText;

	public NewGalroToSiteWizardMainPage(String pageName, String title, ImageDescriptor titleImage,
			IGalroToSiteProvider[] providers) {
		super(pageName, title, titleImage);
		this.providers = providers;
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("Site type:"); //$NON-NLS-1$
		providerCombo = new Combo(composite, SWT.READ_ONLY);
		for (IGalroToSiteProvider provider : providers) {
			providerCombo.add(provider.getText());
		}
		providerCombo.select(0);
		new Label(composite, SWT.NONE).setText("Site name:"); //$NON-NLS-1$
		descriptionText = new Text(composite, SWT.BORDER);
		descriptionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(composite, SWT.NONE).setText("URL:"); //$NON-NLS-1$
		urlText = new Text(composite, SWT.BORDER);
		urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		providerCombo.addModifyListener(e -> update());
		descriptionText.addModifyListener(e -> update());
		urlText.addModifyListener(e -> update());
		urlText.setEnabled(isUrlRequired());
		setControl(composite);
	}

	private boolean isUrlRequired() {
		IGalroToSiteProvider provider = getSiteProvider();
		if (provider instanceof DelegatingGalroToSiteProvider) {
			provider = ((DelegatingGalroToSiteProvider) provider).getDelegate();
		}
		return !(provider instanceof NoUrlGalroToSiteProvider);
	}

	private void update() {
		urlText.setEnabled(isUrlRequired());
		setPageComplete(descriptionText.getText().trim().length() > 0
				&& (!isUrlRequired() || urlText.getText().trim().length() > 0));
	}

	public IGalroToSiteProvider getSiteProvider() {
		int index = providerCombo == null ? 0 : providerCombo.getSelectionIndex();
		return providers[Math.max(index, 0)];
	}

	public String getUrl() {
		return isUrlRequired() ? urlText.getText().trim() : null;
	}

	public Properties getProperties() {
		Properties props = new Properties();
		props.setProperty("description", descriptionText.getText().trim()); //$NON-NLS-1$
		if (getUrl() != null) {
			props.setProperty("url", getUrl()); //$NON-NLS-1$
		}
		return props;
	}
}
