package fr.ac6.platform.ui.dialogs;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformNature;
import fr.ac6.platform.definitions.IPlatformProject;
import fr.ac6.utils.swt.SortTableItemListener;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * The Class SelectProjectDialog.
 */
public class SelectProjectDialog extends SelectionDialog
{

	/** The Constant PAGE_TITLE. */
	private static final String PAGE_TITLE = "Select the project to import";

	/** The Constant REMOTESYSTEMPFILE. */
	private static final String REMOTESYSTEMPFILE = "RemoteSystemsTempFiles";
	
	/** The project table. */
	private Table projectTable;

	/** The platform. */
	private IPlatformProject fPlatform;
	
	/** The project. */
	private IProject fProject;
	

	/**
	 * Instantiates a new select project dialog.
	 *
	 * @param parentShell the parent shell
	 * @param platform the platform
	 */
	public SelectProjectDialog(Shell parentShell, IPlatformProject platform)
	{
		super(parentShell);
		setTitle(PAGE_TITLE);
		setHelpAvailable(false);
		
		this.fPlatform = platform;
	}

	/**
	 * Open dialog.
	 *
	 * @return the selected project, or null if none
	 */
	public IProject openDialog() 
	{
		super.open();
		return fProject;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		Composite content = new Composite(dialogArea, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.minimumHeight=350;
		content.setLayoutData(gd);

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		content.setLayout(layout);
		
		Label label = new Label(content, SWT.NONE);
		label.setText("Select project:");
		
		projectTable = new Table(content, SWT.BORDER | SWT.V_SCROLL);
		projectTable.setHeaderVisible(true);
		projectTable.setLinesVisible(true);
		projectTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		projectTable.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				okPressed();
			}
		});
		
		// Project Name
		TableColumn colName = new TableColumn(projectTable, SWT.LEFT, 0);
		colName.setText ("Project Name");
		colName.setWidth(150);
		colName.addSelectionListener(new SortTableItemListener());

		return dialogArea;
	}
	

	public void create() 
	{
		super.create();
		init();
	}
	
	/**
	 * Fill the table with the selectable projects.
	 */
	protected void init()
	{
		IProject[] projects = PlatformPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project : projects)
		{
			String text = project.getName();
			
			// Display all projects except Remote one
			if (text.equals(REMOTESYSTEMPFILE))
			{
				continue;
			}
			
			// Dont display the projects already configured
			if (fPlatform.getListPackages().contains(text))
				continue;
			
			// Don't display non-accessible project
			if (!project.isAccessible())
				continue;
			
			// Don't display the platform project
			if (PlatformNature.hasNature(project))
				continue;
			
			TableItem item = new TableItem(projectTable, SWT.NONE);
			item.setText(0, project.getName());
			item.setData(project);
		}		
	}
	
	@Override
	protected void okPressed() 
	{
		fProject = getSelection();
		super.okPressed();
	}
	
	/**
	 * Gets the selected project.
	 *
	 * @return the selection
	 */
	private IProject getSelection()
	{
		if (projectTable.getSelectionCount() > 0)
		{
			TableItem item = projectTable.getSelection()[0];
			return (IProject)item.getData();
		}
		return null;
	}
}
