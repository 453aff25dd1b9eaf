/*
 * Provides an editor page for the target machine, CPU architecture, compiler options and compiler
 * packages. createSettingArea builds the widgets, initialize fills them from the settings map, and
 * performOk writes them back, so createSettingArea must run before initialize. The machine Select
 * button opens a target dialog, then fills the machine, property table, CPU triplet, options and
 * architecture fields from the chosen target. Edits to the architecture or triplet recompute the
 * read-only compiler prefix. Each combo item's label is also the data key under which its package
 * object is stored; performOk uses that key to map the selection back to a package id.
 */
package fr.ac6.platform.ui.editors.pages.arch;

import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.definitions.target.Cpu;
import fr.ac6.platform.definitions.target.Machine;
import fr.ac6.platform.ui.dialogs.TargetSelectionDialog;
import fr.ac6.platform.ui.pages.AbstractSettingPage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Implements updateToolsCombo from IArchSettingPage on top of the common setting page behaviour.
 */
public class ArchSettingPage extends AbstractSettingPage implements IArchSettingPage {

	/**
	 * The $name inside each label is the settings key read in initialize and written in performOk,
	 * including the mixed-case gPP_options.
	 */
	private static final String LABEL_MACHINE = "Machine ($machine):";
	private static final String LABEL_ARCH = "Architecture ($arch_name):";
	private static final String LABEL_KARCH = "Kernel Architecture ($karch_name):";
	private static final String LABEL_ARCH_TRIPLET = "CPU Architecture ($arch_triplet):";
	private static final String LABEL_ARCH_COMPILER_PREFIX = "Arch compiler prefix ($arch_compiler_prefix):";
	private static final String LABEL_TARGET_PROPS = "Target properties:";
	private static final String LABEL_ARCH_OPTS = "Architecture options ($arch_options):";
	private static final String LABEL_GCC_OPTS = "Compiler C additional options ($gcc_options):";
	private static final String LABEL_GPP_OPTS = "Compiler C++ additional options ($gPP_options):";
	private static final String LABEL_LD_OPTS = "Linker additional options ($ld_options):";
	private static final String LABEL_AS_OPTS = "Assembler additional options ($as_options):";
	private static final String LABEL_SELECT_BUTTON = "Select";
	private static final String LABEL_KERNEL_COMPILER = "Kernel/Modules GCC compiler:";
	private static final String LABEL_PACKAGES_COMPILER = "Packages compiler toolset:";

	/**
	 * Passed to replaceAll as a regular expression; a lone "-" has no special meaning there, so it
	 * matches literally.
	 */
	private static final String TRIPLET_SEPARATOR = "-";
	private static final String ARCH_COMPILER_PREFIX_SEPARATOR = "-";
	private static final String ARCH_COMPILER_TRIPLET_SEPARATOR = "_";
	private static final String ARCH_COMPILER_PREFIX_END = "-linux-gnueabi";

	private Text machineText;
	private Button machineBtn;

	private Text archText;
	private Text karchText;
	/**
	 * Besides its text, this field's data holds the Cpu picked in the dialog.
	 */
	private Text archTpletText;
	/**
	 * Shows the derived compiler prefix; it is stored as arch_compiler_prefix.
	 */
	private Text compilerTriplet;
	private Text archOptsText;
	private Text gccOptsText;
	private Text gppOptsText;
	private Text ldOptsText;
	private Text asOptsText;
	/**
	 * Two columns, property name and value, for the selected machine, with rows sorted by key.
	 */
	private Table propTable;

	/**
	 * For both combos, an item's label doubles as the key of the IPlatformPackage stored with
	 * setData.
	 */
	private Combo kernelCompilerCombo;
	private Combo pkgCompilerCombo;

	private Composite pageComposite;

	public ArchSettingPage() {
		super();
	}

	@Override
	public void createSettingArea(Composite parent) {

		// The page grid has two columns: the architecture and options areas sit side by side, and
		// the compiler options area spans both.
		pageComposite = new Composite(parent, SWT.NONE);
		pageComposite.setBackground(parent.getBackground());
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 2;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		pageComposite.setLayout(compositeLayout);
		// fill the width
		pageComposite.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));

		// Architecture group
		createArchArea(pageComposite);

		// Architecture options group
		createArchOptsArea(pageComposite);

		// Compiler options group
		createCompilerOptsArea(pageComposite);

		// Sizes the composite to its children once all three areas exist.
		pageComposite.pack();
	}
	// ---------------------------------------------------------------
	// Architecture area
	// ---------------------------------------------------------------
	private void createArchArea(final Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(parent.getBackground());
		composite.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true));
		// Three columns: label, field, button; rows without a button span two columns.
		composite.setLayout(new GridLayout(3, false));

		// Machine
		Label label = new Label(composite, SWT.NONE);
		label.setText(LABEL_MACHINE);
		label.setBackground(parent.getBackground());
		// text
		machineText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		machineText.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true));
		// button
		machineBtn = new Button(composite, SWT.PUSH);
		machineBtn.setText(LABEL_SELECT_BUTTON);

		machineBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {

				TargetSelectionDialog dialog = new TargetSelectionDialog(parent.getShell());

				// Open the target selection dialog
				dialog.open();

				// Machine and CPU are read separately, so either may be null, for example when the
				// dialog is cancelled, and each block is skipped on its own.
				Machine mach = dialog.getSelectedMach();
				if (mach != null) {
					machineText.setText(mach.getName());

					// update table
					propTable.removeAll();
					// The TreeSet sorts keys alphabetically; target info is fetched once for the
					// keys and again for each row's value.
					TreeSet<String> orderedPropKeys = new TreeSet<String>(
							PlatformCore.getDefault().getTargetInfo("machine", machineText.getText()).keySet());
					for (String key : orderedPropKeys) {
						TableItem item = new TableItem(propTable, SWT.NONE);
						item.setText(0, key);
						item.setText(1,
								PlatformCore.getDefault().getTargetInfo("machine", machineText.getText()).get(key));
					}
				}

				Cpu cpu = dialog.getSelectedCpu();
				if (cpu != null) {
					// Setting the triplet fires its modify listener, which recomputes the prefix
					// with the current arch; setting archText below fires the arch listener again,
					// so the prefix ends with the new arch.
					archTpletText.setText(cpu.getName());
					archTpletText.setData(cpu);
					// Overwrites any hand-edited architecture options with the CPU's option
					// string.
					archOptsText.setText(cpu.getOptsString());
					
					Map<String,String> targetInfo = PlatformCore.getDefault().getTargetInfo("cpu", cpu.getName());
					
					String arch = targetInfo.get("arch");
					String karch = targetInfo.get("kernel_arch");
					
					// Arch and kernel arch are replaced only when the target info gives a
					// non-empty value; otherwise the previous text stays.
					if (arch!=null && !arch.isEmpty()) {
						archText.setText(arch);
					}
					if (karch!=null && !karch.isEmpty()) {
						karchText.setText(karch);
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
		});

		// Architecture
		label = new Label(composite, SWT.NONE);
		label.setText(LABEL_ARCH);
		label.setBackground(parent.getBackground());
		// text
		archText = new Text(composite, SWT.BORDER);
		archText.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true, 2, 1));
		archText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Uses the triplet field, not this field, as input; the prefix combines both, so
				// either edit must trigger it.
				updateCompilerTriplet(archTpletText.getText());
			}
		});

		// KernelArchitecture
		label = new Label(composite, SWT.NONE);
		label.setText(LABEL_KARCH);
		label.setBackground(parent.getBackground());
		// text
		karchText = new Text(composite, SWT.BORDER);
		karchText.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true, 2, 1));

		// Architecture triplet.
		label = new Label(composite, SWT.NONE);
		label.setText(LABEL_ARCH_TRIPLET);
		label.setBackground(parent.getBackground());
		// text
		archTpletText = new Text(composite, SWT.BORDER);
		archTpletText.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true, 2, 1));
		archTpletText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Same recomputation as for archText, run when the triplet is edited.
				updateCompilerTriplet(archTpletText.getText());
			}
		});

		// Architecture compiler prefix
		label = new Label(composite, SWT.NONE);
		label.setText(LABEL_ARCH_COMPILER_PREFIX);
		label.setBackground(parent.getBackground());
		// text
		compilerTriplet = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		// Read-only and greyed, since its content is computed in updateCompilerTriplet or loaded
		// in initialize.
		compilerTriplet.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true, 2, 1));
		compilerTriplet.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_GRAY));

		// Kernel compiler package
		label = new Label(composite, SWT.NONE);
		label.setText(LABEL_KERNEL_COMPILER);
		label.setBackground(parent.getBackground());
		// combo
		kernelCompilerCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		kernelCompilerCombo.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true, 2, 1));
		kernelCompilerCombo.setBackground(parent.getBackground());

		// Compiler package toolset
		label = new Label(composite, SWT.NONE);
		label.setText(LABEL_PACKAGES_COMPILER);
		label.setBackground(parent.getBackground());
		// combo
		pkgCompilerCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		pkgCompilerCombo.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true, 2, 1));
		pkgCompilerCombo.setBackground(parent.getBackground());
	}
	// ---------------------------------------------------------------
	// Architecture options area
	// ---------------------------------------------------------------
	private void createArchOptsArea(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true));
		composite.setBackground(parent.getBackground());
		composite.setLayout(new GridLayout());

		GridData gridData;

		// Arch Options Target properties
		Label label = new Label(composite, SWT.NONE);
		label.setText(LABEL_TARGET_PROPS);
		label.setBackground(parent.getBackground());

		// Table
		// table content
		// --------------------------------------
		propTable = new Table(composite,
				SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.RADIO | SWT.READ_ONLY);

		// The columns are 100 pixels wide each; the table asks for 300 by 130 pixels and grows
		// with the area.
		propTable.setLinesVisible(true);
		propTable.setHeaderVisible(true);

		// propTable
		TableColumn nameColumn = new TableColumn(propTable, SWT.NONE);
		nameColumn.setText("Name");
		nameColumn.setWidth(100);

		TableColumn valueColumn = new TableColumn(propTable, SWT.NONE);
		valueColumn.setText("Value");
		valueColumn.setWidth(100);

		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 130;
		gridData.widthHint = 300;
		propTable.setLayoutData(gridData);

		// ----------------------------------
		// Arch Options
		label = new Label(composite, SWT.NONE);
		label.setText(LABEL_ARCH_OPTS);
		label.setBackground(parent.getBackground());
		// text
		archOptsText = new Text(composite,
				SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER | SWT.RADIO);
		// Wraps and scrolls vertically; it is 50 pixels high and does not grow vertically, unlike
		// the table above.
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.heightHint = 50;
		gridData.widthHint = 300;
		archOptsText.setLayoutData(gridData);
	}
	// ---------------------------------------------------------------
	// Compiler option area
	// ---------------------------------------------------------------
	private void createCompilerOptsArea(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(parent.getBackground());
		// Spans both columns of the page grid, below the two areas above it.
		composite.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true, 2, 1));
		composite.setLayout(new GridLayout(2, false));

		// Arch compiler options compositions
		Label label = new Label(composite, SWT.NONE);
		label.setText(LABEL_GCC_OPTS);
		label.setBackground(parent.getBackground());
		// Text
		gccOptsText = new Text(composite, SWT.BORDER);
		gccOptsText.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true));

		label = new Label(composite, SWT.NONE);
		label.setText(LABEL_GPP_OPTS);
		label.setBackground(parent.getBackground());
		// Text
		gppOptsText = new Text(composite, SWT.BORDER);
		gppOptsText.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true));

		label = new Label(composite, SWT.NONE);
		label.setText(LABEL_LD_OPTS);
		label.setBackground(parent.getBackground());
		// Text
		ldOptsText = new Text(composite, SWT.BORDER);
		ldOptsText.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true));

		label = new Label(composite, SWT.NONE);
		label.setText(LABEL_AS_OPTS);
		label.setBackground(parent.getBackground());
		// Text
		asOptsText = new Text(composite, SWT.BORDER);
		asOptsText.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true));
	}
	// ---------------------------------------------------------------
	private void updateCompilerTriplet(String cpuArch) {
		
		// Without a "-" in the triplet, the prefix is left as it was, so an empty or dashless
		// triplet never clears it. Example: arch "arm" and triplet "cortex-a9" give "cortex_a9"
		// and then "arm-cortex_a9-linux-gnueabi".
		if(cpuArch.contains(TRIPLET_SEPARATOR)) {
			cpuArch = cpuArch.replaceAll(TRIPLET_SEPARATOR, ARCH_COMPILER_TRIPLET_SEPARATOR);
			compilerTriplet.setText(archText.getText() + ARCH_COMPILER_PREFIX_SEPARATOR + cpuArch + ARCH_COMPILER_PREFIX_END);
		}
	}
	// ---------------------------------------------------------------
	@Override
	public void updateToolsCombo() {
		
		// Feed the kernel compiler combo
		for(IPlatformPackage pkg : getListCompilerPackage()) {
			// The label "name (version-revision)" is the duplicate check: labels already stored as
			// data are skipped, so repeated calls add nothing twice. A later package with an
			// identical label is dropped.
			if(kernelCompilerCombo.getData(pkg.getName()+" ("+pkg.getVersion()+"-"+pkg.getRevision()+")")==null) {
				kernelCompilerCombo.add(pkg.getName()+" ("+pkg.getVersion()+"-"+pkg.getRevision()+")");
				kernelCompilerCombo.setData(pkg.getName()+" ("+pkg.getVersion()+"-"+pkg.getRevision()+")", pkg);
			}
		}
		
		// Feed the toolset combo
		for(IPlatformPackage pkg : getListToolsetPackage()) {
			if(pkgCompilerCombo.getData(pkg.getName()+" ("+pkg.getVersion()+"-"+pkg.getRevision()+")")==null) {
				pkgCompilerCombo.add(pkg.getName()+" ("+pkg.getVersion()+"-"+pkg.getRevision()+")");
				pkgCompilerCombo.setData(pkg.getName()+" ("+pkg.getVersion()+"-"+pkg.getRevision()+")", pkg);
			}
		}
	}
	
	@Override
	public void initialize() {
		super.initialize();

		// Runs before the combo values are restored, so that the matching labels exist when
		// setText is applied.
		updateToolsCombo();
		
		// A missing key yields null, and the matching widget keeps its current text.
		ISetting machineSetting = getMapSettings().get("machine");
		ISetting archSetting = getMapSettings().get("arch_name");
		ISetting karchSetting = getMapSettings().get("karch_name");
		ISetting archTripletSetting = getMapSettings().get("arch_triplet");
		ISetting archCompilerSetting = getMapSettings().get("arch_compiler_prefix");
		ISetting archOptsSetting = getMapSettings().get("arch_options");
		ISetting gccOptsSetting = getMapSettings().get("gcc_options");
		ISetting gppOptsSetting = getMapSettings().get("gPP_options");
		ISetting ldOptsSetting = getMapSettings().get("ld_options");
		ISetting asOptsSetting = getMapSettings().get("as_options");
		ISetting kernelCompilerSetting = getMapSettings().get("kernel_compiler_package");	
		ISetting packageCompilerSetting = getMapSettings().get("package_compiler_package");

		if (machineSetting != null) {
			machineText.setText(machineSetting.getValue());
		}

		if (archSetting != null) {
			// Setting arch and then triplet fires both recomputation listeners, which may
			// overwrite the prefix field.
			archText.setText(archSetting.getValue());
		}
		
		if (karchSetting != null) {
			karchText.setText(karchSetting.getValue());
		}

		if (archTripletSetting != null) {
			archTpletText.setText(archTripletSetting.getValue());
		}

		if (archCompilerSetting != null) {
			// Restored after arch and triplet, so the stored prefix replaces whatever their
			// listeners computed.
			compilerTriplet.setText(archCompilerSetting.getValue());
		}

		if (archOptsSetting != null) {
			archOptsText.setText(archOptsSetting.getValue());
		}

		if (gccOptsSetting != null) {
			gccOptsText.setText(gccOptsSetting.getValue());
		}

		if (gppOptsSetting != null) {
			gppOptsText.setText(gppOptsSetting.getValue());
		}

		if (ldOptsSetting != null) {
			ldOptsText.setText(ldOptsSetting.getValue());
		}

		if (asOptsSetting != null) {
			asOptsText.setText(asOptsSetting.getValue());
		}
		
		if (kernelCompilerSetting != null) {
			String pkgId = kernelCompilerSetting.getValue();
			// The stored value is a package id; when no package matches it, the combo is left
			// unselected.
			IPlatformPackage pkg = PlatformManager.getDefault().getPackageFromId(pkgId);
			if (pkg!=null) {
				kernelCompilerCombo.setText(pkg.getName()+" ("+pkg.getVersion()+"-"+pkg.getRevision()+")");
			}
		}
		
		if (packageCompilerSetting != null) {
			String pkgId = packageCompilerSetting.getValue();
			IPlatformPackage pkg = PlatformManager.getDefault().getPackageFromId(pkgId);
			if (pkg!=null) {
				pkgCompilerCombo.setText(pkg.getName()+" ("+pkg.getVersion()+"-"+pkg.getRevision()+")");
			}
		}

		// Feed the targets table
		TreeSet<String> orderedPropKeys = new TreeSet<String>(
				PlatformCore.getDefault().getTargetInfo("machine", machineText.getText()).keySet());
		for (String key : orderedPropKeys) {
			TableItem item = new TableItem(propTable, SWT.NONE);
			item.setText(0, key);
			item.setText(1, PlatformCore.getDefault().getTargetInfo("machine", machineText.getText()).get(key));
		}
		
		// These listeners are attached only after all fields are filled, so the setText calls
		// above do not reach them.
		archText.addModifyListener(new SavingModifyListener());
		karchText.addModifyListener(new SavingModifyListener());
		machineText.addModifyListener(new SavingModifyListener());
		archTpletText.addModifyListener(new SavingModifyListener());
		compilerTriplet.addModifyListener(new SavingModifyListener());
		kernelCompilerCombo.addModifyListener(new SavingModifyListener());
		pkgCompilerCombo.addModifyListener(new SavingModifyListener());
		archOptsText.addModifyListener(new SavingModifyListener());
		gccOptsText.addModifyListener(new SavingModifyListener());
		gppOptsText.addModifyListener(new SavingModifyListener());
		ldOptsText.addModifyListener(new SavingModifyListener());
		asOptsText.addModifyListener(new SavingModifyListener());
	}
	
	@Override
	public boolean performOk() {

		// All text fields are written unconditionally, empty text included.
		getSetting("machine").setValue(machineText.getText());
		getSetting("arch_name").setValue(archText.getText());
		getSetting("karch_name").setValue(karchText.getText());
		getSetting("arch_triplet").setValue(archTpletText.getText());
		getSetting("arch_compiler_prefix").setValue(compilerTriplet.getText());
		getSetting("arch_options").setValue(archOptsText.getText());
		getSetting("gcc_options").setValue(gccOptsText.getText());
		getSetting("gPP_options").setValue(gppOptsText.getText());
		getSetting("ld_options").setValue(ldOptsText.getText());
		getSetting("as_options").setValue(asOptsText.getText());
		
		// The combo text is the data key; when it maps to no package, as with an empty selection,
		// the stored package id is kept unchanged.
		IPlatformPackage pkg = (IPlatformPackage) kernelCompilerCombo.getData(kernelCompilerCombo.getText());
		if (pkg!=null) {
			getSetting("kernel_compiler_package").setValue(pkg.getId());
		}
		
		pkg = (IPlatformPackage) pkgCompilerCombo.getData(pkgCompilerCombo.getText());
		if (pkg!=null) {
			getSetting("package_compiler_package").setValue(pkg.getId());
		}

		return super.performOk();
	}

	@Override
	public boolean isValid() {
		// No field is checked; this page never reports itself invalid, and the leave and cancel
		// checks below return true in the same way.
		return true;
	}

	@Override
	public boolean okToLeave() {
		return true;
	}

	@Override
	public boolean performCancel() {
		return true;
	}

	@Override
	public void performReset() {
	}

	public String getDescription() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public void performHelp() {
	}

	@Override
	public void dispose() {
	}
	
	public Set<IPlatformPackage> getListCompilerPackage(){
		
		// Scans every known package and keeps those classified as compilers; a HashSet gives no
		// defined order.
		Set<IPlatformPackage> listCompiler = new HashSet<IPlatformPackage>();
		
		for(IPlatformPackage pkg : PlatformManager.getDefault().getListPackages()) {
			if(PlatformManager.isCompilerPackage(pkg)) {
				listCompiler.add(pkg);
			}
		}
		
		return listCompiler;
	}
	
	public Set<IPlatformPackage> getListToolsetPackage(){
		
		// Same filtering as getListCompilerPackage, keeping toolset packages instead.
		Set<IPlatformPackage> listToolset = new HashSet<IPlatformPackage>();
		
		for(IPlatformPackage pkg : PlatformManager.getDefault().getListPackages()) {
			if(PlatformManager.isToolsetPackage(pkg)) {
				listToolset.add(pkg);
			}
		}
		
		return listToolset;
	}
}
