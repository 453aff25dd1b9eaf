package fr.ac6.platform.ui.editors.pages.actions;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.TaskFactory;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.dialogs.CopyPackageDialog;
import fr.ac6.platform.utils.ResourcesUtils;
import fr.ac6.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

public class CopyPackageAction extends AbstractEditorAction {

	/**
	 * Construct a new copy package action
	 * 
	 * @param label  the label of the action
	 * @param platform  the related platform
	 * @param viewer  the related structured viewer
	 */
	public CopyPackageAction(String label, PlatformProject platform, StructuredViewer viewer) {
		super(label, platform, viewer);
	}

	@Override
	public void run() {
		if (this.getSelectedPackage() == null) {
			return;
		}
		
		final IPlatformPackage selectedPackage = this.getSelectedPackage();
		final CopyPackageDialog dialog = new CopyPackageDialog(this.getShell(), selectedPackage);
		dialog.open();
		
		final IPlatformPackage newPackage = dialog.getNewPackage();
		if (newPackage != null) {
			this.saveNewPackage(this.getPlatform(), newPackage);
			
			/* Copy the resources folder related to the old package into the new package */
			File resourcesFolder = ResourcesUtils.getPackageResourcesFolder(this.getPlatform(), selectedPackage);
			if (resourcesFolder.exists()) {
				try {
					FileUtils.copyFolderInto(resourcesFolder, PlatformManager.getMetadataFolder(this.platform, newPackage), new NullProgressMonitor());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			/* Copy the patches folder related to the old package into the new package */
			File patchesFolder = ResourcesUtils.getPackagePatchesFolder(this.getPlatform(), selectedPackage);
			if (patchesFolder.exists()) {
				try {
					FileUtils.copyFolderInto(patchesFolder, PlatformManager.getMetadataFolder(this.platform, newPackage), new NullProgressMonitor());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			/* Copy the tasks from the old package buildsteps graph to the new package buildsteps graph */
			Set<ITask> origListTasks = selectedPackage.getBuildStepsGraph().getListTasks();
			Set<DefaultEdge> origListEdges = selectedPackage.getBuildStepsGraph().getListEdges();
			ITask fromTask;
			ITask toTask;
			ITask origFromTask;
			ITask origToTask;
			Map<ITask, ITask> mapTasks = new HashMap<ITask, ITask>();
			
			newPackage.setBuildStepsGraph(new BuildStepsGraph());
			for (ITask taskToCopy : origListTasks) {
				ITask newTask = TaskFactory.copyTask(newPackage, taskToCopy);
				newPackage.getBuildStepsGraph().addTask(newTask);
				mapTasks.put(taskToCopy, newTask);
			}
			
			/* Copy the edges from the old package buildsteps graph to the new package buildsteps graph */
			for (DefaultEdge edgeToCopy : origListEdges) {
				origFromTask = selectedPackage.getBuildStepsGraph().getGraph().getEdgeSource(edgeToCopy);
				origToTask = selectedPackage.getBuildStepsGraph().getGraph().getEdgeTarget(edgeToCopy);
				
				fromTask = mapTasks.get(origFromTask);
				toTask = mapTasks.get(origToTask);
				
				try {
					newPackage.getBuildStepsGraph().addEdge(fromTask, toTask);
				} catch (DirectedAcyclicGraph.CycleFoundException e) {
					e.printStackTrace();
				}
			}
			
			/* Copy the scripts folder related to the old buildsteps graph into the new buildsteps graph */
			File buildstepsFolder = new File(PlatformManager.getMetadataFolder(this.platform, selectedPackage), "buildsteps");
			if (buildstepsFolder.exists()) {
				File scriptFolder = new File(buildstepsFolder, "scripts");
				if (scriptFolder.exists()) {
					try {
						FileUtils.copyFolderInto(scriptFolder, new File(PlatformManager.getMetadataFolder(this.platform, newPackage), "buildsteps"), new NullProgressMonitor());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			/* Save the package in the platform project */
			savePackage(getPlatform(), newPackage);
			
			/* Refresh the metadata folder associated with the new package */
			try {
				PlatformManager.getMetadataIFolder(this.platform, newPackage).refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			} catch (CoreException e) {
				
			}
				       
			this.refreshViewer();
		}
	}
}
