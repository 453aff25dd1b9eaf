/*
 * Builds a form editor page with a "Platform Features" section holding a single-column checkbox
 * table, and keeps the platform project taken from the enclosing manifest editor. init must run
 * before initialize, because initialize reads the project's internal environment variables into a
 * map. createFormContent, performDefaults and every page change call initialize to refresh that
 * map. Saving hands the platform to the platform manager inside a SafeRunnable, so an exception
 * raised while saving is handled there instead of propagating out of the editor's save.
 */
package fr.ac6.platform.ui.editors.pages;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class PlatformFeaturesEditorPage extends AbstractEditorPage {


	public static final String PAGE_ID = "fr.ac6.platform.ui.editors.page.platformFeaturesEditorPage"; //$NON-NLS-1$

	/**
	 * Set only in init, and only when the hosting editor is non-null; initialize dereferences it
	 * without a check, so it relies on init having found the editor.
	 */
	private PlatformProject fPlatform;

	private FormToolkit toolkit;
	private ScrolledForm form;

	private Composite propComposite;
	private CheckboxTableViewer featuresTableViewer;

	/**
	 * Replaced by a fresh read from the project on each initialize call.
	 */
	private Map<String, ISetting> fInternalSettings;

	// Control buttons active at page creation
	private Set<Control> controlSet = new HashSet<Control>();

	public PlatformFeaturesEditorPage(FormEditor editor) {
		super(editor, PAGE_ID, PlatformUIMessages.PlatformEditor_FeaturesEditorPage_title, true);
	}

	public PlatformFeaturesEditorPage(FormEditor editor, boolean isEnable) {
		super(editor, PAGE_ID, PlatformUIMessages.PlatformEditor_FeaturesEditorPage_title, isEnable);
	}

	@Override
	protected void createFormContent(IManagedForm mform) {
		super.createFormContent(mform);

		toolkit = mform.getToolkit();
		this.form = mform.getForm();
		form.setImage(packagesTreeIcon);
		form.setText(PlatformUIMessages.PlatformEditor_FeaturesEditorPage_title);

		// Ensure printing on a single column
		form.getBody().setLayout(new GridLayout());

		// Information on license key
		createLicenseLabel(form.getBody(), toolkit);

		// createFeaturesPage casts its argument to ScrolledForm, so it must receive the form
		// itself and not the form body.
		createFeaturesPage(form);

		// Read current values
		initialize();
	}

	/**
	 * Wraps the table in a collapsible, described section that starts expanded and fills the body
	 * both ways, so the table grows with the editor.
	 */
	private void createFeaturesPage(Composite parent) {
		// Parent section
		Section section = toolkit.createSection(((ScrolledForm)parent).getBody(), Section.DESCRIPTION | Section.TWISTIE);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));

		toolkit.createCompositeSeparator(section);
		Composite cparent = toolkit.createComposite(section, SWT.WRAP);
		cparent.setLayout(new GridLayout(1, false));

		createVariablesArea(cparent);


		toolkit.paintBordersFor(cparent);
		section.setText("Platform Features");
		section.setDescription("Select the features to enable to tailor your distribution");
		section.setClient(cparent);
		section.setExpanded(true);
		section.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL));
	}

	private void createVariablesArea(Composite parent) {

		propComposite = new Composite(parent, SWT.NONE);
		propComposite.setFont(parent.getFont());
		propComposite.setBackground(parent.getBackground());
		propComposite.setLayout(new GridLayout(2, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		propComposite.setLayoutData(data);

		createFeaturesTableArea(propComposite);
	}

	private void createFeaturesTableArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());
		composite.setBackground(parent.getBackground());

		Table featuresTable = new Table(composite, SWT.CHECK | SWT.BORDER);
		
		featuresTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		featuresTable.setBackground(composite.getBackground());

		// Single left-aligned column at index 0 with a fixed width of 250 pixels.
		TableColumn featuresColumn = new TableColumn(featuresTable, SWT.LEFT, 0);
		featuresColumn.setWidth(250);
		
		featuresTableViewer = new CheckboxTableViewer(featuresTable);

	}

	
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		// The cast assumes this page is hosted by a PlatformManifestEditor; any other FormEditor
		// makes it throw ClassCastException.
		PlatformManifestEditor editor = (PlatformManifestEditor) this.getEditor();
		if (editor != null) {
			this.fPlatform = editor.getPlatform();
		}
	}


	@Override
	public void doSave(IProgressMonitor monitor) {
		// SafeRunnable.run catches any exception from run and handles it through JFace, so a
		// failing save does not abort the editor's save sequence.
		SafeRunnable.run(new SafeRunnable() {
			@Override
			public void run() {

				PlatformManager.saveOnlyPlatform(fPlatform);

			}
		});
	}

	/**
	 * Defaults are restored by rereading the settings from the project; the page keeps no separate
	 * default values.
	 */
	public void performDefaults() {
		this.initialize();
	}

	@Override
	public ScrolledForm getForm() {
		return this.form;
	}

	@Override
	public FormToolkit getToolkit() {
		return this.toolkit;
	}

	public void initialize() {
		// Read the internal environment variables of the platform
		fInternalSettings = fPlatform.getInternalEnvVars();

	}

	@Override
	public boolean isStale() {
		return false;
	}

	@Override
	public void pageChanged(PageChangedEvent event) {
		this.initialize();

	}
}
