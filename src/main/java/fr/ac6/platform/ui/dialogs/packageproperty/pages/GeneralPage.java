/*
 * Property-dialog page that shows a package's identity and lets the user edit its section,
 * description, summary, native flag and source location. createContents builds two groups of
 * widgets, initializeContents fills them from the package and its setting store, and performOk
 * writes the edited values back. The source-type combo and the path field are linked: typing a
 * path re-infers the type, and the type decides which detail panel (checksums or
 * commit/branch/date) is shown. The setting fields are looked up in initializeContents and reused
 * in performOk, so initializeContents must run first.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.SettingHelper;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.IPlatformUIConstants;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.utils.ArchiveUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class GeneralPage extends PackagePropertyPage {

	public static final String PAGE_ID          = "fr.ac6.platform.ui.dialogs.packageproperty.pages.GeneralPage";
	public static final String PAGE_TITLE       = "General";
	public static final String PAGE_DESCRIPTION = "General information about this package";
	
	public static final String LABEL_GROUP_INFORMATION = "Information";
	public static final String LABEL_GROUP_SOURCE = "Source";

	public static final String LABEL_PACKAGE_NAME = "Name:";
	public static final String LABEL_PACKAGE_VERSION = "Version:";
	public static final String LABEL_PACKAGE_REVISION = "Revision:";
	public static final String LABEL_PACKAGE_TYPE = "Type:";
	public static final String LABEL_PACKAGE_SECTION = "Section:";
	public static final String LABEL_PACKAGE_DESCRIPTION = "Description:";
	public static final String LABEL_PACKAGE_SUMMARY = "Summary:";
	public static final String LABEL_IS_NATIVE = "Is native:\n(built for host)";
	public static final String LABEL_SRC_LOCATION_TYPE   = "Type:";
	public static final String LABEL_SRC_LOCATION_PATH   = "Path:";
	public static final String LABEL_SRC_MD5             = "MD5:";
	public static final String LABEL_SRC_SHA256          = "SHA256:";
	public static final String LABEL_SRC_REV             = "Commit:";
	public static final String LABEL_SRC_BRANCH          = "Branch/Tag:";
	public static final String LABEL_SRC_DATE            = "Date:";
	
	/* UI Widgets */
	private Group pkgInfoGrp;
	/**
	 * The name, version, revision and type are Labels because they are only displayed. The Text
	 * fields and the checkbox below are editable and are read back in performOk.
	 */
	private Label pkgNameLabel;
	private Label pkgVersionLabel;
	private Label pkgRevisionLabel;
	private Label pkgTypeLabel;
	private Text pkgSectionText;
	private Text pkgDescText;
	private Text pkgSumText;
	private Button isNativeCheck;
	
	private Group srcInfoGrp;
	/**
	 * Items are added in LOCATION_TYPE_CHOICES order, so a combo index is also a row index there.
	 * Several methods rely on fixed indices: 0 opens a folder, 1 opens an archive, 2 is the
	 * fallback and 3 is chosen for git/svn URLs.
	 */
	private Combo srcTypeCombo;
	private Text srcPathText;
	private Button browsePathButton;
	private Text srcMd5Text;
	private Text srcSha256Text;
	private Text srcRevText;
	private Text srcBranchText;
	private Text srcDateText;
	/**
	 * Two detail panels share the space under the path row, and updateSourceSCMSDetails keeps
	 * exactly one of them shown and laid out.
	 */
	private Composite srcDetailsComposite;
	private Composite srcDetailsSCMSComposite;
	
	/* Settings variables */
	private ISetting pkgSectSetting;
	/**
	 * These are looked up in initializeContents and written back in performOk. They stay null
	 * until initializeContents runs with a non-null package.
	 */
	private ISetting pkgDescSetting;
	private ISetting pkgSumSetting;
	private ISetting srcMd5Setting;
	private ISetting srcSha256Setting;
	private ISetting srcRevSetting;
	private ISetting srcBranchSetting;
	private ISetting srcDateSetting;
	
	@Override
	public Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		// Zero margins let the two groups line up with the page edges.
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		composite.setLayout(compositeLayout);
		composite.layout(true, true);
		
		createInformationArea(composite);
		createSourceArea(composite);
		
		return composite;
	}
	
	private void createInformationArea(Composite parent) {
		pkgInfoGrp = new Group(parent, SWT.NONE);
		pkgInfoGrp.setText(LABEL_GROUP_INFORMATION);
		pkgInfoGrp.setBackground(parent.getBackground());
		pkgInfoGrp.setForeground(parent.getForeground());
		// Each row uses a caption in column 1 and a value spanning columns 2 and 3.
		GridLayout groupLayout = new GridLayout(3, false);
		pkgInfoGrp.setLayout(groupLayout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd.widthHint = 200;
		gd.heightHint = 250;
		pkgInfoGrp.setLayoutData(gd);
		
		/** Package name **/
		createLabel(pkgInfoGrp, SWT.NONE, LABEL_PACKAGE_NAME, null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		pkgNameLabel = createLabel(pkgInfoGrp, SWT.NONE, null, null, new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		/** Package Version **/
		createLabel(pkgInfoGrp, SWT.NONE, LABEL_PACKAGE_VERSION, null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		pkgVersionLabel = createLabel(pkgInfoGrp, SWT.NONE, null, null, new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		/** Package Revision **/
		createLabel(pkgInfoGrp, SWT.NONE, LABEL_PACKAGE_REVISION, null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		pkgRevisionLabel = createLabel(pkgInfoGrp, SWT.NONE, null, null, new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		/** Package Type **/
		createLabel(pkgInfoGrp, SWT.NONE, LABEL_PACKAGE_TYPE, null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		pkgTypeLabel = createLabel(pkgInfoGrp, SWT.NONE, null, null, new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		/** Package Section **/
		createLabel(pkgInfoGrp, SWT.NONE, LABEL_PACKAGE_SECTION, null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		pkgSectionText = createText(pkgInfoGrp, SWT.BORDER, null, null, new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		/** Package Description **/
		createLabel(pkgInfoGrp, SWT.NONE, LABEL_PACKAGE_DESCRIPTION, null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		// The description is the only multi-line field, so it gets its own height hint and grabs
		// vertical space.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gridData.heightHint = 50;
		gridData.widthHint  = 280;
		pkgDescText = createText(pkgInfoGrp, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.RESIZE, null, null, gridData);
		/** Package Summary **/
		createLabel(pkgInfoGrp, SWT.NONE, LABEL_PACKAGE_SUMMARY, null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		pkgSumText = createText(pkgInfoGrp, SWT.BORDER, null, null, new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		/** Package is native **/
		createLabel(pkgInfoGrp, SWT.NONE, LABEL_IS_NATIVE, null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		isNativeCheck = createCheckbox(pkgInfoGrp, null, null, new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
	}
	
	private void createSourceArea(Composite parent) {
		srcInfoGrp = new Group(parent, SWT.NONE);
		srcInfoGrp.setText(LABEL_GROUP_SOURCE);
		srcInfoGrp.setBackground(parent.getBackground());
		srcInfoGrp.setForeground(parent.getForeground());
		GridLayout groupLayout = new GridLayout(3, false);
		srcInfoGrp.setLayout(groupLayout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd.widthHint = 200;
		gd.heightHint = 150;
		srcInfoGrp.setLayoutData(gd);
		
		/** Source Type **/
		createLabel(srcInfoGrp, SWT.NONE, LABEL_SRC_LOCATION_TYPE, null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		srcTypeCombo = createCombo(srcInfoGrp, SWT.DROP_DOWN | SWT.READ_ONLY, null, new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Column 0 of each choice is the displayed text and column 1 is the stored type code.
		// setData keys the code by its display text, so performOk can map the selected text back
		// to the code.
		for(int i = 0; i < IPlatformUIConstants.LOCATION_TYPE_CHOICES.length; i++) {
			srcTypeCombo.add(IPlatformUIConstants.LOCATION_TYPE_CHOICES[i][0], i);
			srcTypeCombo.setData(IPlatformUIConstants.LOCATION_TYPE_CHOICES[i][0], IPlatformUIConstants.LOCATION_TYPE_CHOICES[i][1]);
		}
		srcTypeCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// This compares the display text, not the stored code. Renaming that choice's
				// label in LOCATION_TYPE_CHOICES would stop the SCM panel from appearing.
				Combo combo = (Combo) e.widget;
				boolean scmsVisible = false;
				if(combo.getText().equals("Source Code Management System")) {
					scmsVisible = true;
				}
				updateSourceSCMSDetails(scmsVisible);
			}
		});
		/** Source Path **/
		createLabel(srcInfoGrp, SWT.NONE, LABEL_SRC_LOCATION_PATH, null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		// Unlike other rows, the path text spans one column so the Browse button fits into the
		// third.
		srcPathText = createText(srcInfoGrp, SWT.BORDER, null, null, new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		((GridData)srcPathText.getLayoutData()).widthHint = 240;
		srcPathText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Each edit re-infers the combo selection from the path and then revalidates. A
				// typed URL can therefore override a type the user picked by hand.
				String uri = srcPathText.getText();
				updateLocationType(uri, srcTypeCombo);
				updateValid();
			}
		});
		browsePathButton = createButton(srcInfoGrp, "Browse", null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		browsePathButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the archive (1) and folder (0) types get a chooser. Other selections make
				// the button do nothing. A cancelled or empty result leaves the path untouched.
				if(srcTypeCombo.getSelectionIndex() == 1) {
					/* Open archive */
					String filePath = openFileDialog(srcInfoGrp.getShell(), null, null);
					if((filePath != null) && (!filePath.isEmpty())) {
						// Setting the text fires the path listener, which may re-select the combo
						// from the chosen path.
						srcPathText.setText(filePath);
					}
				} else if (srcTypeCombo.getSelectionIndex() == 0) {
					/* Open folder */
					String dirPath = openDirectoryDialog(srcInfoGrp.getShell(), null, null);
					if((dirPath != null) && (!dirPath.isEmpty())) {
						srcPathText.setText(dirPath);
					}
				}
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { }
		});

		/** Source Details **/
		/* Archive details (md5, sha256) */
		srcDetailsComposite = new Composite(srcInfoGrp, SWT.NONE);
		// The panels span all three columns, so they sit as full-width rows below the path row.
		srcDetailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		srcDetailsComposite.setLayout(new GridLayout(2, false));
		/** MD5 Checksum **/
		createLabel(srcDetailsComposite, SWT.NONE, LABEL_SRC_MD5, null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		srcMd5Text = createText(srcDetailsComposite, SWT.BORDER, null, null, new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		/** SHA256 Checksum **/
		createLabel(srcDetailsComposite, SWT.NONE, LABEL_SRC_SHA256, null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		srcSha256Text = createText(srcDetailsComposite, SWT.BORDER, null, null, new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		/* SCMS details (revision, branch/tag, date) */
		srcDetailsSCMSComposite = new Composite(srcInfoGrp, SWT.NONE);
		srcDetailsSCMSComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
		srcDetailsSCMSComposite.setLayout(new GridLayout(2, false));
		/** Revision **/
		createLabel(srcDetailsSCMSComposite, SWT.NONE, LABEL_SRC_REV, null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		srcRevText = createText(srcDetailsSCMSComposite, SWT.BORDER, null, null, new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		/** Branch/Tag **/
		createLabel(srcDetailsSCMSComposite, SWT.NONE, LABEL_SRC_BRANCH, null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		srcBranchText = createText(srcDetailsSCMSComposite, SWT.BORDER, null, null, new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		/** Date **/
		createLabel(srcDetailsSCMSComposite, SWT.NONE, LABEL_SRC_DATE, null, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		srcDateText = createText(srcDetailsSCMSComposite, SWT.BORDER, null, null, new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	}
	
	@Override
	public void initializeContents() {
		IPlatformPackage pkg = getPackage();
		if(pkg != null) {
			// Section, description and summary are stored under per-package keys: the template is
			// combined with the package name through SettingHelper.replacePackageName. The source
			// settings below use fixed keys.
			pkgSectSetting = getPackage().getSettingStore().getSetting(SettingHelper.replacePackageName("SECTION_@", pkg.getName()));
			pkgDescSetting = getPackage().getSettingStore().getSetting(SettingHelper.replacePackageName("DESCRIPTION_@", pkg.getName()));
			pkgSumSetting  = getPackage().getSettingStore().getSetting(SettingHelper.replacePackageName("SUMMARY_@", pkg.getName()));
			
			pkgNameLabel.setText(pkg.getName());
			pkgVersionLabel.setText(pkg.getVersion());
			pkgRevisionLabel.setText(pkg.getRevision());
			// The result reads as language name followed by the type name in parentheses, e.g. "C
			// (library)" for a type named "library" whose language is named "C".
			pkgTypeLabel.setText(pkg.getType().getLanguage().getName() + " (" + pkg.getType().getName() + ")");
			pkgSectionText.setText(pkgSectSetting.getValue());
			pkgDescText.setText(pkgDescSetting.getValue());
			pkgSumText.setText(pkgSumSetting.getValue());
			
			/* Can't set native for kernel or rootfs packages */
			if(!PlatformManager.isKernelPackage(pkg) && !PlatformManager.isRootfsPackage(pkg)) {
				isNativeCheck.setSelection(pkg.isNative());
			} else {
				isNativeCheck.setEnabled(false);
			}
			
			String srcType = pkg.getSourceLocationType();
			// The combo is selected from the stored type code first. The setText on the next line
			// then fires the path listener, which may replace this selection with one inferred
			// from the path.
			srcTypeCombo.select(getLocationTypeIndex(srcType));
			srcPathText.setText(pkg.getSourceLocation());
			boolean scmsVisible = false;
			srcMd5Setting    = getPackage().getSettingStore().getSetting("SRC_MD5");
			srcSha256Setting = getPackage().getSettingStore().getSetting("SRC_SHA256");
			srcRevSetting    = getPackage().getSettingStore().getSetting("SRC_REV");
			srcBranchSetting = getPackage().getSettingStore().getSetting("SRC_BRANCH");
			srcDateSetting   = getPackage().getSettingStore().getSetting("SRC_DATE");
			// Only one set of details is loaded: checksums for any non-"scms" type, or commit,
			// branch and date for "scms". The other panel's fields stay empty.
			if(!srcType.equals("scms")) {
				srcMd5Text.setText(srcMd5Setting.getValue());
				srcSha256Text.setText(srcSha256Setting.getValue());
			} else {
				srcRevText.setText(srcRevSetting.getValue());
				srcBranchText.setText(srcBranchSetting.getValue());
				srcDateText.setText(srcDateSetting.getValue());
				scmsVisible = true;
			}
			// This call is made explicitly because selecting the combo in code does not reliably
			// go through the combo's modify listener.
			updateSourceSCMSDetails(scmsVisible);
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
	public boolean performOk() {
		IPlatformPackage pkg = getPackage();
		if(isValid()) {
			/* Update values in package definition */
			String srcType = (String) srcTypeCombo.getData(srcTypeCombo.getText());
			pkg.setSourceLocationType(srcType);
			pkg.setSourceLocation(srcPathText.getText());
			
			pkg.setNative(isNativeCheck.getSelection());
			
			/* Update values in specific package model (if needed) */
			if(pkgSectionText != null) {
				pkgSectSetting.setValue(pkgSectionText.getText());
				getPackage().getSettingStore().getMapInternalSettings().put(pkgSectSetting.getName(), pkgSectSetting);
			}
			if(pkgDescText != null) {
				pkgDescSetting.setValue(pkgDescText.getText());
				getPackage().getSettingStore().getMapInternalSettings().put(pkgDescSetting.getName(), pkgDescSetting);
			}
			if(pkgSumText != null) {
				pkgSumSetting.setValue(pkgSumText.getText());
				getPackage().getSettingStore().getMapInternalSettings().put(pkgSumSetting.getName(), pkgSumSetting);
			}
			
			/* Save the settings of the chosen source kind */
			if(!srcType.equals("scms")) {
				if(srcMd5Text != null && srcMd5Setting != null) {
					srcMd5Setting.setValue(srcMd5Text.getText());
					getPackage().getSettingStore().getMapInternalSettings().put(srcMd5Setting.getName(), srcMd5Setting);
				}
				if(srcSha256Text != null && srcSha256Setting != null) {
					srcSha256Setting.setValue(srcSha256Text.getText());
					getPackage().getSettingStore().getMapInternalSettings().put(srcSha256Setting.getName(), srcSha256Setting);
				}
			} else {
				if(srcRevText != null && srcRevSetting != null) {
					srcRevSetting.setValue(srcRevText.getText());
					getPackage().getSettingStore().getMapInternalSettings().put(srcRevSetting.getName(), srcRevSetting);
				}
				if(srcBranchText != null && srcBranchSetting != null) {
					srcBranchSetting.setValue(srcBranchText.getText());
					getPackage().getSettingStore().getMapInternalSettings().put(srcBranchSetting.getName(), srcBranchSetting);
				}
				if(srcDateText != null && srcDateSetting != null) {
					srcDateSetting.setValue(srcDateText.getText());
					getPackage().getSettingStore().getMapInternalSettings().put(srcDateSetting.getName(), srcDateSetting);
				}
			}
			// Returning false when the page is invalid signals that the edits were not applied.
			return true;
		}
		return false;
	}

	@Override
	protected void performDefaults() {
		IPlatformPackage pkg = getPackage();
		// Only the source type and path are reset from the package. The other fields keep their
		// edited values. setText again triggers type inference and revalidation.
		srcTypeCombo.select(getLocationTypeIndex(pkg.getSourceLocationType()));
		srcPathText.setText(pkg.getSourceLocation());
	}
	
	/**
	 * Set the value of the isValid flag depending on which fields are set.
	 */
	public void updateValid() {
		boolean isValid = true;
		// The page is valid only when both a source type and a non-empty path are present. Either
		// one empty makes it invalid.
		if(srcTypeCombo.getText().isEmpty()) {
			isValid = false;
		}
		if(srcPathText.getText().isEmpty()) {
			isValid = false;
		}
		
		setValid(isValid);
	}
	
	private void updateLocationType(String uri, Combo combo) {
		// A null path fails the Eclipse assertion with an AssertionFailedException. An empty path
		// leaves the combo selection unchanged.
		Assert.isNotNull(uri);
		
		if(!uri.isEmpty()) {
			// A "file:" prefix is checked before any URL parsing, so such a path becomes archive
			// (1) or folder (0), never the URL fallback (2).
			if(uri.startsWith("file:")) {
				if(ArchiveUtils.isArchive(new File(uri))) {
					combo.select(1);
				} else {
					combo.select(0);
				}
			} else if(uri.startsWith("git://") || uri.startsWith("git+ssh://") ||
					 (uri.startsWith("ssh://") && uri.endsWith(".git")) ||
					 (uri.startsWith("http://") && uri.endsWith(".git")) ||
					 (uri.startsWith("https://") && uri.endsWith(".git")) ||
					 uri.startsWith("svn://") || uri.startsWith("svn+ssh://")) {
				combo.select(3);
			} else {
				try {
					@SuppressWarnings("unused")
					URL url = new URL(uri);
					combo.select(2);
				} catch (MalformedURLException e) {
					if(ArchiveUtils.isArchive(new File(uri))) {
						combo.select(1);
					} else {
						combo.select(0);
					}
				}
			}
		}
	}
	
	private void updateSourceSCMSDetails(boolean visible) {
		((GridData)srcDetailsComposite.getLayoutData()).exclude = visible;
		srcDetailsComposite.setVisible(!visible);
		((GridData)srcDetailsSCMSComposite.getLayoutData()).exclude = !visible;
		srcDetailsSCMSComposite.setVisible(visible);
		// This forces a re-layout of the group and its children so the exclude change takes effect
		// at once.
		srcInfoGrp.layout(true, true);
	}
	
	private int getLocationTypeIndex(String loctype) {
		// The lookup matches the stored type code (column 1), not the display text. A null, empty
		// or unknown code maps to index 2. For example, "scms" returns its own row index, while
		// "foo" returns 2.
		if((loctype != null) && (!loctype.isEmpty())) {
			for(int i = 0; i < IPlatformUIConstants.LOCATION_TYPE_CHOICES.length; i++) {
				if(loctype.equals(IPlatformUIConstants.LOCATION_TYPE_CHOICES[i][1])) {
					return i;
				}
			}
			return 2;
		} else {
			return 2;
		}
	}
}
