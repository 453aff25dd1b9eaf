/*
 * A shell step that fetches a package source and keeps its tag in the platform download directory.
 * isOutdated first returns early for an empty source or an always_run setting, and only then
 * compares tag data. update writes the same fields the comparison reads: source id, task id,
 * params, poison and an empty map. That is why a call to update followed by isOutdated, with
 * nothing changed, compares like with like.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.utils.FileUtils;

import java.io.File;
import java.util.TreeMap;

import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

public class FetchShellTask extends AbstractShellTask implements IFetchTask {

	public static final String SUPER_ID = "fr.ac6.platform.default.task.fetchTask";
	/**
	 * A source location whose file name equals this value means there is nothing to fetch.
	 */
	public static final String EMPTY_SRC = "empty";

	public FetchShellTask() {
		super();
		setName(TASK_NAME);
		setDescription(TASK_DESCRIPTION);
		setScriptName(TASK_SCRIPT);
	}

	public FetchShellTask(IPlatformPackage pkg) {
		super(TASK_NAME, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(TASK_SCRIPT);
	}

	public FetchShellTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(TASK_SCRIPT);
	}

	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@Override
	public File getTagParentFolder() {
		return getPlatform().getDownloadDirectory();
	}

	@Override
	public void update(DirectedAcyclicGraph<ITask, DefaultEdge> graph) {
		getTag().updateTag(getSource().getId(), getId(), getParams(), getPoison(), new TreeMap<>());
	}

	@Override
	public boolean isOutdated(DirectedAcyclicGraph<ITask, DefaultEdge> graph) {
		// Nothing to fetch when the source is the empty source

		if (!PlatformManager.isLabelPackage(this.getPackage())) {
			// Label packages skip this test. For any other package, the step is never outdated
			// when the file name of its source location equals EMPTY_SRC.
			String srcName = FileUtils.getFileName(getPackage().getSourceLocation());
			if (srcName.equals(EMPTY_SRC))
				return false;
		}
		// The "always_run" setting forces this step to run whatever
		// information is available
		ISetting alwaysRunItem = getSettingStore().getSetting("always_run");
		if (alwaysRunItem != null) {
			// Only the exact value "true" forces a run; any other value falls through to the tag
			// comparison.
			if (alwaysRunItem.getValue().equals("true"))
				return true;
		}
		return getTag().isOutdated(getSource().getId(), getId(), getParams(), getPoison(), new TreeMap<>());

	}
}
