/*
 * Accepts problem reports through both CDT marker callbacks and discards them, so no marker is
 * ever created on any resource.
 */
package fr.ac6.platform.ui.console;

import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.ProblemMarkerInfo;
import org.eclipse.core.resources.IResource;

/**
 * Marker generator that ignores all reported problems.
 */
public class MarkerGenerator implements IMarkerGenerator {
	@Override
	public void addMarker(ProblemMarkerInfo info) {
	}

	@Override
	public void addMarker(IResource file, int lineNumber, String errorDesc,
			int severity, String errorVar) {
	}
}
