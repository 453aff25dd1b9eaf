/*
 * Names the plugin's resource folders, its manifest templates, the manifest XSLT script and the
 * pkg-config template folder as shared string constants.
 */
package fr.ac6.platform;

public interface IPlatformPluginConstants {

   // Folder for resources
   public static final String RESOURCES_DIRECTORY_NAME = "resources";
   
   public static final String TEMPLATES_DIRECTORY_NAME = "templates";
   
   public static final String BIN_DIRECTORY_NAME = "bin";
   
   public static final String SCRIPT_DIRECTORY_NAME = "scripts";
   
   public static final String CONFIGS_DIRECTORY_NAME = "configs";

   // Templates 
   public static final String TEMPLATES_DIRECTORY = "templates";
   
   /**
    * TEMPLATES_DIRECTORY just above holds the same value as TEMPLATES_DIRECTORY_NAME.
    */
   public static final String MANIFEST_FILE_TEMPLATE = "ac6_platform_manifest_template";
   
   public static final String PACKAGE_MANIFEST_FILE_TEMPLATE = "ac6_package_manifest_template";
   
   // Scripts
   public static final String MANIFEST_FILE_XSLT = "ac6_manifest.xslt";
   
   // pkg-config directory
   public static final String TEMPLATES_PKGCONFIG = "template-pkg-config";
   /**
    * The template folder name just above ends with this same suffix.
    */
   public static final String PKGCONFIG_SUFFIX = "-pkg-config";
   
}
