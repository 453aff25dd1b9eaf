package fr.ac6.platform.core.buildsteps;

import fr.ac6.platform.core.buildsteps.tasks.ITask;

import java.util.Map.Entry;
import java.util.Set;

import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph.CycleFoundException;
import org.jgrapht.graph.DefaultEdge;

public interface IBuildStepsGraph {

	/**
	 * Error value
	 */
	final int GRAPH_ACTION_FAILED = -1;
	/**
	 * Success value 
	 */
	final int GRAPH_ACTION_SUCCESS = 1;

	/**
	 * clone the BuildStepsGraph
	 */
	IBuildStepsGraph clone();

	/**
	 * Get a list of registered tasks
	 * 
	 * @return A set of tasks
	 */
	Set<ITask> getListTasks();

	/**
	 * Get an ordered list of registered tasks (according dependencies)
	 * 
	 * @see return tasks order is from parents-most to leaves
	 * 
	 * @return A linked set of tasks
	 */
	Set<ITask> getOrderedListTasks();

	/**
	 * Get instance of main graph
	 * 
	 * @return
	 */
	DirectedAcyclicGraph<ITask, DefaultEdge> getGraph();

	/**
	 * Set instance of main graph
	 * 
	 * @param graph
	 */
	void setGraph(DirectedAcyclicGraph<ITask, DefaultEdge> graph);

	/**
	 * Get task which has specified id (id of source package !)
	 * 
	 * @param id The Id of task
	 * 
	 * @throws TaskNotFoundException
	 * 
	 * @return The task
	 */
	ITask getTask(String id) throws TaskNotFoundException;

	/**
	 * Get task which has specified id (in the class definition)
	 * 
	 * @param classId The Id of the class in the definition (non unique id)
	 * 
	 * @throws TaskNotFoundException
	 * 
	 * @return The task
	 */
	ITask getTaskFromSuperId(String classId) throws TaskNotFoundException;

	/**
	 * Get task from specified java class
	 * 
	 * @param c The java class
	 * 
	 * @throws TaskNotFoundException
	 * 
	 * @return The task
	 */
	ITask getTaskFromClass(Class<?> c) throws TaskNotFoundException;


	/**
	 * Add task to the graph
	 * 
	 * @param task The task to add
	 * 
	 * @return true if success
	 */
	boolean addTask(ITask task);

	/**
	 * Add task to the graph after specified second task
	 * 
	 * @param task The task to add
	 * @param fromTask
	 * 
	 * @see The addition is equivalent to adding an edge between these tasks
	 * 
	 * @return GRAPH_ACTION_SUCCESS if the task has been added successfully 
	 * @throws CycleFoundException 
	 */
	int addTaskAfter(ITask task, ITask fromTask) throws CycleFoundException;

	/**
	 * Add task to the graph before specified second task
	 * 
	 * @param task The task to add
	 * @param toTask
	 * 
	 * @see The addition is equivalent to adding an edge between these tasks
	 * 
	 * @return GRAPH_ACTION_SUCCESS if the task has been added successfully 
	 * @throws CycleFoundException 
	 */
	int addTaskBefore(ITask task, ITask toTask) throws CycleFoundException;


	/**
	 * Add a dependency between two tasks.
	 * 
	 *  Arguments must be task nodes contained in the graph
	 * 
	 * @param fromTask The dependency source task
	 * @param toTask The dependency target task
	 * 
	 * @return GRAPH_ACTION_SUCCESS if success
	 * @throws CycleFoundException 
	 */
	int addEdge(ITask fromTask, ITask toTask) throws CycleFoundException;


	/**
	 * Add a weak dependency between two task identifiers  
	 * 
	 * @param srcId The dependency source task (id unique of package library)
	 * @param targetId The dependency target task (id unique of package library)
	 */
	void addWeakEdge(String srcId, String targetId);

	/**
	 * Add a weak dependency between two tasks  
	 * 
	 * @param src The dependency source task
	 * @param target The dependency target task
	 */

	void addWeakEdge(ITask src, ITask target);

	/**
	 * Get the complete list of weak edges
	 * 
	 * @return the weak edge
	 */
	Set<Entry<String, String>> getListWeakEdges();

	/**
	 * Get the weak edges of a task
	 * 
	 * @param task The task
	 * 
	 * @return the weak edges where the task is source 
	 */
	Set<Entry<String, String>> getWeakEdgesFrom(ITask task);

	/**
	 * Get the weak edges of a task
	 * 
	 * @param task The task
	 * 
	 * @return the weak edges where the task is target
	 */
	Set<Entry<String, String>> getWeakEdgesTo(ITask task);

	/**
	 * Get the weak edges of a specified edge 
	 * 
	 * @param srcTask The dependency source task
	 * @param targetTask The dependency target task
	 * 
	 * @return the weak edge found with specified parameters or null
	 */
	Entry<String, String> getWeakEdgesOf(ITask srcTask, ITask targetTask);

	/**
	 * Get the target's pointed by weak edges from a task 
	 * 
	 * @param task The task source of weak edges
	 * 
	 * @return the set of task id 
	 */
	Set<String> getWeakTaskIdFrom(ITask task);

	/**
	 * Remove all weak edges from a task
	 * 
	 * @param task The task source of weak edges
	 * 
	 */
	void removeAllWeakEdgesFrom(ITask task);

	/**
	 * Remove all weak edges to a task
	 * 
	 * @param targetTask The task target of weak edges
	 * 
	 */
	void removeAllWeakEdgesTo(ITask targetTask);

	/**
	 * Remove the weak edges of a specified edge 
	 * 
	 * @param srcTask The dependency source task
	 * @param targetTask The dependency target task
	 */
	void removeWeakEdgesOf(ITask srcTask, ITask targetTask);

	/**
	 * Get a list of edges
	 * 
	 * @return A set of edges
	 */
	Set<DefaultEdge> getListEdges();

	/**
	 * Get edges of a specified task
	 * 
	 * @param task The task request
	 * 
	 * @return A set of edges
	 */
	Set<DefaultEdge> getEdgesOf(ITask task);

	/**
	 * Get incoming edges of a specified task
	 * 
	 * @param task The task request
	 * 
	 * @return A set of edges
	 */
	Set<DefaultEdge> getIncomingEdgesOf(ITask task);

	/**
	 * Get outgoing edges of a specified task
	 * 
	 * @param task The task request
	 * 
	 * @return A set of edges
	 */
	Set<DefaultEdge> getOutgoingEdgesOf(ITask task);

	/**
	 * Get parents task of a specified task
	 * 
	 * @param task The task request
	 * 
	 * @return A set of tasks
	 */
	Set<ITask> getParentsOf(ITask task);

	/**
	 * Get children task of a specified task
	 * 
	 * @param task The task request
	 * 
	 * @return A set of tasks
	 */
	Set<ITask> getChildrenOf(ITask task);

	/**
	 * Get children's children task of a specified task
	 * 
	 * @param task The task request
	 * 
	 * @return A set of tasks
	 */
	Set<ITask> getRecursiveChildrenOf(ITask task);

	/**
	 * Get the roots of the graph
	 * 
	 * @see The roots are composed of tasks which have no parents
	 * 
	 * @return A set of tasks
	 */
	Set<ITask> getRoots();

	/**
	 * Get the leaves of the graph
	 * 
	 * @see The leaves are composed of tasks which have no children
	 * 
	 * @return A set of tasks
	 */
	Set<ITask> getLeaves();

	/**
	 * Remove a task from the graph
	 * 
	 * @see It will also remove the associate edges
	 * 
	 * @param task The task to remove
	 */
	void removeTask(ITask task);

	/**
	 * Remove an edge from the graph
	 * 
	 * @param srcTask The source task
	 * @param targetTask The target task 
	 */
	void removeEdge(ITask srcTask, ITask targetTask);

}
