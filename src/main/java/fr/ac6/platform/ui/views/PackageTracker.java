package fr.ac6.platform.ui.views;

import fr.ac6.platform.definitions.IPlatformBuildable;

public class PackageTracker implements IBuildStatusTracker {
	private IPlatformBuildable source;
	private String status;

	/**
	 * Instantiate the tracker with its source
	 * 
	 * @param source
	 *            The object being tracked
	 */
	public PackageTracker(IPlatformBuildable source) {
		setSource(source);
	}

	/**
	 * Instantiate the tracker with its source and current status
	 * 
	 * @param source
	 *            The object being tracked
	 * @param status
	 *            The status
	 */
	public PackageTracker(IPlatformBuildable source, String status) {
		setSource(source);
		setStatus(status);
	}

	@Override
	public IPlatformBuildable getSource() {
		return source;
	}

	@Override
	public void setSource(IPlatformBuildable source) {
		this.source = source;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public int compareTo(IBuildStatusTracker o) {
		// The other tracker must not be null; a null status never counts as failed.
		String status = this.getStatus();
		String oStatus = o.getStatus();

		// This tracker being "Failed" gives -10 even if o is too; only o failing gives 10;
		// anything else compares equal.
		if ("Failed".equals(status) || "Failed".equals(oStatus)) {
			if ("Failed".equals(status))
				return -10;
			else if ("Failed".equals(oStatus))
				return 10;
		}

		return 0;
	}
}
