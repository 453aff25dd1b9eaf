package fr.ac6.platform.ui.dialogs.packageproperty;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.PlatformUIManager;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.AliasPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.BuildStepsPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.ConfigurePage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.DependenciesPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.EnvironmentVarsPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.GeneralPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.LicensePage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.PatchesPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.ResourcesPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.SettingsPage;
import fr.ac6.platform.ui.dialogs.packageproperty.pages.SplitPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.Assert;

/**
 * Manages the property nodes of a package.
 */
public class PackagePropertyManager
{

	/** The Constant ROOT_NODE_ID. */
	private static final String ROOT_NODE_ID = "";

	/** The separator. */
	String separator;

	/** The platform. */
	private PlatformProject platform;

	/** The package. */
	private IPlatformPackage pkg;

	/**
	 * Root node: its id is an empty string instead of null (easier when displaying)
	 */
	private PackagePropertyNode root;
	
	
	/**
	 * Instantiates a new package property manager with an empty root node.
	 */
	public PackagePropertyManager() 
	{
		this('.', new PackagePropertyNode(ROOT_NODE_ID));

	}
	
	
	/**
	 * Instantiates a new package property manager.
	 *
	 * @param separatorChar the separator char
	 * @param rootNode the root node
	 */
	public PackagePropertyManager(char separatorChar,
			PackagePropertyNode rootNode) {
		this.separator= new String(new char[]{separatorChar});
		this.root= rootNode;
	}

	/**
	 * Instantiates a new package property manager.
	 *
	 * @param platform the platform
	 * @param fpkg the package
	 */
	public PackagePropertyManager(PlatformProject platform, IPlatformPackage fpkg)
	{
		this();
		setPlatform (platform);
		setPackage (fpkg);
		initTasks ();
	}

	/**
	 * Gets the platform.
	 *
	 * @return the platform
	 */
	public PlatformProject getPlatform() 
	{
		return platform;
	}

	/**
	 * Sets the platform.
	 *
	 * @param platform the new platform
	 */
	public void setPlatform(PlatformProject platform) 
	{
		this.platform = platform;
	}

	/**
	 * Sets the package.
	 *
	 * @param fpkg the new package
	 */
	public void setPackage(IPlatformPackage fpkg) 
	{
		this.pkg = fpkg;
	}

	/**
	 * Gets the package.
	 *
	 * @return the package
	 */
	public IPlatformPackage getPackage() 
	{
		return pkg;
	}

	/**
	 * Inits the tasks.
	 */
	public void initTasks()
	{
		for (ITask task : getPackage().getBuildStepsGraph().getListTasks())
		{
			task.setPlatform(getPlatform());
		}
	}
	
	
	/**
	 * Gets the root.
	 *
	 * @return the root
	 */
	protected IPackagePropertyNode getRoot() 
	{
		return root;
	}

	/**
	 * Adds the to root.
	 *
	 * @param node the node
	 */
	public void addToRoot(IPackagePropertyNode node) 
	{
		Assert.isNotNull(node);
		root.add(node);
	}

	/**
	 * Gets the nodes.
	 *
	 * @return the nodes
	 */
	public IPackagePropertyNode[] getNodes() 
	{
		return root.getSubNodes(); 
	}

	public ArrayList<IPackagePropertyNode> getListNodes() 
	{
		ArrayList<IPackagePropertyNode> sequence = new ArrayList<IPackagePropertyNode>();

		for (IPackagePropertyNode node : getNodes()) 
			sequence.add(node);

		return sequence;   
	}

	/**
	 * Creates the property nodes of the package and attaches them to the root.
	 *
	 * @throws BuildException 
	 */
	public void initializePropertiesNodes() throws BuildException
	{
		IPlatformPackage currentPackage = getPackage();

		PackagePropertyNode general = new PackagePropertyNode("fr.ac6.platform.ui.dialogs.packageproperty.pages.GeneralPage", new GeneralPage());
		PackagePropertyNode license = new PackagePropertyNode("fr.ac6.platform.ui.dialogs.packageproperty.pages.LicensePage", new LicensePage());
		PackagePropertyNode alias = new PackagePropertyNode("fr.ac6.platform.ui.dialogs.packageproperty.pages.AliasPage", new AliasPage());
		PackagePropertyNode settings = new PackagePropertyNode("fr.ac6.platform.ui.dialogs.packageproperty.pages.SettingsPage", new SettingsPage());
		PackagePropertyNode dependencies = new PackagePropertyNode("fr.ac6.platform.ui.dialogs.packageproperty.pages.DependenciesPage", new DependenciesPage());
		PackagePropertyNode configure = new PackagePropertyNode("fr.ac6.platform.dialogs.packageproperty.pages.ConfigurePage", new ConfigurePage());
		PackagePropertyNode buildsteps= new PackagePropertyNode("fr.ac6.platform.ui.dialogs.packageproperty.pages.BuildStepsPage", new BuildStepsPage());
		PackagePropertyNode split= new PackagePropertyNode("fr.ac6.platform.ui.dialogs.packageproperty.pages.SplitPage", new SplitPage());
		PackagePropertyNode resources= new PackagePropertyNode("fr.ac6.platform.ui.dialogs.packageproperty.pages.ResourcesPage", new ResourcesPage());
		PackagePropertyNode patches= new PackagePropertyNode("fr.ac6.platform.ui.dialogs.packageproperty.pages.PatchesPage", new PatchesPage());
		PackagePropertyNode envvar= new PackagePropertyNode("fr.ac6.platform.ui.dialogs.packageproperty.pages.EnvironmentVarsPage", new EnvironmentVarsPage());
		
		addToRoot(general);
		if (PlatformPlugin.getDefault().isDebugging())
			addToRoot(license);
		addToRoot(alias);
		addToRoot(settings);
		addToRoot(dependencies);
		if (!PlatformManager.isRootfsPackage(currentPackage))
		{
			addToRoot(configure);
		}

		/* Add nodes related to specific actions for this package type */
		List<PackagePropertyNode> list = PlatformUIManager.getDefault().getOrderedListPropertyPageNodes(getPackage().getType());
		for (PackagePropertyNode node : list) {
			addToRoot(node);
		}
		addToRoot(buildsteps);
		addToRoot(resources);
		addToRoot(patches);
		if (!PlatformManager.isRootfsPackage(currentPackage))
		{
			addToRoot(split);
		}
		addToRoot(envvar);

		for (IPackagePropertyNode node : getNodes())
		{
			node.getPage().setPlatform(getPlatform());
			node.getPage().setPackage(currentPackage);
		}
	}

}
