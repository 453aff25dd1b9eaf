/*
 * Reads two build options from a project's build configuration, the parallel job count and
 * keep-going, and turns their stored strings into an int and a boolean. The project overloads look
 * up the configuration by CONFIG_BUILD_SETTINGS_ID and read the option, with its default, from the
 * setting store. They then delegate to the string overloads, so parsing lives in one place.
 */
package fr.ac6.platform.core.settings.build;

import fr.ac6.platform.definitions.IPlatformConfiguration;
import fr.ac6.platform.definitions.IPlatformProject;

public class BuildSettingManager {
	
	/**
	 * Converts a parallel level setting into a number of jobs:
	 * "MAX" means all cores, "0", null or an invalid value means one.
	 * @param parallelLevel the parallel level setting
	 * @return the number of jobs
	 */
	public static int getParallelLevelValue(String parallelLevel) {
		int level = 1;
		
		if (parallelLevel != null) {
			if (parallelLevel.equals(IBuildSettingConstants.BUILD_PARALLEL_LEVEL_OPTIM)) {
				level = Runtime.getRuntime().availableProcessors();
			} else if(!parallelLevel.equals(IBuildSettingConstants.BUILD_PARALLEL_LEVEL_NO)) {
				try {
					// Any other numeric string is used as is, so "4" gives 4 jobs. A non-numeric
					// string such as "abc" is caught below and gives 1.
					level = Integer.parseInt(parallelLevel);
				} catch (NumberFormatException e) {
					level = 1;				
				}
			}		
		}
		
		return level;
	}
	
	public static boolean isKeepGoing(String keepGoing) {
		// The comparison with "true" is case-sensitive, so "TRUE" gives false. keepGoing must be
		// non-null, because equals is called on it.
		return keepGoing.equals(IBuildSettingConstants.BUILD_KEEP_GOING_TRUE);
	}
	
	public static IPlatformConfiguration getBuildConfiguration(IPlatformProject platform) {
		IPlatformConfiguration config = platform.getConfiguration(IBuildSettingConstants.CONFIG_BUILD_SETTINGS_ID);
		return config;
	}
	
	public static int getParallelLevelValue(IPlatformProject platform) {
		// The configuration is dereferenced without a check, so the project must hold a build
		// configuration.
		IPlatformConfiguration buildConfig = getBuildConfiguration(platform);

		// When the option is unset, it falls back to "0", which maps to one job.
		String parallelLevel = buildConfig.getSettingStore().getValue(
				IBuildSettingConstants.BUILD_PARALLEL_LEVEL_OPTION, IBuildSettingConstants.BUILD_PARALLEL_LEVEL_DEFAULT);
		
		return getParallelLevelValue(parallelLevel);
	}

	public static boolean isKeepGoing(IPlatformProject platform) {
		IPlatformConfiguration buildConfig = getBuildConfiguration(platform);
		
		String keepGoing = buildConfig.getSettingStore().getValue(
				IBuildSettingConstants.BUILD_KEEP_GOING_OPTION, IBuildSettingConstants.BUILD_KEEP_GOING_DEFAULT);
		return isKeepGoing(keepGoing);
	}
}
