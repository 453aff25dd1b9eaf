package fr.ac6.platform.ui.wizards.pages;

import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.definitions.target.Cpu;
import fr.ac6.platform.definitions.target.Machine;
import fr.ac6.platform.ui.dialogs.TargetSelectionDialog;

import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A page that allow selecting a machine and a cpu.
 * 
 */
public class WizardPlatformSettingsPage extends WizardPage {

	/** Label for "Machine:" group */
	private static final String LABEL_MACHINE = "Machine:";

	/** Label for machine select button */
	private static final String LABEL_SELECT_BUTTON = "Select";

	/** Triplet separator */
	private static final String TRIPLET_SEPARATOR = "-";

	/** Compiler prefix will be of the form [arch]-[cpu][prefix_separator]linux-gnueabi */
	private static final String ARCH_COMPILER_PREFIX_SEPARATOR = "-";

	private static final String ARCH_COMPILER_TRIPLET_SEPARATOR = "_";
	
	private static final String ARCH_COMPILER_PREFIX_END = "-linux-gnueabi";

	/** Text field containing the name of the selected machine */
	private Text						machineText;

	/** Button used to select the machine */
	private Button						machineBtn;

	/** Table that will display properties of the current machine */
	private Table						machinePropTable;

	/** Reference to selected machine */
	private Machine						mach;
	
	/** selected cpu*/
	private Cpu cpu;

	/**
	 * Creates a new wizard platform settings page.
	 * 
	 * @param pageName
	 *            name of the page
	 */
	public WizardPlatformSettingsPage(String pageName) {
		super(pageName);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		initializeDialogUnits(parent);

		// Create the main layout for the wizard.
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);

		// Create the group box to add machines
		createMachineGroup(composite);

		setControl(composite);

		Dialog.applyDialogFont(composite);

	}

	/**
	 * Create a group to specify a target machine.
	 * 
	 * @param parent
	 *            parent group that will contain machine selection
	 */
	private final void createMachineGroup(Composite parent) {
		// Create group components
		Composite machineGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		machineGroup.setLayout(layout);
		machineGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Label
		Label label = new Label(machineGroup, SWT.NONE);
		label.setText(LABEL_MACHINE);
		// Text
		machineText = new Text(machineGroup, SWT.READ_ONLY | SWT.BORDER);
		machineText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		// Button
		machineBtn = new Button(machineGroup, SWT.PUSH);
		machineBtn.setText(LABEL_SELECT_BUTTON);
		machineBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Select a machine and a cpu
				TargetSelectionDialog dialog = new TargetSelectionDialog(parent.getShell());
				dialog.open();
				mach = dialog.getSelectedMach();
				cpu = dialog.getSelectedCpu();

				// Check returned machine
				if (mach != null) {
					machineText.setText(mach.getName());
					// Remove old properties from properties table
					machinePropTable.removeAll();
					// Create ordered machine properties map
					TreeSet<String> orderedPropKeys = new TreeSet<>(PlatformCore.getDefault()
							.getTargetInfo("machine", machineText.getText()).keySet());
					// Feed properties table
					for (String key : orderedPropKeys) {
						TableItem item = new TableItem(machinePropTable, 0);
						item.setText(0, key);
						item.setText(1, PlatformCore.getDefault().getTargetInfo("machine", machineText.getText()).get(key));

					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		// Table for machine properties
		machinePropTable = new Table(machineGroup, 2648);
		machinePropTable.setLinesVisible(true);
		machinePropTable.setHeaderVisible(true);

		TableColumn column = new TableColumn(machinePropTable, 0);
		column.setText("Name");
		column.setWidth(100);

		column = new TableColumn(machinePropTable, 0);
		column.setText("Value");
		column.setWidth(100);

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);

		gridData.heightHint = 200;
		gridData.widthHint = 300;

		machinePropTable.setLayoutData(gridData);

	}
	
	public Machine getMachine() {
		return mach;
	}
	
	public Cpu getCpu() {
		return cpu;
	}
	
	public String getCompilerPrefix() {
		String cpuName = cpu.getName();
		if(cpuName.contains(TRIPLET_SEPARATOR)) {
			cpuName=cpuName.replaceAll(TRIPLET_SEPARATOR, ARCH_COMPILER_TRIPLET_SEPARATOR);
			return cpu.getArch()+TRIPLET_SEPARATOR+cpuName+ARCH_COMPILER_PREFIX_END;
		}
		return null;
	}

}
