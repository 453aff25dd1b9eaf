/*
 * Feeds a tree viewer whose roots are a platform project's packages and whose children are each
 * package's build-step tasks. Building the roots also hands the platform to every task of each
 * resolved package, so tasks get their platform when the tree is first filled. The viewer
 * lifecycle callbacks do nothing, and no parent links are kept.
 */
package fr.ac6.platform.ui.views;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * TreeContentProvider showing the packages of a platform and their tasks
 * 
 */
public class PackagesStatusTrackerContentProvider extends AbstractTaskTrackerProvider implements ITreeContentProvider {
	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (isPlatform(inputElement)) {
			// Defines the Platform's packages list
			Set<IPlatformPackage> listPkg = new TreeSet<IPlatformPackage>();

			// Adds the package
			for (String packageId : ((PlatformProject) inputElement).getListPackages()) {
				IPlatformPackage pkg = PlatformManager.getDefault().getPackageFromId(packageId);

				// Ids that the platform manager cannot resolve are skipped silently.
				if (pkg != null) {
					// Registers the concerned platform to all of its tasks
					for (ITask task : pkg.getBuildStepsGraph().getListTasks()) {
						task.setPlatform((PlatformProject) inputElement);
					}

					listPkg.add(pkg);
				}
			}

			return listPkg.toArray();
		}

		// Input that is not a platform yields null rather than an empty array.
		return null;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (isPackage(parentElement)) {
			return ((IPlatformPackage) parentElement).getBuildStepsGraph().getListTasks().toArray();
		}

		return null;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (isScheduler(element)) {
			return true;
		}

		if (isPlatform(element)) {
			return true;
		}

		if (isPackage(element)) {
			return true;
		}

		if (isBuildStatusTracker(element)) {
			return true;
		}

		return false;
	}
}
