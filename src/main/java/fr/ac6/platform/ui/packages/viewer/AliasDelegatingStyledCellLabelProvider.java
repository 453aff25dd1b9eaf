package fr.ac6.platform.ui.packages.viewer;

import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;

public class AliasDelegatingStyledCellLabelProvider extends DelegatingStyledCellLabelProvider {

	public AliasDelegatingStyledCellLabelProvider(IStyledLabelProvider labelProvider) {
		super(labelProvider);
	}

	@Override
	public String getToolTipText(Object element) {
		if(element instanceof IPlatformPackage) {
			IPlatformPackage pkg = (IPlatformPackage) element;
			String aliases = pkg.getAlias();
			if(aliases != null && !aliases.isEmpty())
				return aliases.replaceAll(";", "\n");
		}
		return null;
	}

}
