package com.obbenor.woodstock.install.utils;

import com.obbenor.woodstock.install.EntityWrapper;
import com.obbenor.woodstock.install.module_loader.ServiceInstallException;
import com.obbenor.woodstock.ldr.DynamicClassLoader;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

/**
 *  This class provides wrappers to the functionality that is wrapped by the
 *  EntityDeployer class.  See EntityWrapper for specific details of
 *  the wrappers.  
 */
public class ProcessEntities {
   //--------------------------------------------------------------------------
   //  INSTANCE VARIABLES
   //--------------------------------------------------------------------------

   Properties cfgProps   = null;
   String     installDir = null;
   boolean    upgradeOnly= false;


   public ProcessEntities() {
   }

   /**
    * For a caller that holds the configuration already and calls process itself.
    */
   public ProcessEntities(Properties cfgProps) {
      this.cfgProps = cfgProps;
      this.installDir = cfgProps.getProperty("INSTALL_DIR");
   }

   //--------------------------------------------------------------------------
   //  PUBLIC METHODS
   //--------------------------------------------------------------------------

   /**
    * This method will process the entities from 1 component
    * @param cfgFile the configuration values for the entity processing
    * @throws ServiceInstallException 
    */
   public void processEntities(String cfgFile , boolean upgradeOnly ) throws ServiceInstallException {
	   
	   // This must be set before delegating, because gatherEntities reads it to choose between the
	   // install path and the upgrade path. It is never reset, so a later one-argument call on
	   // this instance keeps the last mode.
	   this.upgradeOnly = upgradeOnly;
	   
	   processEntities(cfgFile);
   }

	/**
	 * This method will process the entities from 1 component
	 * @param cfgFile the configuration values for the entity processing
	 */
	public void processEntities(String cfgFile) throws ServiceInstallException {
		cfgProps = CommonUtils.LoadPropertiesFile(cfgFile);

		if (cfgProps != null) {
			// A missing PROP_DIR is not rejected here; the path then starts with the text null.
			String propDir = (String) cfgProps.get("PROP_DIR");
			// only entityDeployer.xml is checked
			File eFile = new File(propDir + File.separator + "entityDeployer.xml");
			// Without entityDeployer.xml the method returns quietly, and this is not treated as an
			// error.
			if(eFile.exists())        {
				if(IInstallG.DEBUG){System.out.println("ProcessEntities.processEntities() Successfully loaded the properties file: " + cfgFile);}
				installDir = cfgProps.getProperty("INSTALL_DIR");

				// INSTALL_DIR is checked only once the deployer file exists. An empty value counts
				// as missing.
				if((installDir == null) || (installDir.length() == 0)) {
					throw new ServiceInstallException(
							"ProcessEntities.processEntities() Failed to obtain INSTALL_DIR from: " + cfgFile);
			    }
				gatherEntities(installDir);
			} // else its not a "entity based" install
		}
		else{
			throw new ServiceInstallException(
				"ProcessEntities.processEntities() Failed to load properties file: " + cfgFile);
		}
	}
   /**
    * This method will obtain the installed packages or components and,
    * given a specific directory, it will gather, process and apply all entities
    * inside that directory.
    * @throws ServiceInstallException 
    */
   private void gatherEntities(String installDir) throws ServiceInstallException {
      //------------------------------------------------
      //  Local variables needed
      //------------------------------------------------
      File    rootDirectory         = null;  //  Temp, ...
      File    repositoryDirectory   = null;  //  reused several times

      File    repositoryEntitybuildDirectory  = null;
      File    repositoryEtcDirectory  		 = null;
      File    repositoryEntityDirectory      = null;
      
      Vector  antJars               = null;		 //	Containing the list of all
      										     //	available ANT jars
      int     i                     = 0;

      //----------------------------------------
      //  Add all the ant jars to the classpath
      //----------------------------------------
      antJars = FileFinder.find(cfgProps.getProperty("ANT_DIR"),
                                ".jar",
                                4,
                                2,
                                false);

      // FileFinder may return null, and the loop guard then skips it. The jars are added before
      // the first EntityWrapper call below, so they are on the search path when entity processing
      // runs.
      for(i = 0; ((antJars != null) && (i < antJars.size())); i++) {
         DynamicClassLoader.appendToSearchPath((String) antJars.elementAt(i));
      }
      
      //--------------------------------------------
      //  Start gathering and processing the files
      //--------------------------------------------
      //-------------------------------------------------------------------
      //  <install>/repository/[entitybuild, etc]
      //-------------------------------------------------------------------
      repositoryDirectory = new File(installDir,
                                     "repository");
      
      repositoryEntitybuildDirectory = new File(repositoryDirectory ,
    		  									"entitybuild");              
      
      repositoryEtcDirectory = new File(repositoryDirectory ,
					  							"etc");

      repositoryEntityDirectory = new File(repositoryDirectory ,
		 											"entity");

      
      // The return values are ignored. Directories that already exist are fine, and a directory
      // that cannot be created only shows up as a failure in later steps.
      repositoryEtcDirectory.mkdirs();
      repositoryEntityDirectory.mkdirs();
      repositoryEntitybuildDirectory.mkdirs();
      
      // makedirs runs after the three subdirectories exist and before any package is merged.
      EntityWrapper.getInstance().processEntities(cfgProps,repositoryDirectory.getAbsolutePath(),"makedirs");
      //------------------------------------------------------------
      //  Installed data 
      //------------------------------------------------------------
     rootDirectory = new File(installDir, "installed_data");
     // installed_data is merged before installed_tests. Each root is optional and is skipped when
     // absent.
     if(rootDirectory.isDirectory()) {
        mergePackages(rootDirectory.getAbsolutePath());
     }

     //------------------------------------------------------------
     //  Installed tests 
     //------------------------------------------------------------
    rootDirectory = new File(installDir, "installed_tests");
    if(rootDirectory.isDirectory()) {
       mergePackages(rootDirectory.getAbsolutePath());
    }

	// This runs only after every merge and explode above, which both paths require to be complete.
	if(!upgradeOnly) {
		process(repositoryDirectory.getAbsolutePath());
    }
	else {
		processUpgrade(repositoryDirectory.getAbsolutePath());
	}
   }


   /**
    * This method will take a root directory (a directory of directories)
    * and process it for entity files.
    * @throws ServiceInstallException 
    */
   private void mergePackages(String rootDirectory) throws ServiceInstallException {
      // Each package is merged first and its components directory is recursed afterwards, so
      // nested packages are handled depth first. The only limit on depth is the directory tree
      // itself.
      Vector  packageDirectories    = null;
      Vector  entityDirectories     = null;
      Vector  entityBuildDirectories = null;
      Vector  etcDirectories     = null;
      String  packageDirectory      = null;
      File    componentDirectory    = null;
      int     i                     = 0;

      //-----------------------------------------------
      //  Find all of the packages in this location
      //-----------------------------------------------
      packageDirectories = FileFinder.find(rootDirectory,
                                           "",
                                           5,
                                           3,
                                           false);

      //----------------------------------------------------------------
      //  Search for entity directories, etc, & process the files found
      //----------------------------------------------------------------
      for(i = 0; ((packageDirectories != null) && (i < packageDirectories.size())); i++) {
         packageDirectory = (String) packageDirectories.elementAt(i);

         //-----------------------
         //  MERGE ENTITIES       
         //-----------------------
         entityDirectories = FileFinder.find(packageDirectory,
                                             "entity",
                                             1,
                                             3,
                                             false);
         // Each target runs only if the package holds the matching directory. The order is merge
         // entities, then merge datatypes, then explode entitybuild.
         if((entityDirectories != null) && (entityDirectories.size() > 0)) {
            EntityWrapper.getInstance().processEntities(cfgProps,packageDirectory,"mergeEntities");
         }

         //-----------------------
         //  MERGE DATATYPES      
         //-----------------------         
         etcDirectories = FileFinder.find(packageDirectory,
        		 "etc",
        		 1,
        		 3,
        		 false);
         
         if((etcDirectories != null) && (etcDirectories.size() > 0)) {
        	 EntityWrapper.getInstance().processEntities(cfgProps,packageDirectory,"mergeDatatypes");
         }
         
         //-------------------------
         //  EXPLODE ENTITY_BUILD 
         //-------------------------         
         entityBuildDirectories = FileFinder.find(packageDirectory,
        		 "entitybuild",
        		 1,
        		 3,
        		 false);
        		
         if((entityBuildDirectories != null) && (entityBuildDirectories.size() > 0)) {
        	 EntityWrapper.getInstance().processEntities(cfgProps,packageDirectory,"explodeEntities");
         }
         
         //--------------------------------------------------------------
         //  If there is a components directory process it recursively
         //--------------------------------------------------------------
         componentDirectory = new File(packageDirectory, "components");

         if(componentDirectory.isDirectory()) {
            mergePackages(componentDirectory.getAbsolutePath());
         } // end if 'found a components directory'
      } // end for 'each found package loop'
   }


   /**
    * This method will perform all of the processing for an UPGRADE.  
    * This method should only be called once after all of the entities 
    * have been merged and exploded over the target system to 
    * upgrade (all entity merges and explosions must be complete).
    * @throws ServiceInstallException 
    */
   private void processUpgrade(String repositoryDirectory) throws ServiceInstallException {
	   // The upgrade runs all_noApplySQL on the repository root and skips the database checks that
	   // process performs.
	   EntityWrapper.getInstance().processEntities(cfgProps, repositoryDirectory,"all_noApplySQL");
   }

   /**
    * This method will perform all of the processing for a pure install.  This 
    * method should only be called once after all of the entities (all entity 
    * merges and explosions must be complete).
    * @param repositoryDirectory 
    * @throws ServiceInstallException 
    */
   public void process(String repositoryDirectory) throws ServiceInstallException {
	   Vector files = null;
	   boolean exitInstall = false;
	   int i = 0;
	   
	   String dbVendor = cfgProps.getProperty("DB_VENDOR");
	   
	   String dbCreateSchema = cfgProps.getProperty("DB_CREATE_SCHEMA");
	   
	   String cluster = cfgProps.getProperty("CLUSTER");
	   
	   String reinitDb = cfgProps.getProperty("REINIT_DB");
	   
	   // Verify-and-stop runs only for a non-MySQL vendor with DB_CREATE_SCHEMA set to no or
	   // false, and not for a cluster with REINIT_DB false. A null DB_VENDOR counts as non-MySQL.
	   // A null CLUSTER or REINIT_DB does not prevent the check.
	   if(!"MySQL".equalsIgnoreCase(dbVendor)) {
		   if (dbCreateSchema != null && ("no".equalsIgnoreCase(dbCreateSchema) || "false".equalsIgnoreCase(dbCreateSchema))) {
			   if (!(reinitDb != null && "false".equalsIgnoreCase(reinitDb) && cluster != null && "true".equalsIgnoreCase(cluster))) {
				   // just run the sa_dbverify ant target to do the db checks, no db initialization...
				   EntityWrapper.getInstance().processEntities(cfgProps, repositoryDirectory, "sa_dbverify");

				   // force the installer to exit if new SQL scripts were found, tell the user he
				   // needs to apply the script to the database
				   String sqlScriptsDirectory = new File(repositoryDirectory, "scripts").getAbsolutePath();
				   files = FileFinder.find(sqlScriptsDirectory,
						   ".sql",
						   4,
						   2,
						   false);
				   System.out.println();
				   System.out.println();	
				   for(i = 0; ((files != null) && (i < files.size())); i++) {
					   // Empty .sql files are ignored, and any non-empty one forces the exit. For
					   // example, two files of sizes 0 and 120 list only the second.
					   if (new File((String)files.elementAt(i)).length() != 0) {
						   System.out.println(files.elementAt(i) + " must be applied to the database.");
						   exitInstall = true;
					   }
				   }
				   if (exitInstall == true) {
					   System.out.println();
					   System.out.println();
					   // Exit code 2 ends the JVM here, so the entitybuild all target never runs
					   // and no exception reaches the caller.
					   System.exit(2);
				   }
			   }
		   }
	   }
	   // entitybuild/all
	   EntityWrapper.getInstance().processEntities(cfgProps,
				new File(repositoryDirectory, "entitybuild").getAbsolutePath(), "all");
   }
   
} // end class 'ProcessEntities'
