package fr.ac6.platform.ui.editors.pages.actions;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Shell;

/**
 * Action used to open a dialog to confirm the package deletion of the selected
 * package.
 * 
 * @see AbstractEditorAction
 */
public class DeletePackageAction extends AbstractEditorAction
{
	private static final String CONFIRM_DELETE_PACKAGE_DIALOG_TITLE = "Delete package definition";
	private static final String CONFIRM_DELETE_PACKAGE_DIALOG_MESSAGE = "Confirm you want to delete $package$ from the platform";
	private static final String CONFIRM_DELETE_PACKAGE_DIALOG_WARNING_MESSAGE = "This action cannot be reversed !";
	
	private static final char NEWLINE = '\n';
	
	/**
	 * Instantiates a new delete package action.
	 *
	 * @param label the label
	 * @param platform the platform
	 * @param viewer the viewer
	 */
	public DeletePackageAction(String label, PlatformProject platform, StructuredViewer viewer)
	{
		super(label, platform, viewer);
	}
	
	@Override
	public void run()
	{
		if(getSelectedPackage() != null)
		{
			IPlatformPackage selectedPackage = getSelectedPackage();
			
			boolean confirm = confirmDeletePackageMessageDialog(getShell(), getPlatform(), selectedPackage);
			
			if(confirm)
			{
				removePackage(getPlatform(), selectedPackage);
				saveOnlyPlatform(getPlatform());
				refreshViewer();
			}
		}
	}
	
	/**
	 * Create and open a dialog asking the user to confirm the 
	 * package deletion.
	 *
	 * @param shell the shell
	 * @param platform the platform
	 * @param pkg the pkg
	 * @return true, if successful
	 */
	protected boolean confirmDeletePackageMessageDialog(Shell shell, PlatformProject platform, IPlatformPackage pkg) 
	{
		String title = CONFIRM_DELETE_PACKAGE_DIALOG_TITLE;
		String message = CONFIRM_DELETE_PACKAGE_DIALOG_MESSAGE + NEWLINE;
		
		message = message.replace("$package$", pkg.getName() + "(" + pkg.getVersion() + ")"); 
		message = message + CONFIRM_DELETE_PACKAGE_DIALOG_WARNING_MESSAGE;
		
		PlatformManager.getDefault();
		
		MessageDialog dialog = new MessageDialog(shell, title, null, message, MessageDialog.WARNING, 0, new String[] { IDialogConstants.CANCEL_LABEL, IDialogConstants.OK_LABEL });
		
		// Button index 1 is the OK button
		if(dialog.open() == 1)
		{
			return true;
		}
		return false;
	}
	
}
