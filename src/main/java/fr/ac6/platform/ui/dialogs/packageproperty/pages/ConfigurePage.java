/*
 * Property page that edits two package settings: the build location, picked from a three-entry
 * read-only combo, and extra configure flags, typed one per line and mirrored in a read-only
 * preview. initializeContents loads both settings from the package's setting store into the
 * widgets, so createContents must have run first. performOk writes the preview text and the combo
 * choice back to the store, and deletes a setting when the page is left empty or at its default.
 * performDefaults resets only the widgets, so the store changes at the next performOk.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.utils.CommandLineUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class ConfigurePage extends PackagePropertyPage {
	public static final String PAGE_ID = "fr.ac6.platform.dialogs.packageproperty.pages.ConfigurePage";

	public static final String PAGE_TITLE = "Configure Settings";

	public static final String PAGE_DESCRIPTION = "Enter information or options to configure the project";

	public static final String BUILD_LOC_LABEL = "Build location:";

	public static final String BUILD_LOC_DEFAULT_CHOICE = "Let the IDE choose (default)";

	public static final String BUILD_LOC_OUT_SRC_CHOICE = "Out of source tree";

	public static final String BUILD_LOC_IN_SRC_CHOICE = "In source tree";

	public static final String CONFIGURE_FLAGS_TEXT_LABEL = "Configure flags option ($configure_other_flags):";

	public static final String CONFIGURE_FLAGS_PREVIEW_LABEL = "Preview:";

	public static final String DEFAULT_OTHER_FLAGS = "";

	/**
	 * Stored flags are shown one per line in the editor; initializeContents joins the parsed
	 * arguments with this separator.
	 */
	public static final char FLAG_EDITOR_SEPARATOR = '\n';

	public static final char FLAG_SEPARATOR = ' ';

	/**
	 * Selection index 0 stands for the IDE default, 1 for out of source tree and 2 for in source
	 * tree, as set up in createContents and read back by performOk.
	 */
	private Combo builtInSrcCombo;

	private Text otherConfigureFlagsText;

	private Text previewText;

	/**
	 * Both setting fields stay null until initializeContents finds the key in the store or
	 * performOk fetches it; a non-null value is what lets performOk delete the key once the user
	 * clears the matching widget.
	 */
	private ISetting builtInSrcSetting;

	private ISetting otherConfigureFlagsSetting;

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

		// Build in source?
		Composite buildInSrcComposite = new Composite(composite, SWT.NONE);
		buildInSrcComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		buildInSrcComposite.setLayout(new GridLayout(2, false));
		createLabel(buildInSrcComposite, SWT.LEFT, BUILD_LOC_LABEL, null, null);
		builtInSrcCombo = createCombo(buildInSrcComposite, SWT.READ_ONLY, null, null);
		builtInSrcCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		builtInSrcCombo.setFont(buildInSrcComposite.getFont());

		// The explicit indexes are the contract with initializeContents and performOk, so
		// reordering these entries changes which value gets stored.
		builtInSrcCombo.add(BUILD_LOC_DEFAULT_CHOICE, 0);
		builtInSrcCombo.add(BUILD_LOC_OUT_SRC_CHOICE, 1);
		builtInSrcCombo.add(BUILD_LOC_IN_SRC_CHOICE, 2);

		createLabel(composite, SWT.LEFT, CONFIGURE_FLAGS_TEXT_LABEL, null, null);
		otherConfigureFlagsText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | 16);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 120;
		gridData.widthHint = 300;
		otherConfigureFlagsText.setLayoutData(gridData);
		// Add the changes selected to the preview area
		otherConfigureFlagsText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Every edit, including the setText calls made by initializeContents and
				// performDefaults, regenerates the preview, so the preview holds the value that
				// performOk saves, not the editor.
				updatePreview(otherConfigureFlagsText, previewText);
			}

		});
		createLabel(composite, SWT.LEFT, CONFIGURE_FLAGS_PREVIEW_LABEL, null, null);
		GridData gdPreview = new GridData(SWT.FILL, SWT.FILL, true, true);
		gdPreview.heightHint = 80;
		gdPreview.widthHint = 300;
		// Read-only with a shaded background because only code fills it.
		previewText = createText(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY | 16,
				null, "Preview", gdPreview);
		previewText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

		return composite;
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
	public boolean performOk() {
		// The saved value comes from the preview and is trimmed, so whitespace-only flags count as
		// empty; when there is a value, the setting is fetched only if none was loaded, then
		// updated and put back in the internal map under the same key.
		String flags = previewText.getText().trim();
		if (!flags.isEmpty()) {
			if (otherConfigureFlagsSetting == null) {
				otherConfigureFlagsSetting = getPackage().getSettingStore().getSetting("configure_other_flags");
			}

			otherConfigureFlagsSetting.setValue(flags);
			getPackage().getSettingStore().getMapInternalSettings().put("configure_other_flags",
					otherConfigureFlagsSetting);
		} else if (otherConfigureFlagsSetting != null) {
			// Empty flags remove the key only when the page holds a setting object, since a store
			// that never had the key has nothing to remove.
			getPackage().getSettingStore().removeSetting("configure_other_flags");
		}

		// Build in source
		if (builtInSrcCombo.getSelectionIndex() != 0) {
			// The default entry is stored as the absence of BUILD_IN_SOURCE_TREE rather than as a
			// value: choosing In source tree stores "true", and switching back to the default
			// later deletes the key.
			if (builtInSrcSetting == null) {
				builtInSrcSetting = getPackage().getSettingStore().getSetting("BUILD_IN_SOURCE_TREE");
			}
			if (builtInSrcCombo.getSelectionIndex() == 1) {
				builtInSrcSetting.setValue("false");
			} else if (builtInSrcCombo.getSelectionIndex() == 2) {
				builtInSrcSetting.setValue("true");
			}
			getPackage().getSettingStore().getMapInternalSettings().put("BUILD_IN_SOURCE_TREE", builtInSrcSetting);
		} else if (builtInSrcSetting != null) {
			getPackage().getSettingStore().removeSetting("BUILD_IN_SOURCE_TREE");
		}

		return true;
	}

	@Override
	protected void performDefaults() {
		// Setting the editor text fires the modify listener, then the preview is cleared
		// explicitly; the next performOk sees empty flags and index 0 and deletes both keys if
		// they were loaded.
		otherConfigureFlagsText.setText(ConfigurePage.DEFAULT_OTHER_FLAGS);
		previewText.setText("");
		builtInSrcCombo.select(0);
	}

	@Override
	public void initializeContents() {
		otherConfigureFlagsSetting = getPackage().getSettingStore().getSettingOrNull("configure_other_flags");
		if (otherConfigureFlagsSetting != null) {
			// Stored flags are split into arguments and laid out one per line; the trim drops the
			// separator after the last one, so two arguments a and b give "a\nb", not "a\nb\n".
			StringBuilder editBuilder = new StringBuilder();
			String flags = otherConfigureFlagsSetting.getValue();
			String[] flagsArray = CommandLineUtils.argumentsToArrayUnixConfigure(flags);
			for (String flag : flagsArray) {
				editBuilder.append(flag);
				editBuilder.append(FLAG_EDITOR_SEPARATOR);
			}
			otherConfigureFlagsText.setText(editBuilder.toString().trim());
			// Set after the editor, whose setText has already fired the listener, so the preview
			// ends up showing the stored string exactly as saved.
			previewText.setText(flags);
		}

		builtInSrcSetting = getPackage().getSettingStore().getSettingOrNull("BUILD_IN_SOURCE_TREE");
		if (builtInSrcSetting != null) {
			// "auto" and a missing setting both select the default entry; any other stored value
			// leaves the combo selection unchanged.
			if (builtInSrcSetting.getValue().equals("auto")) {
				builtInSrcCombo.select(0);
			} else if (builtInSrcSetting.getValue().equals("false")) {
				builtInSrcCombo.select(1);
			} else if (builtInSrcSetting.getValue().equals("true")) {
				builtInSrcCombo.select(2);
			}
		} else {
			builtInSrcCombo.select(0);
		}

	}
}
