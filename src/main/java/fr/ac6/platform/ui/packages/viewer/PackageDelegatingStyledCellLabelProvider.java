package fr.ac6.platform.ui.packages.viewer;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.SettingHelper;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;

public class PackageDelegatingStyledCellLabelProvider extends DelegatingStyledCellLabelProvider {

	public PackageDelegatingStyledCellLabelProvider(IStyledLabelProvider labelProvider) {
		super(labelProvider);
	}

	@Override
	public String getToolTipText(Object element) {
		if(element instanceof IPlatformPackage) {
			IPlatformPackage pkg = (IPlatformPackage)element;
			// get short description for tooltip:
			ISetting pkgSumSetting = pkg.getSettingStore().getSetting(SettingHelper.replacePackageName("SUMMARY_@", pkg.getName()));
			if (pkgSumSetting != null && !pkgSumSetting.getValue().isEmpty()) {
				return pkgSumSetting.getValue();
			}
			else
				return pkg.getName() + " (No description)";
		}
		return null;
	}

}
