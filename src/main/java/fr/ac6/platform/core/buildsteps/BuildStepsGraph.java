package fr.ac6.platform.core.buildsteps;

import fr.ac6.platform.core.buildsteps.tasks.ITask;

import java.util.AbstractMap.SimpleEntry;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph.CycleFoundException;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.traverse.TopologicalOrderIterator;

public class BuildStepsGraph implements IBuildStepsGraph {

	/**
	 * The tasks' graph
	 */
	private DirectedAcyclicGraph<ITask, DefaultEdge> graph;

	/**
	 * A set of weak edge. Weak edges involve initial relation between packages.
	 */
	private Set<Entry<String, String>> weakEdges;

	/**
	 * Constructor
	 */
	public BuildStepsGraph() { 	
		this.graph = new DirectedAcyclicGraph<ITask, DefaultEdge>(DefaultEdge.class);
		this.weakEdges = new HashSet<Entry<String, String>>();
	}


	/**
	 * Constructor
	 * 
	 * @param graph
	 */
	public BuildStepsGraph(DirectedAcyclicGraph<ITask, DefaultEdge> graph, Set<Entry<String, String>> weakEdges) {
		// Both arguments are kept by reference, so later changes the caller makes to them show up
		// in this graph.
		this.graph = graph;
		this.weakEdges = weakEdges;
	}

	/**
	 * clone the BuildStepsGraph
	 */
	@Override
	public IBuildStepsGraph clone() {
		// The graph copy is shallow, so both graphs share the same task objects. The weak-edge set
		// is copied, so adding or removing weak edges in one graph does not change the other.
		IBuildStepsGraph clonedGraph = new BuildStepsGraph((DirectedAcyclicGraph<ITask, DefaultEdge>)getGraph().clone(), new HashSet<Entry<String, String>>(getListWeakEdges()));
		return clonedGraph;
	}

	/**
	 * Get a list of registered tasks
	 * 
	 * @return A set of tasks
	 */
	public Set<ITask> getListTasks() {
		return getGraph().vertexSet();
	}

	/**
	 * Get an ordered list of registered tasks (according dependencies)
	 * 
	 * @see return tasks order is from parents-most to leaves
	 * 
	 * @return A linked set of tasks
	 */
	public Set<ITask> getOrderedListTasks() {
		Set<ITask> setTask = new LinkedHashSet<ITask>();

		// Every task comes after all of its parents. The LinkedHashSet keeps that order for
		// callers.
		TopologicalOrderIterator<ITask, DefaultEdge> it = new TopologicalOrderIterator<ITask, DefaultEdge>(getGraph());
		while (it.hasNext()) {
			setTask.add(it.next());	
		}

		return setTask;
	}

	/**
	 * Get instance of main graph
	 * 
	 * @return
	 */
	public DirectedAcyclicGraph<ITask, DefaultEdge> getGraph() {
		return graph;
	}

	/**
	 * Set instance of main graph
	 * 
	 * @param graph
	 */
	public void setGraph(DirectedAcyclicGraph<ITask, DefaultEdge> graph) {
		this.graph = graph;
	}

	/**
	 * Get task which has specified id (id of source package !)
	 * 
	 * @param id The Id of task
	 * 
	 * @throws TaskNotFoundException
	 * 
	 * @return The task
	 */
	public ITask getTask(String id) throws TaskNotFoundException {
		for(ITask t : getListTasks()) {
			// This is a prefix match that returns the first hit in vertex-set order. For example,
			// "lib" matches both "lib" and "libfoo", so which one comes back depends on iteration
			// order.
			if(t.getId().startsWith(id)) {
				return t;
			}
		}

		throw new TaskNotFoundException(id);
	}

	/**
	 * Get task which has specified id (in the class definition)
	 * 
	 * @param classId The Id of the class in the definition (non unique id)
	 * 
	 * @throws TaskNotFoundException
	 * 
	 * @return The task
	 */
	public ITask getTaskFromSuperId(String classId) throws TaskNotFoundException {
		for(ITask t : getListTasks()) {

			// Tasks without a class id are skipped instead of failing on null. Matching is by
			// prefix, as in getTask.
			if(t.getClassId() != null
					&&
					t.getClassId().startsWith(classId)) {
				return t;
			}
		}

		throw new TaskNotFoundException(classId);
	}

	/**
	 * Get task from specified java class
	 * 
	 * @param c The java class
	 * 
	 * @throws TaskNotFoundException
	 * 
	 * @return The task
	 */
	public ITask getTaskFromClass(Class<?> c) throws TaskNotFoundException {
		for(ITask t : getListTasks()) {

			// This matches subclasses and implementations too. Passing a supertype or interface
			// returns the first task that fits.
			if(c.isAssignableFrom(t.getClass())) {
				return t;
			}
		}

		throw new TaskNotFoundException(c);
	}

	/**
	 * Add task to the graph
	 * 
	 * @param task The task to add
	 * 
	 * @return true if success
	 */
	public boolean addTask(ITask task) {
		return getGraph().addVertex(task);
	}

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
	public int addTaskAfter(ITask task, ITask fromTask) throws CycleFoundException {
		// Only the anchor task must already exist. The new task is added here if it is absent; if
		// it is already present, addVertex does nothing.
		if(!getGraph().containsVertex(fromTask)) return IBuildStepsGraph.GRAPH_ACTION_FAILED;

		getGraph().addVertex(task);
		// If this edge would close a cycle, CycleFoundException is thrown after the vertex above
		// was already added. That vertex is not removed.
		getGraph().addDagEdge(fromTask, task);
		return IBuildStepsGraph.GRAPH_ACTION_SUCCESS;
	}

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
	public int addTaskBefore(ITask task, ITask toTask) throws CycleFoundException {
		if(!getGraph().containsVertex(toTask)) return IBuildStepsGraph.GRAPH_ACTION_FAILED;

		getGraph().addVertex(task);
		// The edge points from the new task to toTask, so the new task sorts before it in
		// topological order.
		getGraph().addDagEdge(task, toTask);
		return IBuildStepsGraph.GRAPH_ACTION_SUCCESS;
	}

	/**
	 * Add a dependency between two tasks.  Arguments must be task nodes contained in the graph
	 * 
	 * @param fromTask The dependency source task
	 * @param toTask The dependency target task
	 * 
	 * @return GRAPH_ACTION_SUCCESS if the task has been added successfully 
	 * @throws CycleFoundException 
	 */
	public int addEdge(ITask fromTask, ITask toTask) throws CycleFoundException {
		// Null is the only argument check here. The Javadoc requires both tasks to already be in
		// the graph.
		if(fromTask == null || toTask == null) return IBuildStepsGraph.GRAPH_ACTION_FAILED;

		// An existing edge is left alone, so calling this again with the same pair still reports
		// success.
		if(getGraph().getEdge(fromTask, toTask) == null) {
			getGraph().addDagEdge(fromTask, toTask);
		}

		return IBuildStepsGraph.GRAPH_ACTION_SUCCESS;
	}

	/**
	 * Add a weak dependency between two task identifiers  
	 * 
	 * @param srcId The dependency source task (id unique of package library)
	 * @param targetId The dependency target task (id unique of package library)
	 */
	@Override
	public void addWeakEdge(String srcId, String targetId) {
		// SimpleEntry compares by key and value, so adding the same id pair twice keeps a single
		// entry.
		weakEdges.add(new SimpleEntry<String, String>(srcId, targetId));
	}

	/**
	 * Add a weak dependency between two tasks  
	 * 
	 * @param src The dependency source task
	 * @param target The dependency target task
	 */
	@Override
	public void addWeakEdge(ITask src, ITask target) {
		weakEdges.add(new SimpleEntry<String, String>(src.getId(), target.getId()));
	}

	/**
	 * Get the complete list of weak edges
	 * 
	 * @return the weak edge
	 */
	@Override
	public Set<Entry<String, String>> getListWeakEdges() {
		// This returns the live set; the remove methods below change it through this reference.
		return weakEdges;
	}

	/**
	 * Get the weak edges of a task
	 * 
	 * @param task The task
	 * 
	 * @return the weak edges where the task is source 
	 */
	@Override
	public Set<Entry<String, String>> getWeakEdgesFrom(ITask task) {
		Set<Entry<String, String>> listEdges = new HashSet<Entry<String, String>>();

		for(Entry<String,String> edge : getListWeakEdges()) {
			if(edge.getKey().equals(task.getId()))
				listEdges.add(edge);
		}

		return listEdges;
	}

	/**
	 * Get the weak edges of a task
	 * 
	 * @param task The task
	 * 
	 * @return the weak edges where the task is target
	 */
	@Override
	public Set<Entry<String, String>> getWeakEdgesTo(ITask task) {
		Set<Entry<String, String>> listEdges = new HashSet<Entry<String, String>>();

		for(Entry<String,String> edge : getListWeakEdges()) {
			if(edge.getValue().equals(task.getId()))
				listEdges.add(edge);
		}

		return listEdges;
	}

	/**
	 * Get the weak edges of a specified edge 
	 * 
	 * @param srcTask The dependency source task
	 * @param targetTask The dependency target task
	 * 
	 * @return the weak edge found with specified parameters or null
	 */
	@Override
	public Entry<String, String> getWeakEdgesOf(ITask srcTask, ITask targetTask) {

		for(Entry<String,String> edge : getListWeakEdges()) {
			if(edge.getKey().equals(srcTask.getId()) && edge.getValue().equals(targetTask.getId()))
				return edge;
		}

		return null;
	}

	/**
	 * Get the target's pointed by weak edges from a task 
	 * 
	 * @param task The task source of weak edges
	 * 
	 * @return the set of task id 
	 */
	@Override
	public Set<String> getWeakTaskIdFrom(ITask task) {
		Set<String> setTaskIds = new HashSet<String>();

		for(Entry<String, String> edge : getWeakEdgesFrom(task)) {
			setTaskIds.add(edge.getValue());
		}

		return setTaskIds;
	}

	/**
	 * Remove all weak edges from a task
	 * 
	 * @param task The task source of weak edges
	 * 
	 */
	@Override
	public void removeAllWeakEdgesFrom(ITask task) {
		// Matches are collected into a separate set first, so the live set is not changed while it
		// is being iterated.
		getListWeakEdges().removeAll(getWeakEdgesFrom(task));
	}	

	/**
	 * Remove all weak edges to a task
	 * 
	 * @param targetTask The task target of weak edges
	 * 
	 */
	@Override
	public void removeAllWeakEdgesTo(ITask targetTask) {
		getListWeakEdges().removeAll(getWeakEdgesTo(targetTask));
	}

	/**
	 * Remove the weak edges of a specified edge 
	 * 
	 * @param srcTask The dependency source task
	 * @param targetTask The dependency target task
	 */
	@Override
	public void removeWeakEdgesOf(ITask srcTask, ITask targetTask) {
		Entry<String,String> edge = getWeakEdgesOf(srcTask,targetTask);
		// A missing pair is silently ignored.
		if(edge != null)
			getListWeakEdges().remove(edge);
	}


	/**
	 * Get a list of edges
	 * 
	 * @return A set of edges
	 */
	public Set<DefaultEdge> getListEdges() {
		return getGraph().edgeSet();
	}

	/**
	 * Get edges of a specified task
	 * 
	 * @param task The task request
	 * 
	 * @return A set of edges
	 */
	public Set<DefaultEdge> getEdgesOf(ITask task) {
		return getGraph().edgesOf(task);
	}


	/**
	 * Get incoming edges of a specified task
	 * 
	 * @param task The task request
	 * 
	 * @return A set of edges
	 */
	public Set<DefaultEdge> getIncomingEdgesOf(ITask task) {
		return getGraph().incomingEdgesOf(task);
	}


	/**
	 * Get outgoing edges of a specified task
	 * 
	 * @param task The task request
	 * 
	 * @return A set of edges
	 */
	public Set<DefaultEdge> getOutgoingEdgesOf(ITask task) {
		return getGraph().outgoingEdgesOf(task);
	}

	/**
	 * Get parents task of a specified task
	 * 
	 * @param task The task request
	 * 
	 * @return A set of tasks
	 */
	public Set<ITask> getParentsOf(ITask task) {
		Set<ITask> setTask = new HashSet<ITask>();

		for(DefaultEdge edge : getIncomingEdgesOf(task)) {
			ITask fTask = getGraph().getEdgeSource(edge);
			// Edges from the task to itself are not counted as parents.
			if(!fTask.equals(task)) setTask.add(fTask);
		}

		return setTask;
	}

	/**
	 * Get children task of a specified task
	 * 
	 * @param task The task request
	 * 
	 * @return A set of tasks
	 */
	public Set<ITask> getChildrenOf(ITask task) {
		Set<ITask> setTask = new HashSet<ITask>();

		for(DefaultEdge edge : getOutgoingEdgesOf(task)) {
			ITask fTask = getGraph().getEdgeTarget(edge);
			if(!fTask.equals(task)) setTask.add(fTask);
		}

		return setTask;
	}

	/**
	 * Get children's children task of a specified task
	 * 
	 * @param task The task request
	 * 
	 * @return A set of tasks
	 */
	public Set<ITask> getRecursiveChildrenOf(ITask task) {
		Set<ITask> setTask = new HashSet<ITask>();

		Set<ITask> setChildrenTask = getChildrenOf(task);
		if(setChildrenTask.size() > 0) {
			setTask.addAll(setChildrenTask);

			for(ITask childTask : setChildrenTask) {
				// Recursion ends because the graph is acyclic. A descendant reachable through
				// several paths is visited once per path, but the set keeps it only once.
				setTask.addAll(getRecursiveChildrenOf(childTask));
			}

			return setTask;
		}

		return setTask;
	}

	/**
	 * Get the roots of the graph
	 * 
	 * @see The roots are composed of tasks which have no parents
	 * 
	 * @return A set of tasks
	 */
	public Set<ITask> getRoots() {
		// A TreeSet orders roots by ITask's natural ordering, so tasks must be mutually
		// comparable. Two tasks that compare as equal keep only one entry.
		Set<ITask> setTask = new TreeSet<ITask>();

		for(ITask task : getListTasks()) {
			// With no parents in the graph, a task counts as a root even if weak edges point to
			// it.
			if(getParentsOf(task).size() < 1)
				setTask.add(task);
		}

		return setTask;
	}

	/**
	 * Get the leaves of the graph
	 * 
	 * @see The leaves are composed of tasks which have no children
	 * 
	 * @return A set of tasks
	 */
	public Set<ITask> getLeaves() {
		Set<ITask> setTask = new HashSet<ITask>();

		for(ITask task : getListTasks()) {
			if(getChildrenOf(task).size() < 1)
				setTask.add(task);
		}

		return setTask;
	}


	/**
	 * Remove a task from the graph
	 * 
	 * @see It will also remove the associate edges
	 * 
	 * @param task The task to remove
	 */
	public void removeTask(ITask task) {
		// Removing the vertex also removes its graph edges.
		getGraph().removeVertex(task);
		// Only weak edges where this task is the source are removed; weak edges targeting it
		// remain. Looping over a separate set allows removal during the loop.
		for(Entry<String,String> edge : getWeakEdgesFrom(task)) {
			weakEdges.remove(edge);
		}
	}

	/**
	 * Remove an edge from the graph
	 * 
	 * @param srcTask The source task
	 * @param targetTask The target task 
	 */
	public void removeEdge(ITask srcTask, ITask targetTask) {
		getGraph().removeEdge(srcTask, targetTask);
	}

}
