/*
 * Keeps one shared, lazily built registry of the language, package-type and task-association
 * extensions and of the target definitions (vendors, machines, SoCs, CPUs and architectures), all
 * loaded in the constructor on the first getDefault call. A loader that fails prints its stack
 * trace and leaves its field null instead of aborting the rest. loadCustomTargets later adds a
 * project's own targets into the same sets. Lookup methods scan these sets linearly and return the
 * first match or null, and getTargetInfo walks machine, SoC, CPU and architecture to merge their
 * properties into one map.
 */
package fr.ac6.platform.core;

import fr.ac6.platform.core.packages.IPlatformPackageType;
import fr.ac6.platform.definitions.IPlatformLang;
import fr.ac6.platform.definitions.target.Arch;
import fr.ac6.platform.definitions.target.Cpu;
import fr.ac6.platform.definitions.target.Machine;
import fr.ac6.platform.definitions.target.Soc;
import fr.ac6.platform.definitions.target.Vendor;
import fr.ac6.platform.engine.PlatformLanguageExtensionEngine;
import fr.ac6.platform.engine.PlatformPackageExtensionEngine;
import fr.ac6.platform.engine.PlatformTasksExtensionEngine;
import fr.ac6.platform.internal.parsers.TargetParser;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;

public class PlatformCore {
   // Static instance of the core
   private static PlatformCore singleton = null;
   
   // Extension configured in Platform
   private Set<IPlatformLang> listSupportedLang ;
   private Set<IPlatformPackageType> listPackagesType;
   /**
    * Loaded from the task extension engine; null if that load failed.
    */
   private Map<String, Set<String>> mapPackageTasksAssociation;
   
   // Targets
   private Set<Vendor> listVendors;
   private Set<Machine> listMachines;
   private Set<Soc> listSocs;
   private Set<Cpu> listCpus;
   private Set<Arch> listArchs;
      

   /**
    * Each loader catches its own exceptions, so one failed load leaves only its field null and the
    * remaining loads still run in this order.
    */
   private PlatformCore() {
      this.setListSupportedLang(loadLangExtensions());
      this.setListPackagesType(loadPackageTypeExtensions());
      this.setMapPackageTasksAssociation(loadPackageTasksAssociationExtensions());
      this.setListVendors(loadVendors());
      this.setListMachines(loadMachines());
      this.setListSocs(loadSocs());
      this.setListCpus(loadCpus());
      this.setListArchs(loadArchs());
   }
   
   /**
    * The first call pays for every extension and target load; later calls return the same instance
    * without reloading.
    */
   public static PlatformCore getDefault() {
      if (singleton == null) {
         singleton = new PlatformCore();
      }
      return singleton;
   }
   
   /**
    * On BuildException the trace is printed and null returned, so the supported-language set stays
    * null and lookups that iterate it would throw NullPointerException.
    */
   private Set<IPlatformLang> loadLangExtensions() {
      try {
         return PlatformLanguageExtensionEngine.loadExtensions();
      } catch (BuildException e) {
         e.printStackTrace();
         return null;
      }
   }
   
   private Set<IPlatformPackageType> loadPackageTypeExtensions() {
      try {
         return PlatformPackageExtensionEngine.loadExtensions();
      } catch (BuildException e) {
         e.printStackTrace();
         return null;
      }
   }
   
   private Map<String, Set<String>> loadPackageTasksAssociationExtensions() {
      try {
         return PlatformTasksExtensionEngine.loadTaskAssociation();
      } catch (BuildException e) {
         e.printStackTrace();
         return null;
      }
   }
   
   /**
    * Both exception kinds fall through to the shared return null; the other built-in target
    * loaders below follow the same pattern.
    */
   private Set<Vendor> loadVendors() {
      try {
         return TargetParser.parseInternalVendors();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (URISyntaxException e) {
         e.printStackTrace();
      }
      return null;
   }
   
   private Set<Machine> loadMachines() {
      try {
         return TargetParser.parseInternalMarchines();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (URISyntaxException e) {
         e.printStackTrace();
      }
      return null;
   }
   
   private Set<Soc> loadSocs() {
      try {
         return TargetParser.parseInternalSocs();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (URISyntaxException e) {
         e.printStackTrace();
      }
      return null;
   }
   
   private Set<Cpu> loadCpus() {
      try {
         return TargetParser.parseInternalCpus();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (URISyntaxException e) {
         e.printStackTrace();
      }
      return null;
   }
   
   private Set<Arch> loadArchs() {
      try {
         return TargetParser.parseInternalArchs();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (URISyntaxException e) {
         e.printStackTrace();
      }
      return null;
   }
   
   /**
    * Reads the vendors, machines, socs and cpus subfolders of the project's targets folder, with
    * no architecture folder, and adds each parsed entry to the built-in sets; as these are sets,
    * an entry equal to one already present is not added twice.
    */
   public void loadCustomTargets(IProject platformProject) {
      Assert.isNotNull(platformProject);
      File targetDir;
      try {
         targetDir = new File (platformProject.getFolder("targets").getLocationURI());
         
         // An IOException from any parse stops the later ones, but entries already added stay; a
         // null built-in set from a failed load would make add throw NullPointerException.
         for (Vendor vendor : TargetParser.parseVendors(new File(targetDir,"vendors"))) {
            getListVendors().add(vendor);
         }
         
         for (Machine mach : TargetParser.parseMarchines(new File(targetDir,"machines"))) {
            getListMachines().add(mach);
         }
         
         for (Soc soc : TargetParser.parseSocs(new File(targetDir,"socs"))) {
            getListSocs().add(soc);
         }
         
         for (Cpu cpu : TargetParser.parseCpus(new File(targetDir,"cpus"))) {
            getListCpus().add(cpu);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * The getters return the live sets, so callers adding to them, as loadCustomTargets does,
    * change the shared registry.
    */
   public Set<IPlatformLang> getListSupportedLang() {
      return listSupportedLang;
   }

   /**
    * Setters replace a set outright; the constructor uses them to install each loaded result, null
    * included.
    */
   public void setListSupportedLang(Set<IPlatformLang> listSupportedLang) {
      this.listSupportedLang = listSupportedLang;
   }

   public Set<IPlatformPackageType> getListPackagesType() {
      return listPackagesType;
   }

   public void setListPackagesType(Set<IPlatformPackageType> listPackagesType) {
      this.listPackagesType = listPackagesType;
   }
   
   public Map<String, Set<String>> getMapPackageTasksAssociation() {
      return mapPackageTasksAssociation;
   }

   public void setMapPackageTasksAssociation(Map<String, Set<String>> mapPackageTasksAssociation) {
      this.mapPackageTasksAssociation = mapPackageTasksAssociation;
   }

   public Set<Vendor> getListVendors() {
      return listVendors;
   }

   public void setListVendors(Set<Vendor> listVendors) {
      this.listVendors = listVendors;
   }

   public Set<Machine> getListMachines() {
      return listMachines;
   }

   public void setListMachines(Set<Machine> listMachines) {
      this.listMachines = listMachines;
   }

   public Set<Soc> getListSocs() {
      return listSocs;
   }

   public void setListSocs(Set<Soc> listSocs) {
      this.listSocs = listSocs;
   }


   public Set<Cpu> getListCpus() {
      return listCpus;
   }


   public void setListCpus(Set<Cpu> listCpus) {
      this.listCpus = listCpus;
   }


   public Set<Arch> getListArchs() {
      return listArchs;
   }
   
   public void setListArchs(Set<Arch> listArchs) {
      this.listArchs = listArchs;
   }
   
   /**
    * Linear scan with exact, case-sensitive id comparison; an unknown or null id returns null.
    */
   public IPlatformLang getLang(String langId) {
      for (IPlatformLang lang : getListSupportedLang()) {
         if (lang.getId().equals(langId)) {
            return lang;
         }
      }
      return null;
   }
   
   public Set<IPlatformPackageType> getListPackageTypeFromLang(IPlatformLang lang) {
      return getListPackageTypeFromLangId(lang.getId());
   }
   
   /**
    * Builds a fresh TreeSet on each call, so the result is ordered by the package types' natural
    * ordering and adding to or removing from it leaves the registry's set untouched.
    */
   public Set<IPlatformPackageType> getListPackageTypeFromLangId(String langId) {
      Set<IPlatformPackageType> listType = new TreeSet<IPlatformPackageType>();
      for (IPlatformPackageType ptype : getListPackagesType()) {
         if (ptype.getLang().equals(langId)) {
            listType.add(ptype);
         }
      }
      return listType;
   }
   
   /**
    * Matches on the package type's id, whereas the two-argument overload below matches on language
    * plus name.
    */
   public IPlatformPackageType getPlatformPackageType(String id) {
      for (IPlatformPackageType ptype : getListPackagesType()) {
         if (ptype.getId().equals(id)) {
            return ptype;
         }
      }
      return null;
   }
   
   public IPlatformPackageType getPlatformPackageType(String lang, String type) {
      for (IPlatformPackageType ptype : getListPackagesType()) {
         if (ptype.getLang().equals(lang) && ptype.getName().equals(type)) {
            return ptype;
         }
      }
      return null;
   }
   
   /**
    * Returns the first language whose isLang accepts the project; if several accept it, the set's
    * iteration order decides which wins.
    */
   public IPlatformLang getPlatformPackageLang(IProject project) {
      for (IPlatformLang lang : getListSupportedLang()) {
         if (lang.isLang(project)) {
            return lang;
         }
      }
      return null;
   }
   
   /**
    * Candidates are tried in the sorted order of getListPackageTypeFromLangId; any exception from
    * a factory or its isType check skips that type rather than ending the search.
    */
   public IPlatformPackageType getPlatformPackageType(IProject project, String langId) {
      
      for (IPlatformPackageType ptype : getListPackageTypeFromLangId(langId)) {
         try {
            if (ptype.getFactory().isType(project)) {
               return ptype;
            }
         } catch (Exception e) {
            continue;
         }
      }
      return null;
   }
   
   /**
    * Exact, case-sensitive name match; getSoc, getCpu and getArch below work the same way and
    * return null when nothing matches, which getTargetInfo relies on.
    */
   public Machine getMachine(String machineName) {
      for (Machine cMachine : getListMachines()) {
         if (cMachine.getName().equals(machineName)) {
            return cMachine;
         }
      }
      return null;
   }
   
   public Soc getSoc(String socName) {
      for (Soc soc : getListSocs()) {
         if (soc.getName().equals(socName)) {
            return soc;
         }
      }
      return null;
   }
   
   public Cpu getCpu(String cpuName) {
      for (Cpu cpu : getListCpus()) {
         if (cpu.getName().equals(cpuName)) {
            return cpu;
         }
      }
      return null;
   }
   
   public Arch getArch(String archName) {
      for (Arch arch : getListArchs()) {
         if (arch.getName().equals(archName)) {
            return arch;
         }
      }
      return null;
   }

   
   /**
    * An unrecognised type yields an empty list, a null type makes the string switch throw
    * NullPointerException, and vendors cannot be listed here. The names are sorted ignoring case,
    * so [imx6, AM335x, Cortex] becomes [AM335x, Cortex, imx6].
    */
   public List<String> getListTargetName(String targetType) {
      List<String> targetNameList = new ArrayList<String>() ;
      switch (targetType) {
      case "machine":
         for (Machine machine : getListMachines()) {
            targetNameList.add(machine.getName());
         }
         break;
      case "soc":
         for (Soc soc : getListSocs()) {
            targetNameList.add(soc.getName());
         }
         break;
      case "cpu":
         for (Cpu cpu : getListCpus()) {
            targetNameList.add(cpu.getName());
         }
         break;
      case "arch":
         for (Arch arch : getListArchs()) {
            targetNameList.add(arch.getName());
         }
         break;
      }
      
      Collections.sort(targetNameList, String.CASE_INSENSITIVE_ORDER);
      return targetNameList;
   }
   
   /**
    * Merges properties down the chain machine, SoC, CPU, architecture; because each deeper level
    * is added after the current one, a key defined at both levels keeps the deeper value, e.g.
    * machine X=1 and its CPU X=2 give X=2. Unknown names or types give an empty map.
    */
   public Map<String,String> getTargetInfo(String targetType, String targetName) {
      Map<String,String> vars = new HashMap<String, String>();
      Map<String, String> subVars;
      Machine mach;
      Soc soc;
      Cpu cpu;
      Arch arch;
      
      switch (targetType) {
      case "machine":
         mach = getMachine(targetName);
         if (mach != null) {
            vars.putAll(mach.getProperties());
            // Fall back to the CPU when the SoC gives no information
            subVars = getTargetInfo("soc", mach.getSoc());
            // The SoC branch counts as missing when the SoC name is unknown or null or its whole
            // SoC, CPU and architecture chain has no properties; only then is the machine's own
            // CPU used.
            if (!subVars.isEmpty()) {
               vars.putAll(getTargetInfo("soc", mach.getSoc()));
            }else {
               vars.putAll(getTargetInfo("cpu", mach.getCpu()));
            }
         }
         break;
      case "soc":
         soc = getSoc(targetName);
         if (soc != null) {
            vars.putAll(soc.getProperties());
            // A SoC always continues to its CPU; an unknown CPU name just adds nothing.
            vars.putAll(getTargetInfo("cpu", soc.getCpu()));
         }
         break;
      case "cpu":
         cpu = getCpu(targetName);
         if (cpu != null) {
            vars.putAll(cpu.getProperties());
            // A CPU continues to its architecture, which ends the recursion since the arch case
            // calls nothing further.
            vars.putAll(getTargetInfo("arch", cpu.getArch()));
         }
         break;
      case "arch":
         arch = getArch(targetName);
         if (arch != null)
            vars.putAll(arch.getProperties());
         break;
      }
      
      
      return vars;
   }
}
