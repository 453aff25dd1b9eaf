/*
 * Embeds the package language's own settings page, as a clone, below a checkbox that decides
 * whether the package takes its settings from the platform configuration. initializeContents picks
 * a setting store, loads its map into the embedded page and, if the package already uses platform
 * settings, ticks the box and disables the page. performOk saves the checkbox state, then either
 * resets or applies the embedded page and copies its map back into the store. The embedded page is
 * created in createContents, so that method must run before the others, and dispose releases the
 * page before the base class.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.platform.ui.pages.ISettingPage;

import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SettingsPage extends PackagePropertyPage {
	/**
	 * Page ID. 
	 */
	public static final String PAGE_ID = "fr.ac6.platform.ui.dialogs.packageproperty.pages.SettingsPage";
	/**
	 * Page title/name.
	 */
	public static final String PAGE_TITLE = "Settings";
	/**
	 * Page description.
	 */
	public static final String PAGE_DESCRIPTION = "Package type settings. By default, they are inherited from platform settings.";
	
	/**
	 * Used as both arguments to createCheckbox for the checkbox built below.
	 */
	public static final String USE_PLATFORM_CONFIG = "Use settings from platform configuration";

	/**
	 * The check button use settings from platform configuration.
	 */
	public Button checkUsePlatformConfig;
	
	/** The language settings page */
	private ISettingPage page;
	/** The composite that contains the settings page */
	private Composite composite;
	
	/** The configuration setting store */
	private SettingStore fSettingStore;
	
	/**
	 * Stacks three rows in one column: the checkbox area, a separator, and the embedded settings
	 * area.
	 */
	@Override
	public Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());

		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 1;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		
		composite.layout(true, true);
		
		createUsePlatformConfigArea(composite);
		
		createSeparator(composite);
		
		createSettingArea(composite);

		return composite;
	}	
	
	private void createUsePlatformConfigArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 1;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		checkUsePlatformConfig = createCheckbox(composite, USE_PLATFORM_CONFIG, USE_PLATFORM_CONFIG, 
				new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		// Toggling the box calls updateSettingPage, so the embedded page's enabled state follows
		// the checkbox immediately.
		checkUsePlatformConfig.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
				//Nothing to do
			}

			public void widgetSelected(SelectionEvent event) {
				updateSettingPage();
			}		
		});
	}
	
	private void createSettingArea(Composite parent) {
		// Assigns the field composite, unlike the local of the same name in createContents, so the
		// settings area stays reachable from the page.
		composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());

		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 1;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// The clone, not the page object held by the language, is bound to this package and built
		// into the settings area.
		page = (ISettingPage) this.getPackage().getType().getLanguage().getPage().clone();
		page.setPackage(this.getPackage());
		page.createControl(composite);
		
	}
	
	private void updateSettingPage(){
		// A ticked box disables the embedded page and an unticked box enables it again.
		if(checkUsePlatformConfig.getSelection()){	
			page.setEnabled(false);
		}else{
			page.setEnabled(true);
		}
	}
	
	@Override
	public String getTitle() {
		return PAGE_TITLE;
	}

	@Override
	public String getDescription() {
		return PAGE_DESCRIPTION;
	}

	@Override
	public void initializeContents() {
		// The package's own store is used when there is a package; otherwise the store comes from
		// the platform configuration for the language id.
		if (this.getPackage() != null) {
			fSettingStore = this.getPackage().getSettingStore();
		} else if (this.getPlatform() != null) {
			fSettingStore = this.getPlatform().getConfiguration(this.getPackage().getType().getLanguage().getId()).getSettingStore();
		}
		// The map must be set before initialize so the page fills its controls from this store's
		// values.
		page.setMapSettings(fSettingStore.getMapSettings());
		page.initialize();
		// Only the ticked case is handled here; the checkbox and the page keep their creation
		// state otherwise.
		if(this.getPackage().usePlatformSetting()){
			checkUsePlatformConfig.setSelection(true);
			this.updateSettingPage();
		}
	}

	@Override
	public boolean performOk() {
		// The selection is read into a final local so the anonymous SafeRunnable can use it.
		final boolean usePlatformConfig = checkUsePlatformConfig.getSelection();
		if (page != null) {
			// Runs inside SafeRunnable so an exception from the page or the store is handled there
			// instead of propagating; performOk returns true either way.
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					// Write current settings to the package
					SettingsPage.this.getPackage().setUsePlatformSetting(usePlatformConfig);
					// With platform settings chosen, the page is reset instead of applied; either
					// way, its map is still copied into the store afterwards.
					if(usePlatformConfig){
						page.performReset();
					}else{
						page.performOk();
					}
					
					if (fSettingStore != null)
					{
						// The page's map goes into the store, and the store is then set back on
						// the package or on the platform configuration it came from.
						fSettingStore.setMapSettings(page.getMapSettings());
						if (SettingsPage.this.getPackage() != null) {
							SettingsPage.this.getPackage().setSettingStore(fSettingStore);
						} else if (SettingsPage.this.getPlatform() != null) {
							SettingsPage.this.getPlatform().getConfiguration(SettingsPage.this.getPackage().getType().
									getLanguage().getId()).setSettingStore(fSettingStore);
						}
					}
				}
			});
		}
		return true;
	}

	@Override
	protected void performDefaults() {
		// Re-initializes the embedded page from the map it already holds, discarding unsaved edits
		// in its controls.
		page.initialize();	
	}
	
	@Override
	public void dispose() {
		// The embedded page is disposed before the base class disposes the dialog page.
		page.dispose();
		super.dispose();
	}
	
}
