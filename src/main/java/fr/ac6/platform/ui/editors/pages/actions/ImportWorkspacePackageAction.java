/*
 * Imports at most one package from a workspace project: the user picks a project in a dialog tied
 * to the current platform, then an import dialog built for that project supplies the new package,
 * which is returned as an array.
 */
package fr.ac6.platform.ui.editors.pages.actions;

import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.ImportEclipsePackageDialog;
import fr.ac6.platform.ui.dialogs.SelectProjectDialog;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Shell;

/**
 * An action used to import a package from a workspace project into the 
 * selected platform 
 * 
 * @see AbstractEditorAction
 */
public class ImportWorkspacePackageAction extends AbstractImportPackageAction
{
	
	@Override
	protected IPlatformPackage[] importPackages(Shell shell)
	{
		// A set gathers the result, but this flow adds at most one package to it.
		Set<IPlatformPackage> listPkgs = new HashSet<IPlatformPackage>();
		
		SelectProjectDialog projectDialog = new SelectProjectDialog(shell, getPlatform());
		
		IProject project = projectDialog.openDialog();
		
		if(project != null)
		{
			ImportEclipsePackageDialog dialog = new ImportEclipsePackageDialog(shell, project);
			
			dialog.open();
			
			IPlatformPackage pkg = dialog.getNewPackage();
			
			if(pkg != null)
			{
				listPkgs.add(pkg);
			}
		}
		
		// Gives an empty array when no project is chosen or the import dialog creates no package.
		return listPkgs.toArray(new IPlatformPackage[listPkgs.size()]);
	}
}
