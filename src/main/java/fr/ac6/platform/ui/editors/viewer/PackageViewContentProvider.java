package fr.ac6.platform.ui.editors.viewer;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.packages.sections.SectionManager;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.Set;

/*
 * Providing the packages of the platform to the packages tree of the editor:
 * a flat list, or the tree of their sections when displaySection is set.
 * These are the packages the PlatformManager holds for the platform (those the
 * editor's actions add, save and remove), their tasks bound to the platform.
 */
public class PackageViewContentProvider extends fr.ac6.platform.ui.packages.viewer.PackageViewContentProvider {

	/** Display the packages in their sections */
	public boolean displaySection = false;

	private PlatformProject platform;

	public PackageViewContentProvider(PlatformProject platform) {
		this.platform = platform;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (platform == null)
			return super.getElements(inputElement);

		Set<IPlatformPackage> listPackages = PlatformManager.getDefault().getListPackages(platform);
		for (IPlatformPackage pkg : listPackages) {
			for (ITask task : pkg.getBuildStepsGraph().getListTasks())
				task.setPlatform(platform);
		}
		if (displaySection) {
			SectionManager.newManager(listPackages.toArray(new IPlatformPackage[listPackages.size()]));
			return SectionManager.getDefault().getRootSections().toArray();
		}
		return listPackages.toArray();
	}

}
