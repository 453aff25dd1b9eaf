/*
 * Runs a platform task's script through /bin/bash in the platform project directory, sending
 * output to the project console and log. It also resolves script names and builds the environment
 * and parameter text for the task. execute checks that the script and project exist, picks a
 * fakeroot or plain launcher, then calls RuntimeHelper in this order: set parameters, prepare
 * streams, greeting, exec, close, goodbye. Script lookup tries the platform's global scripts
 * folder first. getParams lists the platform values of variables the script reads and adds a SHA1
 * of the script.
 */
package fr.ac6.platform.core.buildsteps.tasks.platform;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.tasks.AbstractShellTask;
import fr.ac6.platform.utils.CommandLauncher;
import fr.ac6.platform.utils.FakerootCommandLauncher;
import fr.ac6.platform.utils.RuntimeHelper;
import fr.ac6.utils.MiscUtils;
import fr.ac6.utils.SHA1Utils;
import fr.ac6.utils.VariablesHelper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.MessageConsole;

/**
 * Top class of shell platform tasks
 *
 */
public abstract class AbstractPlatformShellTask extends AbstractShellTask {

	@Override
	/**
	 * Run the task script with bash in the platform project, under fakeroot when
	 * required.
	 *
	 * @return the script exit value, -1 if the script cannot be executed
	 */
	public int execute(String[] envp, IProgressMonitor monitor) {
		// A missing script or project, or a CoreException or IOException, ends in the "Cannot
		// execute script" message and -1.
		File scriptFile = getScript();
		PlatformProject platform = getPlatform();

		try {
			if (scriptFile != null && scriptFile.exists()) {
				IProject platformProject = platform.getIProject();
				if (platformProject != null && platformProject.exists()) {
					RuntimeHelper runnerHelper = new RuntimeHelper();

					IOConsole console = (IOConsole) PlatformPlugin.getConsole(platformProject.getName());

					/**
					 * TODO Is it a bug of PlatformPlugin::getConsole Create a first console which is
					 * not used, then create one active.
					 */
					if (console == null) {
						console = (IOConsole) PlatformPlugin.getConsole(platformProject.getName());
					}

					IPath bashCmd = Path.fromOSString("/bin/bash");
					ErrorParserManager epm = new ErrorParserManager(platformProject, null,
							new String[] { "fr.ac6.platform.ui.console.ErrorParser" });
					// The script path becomes bash's first argument, followed by the task args;
					// for example, script /p/s.sh with args {"a"} gives {"/p/s.sh", "a"}.
					String[] fullArgs = (String[]) MiscUtils.concat(new String[] { scriptFile.getAbsolutePath() }, args);
					URI locationURI = platformProject.getLocationURI();

					if (platformProject.exists()) {
						locationURI = platformProject.getLocationURI();
					}

					CommandLauncher launcher = null;
					if (isFakeroot) {
						// The .fakeroot file at the project root is computed once and kept in the
						// field for later executions.
						if (fakerootFile == null) {
							fakerootFile = new File(platformProject.getFile(".fakeroot").getLocation().toOSString());
						}

						launcher = new FakerootCommandLauncher(fakerootFile, "rw");
					} else {
						launcher = new CommandLauncher();
					}

					runnerHelper.setLaunchParameters(launcher, bashCmd, fullArgs, locationURI, envp);

					// The error parser is attached here, so console output from the script is
					// scanned by the named ErrorParser.
					runnerHelper.prepareStreams(epm, new ArrayList<>(), (MessageConsole) console, getLog(),
							SubMonitor.convert(monitor, 100));

					runnerHelper.greeting("Executing step " + getName() + " for " + platformProject.getName());

					runnerHelper.exec(SubMonitor.convert(monitor, 100));

					runnerHelper.close();

					runnerHelper.goodbye();

					// The exit value is read only after the streams are closed and the goodbye is
					// written.
					return runnerHelper.getExitValue();
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.err.println("Cannot execute script");
		return -1;
	}

	@Override
	public String findScriptAbsolutePath(String scriptName) {
		// scriptName must be non-null; an empty name skips both lookups and returns null.
		Assert.isNotNull(scriptName);

		if (!scriptName.isEmpty()) {
			// Check in global
			IFolder scriptsFolder = this.getPlatform().getGlobalScriptsIFolder();
			if (scriptsFolder.exists()) {
				IFile scriptFile = scriptsFolder.getFile(scriptName);
				if (scriptFile.exists())
					return scriptFile.getLocation().toOSString();
			}

			// The internal script file is a fallback, reached only when the global folder or the
			// script in it does not exist.
			File scriptFile = getInternalScriptFile(scriptName);
			if (scriptFile != null && scriptFile.exists())
				return scriptFile.getAbsolutePath();
		}
		return null;
	}

	@Override
	public IFile findScriptIFile(String scriptName) {
		Assert.isNotNull(scriptName);
		IFile scriptFile = null;

		// Unlike findScriptAbsolutePath, there is no internal fallback, so a script missing from
		// the global folder yields null.
		if (!scriptName.isEmpty()) {
			// Check in global
			IFolder scriptsFolder = this.getPlatform().getGlobalScriptsIFolder();
			if (scriptsFolder.exists()) {
				IFile globalScriptFile = scriptsFolder.getFile(scriptName);
				if (globalScriptFile.exists())
					return globalScriptFile;

			}
		}

		return scriptFile;
	}

	@Override
	public Map<String, String> getMapEnvp() {
		Map<String, String> mapEnvp = new HashMap<>();
		// The map starts empty, so it holds only the merged system, platform and task variables;
		// evalMapEnvp then processes that merge.
		mapEnvp = VariablesHelper.evalUnifiedMapVariables(mapEnvp, System.getenv(), getPlatformEnvp(), getTaskEnvp());

		mapEnvp = evalMapEnvp(mapEnvp);

		return mapEnvp;
	}

	@Override
	/**
	 * Return the parameters associated to the task in the form of key=value
	 * (one variable per line)
	 */
	protected String getParams() {

		// Platform variables sorted by name; only those used by the script are kept
		Map<String, String> mapEnvp = new TreeMap<>();
		mapEnvp.putAll(getPlatformEnvp());

		Set<String> scriptVariables = VariablesHelper.getScriptVariables(this.getScript());
		String line = "";
		// Iteration follows the script's variable set, and variables without a platform value are
		// skipped; for example, with script variables A and B and platform A=1, the text is
		// "A=1\n".
		for (String key : scriptVariables) {
			if (mapEnvp.get(key) != null)
				line += key + "=" + mapEnvp.get(key) + "\n";
		}

		// Append the SHA1 of the script content
		File scriptFile = getScript();
		// The hash line is always added, so any change to the script content changes the returned
		// parameters.
		line += "script=" + SHA1Utils.hash(scriptFile) + "\n";

		return line;
	}
}
