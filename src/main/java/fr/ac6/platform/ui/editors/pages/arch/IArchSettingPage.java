/*
 * Setting page contract that adds a refresh of the compiler-package combos.
 */
package fr.ac6.platform.ui.editors.pages.arch;

import fr.ac6.platform.ui.pages.ISettingPage;

public interface IArchSettingPage extends ISettingPage {

	public void updateToolsCombo();
}
