package fr.ac6.platform.engine;

import fr.ac6.platform.core.buildsteps.tasks.ITask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * <h1>Build steps task extension loading engine</h1>
 * <p>This engine manages build step task extensions</p>
 * 
 *
 */
public final class PlatformTasksExtensionEngine {

	// Specific sub-element
	public static final String ELEMENT_TASK = "task"; //$NON-NLS-1$
	
	// Element specific commands
	public static final String TASK_ID = "id"; //$NON-NLS-1$
	public static final String TASK_NAME = "name"; //$NON-NLS-1$
	public static final String TASK_CLASS = "class"; //$NON-NLS-1$
	
	// Specific sub sub-element
	public static final String ELEMENT_REQUERING = "requiring"; //$NON-NLS-1$

	public static final String REQUERING_ID = "id"; //$NON-NLS-1$
	
	// Specific sub-element for association
	public static final String ELEMENT_ASSOCIATION = "association"; //$NON-NLS-1$
	public static final String PACKAGE_ID ="packageId";	//$NON-NLS-1$
	
	// Platform definitions extension points
	private static final String TASK_EXTENSION_POINT_ID = "fr.ac6.platform.core.buildsteps.Task"; //$NON-NLS-1$
	private static final String TASK_ASSOCIATION_EXTENSION_POINT_ID = "fr.ac6.platform.core.buildsteps.TaskAssociation"; //$NON-NLS-1$

	public static ITask createTask(String parentId, String taskId, String taskName) {		
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(TASK_EXTENSION_POINT_ID);
		if(point != null) {
			IExtension[] extensions = point.getExtensions();
			
			if(extensions != null) {
				for (int i = 0; i < extensions.length; i++) { 
					IExtension extension = extensions[i]; 
		            
					// Start the first element
					IConfigurationElement[] elements = extension.getConfigurationElements();
					for (int k = 0; k < elements.length; k++) {
		        		IConfigurationElement element = elements[k];

		        		// Only "task" elements have to be parsed
		        		if (element.getName().equals(ELEMENT_TASK)) {
		        			String fTaskId = element.getAttribute(TASK_ID);
		        			String fTaskName = element.getAttribute(TASK_NAME);
		        			// TODO parse the requiring tags to get the requiring task id
		        			
		        			// Found the good task
		        			if(fTaskId.equals(parentId)) {
		        				try {
			        				Object object = element.createExecutableExtension(TASK_CLASS);
			        				
			        				// The executable extension is a task, we keep it
			        				if(object instanceof ITask) {
			        					ITask task = (ITask) object;
			        					
			        					if(taskId != null)
			        						task.setId(taskId);
			        					else
			        						task.setId(fTaskId);
										
			        					if(taskName != null)
			        						task.setName(taskName);
			        					else
			        						task.setName(fTaskName);
			        					
			        					return task;
			        				}
			        			
			        			} catch (CoreException e) {
			        				e.printStackTrace();
			        			}
		        			}
					  	} // End task element
					
					} // End all elements loop
				
				} // End extension loop
				
			} else {	// End if extension != null			
				return null;
			
			}
			
		} else {	// End if extension point != null	
			return null;
		
		}

		return null;
	}
	
	/**
	 * Loads the task list
	 * 
	 * @return Task id-to-task map
	 * 
	 * @throws BuildException
	 */
	public static Map<String, ITask> loadExtensions() throws BuildException {
		return loadExtensionsSynchronized();
	}
	
	/**
	 * Loads the task ids
	 * 
	 * @return Task id-to-name map
	 * 
	 * @throws BuildException
	 */
	public static Map<String, String> loadTaskId() throws BuildException {
		return loadTaskIdSynchronized();
	}

	/**
	 * Loads the task list in a synchronized way
	 * 
	 * @return Task id-to-task map
	 * 
	 * @throws BuildException
	 */
	private static synchronized Map<String, ITask> loadExtensionsSynchronized() throws BuildException {		
		Map<String, ITask> taskMap = new HashMap<>();
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(TASK_EXTENSION_POINT_ID);
		if(point != null) {
			IExtension[] extensions = point.getExtensions();
			
			// Store the parser's result inside the HashMap
			
			if(extensions != null) {
				for (int i = 0; i < extensions.length; i++) { 
					IExtension extension = extensions[i]; 
		            
					// Start the first element
					IConfigurationElement[] elements = extension.getConfigurationElements();
					for (int k = 0; k < elements.length; k++) {
						ITask fTask = null; 
		        		IConfigurationElement element = elements[k];

		        		// Only "task" elements have to be parsed
		        		if (element.getName().equals(ELEMENT_TASK)) {
		        			String id = element.getAttribute(TASK_ID);
		        			String name = element.getAttribute(TASK_NAME);
		        			
		        			try {
		        				Object object = element.createExecutableExtension(TASK_CLASS);
		        				
		        				// The executable extension is a task, we keep it
		        				if(object instanceof ITask)
		        					fTask = (ITask) object;
							
							if(fTask != null) {
								IConfigurationElement[] req_elements = element.getChildren();
								ArrayList<String> listRequirements = new ArrayList<>();
								for(int j=0;j<req_elements.length;j++) {
									IConfigurationElement req_element = req_elements[j];
									
									if (req_element.getName().equals(ELEMENT_REQUERING)) {
										String req_id = req_element.getAttribute(REQUERING_ID);
										listRequirements.add(req_id);
									}
								}
								fTask.setId(id);
								fTask.setName(name);
								fTask.setRequirements(listRequirements);
								
								taskMap.put(id, fTask);
							}
			        			
			        		} catch (CoreException e) {
			        			e.printStackTrace();
			        		}
					  	} // End task element
					
					} // End all elements loop
				
				} // End extension loop
				
			} else {	// End if extension != null			
				return taskMap;
			
			}
			
		} else {	// End if extension point != null	
			return null;
		
		}

		return taskMap;
	}

	/**
	 * Loads the task ids in a synchronized way
	 * 
	 * @return Task id-to-name map
	 * 
	 * @throws BuildException
	 */
	private static synchronized Map<String, String> loadTaskIdSynchronized() throws BuildException {		
		Map<String, String> taskMap = new HashMap<>();
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(TASK_EXTENSION_POINT_ID);
		if(point != null) {
			IExtension[] extensions = point.getExtensions();
			
			// Store the parser's result inside the HashMap
			
			if(extensions != null) {
				for (int i = 0; i < extensions.length; i++) { 
					IExtension extension = extensions[i]; 
		            
					// Start the first element
					IConfigurationElement[] elements = extension.getConfigurationElements();
					for (int k = 0; k < elements.length; k++) {
		        		IConfigurationElement element = elements[k];

		        		// Only "task" elements have to be parsed
		        		if (element.getName().equals(ELEMENT_TASK)) {
		        			String id = element.getAttribute(TASK_ID);
		        			String name = element.getAttribute(TASK_NAME);
							
							taskMap.put(id, name);
					  	} // End task element
					
					} // End all elements loop
				
				} // End extension loop
				
			} else {	// End if extension != null			
				return taskMap;
			
			}
			
		} else {	// End if extension point != null	
			return null;
		
		}

		return taskMap;
	}
	
	/**
	 * Loads the packageType-to-tasksId map
	 * 
	 * @return Package id-to-task ids map
	 * 
	 * @throws BuildException
	 */
	public static Map<String, Set<String>> loadTaskAssociation() throws BuildException {
		return loadTaskAssociationSynchronized();
	}

	/**
	 * Loads the packageType-to-tasksId map in a synchronized way
	 * 
	 * @return Package id-to-task ids map
	 * 
	 * @throws BuildException
	 */
	private static synchronized Map<String, Set<String>> loadTaskAssociationSynchronized() throws BuildException {		
		Map<String, Set<String>> mapPackageTasks = new HashMap<>();
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(TASK_ASSOCIATION_EXTENSION_POINT_ID);
		if(point != null) {
			IExtension[] extensions = point.getExtensions();
			
			// Store the parser's result inside the HashMap
			
			if(extensions != null) {
				for (int i = 0; i < extensions.length; i++) { 
					IExtension extension = extensions[i];
		            
					// Start the first element
					IConfigurationElement[] elements = extension.getConfigurationElements();
					for (int k = 0; k < elements.length; k++) {
		        		IConfigurationElement element = elements[k];

		        		// Only "association" elements have to be parsed
		        		if (element.getName().equals(ELEMENT_ASSOCIATION)) {
		        			String packageId = element.getAttribute(PACKAGE_ID);
		        			IConfigurationElement[] taskElements = element.getChildren("task");
		        			Set<String> listTasks =  PlatformTasksExtensionEngine.getListTasks(mapPackageTasks,packageId);
		        			for(int l=0;l<taskElements.length;l++) {
			        			String taskId = taskElements[l].getAttribute("id");
			        			listTasks.add(taskId);
		        			}
		        			mapPackageTasks.put(packageId, listTasks);
					  	} // End association element
					
					} // End all elements loop
				
				} // End extension loop
				
			} else {	// End if extension != null			
				return mapPackageTasks;
			
			}
			
		} else {	// End if extension point != null	
			return null;
		
		}

		return mapPackageTasks;
	}
	
	private static Set<String> getListTasks(Map<String, Set<String>> mapPackageTasks, String packageId){
		if(mapPackageTasks.containsKey(packageId)) {
			return mapPackageTasks.get(packageId);
		}
		else {
			return new HashSet<String>();
		}
	}
	
}
