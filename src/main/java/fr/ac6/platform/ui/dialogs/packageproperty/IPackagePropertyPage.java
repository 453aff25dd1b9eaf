package fr.ac6.platform.ui.dialogs.packageproperty;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IPackagePropertyPage extends IDialogPage,IPageChangedListener
{
	public Point computeSize();
	
	public void setSize (org.eclipse.swt.graphics.Point size);

	public Control createContents(Composite parent);

	public void initializeContents();
	
	public boolean performOk();
	
	public boolean performCancel();

	/**
	 * @return the platform
	 */
	public PlatformProject getPlatform();
	
	/**
	 * @param platform the platform
	 */
	public void setPlatform(PlatformProject platform);

	/**
	 * @return the package
	 */
	public IPlatformPackage getPackage();
	
	/**
	 * @param fPackage the package
	 */
	public void setPackage(IPlatformPackage fPackage);
	
	/**
	 * Check if the page is valid
	 * @return true if the page has valid data
	 */
	public boolean isValid();
	
	
	/**
	 * Check if the current page can be left
	 * @return true if the page can be left
	 */
	public boolean okToLeave();
	
}
