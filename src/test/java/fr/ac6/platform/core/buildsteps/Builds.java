package fr.ac6.platform.core.buildsteps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.TestPlatforms;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.PlatformUIMessages;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Build test support: packages made from a Makefile, builds started on the UI thread as the editor
 * actions do, waited for through the scheduler's listeners.
 */
class Builds {

	/** A Makefile whose install honours DESTDIR */
	static final String MAKEFILE = "all:\n\techo built > hello.txt\n" //$NON-NLS-1$
			+ "install:\n\tmkdir -p $(DESTDIR)/usr/share/$(PACKAGE_NAME) $(DESTDIR)/usr/include\n" //$NON-NLS-1$
			+ "\tcp hello.txt $(DESTDIR)/usr/share/$(PACKAGE_NAME)/\n" //$NON-NLS-1$
			+ "\techo '#define HELLO' > $(DESTDIR)/usr/include/$(PACKAGE_NAME).h\n"; //$NON-NLS-1$

	static {
		// Creates the display on the thread that loads this class. run() requires builds to start
		// on that thread.
		Display.getDefault();
		// Without a workbench the console manager fails its first warning of new output, then skips
		// the warnings: let that first failure happen here rather than in a build step.
		try (MessageConsoleStream out = ((MessageConsole) PlatformPlugin.getConsole("tests")).newMessageStream()) { //$NON-NLS-1$
			out.write("\n"); //$NON-NLS-1$
		} catch (Exception e) {
			// expected headless
		}
	}

	/** How a scheduler run ended: the listener call and the scheduler job's result */
	static class Run implements IBuildStepsListener {
		IBuildStepsScheduler scheduler;
		/**
		 * Written by listener and job threads while the UI loop reads it.
		 */
		volatile String end;
		volatile IStatus result;

		@Override
		public void hasStarted(IBuildStepsScheduler s) {
			scheduler = s;
		}

		@Override
		public void hasChanged(IBuildStepsScheduler s) {
		}

		@Override
		public void hasFinished(IBuildStepsScheduler s) {
			end = "finished"; //$NON-NLS-1$
		}

		@Override
		public void hasFailed(IBuildStepsScheduler s) {
			end = "failed"; //$NON-NLS-1$
		}

		/** @return the status of the scheduled task of the given name */
		String status(String taskName) {
			return task(taskName).getStatus();
		}

		ITask task(String taskName) {
			// get() throws if no task of that name was scheduled.
			return scheduler.getListTasks().stream().filter(t -> t.getName().equals(taskName)).findFirst().get();
		}
	}

	/**
	 * Start a build on the UI thread and wait (at most 2 minutes) for the scheduler to report its end, closing
	 * the information dialogs it opens.
	 */
	static Run run(Runnable start) {
		Display display = Display.getDefault();
		// The wait loops below dispatch this display's events, so they only work on its thread.
		assertSame(display.getThread(), Thread.currentThread(), "the builds must start on the UI thread"); //$NON-NLS-1$
		Run run = new Run();
		JobChangeAdapter jobs = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Keeps only the scheduler job's result; other jobs are ignored.
				if (PlatformUIMessages.BuildSteps_job_title.equals(event.getJob().getName())) {
					run.result = event.getResult();
				}
			}
		};
		Runnable closer = new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible()) {
						shell.close();
					}
				}
				// Reschedules itself every 100 ms to close any visible shell, so an open dialog
				// cannot block the build. Stopped with timerExec(-1) in the finally block.
				display.timerExec(100, this);
			}
		};
		Job.getJobManager().addJobChangeListener(jobs);
		BuildStepsManager.getDefault().addListener(run);
		try {
			display.timerExec(100, closer);
			start.run();
			// 120000 ms is 2 minutes. Dispatching while waiting keeps the UI events the build
			// posts flowing.
			long deadline = System.currentTimeMillis() + 120000;
			while (run.end == null && System.currentTimeMillis() < deadline) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			// let the refresh job the scheduler starts end too
			deadline = System.currentTimeMillis() + 10000;
			// Waits at most 10 s. Running out of time here is not an error; only the first wait is
			// checked.
			while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < deadline) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} finally {
			display.timerExec(-1, closer);
			BuildStepsManager.getDefault().removeListener(run);
			Job.getJobManager().removeJobChangeListener(jobs);
		}
		assertNotNull(run.end, "the build did not end in time"); //$NON-NLS-1$
		return run;
	}

	/**
	 * Add to the platform a native label package whose source is a local archive of a folder holding the
	 * given Makefile
	 */
	static IPlatformPackage addPackage(PlatformProject platform, Path tmp, String name, String makefile)
			throws Exception {
		// The folder is named name-1.0, so the archive unpacks to name-1.0/Makefile.
		Path src = Files.createDirectories(tmp.resolve(name + "-1.0")); //$NON-NLS-1$
		Files.writeString(src.resolve("Makefile"), makefile); //$NON-NLS-1$
		// tar runs in tmp, so the paths inside the archive are relative.
		exec(tmp.toFile(), "tar", "czf", name + ".tar.gz", src.getFileName().toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IPlatformPackage pkg = TestPlatforms.addLabelPackage(platform, name, "1.0", "1", //$NON-NLS-1$ //$NON-NLS-2$
				tmp.resolve(name + ".tar.gz").toString()); //$NON-NLS-1$
		// The source type is changed after addLabelPackage has saved the package, hence the second
		// save.
		pkg.setSourceLocationType(IPlatformPackage.LOCATION_LOCAL_ARCHIVE);
		pkg.setNative(true);
		TestPlatforms.saveNewPackage(platform, pkg);
		return pkg;
	}

	/** @return the ids of the tasks the last scheduler run started, in the order of its log */
	static List<String> started(PlatformProject platform) {
		List<String> ids = new ArrayList<>();
		// The group takes the text between the last " (" and the last ")" of each START line of
		// the build log.
		Matcher m = Pattern.compile("START +.* \\((.*)\\)").matcher(read(file(platform, "logs/build.log"))); //$NON-NLS-1$ //$NON-NLS-2$
		while (m.find()) {
			ids.add(m.group(1));
		}
		return ids;
	}

	/** @return a file of the platform project */
	static File file(PlatformProject platform, String path) {
		return new File(platform.getIProject().getLocation().toFile(), path);
	}

	/** @return the file installed in the native sysroot */
	static File installed(PlatformProject platform, String path) {
		return new File(platform.getNativeSysrootIFolder().getLocation().toFile(), path);
	}

	/** @return the log of the task's last run */
	static String log(ITask task) {
		return read(task.getLog().getLinkFile());
	}

	/** @return the text of a file, "" when it does not exist */
	static String read(File file) {
		try {
			// A missing file reads as "", so assertions fail on the content rather than on an
			// exception.
			return file.exists() ? Files.readString(file.toPath()) : ""; //$NON-NLS-1$
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Run a command, which must succeed, and give its output */
	static String exec(File dir, String... cmd) throws Exception {
		// stderr is merged and read to the end before waitFor, so a full pipe cannot stall the
		// process.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// The output becomes the failure message.
		assertEquals(0, p.waitFor(), out);
		return out;
	}
}
