package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.jgrapht.experimental.dag.DirectedAcyclicGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Clean sysroot task.
 *
 */
public class CleanSysrootTask extends AbstractShellTask implements ICleanSysrootTask
{

	// Constants
	public static final String SUPER_ID = "fr.ac6.platform.default.task.cleanSysrootTask";

	// Constructors
	public CleanSysrootTask()
	{
		super();
		this.setName("Clean sysroot");
		this.setDescription("Clean package items installed into sysroot");
		this.setScriptName("clean_sysroot.sh");
		this.setFakeroot(true);
	}

	public CleanSysrootTask(IPlatformPackage pkg)
	{
		super("Clean sysroot", pkg);
		this.setDescription("Clean package items installed into sysroot");
		this.setScriptName("clean_sysroot.sh");
		this.setFakeroot(true);
	}

	public CleanSysrootTask(String name, IPlatformPackage pkg)
	{
		super(name, pkg);
		this.setDescription("Clean package items installed into sysroot");
		this.setScriptName("clean_sysroot.sh");
		this.setFakeroot(true);
	}

	// Mutators
	@Override
	public String getClassId() {
		return SUPER_ID;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int execute(String[] envp, IProgressMonitor monitor)
	{

		// Set the fakeroot file
		this.setFakerootFile(new File(this.getPlatform().getTargetSysrootIFolder().getFile(".fakeroot").getLocationURI()));

		// Ask shell task execution
		return super.execute(envp, monitor);
	}

	@Override
	public boolean isOutdated(DirectedAcyclicGraph<ITask, DefaultEdge> graph)
	{
		return true;
	}

	/**
	 * This clean the sysroot from everything, make sure the tag file is not there !
	 * If the tag file was used then the task would not run
	 */
	@Override
	public File getTagParentFolder()
	{

		// Clean the sysroot
		if(this.getPackage() != null)
		{
			if(this.getPackage().isNative())
				return new File(this.getPlatform().getNativeSysrootIFolder().getLocationURI());
			else
				return new File(this.getPlatform().getTargetSysrootIFolder().getLocationURI());
		}

		return null;
	}


}
