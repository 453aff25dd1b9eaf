/*
 * Supplies the text and colours for each cell of a five-column dependency table: name, version
 * condition, version, type and source. Stored keywords for the condition, type and source are
 * mapped to display labels from the dialog constants. Unknown keywords give null, except an
 * unknown source, which gives an empty string. A caller-set collection of disabled dependency
 * names is matched by name; it replaces the type text with the Disabled label and greys the whole
 * row with the system's inactive title colours. The listener and disposal methods do nothing, and
 * no column has an image.
 */
package fr.ac6.platform.ui.dialogs.packageproperty.pages.dependencies;

import fr.ac6.platform.core.dependencies.IPackageDependency;

import java.util.Set;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class DependencyLabelProvider implements ITableLabelProvider, IColorProvider {

	/**
	 * Names of dependencies to show as disabled. It may be null, in which case no row is treated
	 * as disabled. The setter keeps the caller's reference and does not copy it.
	 */
	private Set<String> listDisabled;
	
	public Set<String> getListDisabled() {
		return listDisabled;
	}
	
	public void setListDisabled(Set<String> listDisabled) {
		this.listDisabled = listDisabled;
	}
	
	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public Image getColumnImage(Object element, int colNum) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int colNum) {
		if (element instanceof IPackageDependency) {
			IPackageDependency dependency = (IPackageDependency) element;
			// Column indexes are fixed: 0 name, 1 condition, 2 version, 3 type, 4 source. Any
			// other index gets null text.
			switch(colNum) {
				case 0:
					return dependency.getName();
				case 1:
					return getComparatorLabel(dependency.getVersionComparator());
				case 2:
					return dependency.getVersion();
				case 3:
					// A disabled name takes precedence over the stored type. For example, a
					// runtime dependency whose name is in the set shows Disabled rather than
					// Runtime.
					if (getListDisabled() != null && getListDisabled().contains(dependency.getName())) {
						return IDependencyDialog.COMBO_DEPENDENCY_TYPE_DISABLED;
					}
					return getTypeLabel(dependency.getType());
				case 4:
					return getSourceLabel(dependency.getSource());
				default:
					return null;
			}
		}
		return null;
	}

	/**
	 * Maps the stored type keyword to its label, for example "runtimeSuggests" to "Runtime
	 * Suggest". A null or unmatched keyword falls through to null.
	 */
	private String getTypeLabel(String type) {
		if (type != null) {
			switch (type) {
				case "buildtime":
					return IDependencyDialog.COMBO_DEPENDENCY_TYPE_BUILDTIME;
				case "runtime":
					return IDependencyDialog.COMBO_DEPENDENCY_TYPE_RUNTIME;
				case "runtimeRecommends":
					return IDependencyDialog.COMBO_DEPENDENCY_TYPE_RECOMMENDS;
				case "runtimeSuggests":
					return IDependencyDialog.COMBO_DEPENDENCY_TYPE_SUGGEST;
				case "conflict":
					return IDependencyDialog.COMBO_DEPENDENCY_TYPE_CONFLICT;
				case "alias":
					return IDependencyDialog.COMBO_DEPENDENCY_TYPE_ALIAS;
			}
		}
		return null;
	}
	
	/**
	 * Uses the same mapping pattern for the version condition: "atleast" becomes "At least", and a
	 * null or unknown keyword gives null.
	 */
	private String getComparatorLabel(String cmp) {
		if (cmp != null) {
			switch(cmp) {
				case "none":
					return IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_NONE;
				case "atleast":
					return IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_ATLEAST;
				case "equals":
					return IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_EQUALS;
				case "atmost":
					return IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_ATMOST;
				case "different":
					return IDependencyDialog.COMBO_DEPENDENCY_COMPARATOR_DIFFERENT;
			}
		}
		return null;
	}
	
	private String getSourceLabel(String src) {
		if (src != null) {
			switch(src) {
				case "package":
					// Dependencies coming from the package itself show a blank source cell rather
					// than the Package label.
					return "";
				case "platform":
					return IDependencyDialog.COMBO_DEPENDENCY_SRC_PLATFORM;
				case "machine":
					return IDependencyDialog.COMBO_DEPENDENCY_SRC_MACHINE;
				case "builtin":
					return IDependencyDialog.COMBO_DEPENDENCY_SRC_BUILTIN;
			}
			// An unknown non-null source also shows blank. Only a null source yields null.
			return "";
		}
		return null;
	}
	
	@Override
	public Color getBackground(Object element) {
		// Without a non-empty disabled set, no row gets a custom colour. Returning null tells the
		// viewer to use its default colours.
		if (getListDisabled() != null && !getListDisabled().isEmpty()) {
			if (element instanceof IPackageDependency) {
				IPackageDependency dependency = (IPackageDependency) element;
				if (getListDisabled().contains(dependency.getName())) {
					// Display.getCurrent() only returns a display on the UI thread, so this relies
					// on being called from it. System colours are owned by the display and are not
					// disposed here.
					return Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND);
				}
			}
			return null;
		}
		return null;
			
	}

	@Override
	public Color getForeground(Object element) {
		if (getListDisabled() != null && !getListDisabled().isEmpty()) {
			if (element instanceof IPackageDependency) {
				IPackageDependency dependency = (IPackageDependency) element;
				if (getListDisabled().contains(dependency.getName())) {
					// Mirrors the background rule, pairing the inactive title text colour with the
					// inactive title background.
					return Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND);
				}
			}
			return null;
		}
		return null;
	}

}
