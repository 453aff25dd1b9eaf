/*
 * Runs one build step of a platform package as a bash script and builds the text that describes
 * the step's inputs. execute resolves the script by name, looking first in the package's
 * buildsteps scripts folder, then in the platform's global scripts folder, then among the plugin's
 * internal scripts. If none is found it uses the plugin's script_not_found.sh. It then launches
 * /bin/bash with the script path and args in the package project's directory, optionally under
 * fakeroot, and streams the output through a console and the platform error parser. getParams
 * joins the sorted environment values the script uses with a hash of the script. Subclasses add
 * variables through getExtraVariables.
 */
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.console.MarkerGenerator;
import fr.ac6.platform.utils.CommandLauncher;
import fr.ac6.platform.utils.FakerootCommandLauncher;
import fr.ac6.platform.utils.RuntimeHelper;
import fr.ac6.utils.FileUtils;
import fr.ac6.utils.MiscUtils;
import fr.ac6.utils.SHA1Utils;
import fr.ac6.utils.VariablesHelper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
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
 * Base for shell-script steps; the script name, args and fakeroot fields set through the setters
 * are read by execute, getParams and the script lookups.
 */
public abstract class AbstractShellTask extends AbstractTask implements IShellTask {

    /**
     * Char and string forms of the same sign; evalCommand uses the string form both to test the
     * input and to build its regex.
     */
    public final static char VAR_PREFIX_EVAL_CHAR = '$';
    public final static String VAR_PREFIX_EVAL_STRING = "$";

    /**
     * Bare file name resolved against the script folders; the lookups assert it is non-null.
     */
    protected String scriptName;
    /**
     * Passed to bash after the script path, in the same order.
     */
    protected String[] args;

    /**
     * Off by default; when on and fakerootFile is still null, execute fills in the default from
     * getDefaultFakerootFile.
     */
    protected boolean isFakeroot = false;
    protected File fakerootFile;
    /**
     * Handed unchanged to FakerootCommandLauncher.
     */
    protected String fakerootMode;

    public AbstractShellTask() {
    }

    public AbstractShellTask(String name, IPlatformPackage pkg) {
        super(name, pkg);
    }

    public AbstractShellTask(String id, String name) {
        super(id, name);
    }

    public String[] getArgs() {
        return this.args;
    }

    public void setArgs(String[] args) {
        this.args = args;
    }

    @Override
    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    @Override
    public String getScriptName() {
        return this.scriptName;
    }

    /**
     * True only when CDT has a description for the project and is no longer creating it; false
     * when there is no description or creation is still in progress.
     */
    protected boolean isCdtProjectCreated(final IProject project) {

        final ICProjectDescription des = CoreModel.getDefault().getProjectDescription(project, false);

        if ((des != null) && !des.isCdtProjectCreating()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int execute(String[] envp, IProgressMonitor monitor) {

        File scriptFile = getScript();

        // In fakeroot mode, use the default fakeroot file when none is set.
        if (this.isFakeroot && (getFakerootFile() == null)) {
            // The default can itself be null if the source project is missing or its folder cannot
            // be created; the launcher then receives null.
            setFakerootFile(this.getDefaultFakerootFile());
        }

        /*
         * Step init.
         */
        try {
            String[] fullArgs;
            IPlatformPackage pkg = this.getPackage();
            PlatformProject platform = this.getPlatform();

            // For step build of package foo, version 1.0, revision 2, this gives "Executing step
            // build for foo 1.0[rev. 2]"; there is no space before the bracket.
            String greeting = new StringBuilder("Executing step ").append(this.getName()).append(" for ")
                    .append(pkg.getName()).append(" ").append(pkg.getVersion()).append("[rev. ")
                    .append(pkg.getRevision()).append("]").toString();
            String goodbye = new StringBuilder(String.valueOf(this.getName())).append(" for ").append(pkg.getName())
                    .append(" ").append(pkg.getVersion()).append("[rev. ").append(pkg.getRevision()).append("]")
                    .toString();

            // Fall back to the error script if the step script does not exist.
            if ((scriptFile == null) || !scriptFile.exists()) {

                // The plugin's script_not_found.sh then goes through the same launch path as a
                // real step script.
                scriptFile = this.getErrorScript();

                if ((scriptFile == null) || !scriptFile.exists()) {
                    // The error script itself cannot be found.
                    return -2;
                }

            }

            /*
             * Get platform project
             */
            IProject iProject = pkg.getIProject();
            IProject platformIProject = platform.getIProject();

            // Fail without creating a console if the platform project does not exist.
            if ((platformIProject == null) || !platformIProject.exists()) {
                return -1;
            }

            RuntimeHelper runnerHelper = new RuntimeHelper();
            // The console named after the package project is tried first, then the one named after
            // the platform project.
            IOConsole console = (IOConsole) PlatformPlugin.getConsole(iProject.getName());
            if (console == null) {
                console = (IOConsole) PlatformPlugin.getConsole(platformIProject.getName());
            }

            // Bash runs every script, whatever its extension, with the script path as bash's first
            // argument.
            IPath bashCmd = Path.fromOSString("/bin/bash");

            /*
             * Parsers instances and binding.
             */
            ErrorParserManager epm = new ErrorParserManager(this.getPackage().getIProject(), new MarkerGenerator(),
                    new String[] { "fr.ac6.platform.ui.console.ErrorParser" });

            // Script /x/build.sh with args ["-j","4"] yields ["/x/build.sh","-j","4"].
            fullArgs = (String[]) MiscUtils.concat(new String[] { scriptFile.getAbsolutePath() }, this.args);

            /*
             * Get project location - the working dir
             */
            URI locationURI = platformIProject.getLocationURI();

            // Set the future working dir of the package (could be different from the platform
            // project).
            if (iProject.exists()) {
                // The package project's directory is used when that project exists; otherwise the
                // platform project's directory is kept.
                locationURI = iProject.getLocationURI();
            }

            final CommandLauncher launcher;
            if (this.isFakeroot()) {
                launcher = new FakerootCommandLauncher(this.getFakerootFile(), this.getFakerootMode());
            } else {
                launcher = new CommandLauncher();
            }

            // Launch parameters must be set before prepareStreams and exec use them.
            runnerHelper.setLaunchParameters(launcher, bashCmd, fullArgs, locationURI, envp);

            /*
             * I. Prepare streams and console.
             */
            runnerHelper.prepareStreams(epm, (new ArrayList<>()), (MessageConsole) console,
                    this.getLog(), SubMonitor.convert(monitor, 100));

            /*
             * II. Execute the command.
             */
            runnerHelper.greeting(greeting);
            // Streams are prepared and the greeting printed before exec, so the console and error
            // parser are attached before any script output arrives.
            runnerHelper.exec(SubMonitor.convert(monitor, 100));

            /*
             * III. Close streams.
             */
            runnerHelper.close();
            // The goodbye is printed after the streams close, and the exit value is read only
            // after that.
            runnerHelper.goodbye(goodbye);

            int exitValue = runnerHelper.getExitValue();

            /*
             * IV. Return exit value.
             */
            return exitValue;
        } catch (CoreException e) {
            // These failures are printed and reported with the same -1 code as a missing platform
            // project.
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public File getScript() {
        // Null when no location holds the script; otherwise a File for the first path found.
        String scriptPath = findScriptAbsolutePath();
        if (scriptPath != null) {
            return new File(scriptPath);
        }
        return null;
    }

    public File getErrorScript() {
        try {
            // Returns null when the error script is missing or its path cannot be resolved;
            // resolution errors are logged.
            final File scriptFile = PlatformPlugin.getScriptFile("script_not_found.sh");

            if (!scriptFile.exists()) {
                return null;
            }
            return scriptFile;
        } catch (final URISyntaxException e) {
            PlatformPlugin.log(e);
            return null;
        } catch (final IOException e) {
            PlatformPlugin.log(e);
            return null;
        }
    }

    @Override
    public File getFakerootFile() {
        return this.fakerootFile;
    }

    @Override
    public void setFakerootFile(File fakerootFile) {
        this.fakerootFile = fakerootFile;
    }

    @Override
    public boolean isFakeroot() {
        return this.isFakeroot;
    }

    @Override
    public void setFakeroot(boolean isFakeroot) {
        this.isFakeroot = isFakeroot;
    }

    @Override
    public String getFakerootMode() {
        return this.fakerootMode;
    }

    @Override
    public void setFakerootMode(String mode) {
        this.fakerootMode = mode;
    }

    /**
     * Replaces each $NAME, where NAME is letters, digits or underscores, with its value from
     * getMapEnvp. For example, "cd $SRC/$X" with only SRC=/s defined gives "cd /s/$X". Null or
     * empty input, or input without '$', is returned unchanged.
     */
    protected String evalCommand(String input) {
        Map<String, String> mapEnvp = this.getMapEnvp();

        // Check if input passed as an argument has variable.
        if ((input != null) && !input.isEmpty() && input.contains(VAR_PREFIX_EVAL_STRING)) {
            // Build pattern: $ followed by group of at least 1 char
            final Pattern regex = Pattern.compile("\\" + VAR_PREFIX_EVAL_STRING + "([A-Za-z0-9_]+)");
            // Match the pattern and check if any existing variable can be replaced.
            final Matcher regexMatcher = regex.matcher(input);
            StringBuffer sb = new StringBuffer();
            while (regexMatcher.find()) {
                // group(0) includes the leading '$', which substring(1) strips to get the key; the
                // regex needs at least one name character, so the key is never empty.
                String var = regexMatcher.group(0);
                if ((var != null) && !var.isEmpty()) {
                    String keyVal = var.substring(1);
                    // Check if an entry contains var.
                    if (mapEnvp.get(keyVal) != null) {
                        // quoteReplacement keeps any '$' or '\' in a value literal instead of
                        // treating it as a group reference.
                        regexMatcher.appendReplacement(sb, Matcher.quoteReplacement(mapEnvp.get(keyVal)));
                    }
                }
            }
            // Matches without a value are kept as written, because the append position only moves
            // on appendReplacement; appendTail copies them along with the rest of the input.
            regexMatcher.appendTail(sb);
            return sb.toString();
        }
        return input;
    }

    /**
     * Strips the extension from the script name with FileUtils, then adds "-prepend" or "-append"
     * and ".sh". Any other order, including an empty one, gives null.
     */
    private String getExtraScriptName(String order) {
        String scriptName = this.getScriptName();

        Assert.isNotNull(scriptName);
        Assert.isNotNull(order);

        String suffix = null;

        if (!order.isEmpty()) {
            if (order.equals("prepend")) {
                suffix = "-prepend";
            } else if (order.equals("append")) {
                suffix = "-append";
            } else {
                return null;
            }
        } else {
            return null;
        }

        return FileUtils.stripFileExtension(scriptName).concat(suffix).concat(".sh");
    }

    @Override
    public String findScriptAbsolutePath() {
        String scriptName = this.getScriptName();
        return findScriptAbsolutePath(scriptName);
    }

    @Override
    public IFile findScriptIFile() {
        String scriptName = this.getScriptName();
        return findScriptIFile(scriptName);
    }

    @Override
    public IFile findScriptPrependIFile() {
        String scriptName = this.getExtraScriptName("prepend");
        return findScriptIFile(scriptName);
    }

    @Override
    public IFile findScriptAppendIFile() {
        String scriptName = this.getExtraScriptName("append");
        return findScriptIFile(scriptName);
    }

    /**
     * The first existing file wins, in the order package folder, global folder, plugin script; an
     * empty name gives null. The result is an OS path.
     */
    @Override
    public String findScriptAbsolutePath(String scriptName) {
        Assert.isNotNull(scriptName);

        if (!scriptName.isEmpty()) {

            IFile scriptFile;

            // I. Find into package buildsteps scripts folder
            IFolder scriptsFolder = this.getPlatform().getBuildStepsScriptsIFolder(this.getPackage());
            if (scriptsFolder.exists()) {
                scriptFile = scriptsFolder.getFile(scriptName);
                if (scriptFile.exists()) {
                    return scriptFile.getLocation().toOSString();
                }
            }

            // II. Find into global platform buildsteps scripts folder
            scriptsFolder = this.getPlatform().getGlobalScriptsIFolder();
            if (scriptsFolder.exists()) {
                scriptFile = scriptsFolder.getFile(scriptName);
                if (scriptFile.exists()) {
                    return scriptFile.getLocation().toOSString();
                }
            }
            // III. Use the internal file : inside the plugin
            File scriptFile2 = this.getInternalScriptFile(scriptName);
            if ((scriptFile2 != null) && scriptFile2.exists()) {
                return scriptFile2.getAbsolutePath();
            }
        }
        return null;
    }

    @Override
    public IFile findScriptIFile(String scriptName) {
        Assert.isNotNull(scriptName);

        // Unlike findScriptAbsolutePath, this does not check that the package folder exists and
        // never looks at plugin scripts.
        IFile scriptFile = null;

        if (!scriptName.isEmpty()) {

            // I. Find into package buildsteps scripts folder
            IFolder scriptsFolder = this.getPlatform().getBuildStepsScriptsIFolder(this.getPackage());
            scriptFile = scriptsFolder.getFile(scriptName);
            if (scriptFile.exists()) {
                return scriptFile;
            }

            // II. Find into global platform buildsteps scripts folder
            scriptsFolder = this.getPlatform().getGlobalScriptsIFolder();
            if (scriptsFolder.exists()) {
                IFile globalScriptFile = scriptsFolder.getFile(scriptName);
                if (globalScriptFile.exists()) {
                    return globalScriptFile;
                }
            }
        }
        // When nothing exists, this is the missing package-folder handle rather than null; for an
        // empty name it stays null.
        return scriptFile;
    }

    @Override
    public File getInternalScriptFile(String scriptName) {
        Assert.isNotNull(scriptName);

        // III. Use the internal file : inside the plugin
        try {
            // Errors while resolving the plugin script are logged and give null, as a missing file
            // does.
            final File scriptFile = PlatformPlugin.getScriptFile(scriptName);
            if (!scriptFile.exists()) {
                return null;
            }
            return scriptFile;
        } catch (final URISyntaxException e) {
            PlatformPlugin.log(e);
            return null;
        } catch (final IOException e) {
            PlatformPlugin.log(e);
            return null;
        }
    }

    @Override
    protected String getParams() {
        // Package values are added after platform values, so they win on shared keys. The TreeMap
        // and TreeSet keep keys sorted, so the same inputs always produce the same text.
        Map<String, String> mapEnvp = new TreeMap<>();
        mapEnvp.putAll(getPlatformEnvp());
        mapEnvp.putAll(getPackageEnvp());

        // Remove variables that are not reproducible, e.g. locations.
        mapEnvp.remove("WORKSPACE_LOC");
        mapEnvp.remove("PLATFORM_LOC");
        mapEnvp.remove("PLATFORM_NAME");
        mapEnvp.remove("DOWNLOAD_LOC");
        mapEnvp.remove("PLATFORM_RESOURCES_LOC");
        mapEnvp.remove("CORE_COUNT");
        mapEnvp.remove("script_lib_dir");
        mapEnvp.remove("PROJECT_LOC");
        mapEnvp.remove("install_loc");
        mapEnvp.remove("PATCHES_LOC");
        mapEnvp.remove("RESOURCES_LOC");
        mapEnvp.remove("SRC_MD5");
        mapEnvp.remove("SRC_SHA256");

        String line = "";

        // Without a resolvable script the result is the empty string.
        if (this.getScript() != null) {
            // Get the variable used into the script
            TreeSet<String> variables = new TreeSet<>(VariablesHelper.getScriptVariables(this.getScript()));
            // Get extra variables which are required for execution.
            TreeSet<String> extraVariables = this.getExtraVariables();
            // Add only if the set is not null.
            if (extraVariables != null) {
                variables.addAll(extraVariables);
            }
            for (String key : variables) {
                // Variables with no value are left out. With variables {CC, PKG_VERSION}, where
                // PKG_VERSION=1.2 and CC is unset, the text is "PKG_VERSION=1.2\n" followed by the
                // script line.
                if (mapEnvp.get(key) != null) {
                    line += key + "=" + mapEnvp.get(key) + "\n";
                }
            }

            // Append the hash of the script file
            File scriptFile = this.getScript();
            // The script hash makes the text change whenever the script's content changes, even if
            // no variable does.
            line += "script=" + SHA1Utils.hash(scriptFile) + "\n";
        }

        return line;
    }

    protected File getDefaultFakerootFile() {
        // The default is <source project>/_install/.fakeroot.
        return this.getFakerootFile("_install");
    }

    /**
     * Creates the folder if it is missing but not the .fakeroot file itself. Returns null when
     * there is no source project or mkdirs fails.
     */
    protected File getFakerootFile(String folderName) {
        // Fakeroot file
        IProject project = this.getSource().getIProject();
        if (project != null) {
            File parentFolder = new File(project.getLocation().toOSString(), folderName);
            if (!parentFolder.exists()) {
                if (!parentFolder.mkdirs()) {
                    return null;
                }
            }
            return new File(parentFolder, ".fakeroot");
        }
        return null;
    }

    @Override
    public SettingStore getDynamicSettingStore() {
        SettingStore store = super.getDynamicSettingStore();
        // BUILDSTEP_SCRIPT is always added, while BUILDSTEP_SCRIPT_PATH is added only when the
        // script resolves; both are marked "internal".
        store.addNewSetting("BUILDSTEP_SCRIPT", "BUILDSTEP_SCRIPT", this.getScriptName(), "internal");
        if (this.getScript() != null) {
            store.addNewSetting("BUILDSTEP_SCRIPT_PATH", "BUILDSTEP_SCRIPT_PATH", this.getScript().getAbsolutePath(), "internal");
        }
        return store;
    }

    /**
     * Hook for variables the script needs but does not reference; getParams treats null as none.
     */
    protected TreeSet<String> getExtraVariables() {

        return null;
    }

}
