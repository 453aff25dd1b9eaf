/*
 * Holds the package language id and the SettingStore of one platform configuration; the
 * constructor sets the id and gives each instance its own new store, which setSettingStore can
 * later replace.
 */
package fr.ac6.platform.core;

import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformConfiguration;

public class PlatformConfiguration implements  IPlatformConfiguration {
   
   private String langId;
   
   private SettingStore settingStore;
   
   public PlatformConfiguration(String langId) {
      this.langId = langId;
      settingStore = new SettingStore();
   }
   
   public void setPackageLangId(String langId) {
      this.langId = langId;
   }
   
   @Override
   public String getPackageLangId() {
      return langId;
   }

   @Override
   public void setSettingStore(SettingStore settingStore) {
      this.settingStore = settingStore;
   }

   @Override
   public SettingStore getSettingStore() {
      return settingStore;
   }



}
