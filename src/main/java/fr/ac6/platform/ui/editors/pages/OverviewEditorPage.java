/*
 * Builds a form editor page that shows a platform project's information in collapsible sections
 * and saves that project on request. The page takes its project from the owning manifest editor in
 * init. When the form is built, it stores the managed form's toolkit and scrolled form in fields,
 * which the section builders and the getters then read. createFormContent lays out a license label
 * and two expandable sections in one column. It then calls initialize, the same hook run when
 * defaults are restored or the editor changes page.
 */
package fr.ac6.platform.ui.editors.pages;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.editors.PlatformManifestEditor;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class OverviewEditorPage extends AbstractEditorPage{
	/**
	 * Page id.
	 */
	public static final String PAGE_ID = "fr.ac6.platform.ui.editors.page.overviewEditorPage";

	public final static String TABLE_COLUMN_NAME = "Name";
	public final static String TABLE_COLUMN_VALUE = "Value";
	public final static String TABLE_COLUMN_ORIGIN = "Origin";
	public final static String CHECK_DISPLAY_INTERNAL_VAR_NAME = "Display internal environment variables";
	public final static String CHECK_DISPLAY_SYSTEM_VAR_NAME = "Display system environment variables";


	/**
	 * Wrapped platform.
	 */
	private PlatformProject fPlatform;

	/**
	 * Form toolkit.
	 */
	private FormToolkit toolkit;

	/**
	 * Form.
	 */
	private ScrolledForm form;

	/**
	 * Main properties composite.
	 */
	private Composite propComposite;

	private Set<Control> controlSet = new HashSet<>();

	/**
	 * Create the form page.
	 *
	 * @param editor
	 */
	public OverviewEditorPage(FormEditor editor) {
		// Delegates with the page enabled.
		this(editor, true);
	}

	/**
	 * Create the form page.
	 *
	 * @param editor
	 */
	public OverviewEditorPage(FormEditor editor, boolean isEnable) {
		super(editor, PAGE_ID, PlatformUIMessages.PlatformEditor_OverviewEditorPage_title, isEnable);
	}

	@Override
	protected void createFormContent(IManagedForm mform) {

		// The base page's setup runs first, before the toolkit and form are read from the managed
		// form.
		super.createFormContent(mform);
		// Both fields must be set before the section builders run, since they read toolkit
		// directly and would fail with a NullPointerException otherwise.
		this.toolkit = mform.getToolkit();
		this.form = mform.getForm();
		form.setImage(packagesTreeIcon);
		form.setText(PlatformUIMessages.PlatformEditor_VariablesEditorPage_title);

		Composite body = form.getBody();
		// A default GridLayout has one column, so the license label and both sections stack
		// vertically in call order.
		body.setLayout(new GridLayout()); 

		createLicenseLabel(body, toolkit);
		createInfoSection(form);

		createImagesSection(form);

		initialize();
	}

	private void createInfoSection(Composite parent) {
		// The parent must be the ScrolledForm itself or the cast throws ClassCastException; the
		// section is added to its body, not to the parent.
		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(), Section.DESCRIPTION | Section.TWISTIE);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));

		// Section : Information
		toolkit.createCompositeSeparator(section);
		// This composite becomes the section's client, so its children show or hide with the
		// twistie.
		Composite cparent = toolkit.createComposite(section, SWT.WRAP);
		GridLayout layout = new GridLayout(1, false);
		cparent.setLayout(layout);
		// create widget

		Label platformLabel = new Label(cparent, SWT.NONE);
		platformLabel.setText("Platform: ");

		Label machineInfo = new Label(cparent, SWT.NONE);
		machineInfo.setText("Machine: ");

		toolkit.paintBordersFor(cparent);
		section.setText("Information");
		section.setClient(cparent);
		section.setExpanded(true);
		// FILL_BOTH lets the section take the spare width and height of the body's grid cell.
		GridData spec = new GridData(GridData.FILL_BOTH);
		section.setLayoutData(spec);		
	}

	private void createImagesSection(Composite parent) {
		// Same cast and body placement as the info section; the client composite here gets no
		// child widgets.
		Section section = toolkit.createSection(((ScrolledForm) parent).getBody(), Section.DESCRIPTION | Section.TWISTIE);
		section.setActiveToggleColor(toolkit.getHyperlinkGroup().getActiveForeground());
		section.setToggleColor(toolkit.getColors().getColor(IFormColors.SEPARATOR));

		// Section : Information
		toolkit.createCompositeSeparator(section);
		Composite cparent = toolkit.createComposite(section, SWT.WRAP);
		GridLayout layout = new GridLayout(1, false);
		cparent.setLayout(layout);

		toolkit.paintBordersFor(cparent);
		section.setText("Information");
		section.setClient(cparent);
		section.setExpanded(true);
		GridData spec = new GridData(GridData.FILL_BOTH);
		section.setLayoutData(spec);		
	}
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		// The cast assumes the owning editor is a PlatformManifestEditor; if getEditor returns
		// null, fPlatform stays null.
		PlatformManifestEditor editor = (PlatformManifestEditor) getEditor();
		if (editor != null) {
			this.fPlatform = editor.getPlatform();
		}

	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// SafeRunnable catches and reports any exception thrown while saving, so it does not
		// propagate out of doSave.
		SafeRunnable.run(new SafeRunnable() {

			@Override
			public void run() {
				PlatformManager.saveOnlyPlatform(fPlatform);
			}

		});

	}

	/**
	 * Restores the default form content.
	 */
	public void performDefaults() {
		initialize();
	}

	/**
	 * @return the form
	 */
	@Override
	public ScrolledForm getForm() {
		return form;
	}

	/**
	 * @return the toolkit
	 */
	@Override
	public FormToolkit getToolkit() {
		return toolkit;
	}

	/**
	 * Initialize the form content with the platform data.
	 */
	public void initialize() {

	}


	@Override
	public boolean isStale() {
		// Returning false tells the managed form that this page never needs a refresh from its
		// model.
		return false;
	}

	@Override
	public void pageChanged(PageChangedEvent event) {
		// Every page change reruns initialize, the same entry point used by performDefaults.
		initialize();
	}

}
