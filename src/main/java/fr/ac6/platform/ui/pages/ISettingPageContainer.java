package fr.ac6.platform.ui.pages;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISettingPageContainer {
	/**
	 * Called when this page should be saved.
	 */
	void doSave(IProgressMonitor monitor);
}
