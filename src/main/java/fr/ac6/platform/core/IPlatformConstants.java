/*
 * Names the files and folders of a platform's on-disk layout: the manifest file, top-level folders
 * such as metadata, sysroots, feeds and logs, per-kind subfolders, root filesystem tree folders,
 * build and sysroot folders, plus two dependency names.
 */
package fr.ac6.platform.core;

import java.io.File;

public interface IPlatformConstants {
   
   /**
    * The only file name here; every other constant is a single folder name or, at the end, a
    * dependency name.
    */
   public static final String MANIFEST_FILE = "ac6_platform_manifest.xml";
   public static final String METADATA_FOLDER = "metadata";
   public static final String SYSROOTS_FOLDER = "sysroots";
   public static final String FEEDS_FOLDER = "feeds";
   public static final String LOGS_FOLDER = "logs";
   /**
    * RESOURCES_FOLDER and SCRIPTS_FOLDER hold the same strings as the resource and script
    * directory names in the plugin constants interface.
    */
   public static final String RESOURCES_FOLDER = "resources";
   public static final String BUILDSTEPS_FOLDER = "buildsteps";
   public static final String SCRIPTS_FOLDER = "scripts";
   
   // RootFS folders
   public static final String PLATFORM_FOLDER = "platform";
   public static final String PACKAGES_FOLDER = "packages";
   public static final String KERNELS_FOLDER = "kernels";
   public static final String ROOTFS_FOLDER = "rootfs";
   
   /**
    * Joined with File.separatorChar, so the value depends on the host: metadata/packages on Linux
    * or macOS, metadata\packages on Windows; the kernels, rootfs and platform locations below
    * follow suit.
    */
   public static final String PACKAGES_METADATA_LOCATION = METADATA_FOLDER+File.separatorChar+PACKAGES_FOLDER;
   public static final String KERNELS_METADATA_LOCATION = METADATA_FOLDER+File.separatorChar+KERNELS_FOLDER;
   public static final String ROOTFS_METADATA_LOCATION = METADATA_FOLDER+File.separatorChar+ROOTFS_FOLDER;
   public static final String PLATFORM_METADATA_LOCATION = METADATA_FOLDER+File.separatorChar+PLATFORM_FOLDER;
   
   // RootFS Tree folders
   public static final String USR_FOLDER = "usr";
   public static final String LIB_FOLDER = "lib";
   public static final String LOCAL_FOLDER = "local";
   public static final String LIBEXEC_FOLDER = "libexec";
   public static final String SBIN_FOLDER = "sbin";
   public static final String BIN_FOLDER = "bin";
   public static final String OPT_FOLDER = "opt";
   public static final String HOME_FOLDER = "home";
   public static final String ROOT_FOLDER = "root";
   public static final String TMP_FOLDER = "tmp";
   public static final String VAR_FOLDER = "var";
   
   // Build folders
   public static final String INSTALL_FOLDER = "install";
   public static final String SYSROOT_NATIVE_FOLDER = "native";
   public static final String SYSROOT_TARGET_FOLDER = "target";
   public static final String SYSROOT_FOLDER = "sysroot";
   public static final String TOOLSET_DEPENDENCY = "toolset";
   public static final String COMPILER_DEPENDENCY = "compiler";
   
}
