package fr.ac6.platform.ui.pages;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public interface ISettingPage extends IDialogPage {
	
	public static final String SETTING_TYPE_DEFAULT = "default";
	public static final String SETTING_TYPE_REPLACE = "replace";
	public static final String SETTING_TYPE_APPEND = "append";
	public static final String SETTING_TYPE_PREPEND = "prepend";
	
	/**
	 * Create the setting contents.
	 */
	@Override
	public void createControl(Composite parent);
	
	@Override
	public void dispose();
	
	/**
	 * Set the package associated to this setting page (could be null)
	 * 
	 * @param fPackage the package associated to this setting page (could be null)
	 */
	void setPackage(IPlatformPackage fPackage);
	
	/**
	 * Initialize the setting page: fills all the default values, etc.  
	 */
	void initialize();
	
	/**
	 * Enable or disable the widgets of the page.
	 * 
	 * @param enabled
	 *            true for enable, false for disable
	 */
	void setEnabled(boolean enabled);
	
	/**
	 * Return true if the page is attached of a platform package.
	 * 
	 * @return true if the page is attached of a platform package
	 */
	boolean isPackagePage();
	
	/**
	 * Get map settings.
	 * 
	 * @return map settings.
	 */
	Map<String, ISetting> getMapSettings();
	
	/**
	 * Set the map of settings for this page 
	 * 
	 * @param mapSettings 
	 * 			  Map of settings to set   
	 */
	void setMapSettings(Map<String, ISetting> mapSettings);	
	
	/**
	 * Return a new instance of this page
	 * 
	 * @return new instance of this page
	 */
	public Object clone();
	
	Point computeSize();

	boolean isValid();

	public boolean okToLeave();

	public boolean performCancel();

	public boolean performOk();

	void performReset();

	void setContainer(ISettingPageContainer container);

	void setSize(Point point);
}
