/*
 * Builds an editor page with two collapsible sections, one per architecture (Target, Native) and
 * one per supported language. In each section a read-only combo switches between pre-built setting
 * pages stacked in one composite. The constructor creates the page objects keyed by configuration
 * id, and init takes the platform project from the editor. createFormContent then binds each page
 * to its configuration's settings map, builds its controls and calls initialize, which hides every
 * page and selects the first combo entries. A page is hidden with setVisible and GridData.exclude
 * and shown by the combo's modify listener. doSave writes each page's map back to its
 * configuration and saves the platform. init must run before createFormContent because creating
 * the setting areas dereferences fPlatform.
 */
package fr.ac6.platform.ui.editors.pages;

import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;
import fr.ac6.platform.ui.editors.pages.arch.ArchSettingPage;
import fr.ac6.platform.ui.editors.pages.arch.IArchSettingPage;
import fr.ac6.platform.ui.pages.ISettingPage;
import fr.ac6.platform.ui.pages.ISettingPageContainer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Settings page. Contains the global package settings by architecture and by
 * language.
 */
public class ConfigurationsEditorPage extends AbstractEditorPage implements IPageChangedListener, IManagedForm, ISettingPageContainer {

	/**
	 * Passed to the superclass as this page's id inside the form editor.
	 */
	public static final String PAGE_ID = "fr.ac6.platform.ui.editors.page.configurationsEditorPage";

	/**
	 * Set in init from the owning editor; read when the setting areas are built and when saving.
	 */
	private PlatformProject fPlatform;

	private FormToolkit toolkit;

	private ScrolledForm form;

	private Combo archCombo;
	/**
	 * The page now shown in the architecture section; it stays null until the combo's modify
	 * listener first runs.
	 */
	private IArchSettingPage currentArchPage;
	private Composite dynamicArchComposite;

	private Combo langCombo;
	private ISettingPage currentLangPage;
	private Composite dynamicLangComposite;

	/**
	 * Keys are configuration ids, used both to pick a page from a combo entry and to fetch the
	 * matching configuration from fPlatform.
	 */
	private Map<String, IArchSettingPage> mapArchConfigPages;
	private Map<String, ISettingPage> mapLangConfigPages;

	/**
	 * Field initializers run before the constructor body, so this set is ready when the
	 * constructor loops over it.
	 */
	private Set<IPlatformLang> listLang = PlatformCore.getDefault().getListSupportedLang();

	public ConfigurationsEditorPage(FormEditor editor) {
		this(editor, true);
	}

	public ConfigurationsEditorPage(FormEditor editor, boolean enabled) {
		super(editor, PAGE_ID, PlatformUIMessages.PlatformEditor_ConfigurationsEditorPage_title, enabled);
		mapLangConfigPages = new HashMap<String, ISettingPage>();
		for (IPlatformLang lang : listLang) {
			// Each language contributes a page template, and this page stores a clone of it per
			// language id.
			mapLangConfigPages.put(lang.getId(), (ISettingPage) lang.getPage().clone());
		}
		mapArchConfigPages = new HashMap<String, IArchSettingPage>();
		// These keys must equal the ids stored as combo data in createArchConfigurationPage, or
		// the combo lookup returns no page.
		mapArchConfigPages.put("fr.ac6.platform.arch.target.settings", new ArchSettingPage());
		mapArchConfigPages.put("fr.ac6.platform.arch.native.settings", new ArchSettingPage());

	}

	@Override
	protected void createFormContent(IManagedForm mform) {
		super.createFormContent(mform);
		toolkit = mform.getToolkit();
		form = mform.getForm();

		form.setImage(packagesTreeIcon);
		form.setText(PlatformUIMessages.PlatformEditor_ConfigurationsEditorPage_title);

		form.getBody().setLayout(new GridLayout());

		// The license label is created first, so it sits above both sections in the body's
		// single-column grid.
		createLicenseLabel(form.getBody(), toolkit);

		createArchConfigurationPage(form);
		createLangConfigurationPage(form);

		// Must follow section creation because it reads the page controls and both combos.
		initialize();

		form.pack();
	}

	@Override
	public void init(IEditorSite site, IEditorInput editorInput) {
		super.init(site, editorInput);
		// Editor part
		PlatformManifestEditor editor = (PlatformManifestEditor) getEditor();
		if (editor != null) {
			fPlatform = editor.getPlatform();
		}
	}

	private void createArchConfigurationPage(Composite parent) {
		// The parent must be the ScrolledForm, because the section is created on its body.
		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(), Section.TWISTIE | Section.DESCRIPTION);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));

		toolkit.createCompositeSeparator(section);

		Composite cparent = toolkit.createComposite(section, SWT.WRAP);
		cparent.setLayout(new GridLayout(1, false));

		archCombo = new Combo(cparent, SWT.READ_ONLY);

		archCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		archCombo.add("Target");
		// Combo data maps each visible label to a configuration id, and
		// updateDisplayedArchConfigPage resolves the current text through it.
		archCombo.setData("Target", "fr.ac6.platform.arch.target.settings");
		archCombo.add("Native");
		archCombo.setData("Native", "fr.ac6.platform.arch.native.settings");
		archCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateDisplayedArchConfigPage();
			}
		});

		// Architecture configuration composite
		createArchSettingArea(cparent);

		toolkit.paintBordersFor(cparent);
		section.setText("Global package settings by architecture");
		section.setDescription("Control the packages architecture settings");
		section.setClient(cparent);
		section.setExpanded(true);
		section.pack();
		section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	private void createArchSettingArea(Composite parent) {
		dynamicArchComposite = new Composite(parent, SWT.NONE);
		dynamicArchComposite.setFont(parent.getFont());
		dynamicArchComposite.setBackground(parent.getBackground());
		dynamicArchComposite.setLayout(new GridLayout());

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		dynamicArchComposite.setLayoutData(data);

		for (String arch : mapArchConfigPages.keySet()) {
			IArchSettingPage page = mapArchConfigPages.get(arch);
			// The page works on the configuration's own settings map, so its edits change that map
			// directly.
			page.setMapSettings(fPlatform.getConfiguration(arch).getSettingStore().getMapSettings());
			page.createControl(dynamicArchComposite);
			page.initialize();
		}
	}

	/**
	 * For example, choosing Native hides and excludes the previous page, maps the label Native to
	 * the native settings id, shows that page and clears its exclude flag. layout(true, true) then
	 * recomputes the layout so the excluded page takes no space.
	 */
	private void updateDisplayedArchConfigPage() {
		if (currentArchPage != null) {
			currentArchPage.setVisible(false);
			((GridData) currentArchPage.getControl().getLayoutData()).exclude = true;
		}
		currentArchPage = mapArchConfigPages.get(archCombo.getData(archCombo.getText()));
		currentArchPage.setVisible(true);
		((GridData) currentArchPage.getControl().getLayoutData()).exclude = false;

		dynamicArchComposite.layout(true, true);
	}

	private void createLangConfigurationPage(Composite parent) {
		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(), Section.TWISTIE | Section.DESCRIPTION);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));

		toolkit.createCompositeSeparator(section);

		Composite cparent = toolkit.createComposite(section, SWT.WRAP);
		cparent.setLayout(new GridLayout(1, false));

		langCombo = new Combo(cparent, SWT.READ_ONLY);

		langCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		for (IPlatformLang lang : listLang) {
			String key = lang.getName();
			langCombo.add(key);
			// Stores the language object rather than its id, and updateDisplayedLangConfigPage
			// reads the id from it.
			langCombo.setData(key, lang);
		}
		langCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateDisplayedLangConfigPage();
			}
		});

		// Language configuration composite
		createSettingArea(cparent);

		toolkit.paintBordersFor(cparent);
		section.setText("Global package settings by language");
		section.setDescription("Control the packages language settings");
		section.setClient(cparent);
		section.setExpanded(true);
		section.pack();
		section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	private void updateDisplayedLangConfigPage() {
		if (currentLangPage != null) {
			currentLangPage.setVisible(false);
			((GridData) currentLangPage.getControl().getLayoutData()).exclude = true;
		}
		IPlatformLang lang = (IPlatformLang) langCombo.getData(langCombo.getText());
		currentLangPage = mapLangConfigPages.get(lang.getId());
		currentLangPage.setVisible(true);
		((GridData) currentLangPage.getControl().getLayoutData()).exclude = false;

		dynamicLangComposite.layout(true, true);
	}

	private void createSettingArea(Composite parent) {
		dynamicLangComposite = new Composite(parent, SWT.NONE);
		dynamicLangComposite.setFont(parent.getFont());
		dynamicLangComposite.setBackground(parent.getBackground());
		dynamicLangComposite.setLayout(new GridLayout());

		// Unlike the architecture area, this area also grabs extra vertical space.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		dynamicLangComposite.setLayoutData(data);

		for (String langId : mapLangConfigPages.keySet()) {
			ISettingPage page = mapLangConfigPages.get(langId);
			// Each language page is bound to the settings map of the configuration whose id is the
			// language id.
			page.setMapSettings(fPlatform.getConfiguration(langId).getSettingStore().getMapSettings());
			page.createControl(dynamicLangComposite);
			page.initialize();
		}
	}

	private void createSaveButton(Composite parent) {
		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(), Section.NO_TITLE);

		Composite buttonBar = toolkit.createComposite(section, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.makeColumnsEqualWidth = false;
		buttonBar.setLayout(layout);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		buttonBar.setLayoutData(gd);

		// Two columns put the Defaults and Apply buttons side by side on one row.
		layout.numColumns += 2;
		// JFace looks up its localized labels for these keys.
		String[] labels = JFaceResources.getStrings(new String[] { "defaults", "apply" });

		Button defaultsButton = toolkit.createButton(buttonBar, labels[0], SWT.PUSH);
		Dialog.applyDialogFont(defaultsButton);

		// 256 is GridData.HORIZONTAL_ALIGN_FILL, so the button fills its column.
		GridData data = new GridData(256);
		defaultsButton.setLayoutData(data);
		defaultsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		Button applyButton = toolkit.createButton(buttonBar, labels[1], SWT.PUSH);
		Dialog.applyDialogFont(applyButton);

		data = new GridData(256);
		applyButton.setLayoutData(data);
		applyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Apply saves everything at once through commit(true).
				commit(true);
			}
		});

		section.setClient(buttonBar);
		section.setExpanded(true);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gd.horizontalSpan = 2;
		section.setLayoutData(gd);
	}

	@Override
	public void addPart(IFormPart part) {
		// Do nothing...
	}

	@Override
	public void commit(boolean onSave) {
		if (onSave) {
			doSave(new NullProgressMonitor());
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// SafeRunnable catches any exception from the save loop and reports it instead of letting
		// it reach the caller.
		SafeRunnable.run(new SafeRunnable() {
			@Override
			public void run() {
				for (String arch : mapArchConfigPages.keySet()) {
					ISettingPage archPage = mapArchConfigPages.get(arch);
					fPlatform.getConfiguration(arch).getSettingStore().setMapSettings(archPage.getMapSettings());
					// The platform is saved after each configuration's map is written back; with
					// two architectures and three languages that makes five saves.
					PlatformManager.saveOnlyPlatform(fPlatform);
				}
				for (String lang : mapLangConfigPages.keySet()) {
					ISettingPage langPage = mapLangConfigPages.get(lang);
					fPlatform.getConfiguration(lang).getSettingStore().setMapSettings((langPage.getMapSettings()));
					PlatformManager.saveOnlyPlatform(fPlatform);
				}
			}
		});
	}

	@Override
	public void dirtyStateChanged() {
		// Do nothing...
	}

	@Override
	public void fireSelectionChanged(IFormPart part, ISelection selection) {
		// Do nothing...
	}

	@Override
	public Object getContainer() {
		return null;
	}

	/**
	 * Null until createFormContent has run, as is the toolkit below.
	 */
	@Override
	public ScrolledForm getForm() {
		return form;
	}

	@Override
	public Object getInput() {
		return null;
	}

	@Override
	public IMessageManager getMessageManager() {
		return null;
	}

	@Override
	public IFormPart[] getParts() {
		return null;
	}

	@Override
	public FormToolkit getToolkit() {
		return toolkit;
	}

	/**
	 * Hides and excludes every page and makes this page their container. Selecting entry 0 then
	 * picks Target for the architecture combo and whichever language the set yields first. The
	 * current pages are set only when a modify event reaches the combo listeners.
	 */
	public void initialize() {
		for (String archId : mapArchConfigPages.keySet()) {
			IArchSettingPage settingPage = mapArchConfigPages.get(archId);
			settingPage.setVisible(false);
			settingPage.setContainer(this);
			((GridData) settingPage.getControl().getLayoutData()).exclude = true;
		}
		archCombo.select(0);

		for (String langId : mapLangConfigPages.keySet()) {
			ISettingPage settingPage = mapLangConfigPages.get(langId);
			settingPage.setVisible(false);
			settingPage.setContainer(this);
			((GridData) settingPage.getControl().getLayoutData()).exclude = true;
		}
		langCombo.select(0);
	}

	@Override
	public boolean isStale() {
		return false;
	}

	@Override
	public void reflow(boolean flow) {
		// Do nothing...
	}

	@Override
	public void refresh() {
		// Do nothing...
	}

	@Override
	public void removePart(IFormPart part) {
		// Do nothing...
	}

	@Override
	public void setContainer(Object object) {
		// Do nothing...

	}

	@Override
	public boolean setInput(Object object) {
		// Do nothing...
		return false;
	}

	@Override
	public void staleStateChanged() {
		// Do nothing...
	}

	/**
	 * Only the architecture page now shown refreshes its tools combo when the editor changes
	 * pages.
	 */
	@Override
	public void pageChanged(PageChangedEvent event) {
		if (currentArchPage != null) {
			currentArchPage.updateToolsCombo();
		}
	}

	/**
	 * Only the pages now shown receive the new state; pages the combos have not yet shown keep
	 * their previous enabled state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (currentArchPage != null)
			currentArchPage.setEnabled(enabled);

		if (currentLangPage != null)
			currentLangPage.setEnabled(enabled);
	}
}
