/*
 * Tests of the new-platform wizard, opened through the workbench's new-wizard registry. The first
 * test fills in the first page, picks a target in the target dialog, finishes, and checks the
 * project and the target settings derived from the machine. The second test checks when the page
 * counts as complete. openWizard keeps the dialog in a field so that tearDown can close it if a
 * test stops before the wizard closes itself.
 */
package fr.ac6.platform.ui.wizards;

import static fr.ac6.platform.ui.UITestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.core.PlatformFactory;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.ui.PlatformUIMessages;
import fr.ac6.platform.ui.UITestSupport;
import fr.ac6.platform.ui.dialogs.TargetSelectionDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * File > New > Platform project, as contributed to the workbench's new-wizard registry.
 */
public class NewPlatformWizardUITest {

	private WizardDialog dialog;

	@AfterEach
	public void tearDown() throws Exception {
		// getShell is null once the dialog has closed, so only a wizard that is still open gets
		// closed.
		if (dialog != null && dialog.getShell() != null)
			dialog.close();
		UITestSupport.cleanUp();
	}

	private Shell openWizard() throws Exception {
		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("fr.ac6.platform.ui.wizards.newPlatformWizard").createWizard();
		// The wizard must be initialised with a workbench and a selection before a dialog can show
		// it.
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		dialog = new WizardDialog(shell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog.getShell();
	}

	@Test
	public void finishCreatesThePlatformProjectWithItsManifest() throws Exception {
		Shell shell = openWizard();
		text(shell, "Project name:").setText("board");
		text(shell, "Version:").setText("2.0");
		text(shell, "Revision:").setText("r1");
		text(shell, "Description:").setText("My board");
		press(shell, "Next >");

		// The handler is registered before "Select" is pressed, so it is in place when the target
		// dialog opens. An unknown cpu makes OK fail with the missing-cpu message and keeps the
		// dialog open. Restoring the cpu filled in for the machine lets the second OK succeed.
		whenOpen(TargetSelectionDialog.class, target -> {
			select(find(target.getShell(), Combo.class).get(0), "stm32mp157c-dk2");
			Text cpu = text(target.getShell(), "Cpu:");
			String known = cpu.getText();
			cpu.setText("no-such-cpu");
			press(target.getShell(), "OK");
			assertEquals(PlatformUIMessages.PlatformEditor_TargetConfig_error_missing_cpu_message, target.getMessage().trim());
			cpu.setText(known);
			press(target.getShell(), "OK");
		});
		press(shell, "Select");
		press(shell, "Finish");
		// Finish closes the wizard, so disposal of its shell marks the end of project creation.
		waitUntil("the wizard to close", 30_000, () -> shell.isDisposed());

		// The project name joins the name, version and revision: board, 2.0 and r1 give
		// "board_2.0-r1".
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("board_2.0-r1");
		assertTrue(project.getFile("ac6_platform_manifest.xml").exists());
		PlatformProject platform = PlatformManager.getDefault().getPlatform(project);
		assertEquals("board", platform.getName());
		assertEquals("2.0", platform.getVersion());
		assertEquals("r1", platform.getRevision());
		assertEquals("My board", platform.getDescription());
		SettingStore target = platform.getConfiguration("fr.ac6.platform.arch.target.settings").getSettingStore();
		assertEquals("stm32mp157c-dk2", target.getValue("machine"));
		assertEquals("cortex-a7", target.getValue("arch_triplet"));
		assertEquals("arm", target.getValue("arch_name"));
		assertEquals("arm", target.getValue("karch_name"));
		assertTrue(target.getValue("arch_options").contains("-mcpu=cortex-a7"));
	}

	@Test
	public void anEmptyNameOrAnExistingPlatformKeepsThePageIncomplete() throws Exception {
		PlatformFactory.createPlatformProject("board", "1.0.0", "r0", null, new NullProgressMonitor());
		Shell shell = openWizard();
		// With an empty name, the page is incomplete and Finish stays disabled.
		assertFalse(dialog.getCurrentPage().isPageComplete());
		assertFalse(button(shell, "Finish").isEnabled());
		text(shell, "Project name:").setText("board");
		assertFalse(dialog.getCurrentPage().isPageComplete());
		// The name "board" alone clashes with the existing board platform. Changing the version
		// clears the error, so the check covers the name and the version together.
		assertTrue(((WizardPage) dialog.getCurrentPage()).getErrorMessage().contains("already exists"));
		text(shell, "Version:").setText("2.0");
		assertTrue(dialog.getCurrentPage().isPageComplete());
	}
}
