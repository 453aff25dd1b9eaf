/*
 * Presents a resizable dialog where the user picks a machine from a combo ordered by its
 * comparator and names a cpu, while a two-column table shows the chosen machine's target
 * properties. createDialogArea builds the widgets and then calls init, which feeds the machine set
 * to the combo and registers every known Cpu on the cpu text field under its name. Choosing a
 * machine calls updateProperties, which refills the table and copies the machine's cpu property
 * into the text field. okPressed accepts only when a machine is selected and the typed name maps
 * to a registered Cpu. Only then are the choices stored for getSelectedMach and getSelectedCpu,
 * which return null before that.
 */
package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.core.PlatformCore;
import fr.ac6.platform.definitions.target.Cpu;
import fr.ac6.platform.definitions.target.ITargetPart;
import fr.ac6.platform.definitions.target.Machine;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.targets.viewer.MachineContentComparator;
import fr.ac6.platform.ui.targets.viewer.MachineContentProvider;
import fr.ac6.platform.ui.targets.viewer.MachineLabelProvider;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The Class TargetSelectionDialog.
 */
public class TargetSelectionDialog extends TitleAreaDialog
{

	/** The last shell size. */
	private Point lastShellSize;
	
	/** The machines combo viewer. */
	private ComboViewer machinesComboViewer;
	
	/** The cpu text. */
	private Text cpuText; 
	
	/** The desc table. */
	private Table descTable;	

	/** The cpu. */
	private Cpu cpu;
	
	/** The machine. */
	private Machine machine;

	/**
	 * Instantiates a new target selection dialog.
	 *
	 * @param parentShell the parent shell
	 */
	public TargetSelectionDialog(Shell parentShell)
	{
		super(parentShell);
		setHelpAvailable(false);
		setDialogHelpAvailable(false);
	}

	public void create() 
	{
		super.create();
		// Shell text and title are set after super.create because the shell and its title area
		// only exist once it has run.
		getShell().setText(PlatformUIMessages.PlatformEditor_TargetConfig_window);
		setTitle(PlatformUIMessages.PlatformEditor_TargetConfig_title);
	}
	
	
	@Override
	protected boolean isResizable() 
	{
		return true;
	}

	@Override
	protected void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
	    super.setShellStyle(super.getShellStyle() | SWT.APPLICATION_MODAL);
		newShell.addShellListener(new ShellAdapter(){
			public void shellActivated(ShellEvent e) {
				// Only the size at the first activation is kept; later activations leave
				// lastShellSize unchanged.
				if (lastShellSize == null) {
					lastShellSize = getShell().getSize();
				}
			}
		});
	}

	@Override
	protected Control createDialogArea(Composite parent) 
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout layout = new GridLayout(2, false);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.NONE);	
		label.setText("Machine:");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		machinesComboViewer = new ComboViewer(composite, SWT.NONE);
		machinesComboViewer.getControl().setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false, 1, 1));
		machinesComboViewer.setContentProvider(new MachineContentProvider());
		machinesComboViewer.setComparator(new MachineContentComparator());
		machinesComboViewer.setLabelProvider(new MachineLabelProvider());
		machinesComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				IStructuredSelection selection = (IStructuredSelection)e.getSelection();
		        // Only a single selected machine refreshes the table; an empty selection leaves
		        // the previous properties shown.
		        if (selection.size()==1){
		        	Machine mach = (Machine)selection.getFirstElement();
		        	updateProperties(mach);
		        }
			}
		});
		
		label = new Label(composite, SWT.NONE);
		label.setText("Cpu:");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		cpuText = new Text(composite, SWT.BORDER);
		cpuText.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false, 1, 1));
		cpuText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				Cpu cpu = (Cpu)cpuText.getData(cpuText.getText());
				
			}
		});
		
		descTable = new Table (composite, SWT.BORDER | SWT.HIDE_SELECTION);
		descTable.setLinesVisible (true);
		// The table spans both grid columns below the machine and cpu rows and takes the remaining
		// space.
		descTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		TableColumn col1 = new TableColumn(descTable, SWT.NONE); 
		col1.setWidth(200);
		TableColumn col2 = new TableColumn(descTable, SWT.NONE); 
		col2.setWidth(200);
		
		// init must run after the combo viewer and cpu text exist, since it fills both.
		init();
		
		return composite;
	}

	/**
	 * Update properties.
	 *
	 * @param target the target
	 */
	protected void updateProperties(ITargetPart target) 
	{
		// Earlier rows are cleared so that switching machines does not accumulate properties.
		descTable.removeAll();
		
		Map<String, String> props = PlatformCore.getDefault().getTargetInfo(target.getTargetType(), target.getName());
		// Copying the keys into a TreeSet lists them in natural string order, so keys cpu and arch
		// show as arch then cpu.
		Set<String> propKey = new TreeSet<String>(props.keySet());
		
		for (String key : propKey)
		{
			TableItem item = new TableItem (descTable, SWT.READ_ONLY);
			item.setText (0, key);
			item.setText (1, props.get(key));
		}
		
		// The machine's cpu property becomes the cpu text, so pressing OK right after choosing a
		// machine resolves that name through the data registered in init.
		cpuText.setText(props.get("cpu"));
	}


	/**
	 * Fill the machine viewer and register the known cpus by name.
	 */
	protected void init()
	{
		Set<Machine> listMachines = PlatformCore.getDefault().getListMachines();
		machinesComboViewer.setInput(listMachines);
		

		Set<Cpu> listCpus = PlatformCore.getDefault().getListCpus();
		for (Cpu cpu : listCpus)
		{
			// Each Cpu is stored as named widget data under its name, so getData with the typed
			// text yields the Cpu, or null for an unknown name; a repeated name keeps the last
			// Cpu.
			cpuText.setData(cpu.getName(), cpu);
		}

	}

	/**
	 * Returns the cpu stored by an accepted OK, or null if the dialog was not accepted.
	 */
	public Cpu getSelectedCpu() 
	{
		return cpu;
	}

	/**
	 * Returns the machine stored by an accepted OK, or null if the dialog was not accepted.
	 */
	public Machine getSelectedMach() 
	{
		return machine;
	}


	@Override
	protected void okPressed() 
	{
		if (isValid())
		{
			// isValid has ensured the selection is not empty, so the first element is the chosen
			// machine.
			machine = (Machine) machinesComboViewer.getStructuredSelection().getFirstElement();
			cpu = (Cpu)cpuText.getData(cpuText.getText());
			super.okPressed();
		}
		else
		{
			// On invalid input the dialog stays open and the title area shows what is missing.
			updateMessage();
		}
	}
	
	private boolean isValid() 
	{
		// Both a selected machine and a cpu name registered in init are required.
		if (machinesComboViewer.getStructuredSelection().isEmpty() || cpuText.getData(cpuText.getText()) == null)
		{
			return false;
		}
		return true;
	}
	
	
	private void updateMessage()
	{
		// Each missing item adds its message plus a space, so with neither a machine nor a known
		// cpu the error shows the machine message followed by the cpu message.
		StringBuffer msg = new StringBuffer();
		
		if (machinesComboViewer.getStructuredSelection().isEmpty())
			msg.append(PlatformUIMessages.PlatformEditor_TargetConfig_error_missing_machine_message+" ");
		if (cpuText.getData(cpuText.getText()) == null)
			msg.append(PlatformUIMessages.PlatformEditor_TargetConfig_error_missing_cpu_message+" ");
		
		setMessage(msg.toString(), IMessageProvider.ERROR);
	}

}
