/*
 * Creates Eclipse workspace projects laid out as platforms and fills their manifests with default
 * values. Each create method runs the same sequence: get or create the base project, add the
 * platform nature, build the fixed folder tree, and copy the manifest template into the project.
 * It then parses that manifest into an IPlatformProject, sets identity and build-setting defaults,
 * lets every loaded language extension add its own defaults, and writes the model back. The
 * manifest file must exist before parsing, because the parser reads it from the project.
 * addDefaultTasks is separate and puts the six DEFAULT_TASKS into a platform's build-steps graph.
 */
package fr.ac6.platform.core;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.buildsteps.TaskNotFoundException;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.buildsteps.tasks.TaskFactory;
import fr.ac6.platform.definitions.IPlatformConfiguration;
import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.definitions.IPlatformProject;
import fr.ac6.platform.engine.PlatformLanguageExtensionEngine;
import fr.ac6.platform.parsers.PlatformDefinitionParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Holds only static members, so it is used without an instance.
 */
public class PlatformFactory {

    /**
     * Creates an empty platform project.
     * @param projectName the name of the new project
     * @param location the location of the project, may be <code>null</code> for the default location
     * @param monitor for progression
     * @return a new (open) platform project
     */
    public static IProject createProject(String projectName, URI location, IProgressMonitor monitor) {
        // Both the name and its trimmed form must be non-empty; otherwise Eclipse Assert throws
        // before any workspace change is made.
        Assert.isNotNull(projectName);
        Assert.isTrue(projectName.trim().length() > 0);

        // If a project with this name already exists, it comes back unchanged. The folder and file
        // helpers below skip anything that already exists, so running this on an existing project
        // fills in only what is missing.
        IProject project = createBaseProject(projectName, location, monitor);
        try {
            // adding the nature
            PlatformNature.addNature(project, monitor);

            // creating mandatory folders
            createFolder(project.getFolder(IPlatformConstants.PACKAGES_METADATA_LOCATION), monitor);
            // createFolder first creates any missing parent folders, so a metadata location nested
            // several levels deep still works.
            createFolder(project.getFolder(IPlatformConstants.KERNELS_METADATA_LOCATION), monitor);
            createFolder(project.getFolder(IPlatformConstants.ROOTFS_METADATA_LOCATION), monitor);
            createFolder(project.getFolder(IPlatformConstants.PLATFORM_METADATA_LOCATION), monitor);
            createFolder(project.getFolder("scripts"), monitor);
            createFolder(project.getFolder("sysroots"), monitor);

            // creating the manifest file
            InputStream manifestInput = new FileInputStream(new File(PlatformPlugin.getResourceLocation(),
							    "templates" + File.separatorChar + "ac6_platform_manifest_template"));

            // Created before parsing, because the parser reads the manifest from the project. If
            // the file already exists, createFile leaves it alone and the template stream is never
            // read.
            createFile(project.getFile("ac6_platform_manifest.xml"), manifestInput, monitor);

            // setting the default manifest values
            IPlatformProject platform = PlatformDefinitionParser.parse(project);
            // These values replace whatever the template supplied, so every new project starts as
            // version 1.0.0, revision r0.
            platform.setName(projectName);
            platform.setVersion("1.0.0");
            platform.setRevision("r0");
            platform.setDescription("Platform description");

            // getConfiguration creates and registers the configuration when the manifest has none
            // with this id, so the calls below never receive null.
            IPlatformConfiguration platformConfig =  platform.getConfiguration("fr.ac6.platform.build.settings");
            platformConfig.getSettingStore().addNewSetting("parallel_level", "parallel_level", "MAX");
            platformConfig.getSettingStore().addNewSetting("PARALLEL_MAKE", "PARALLEL_MAKE", "MAX");

            // Each language extension sets its own defaults on the same model; null entries from
            // the loader are skipped.
            for (IPlatformLang lang : PlatformLanguageExtensionEngine.loadExtensions()) {
                if (lang != null) {
                    lang.setDefaultValue(platform);
                }
            }

            // Until this write, all the changes above exist only in the in-memory model.
            PlatformDefinitionParser.write(platform);

        } catch (CoreException e) {
            e.printStackTrace();
            // A CoreException makes the method return null. The other caught exceptions only
            // print, and the project is still returned even if the manifest was not fully written.
            project = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BuildException e) {
            e.printStackTrace();
        }

        return project;
    }

    /**
     * Unlike createProject, this method lets every failure propagate to the caller and returns the
     * parsed platform model instead of the IProject.
     */
    public static IPlatformProject createPlatformProject(String platformName, String platformVersion,
							 URI location,
							 IProgressMonitor monitor) throws CoreException, FileNotFoundException,
											  URISyntaxException, IOException,
											  BuildException {
        Assert.isNotNull(platformName);
        Assert.isTrue(platformName.trim().length() > 0);

	// The project name uses the trimmed name, but setName below stores the untrimmed one. For
	// example, "Board " with version "1.0" gives the project "Board_1.0".
	String projectName = platformName.trim() + "_" + platformVersion;

        IProject project = createBaseProject(projectName, location, monitor);

        // adding the nature
        PlatformNature.addNature(project, monitor);

        // creating mandatory folders
        createFolder(project.getFolder(IPlatformConstants.PACKAGES_METADATA_LOCATION), monitor);
        createFolder(project.getFolder(IPlatformConstants.KERNELS_METADATA_LOCATION), monitor);
        createFolder(project.getFolder(IPlatformConstants.ROOTFS_METADATA_LOCATION), monitor);
        createFolder(project.getFolder(IPlatformConstants.PLATFORM_METADATA_LOCATION), monitor);
        createFolder(project.getFolder("scripts"), monitor);
        createFolder(project.getFolder("sysroots"), monitor);

        // creating the manifest file
        InputStream manifestInput = new FileInputStream(new File(PlatformPlugin.getResourceLocation(),
							     "templates" + File.separatorChar + "ac6_platform_manifest_template"));

        createFile(project.getFile("ac6_platform_manifest.xml"), manifestInput, monitor);

        // setting the default manifest values
        IPlatformProject platform = PlatformDefinitionParser.parse(project);
        // Only name and version are set here; revision and description keep whatever the template
        // held.
        platform.setName(platformName);
        platform.setVersion(platformVersion);

        IPlatformConfiguration platformConfig =  platform.getConfiguration("fr.ac6.platform.build.settings");
        platformConfig.getSettingStore().addNewSetting("parallel_level", "parallel_level", "MAX");
	platformConfig.getSettingStore().addNewSetting("PARALLEL_MAKE", "PARALLEL_MAKE", "MAX");

        for (IPlatformLang lang : PlatformLanguageExtensionEngine.loadExtensions()) {
            if (lang != null) {
                lang.setDefaultValue(platform);
            }
        }

        PlatformDefinitionParser.write(platform);

        return platform;
    }

    /**
     * Same as the two-argument variant, but the revision is added to both the project name and the
     * manifest.
     */
    public static IPlatformProject createPlatformProject(String platformName, String platformVersion,
							 String platformRev,
							 URI location,
							 IProgressMonitor monitor) throws CoreException, FileNotFoundException,
											  URISyntaxException, IOException,
											  BuildException {
        Assert.isNotNull(platformName);
        Assert.isTrue(platformName.trim().length() > 0);

	// For example, "Board", "1.0" and "r1" give "Board_1.0-r1". Spaces inside the name are kept
	// here, whereas PlatformProject.getId replaces them with dashes.
	String projectName = platformName.trim() + "_" + platformVersion + "-" + platformRev;

        IProject project = createBaseProject(projectName, location, monitor);

        // adding the nature
        PlatformNature.addNature(project, monitor);

        // creating mandatory folders
        createFolder(project.getFolder(IPlatformConstants.PACKAGES_METADATA_LOCATION), monitor);
        createFolder(project.getFolder(IPlatformConstants.KERNELS_METADATA_LOCATION), monitor);
        createFolder(project.getFolder(IPlatformConstants.ROOTFS_METADATA_LOCATION), monitor);
        createFolder(project.getFolder(IPlatformConstants.PLATFORM_METADATA_LOCATION), monitor);
        createFolder(project.getFolder("scripts"), monitor);
        createFolder(project.getFolder("sysroots"), monitor);

        // creating the manifest file
        InputStream manifestInput = new FileInputStream(new File(PlatformPlugin.getResourceLocation(),
							     "templates" + File.separatorChar + "ac6_platform_manifest_template"));

        createFile(project.getFile("ac6_platform_manifest.xml"), manifestInput, monitor);

        // setting the default manifest values
        IPlatformProject platform = PlatformDefinitionParser.parse(project);
        platform.setName(platformName);
        platform.setVersion(platformVersion);
        platform.setRevision(platformRev);

        IPlatformConfiguration platformConfig =  platform.getConfiguration("fr.ac6.platform.build.settings");
        platformConfig.getSettingStore().addNewSetting("parallel_level", "parallel_level", "MAX");
	platformConfig.getSettingStore().addNewSetting("PARALLEL_MAKE", "PARALLEL_MAKE", "MAX");

        for (IPlatformLang lang : PlatformLanguageExtensionEngine.loadExtensions()) {
            if (lang != null) {
                lang.setDefaultValue(platform);
            }
        }

        PlatformDefinitionParser.write(platform);

        return platform;
    }

    /**
     * Creates the base project if it does not exist yet, and opens it.
     * A location equal to the workspace root is treated as the default location.
     */
    private static IProject createBaseProject(String projectName, URI location, IProgressMonitor monitor) {
        // getProject only returns a handle; nothing exists on disk until create.
        IProject newProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        // An existing project is returned as it is, and it is not opened if it is closed.
        if (!newProject.exists()) {
            URI projectLocation = location;
            IProjectDescription desc = newProject.getWorkspace().newProjectDescription(newProject.getName());
            // Asking for the workspace root itself means the default location, which
            // IProjectDescription expects as null. A null location passes through unchanged.
            if (location != null && ResourcesPlugin.getWorkspace().getRoot().getLocationURI().equals(location)) {
                projectLocation = null;
            }

            desc.setLocationURI(projectLocation);
            try {
                // A freshly created project is closed, so it must be opened before any folders or
                // files can be added.
                newProject.create(desc, monitor);
                if (!newProject.isOpen()) {
                    newProject.open(monitor);
                }
            } catch (CoreException e) {
                // A creation failure is only printed, and the handle is still returned; later
                // steps then fail on a project that does not exist.
                e.printStackTrace();
            }
        }
        // The result is never null.
        return newProject;
    }

    /**
     * Helper method for creating folder and folder structure (recursive)
     * @param folder
     * @param monitor
     * @throws CoreException
     */
    private static void createFolder(IFolder folder, IProgressMonitor monitor) throws CoreException {
        // The recursion walks up parents until it reaches one that is not a folder (the project),
        // then creates the missing folders from the top down.
        IContainer parent = folder.getParent();
        if (parent instanceof IFolder) {
            if (!((IFolder) parent).exists()) {
                createFolder((IFolder) parent, monitor);
            }
        }
        if (!folder.exists()) {
            // force is false and local is true, so the folder is created on disk as well as in the
            // workspace.
            folder.create(false, true, monitor);
        }
    }

    /**
     * Helper method for creating file with folder structure (recursive)
     * @param file
     * @param input
     * @param monitor
     * @throws CoreException
     */
    private static void createFile(IFile file, InputStream input, IProgressMonitor monitor) throws CoreException {
        // Missing parent folders are created first, using the same upward walk as createFolder.
        IContainer parent = file.getParent();
        if (parent instanceof IFolder) {
            if (!((IFolder) parent).exists()) {
                createFolder((IFolder) parent, monitor);
            }
        }
        if (!file.exists()) {
            // force is true, so a file already present on disk but not known to the workspace does
            // not cause a failure.
            file.create(input, true, monitor);
        }
    }

    /**
     * Super ids of the tasks every platform is expected to have; addDefaultTasks looks each one up
     * in the build-steps graph.
     */
    public static final String [] DEFAULT_TASKS = {
	"fr.ac6.platform.label.task.platform.platformBuildTask",
	"fr.ac6.platform.label.task.platform.platformCleanTask",
	"fr.ac6.platform.label.task.platform.buildAllPackagesTask",
	"fr.ac6.platform.label.task.platform.buildAllRootfsTask",
	"fr.ac6.platform.label.task.platform.buildAllKernelsTask",
	"fr.ac6.platform.label.task.platform.fetchAllTask"
    };

    public static void addDefaultTasks(IPlatformProject platform) {
	// Walks the array in order, so the tasks are handled in the order listed.
	for (int i = 0; i < DEFAULT_TASKS.length; i++) {
	    ITask curTask = null;
	    try {
		// If the graph already knows this super id, the task it returns is still passed to addTask
		// in the finally block.
		curTask = platform.getBuildStepsGraph().getTaskFromSuperId(DEFAULT_TASKS[i]);
	    } catch (TaskNotFoundException e) {
		// A missing task is created as an internal task, with null as the first argument.
		curTask = TaskFactory.createNewInternalTask(null, platform, DEFAULT_TASKS[i]);
	    } finally {
		// The finally block also runs if any other exception is thrown; curTask is then null,
		// nothing is added, and the exception leaves the loop.
		if (curTask != null) {
		    platform.getBuildStepsGraph().addTask(curTask);
		}
	    }
	}
    }
}
