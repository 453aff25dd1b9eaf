/*
 * Looks up wizard strings by key in a resource bundle loaded once when the class initializes.
 */
package fr.ac6.platform.ui.wizards;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class WizardMessages {

   private final static String BUNDLE_NAME = "fr.ac6.platform.ui.wizards.WizardMessages";
   private final static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

   /**
    * Only static lookups are offered, so no instance is made.
    */
   private WizardMessages() {
   }

   public static String getString(String key) {
      try {
         return RESOURCE_BUNDLE.getString(key);
      } catch (MissingResourceException e) {
         // Example: a missing key a.b gives "!a.b!", so the gap shows up in the UI instead of
         // throwing.
         return '!' + key + '!';
      }
   }
}
