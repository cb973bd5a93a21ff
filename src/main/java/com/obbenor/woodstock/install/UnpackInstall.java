package com.obbenor.woodstock.install;

import com.obbenor.woodstock.ldr.DynamicClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Random;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks the jar it runs from into a new temporary directory under user.dir, then loads
 * initInstall from the unpacked jars and calls startInstall or overrideInstall on it.
 */
public class UnpackInstall 
{
   /**
    * The class to run after unpacking.
    */
  
   static String installerClassname = "com.obbenor.woodstock.install.initInstall";
   
   /**
    * The big jar file to be been unpacked prefix
    */
   static String INSTALLATION_IMAGE_PREFIX = "platform_core";
   
   /**
	 * Name of the override jar inside the install jar
	 */
   static String OVERRIDE_JAR = "woodstock_override.jar";
   
   /**
    * Marker in the name of Install Update jars
    */
   static String INSTALL_FIXER = "SI_Install_Update";
   
   static String JAR_PREFIX = "SI_5020";
   static String CALLED_FROM_IIM_OPTION = "-calledFromIIM";
   /**
    * 16 KB copy buffer per read.
    */
   static final int sChunk = 16384;
   
   /**
    * the program args
    */
  String[] args = null;
   String siJar = null;
   String overrideJar = null;
   String unpackDirectory = null;
   private boolean useOverride = false;
   
  private void createUnpackDir() throws Exception {
	  Random r = new Random(System.currentTimeMillis());
	  String curDir = System.getProperty("user.dir");
	  this.unpackDirectory = curDir + File.separator + "tmpSterlingInstall." + r.nextInt( Integer.MAX_VALUE );
	  File f = new File( this.unpackDirectory );
	  f.deleteOnExit();
	  // mkdirs returns false if the directory already exists, so a name clash aborts the run.
	  // deleteOnExit removes the directory only if it is empty at exit.
	  if( ! f.mkdirs() )
	  {
		  throw new Exception("Unable to create temp directory: " + this.unpackDirectory );
	  }
  }
  
   /**
    * Makes sure that a file built from a zip entry name lies within unpackDirectory.
    * @param file - the file built from the entry name
    * @param entryName - the zip entry name
    */
   private void checkInsideUnpackDir(File file, String entryName) throws Exception
   {
      // Canonical paths resolve ".." and symbolic links, so an entry such as "../x" that lands
      // outside the base is rejected.
      String base = new File(this.unpackDirectory).getCanonicalPath();
      String target = file.getCanonicalPath();
      // Appending the separator stops a sibling such as "tmpSterlingInstall.12" from passing as
      // inside "tmpSterlingInstall.1".
      if (!target.equals(base) && !target.startsWith(base + File.separator))
      {
         throw new Exception("Zip entry is outside of the unpack directory: " + entryName);
      }
   }

   /**
    * Creates a subdirectory if needed.
    * @param subdir - the directory under unpackDirectory to create
    */
   private void createSubdirIfNeeded(String subdir)
   {
      // getParent() returns null for a file with no parent component.
      if (subdir == null || subdir.length() == 0)
         return;

      File dir = new File(subdir);
      
      if ( !dir.exists())
      {
         if ( !dir.mkdirs())
         {
            System.out.println("ERROR creating subdir: " + subdir);
         }
      }
   }

   /**
    * Returns the name of the only file in the directory starting with JAR_PREFIX,
    * or null if there is none or more than one.
    * @param dirName the directory to search
    */
  protected String findBigJar(String dirName) throws Exception {

      System.out.println("Locating Install Jar in: "+dirName);
      
      File startingDir = new File(dirName);
      String retVal = null;
      
      if (startingDir.isDirectory())
      {
         String[] list = startingDir.list(new FilenameFilter() 
            {
              public boolean accept(File dir, String filename) 
              {
                return(filename.startsWith(JAR_PREFIX));
              }
        });
         
         // Zero matches and several matches both return null, so the caller fails instead of
         // picking one.
         if((list.length == 0) || (list.length > 1))
      	{
      	retVal = null;
      	}
         else
         {       	
      	 retVal = list[0];
      	 System.out.println("Found: "+retVal);
         }
      }
      return retVal;
   }
   
 protected void unjar(final String jarFile) throws Exception {
	
      /**
       * Check for SI_Install_Update. If it is present then first go to SI jar and extract it 
       * then extract the content of SI.
       */
	  createUnpackDir();
	  // The recursive call creates a new unpack directory, unpacks the updated big jar into it,
	  // and leaves this.unpackDirectory pointing at it. The update jar is then unpacked into that
	  // same directory.
	  if (jarFile.contains(INSTALL_FIXER))
      {
   		int index = jarFile.lastIndexOf(File.separator);
		// Falls back to '/' because the path comes from a URL string, which uses '/' even on
		// Windows.
		if (index == -1)
		index = jarFile.lastIndexOf("/");
   		String bigJar = findBigJar(jarFile.substring(0,index).replaceAll("%20"," "));
		
   		if(bigJar==null)   			
   		{
   			throw new Exception("Unable to locate SI Installable Jar.  Please make sure the SI Install Update jar and SI installable jar are in the same directory");
   		}
   		else
   		{
   			String bigJarDir = jarFile.substring(0,index).replaceAll("%20"," ");
   			MediaJarUpdate obj = new MediaJarUpdate(bigJarDir+File.separator+bigJar);
   			obj.updateMediaJar();
   			unjar(bigJarDir+File.separator+bigJar);
   		}   		
      }
	  
      System.out.println("Unpacking: " + jarFile);
      System.out.println();
      
      Enumeration entries = null;
      ZipFile zf = null;      
      
      ZipEntry  target = null; 
      String    zipEntryName = null;
      String    outFileName = null;
      File      outFile = null;
      File      dir = null;
      InputStream           is = null;
      BufferedInputStream   bis = null;
      FileOutputStream      fos = null;
      BufferedOutputStream  bos = null;
      byte[]  buffer = new byte[sChunk];
      int     length = 0;
      long    blip = 0;
      
      try {
         // "%20" is turned back into a space because the path was taken from a URL.
         zf = new ZipFile(jarFile.replaceAll("%20"," "));
         entries = zf.entries();
         while (entries.hasMoreElements()) 
         {
            target = (ZipEntry) entries.nextElement();
            zipEntryName = target.getName();
            
            // Skips every class file and any entry with META-INF anywhere in its name.
            if(zipEntryName.indexOf("META-INF") != -1 || zipEntryName.endsWith(".class"))
            {
            	continue;
            }
            
            if(target.isDirectory()){
        		dir = new File(this.unpackDirectory,zipEntryName);
        		checkInsideUnpackDir(dir, zipEntryName);
               dir.mkdirs();
        		continue;
        	}
            
            
            outFile = new File(this.unpackDirectory,zipEntryName);
            checkInsideUnpackDir(outFile, zipEntryName);
            outFileName = outFile.getAbsolutePath();
            
            createSubdirIfNeeded(outFile.getParent());
            // siJar becomes the last entry whose name starts with platform_core. The override jar
            // is recognised only under its exact name at the jar root.
            if (zipEntryName.startsWith(INSTALLATION_IMAGE_PREFIX)) {
                siJar = outFileName;
            } else if (OVERRIDE_JAR.equals(zipEntryName)) {
                overrideJar = outFileName;
            }
            
            
            is = zf.getInputStream(target);
            bis = new BufferedInputStream(is);
            fos = new FileOutputStream(outFile);
            
            bos = new BufferedOutputStream(fos);
            while ((length = bis.read(buffer, 0, sChunk)) != -1) {
               bos.write(buffer, 0, length);
               // Prints a progress dot every 1000 chunks, roughly every 16 MB.
               if ((++blip % 1000) == 0)
                  System.out.print(".");
            }
            bos.flush();
            bos.close();
            bis.close();
         }
      } finally {
         if (zf != null)
            zf.close();
         if (bis != null)
            bis.close();
         if (bos != null)
            bos.close();
      }
      
      System.out.println();      
      System.out.println();      
   }
 
   
   /* This method takes a filename and checks to see if it qualifies as a
    * valid file.
    * 
    * @param filename name of file to check
    * @return valid returns true if file qualifies, false otherwise
    */
   private boolean validFile(String filename) 
   {
      boolean retval = false;
      File file = new File(filename);
  
      if (!file.isAbsolute()) {
         System.out.println(filename + " is not a full path");
      }
      else if (!file.isFile()) {
         System.out.println(filename + " does not exist");
      }
      else if (!file.canRead()) {
         System.out.println(filename + " is not readable");
      }
      else {
         retval = true;
      }
  
      return(retval);
   }
   
   private boolean isOS400()
   {
	   boolean isIseries = false;
	   if("OS/400".equalsIgnoreCase(System.getProperty("os.name")))
	   {
		   isIseries = true;
	   }
	   
	   return isIseries;
   }
   
   private boolean calledFromIIM()
   {
	   boolean hasArg = false;
	   for(String arg:args)
	   {
		   if(CALLED_FROM_IIM_OPTION.equalsIgnoreCase(arg))
		   {
			   hasArg = true;
			   break;
		   }
	   }
	   return hasArg;
   }
   
   private void removeCalledFromIIMOption(ArrayList<String> allArgs)
   {
	   allArgs.remove(CALLED_FROM_IIM_OPTION);
   }
   
   private boolean hasIIMRequiredHeader() throws Exception
   {
	   boolean hasHeader = false;
	  URL jarURL = this.getClass().getProtectionDomain().getCodeSource().getLocation();
	  JarInputStream inStream = null;
	  try
	  {
		  inStream = new JarInputStream(jarURL.openStream());
		  
		  Manifest jarManifest = inStream.getManifest();
		  if(jarManifest!=null)
		  {
				Attributes manifestAttrs = jarManifest.getMainAttributes();
				// Only the exact value "true" requires IIM.
				if(manifestAttrs!=null && "true".equals(manifestAttrs.getValue("IBM-IIM-Install-Required")))
				{
					hasHeader = true;
				}
		  }
		  
	  }
	  finally
	  {
		  if(inStream!=null)
		  {
			  inStream.close();
		  }
	  }
	  
	  return hasHeader;
   }
   
   /**
    * 1st step is to record the location of the jar.
    *
    * @throws Exception
    */
   private void doit() throws Exception
   {
	   String codeSource = null;
      
	   String codeSourceDir = null;
	   // The code source text is cut from just after "file:" through the first ".jar". On Windows
	   // one more character is skipped to drop the '/' before the drive letter:
	   // "file:/C:/x/SI.jar" gives "C:/x/SI.jar", while "file:/opt/SI.jar" gives "/opt/SI.jar".
	   String cs = this.getClass().getProtectionDomain().getCodeSource().toString();
	   int sptr = cs.indexOf("file:");
	   int eptr = cs.indexOf(".jar");
	   
	   if (( ((sptr) != -1) && ((eptr) != -1)))
	   {
		   if (System.getProperty("os.name").indexOf("Windows") == -1) {
	           codeSource = cs.substring(sptr+5, eptr+4);
	       }
		   else{
		      codeSource = cs.substring(sptr+6, eptr+4);
		   }

		   codeSourceDir = codeSource.substring(0,codeSource.lastIndexOf('/'));
	   }
	   else
	   {
		   System.err.println("Fatal Error: not running out of install jar");
		   // Exits here because codeSource would otherwise be null for unjar.
		   System.exit(1);
	   }

      /* unjar the install jar file */
      unjar(codeSource);

      /* invoke the install dispatcher */
      runInstaller();

   }
   
   /**
    * Loads the installer from the unpacked jars and invokes it with the
    * program args plus the unpack directory.
    * @throws Exception
    */
   private void runInstaller() throws Exception {

       // useOverride must be set before findMethod2Run, which chooses overrideInstall from it. The
       // override jar is appended before siJar.
       if (overrideJar != null) {
           this.useOverride = true;
           DynamicClassLoader.appendToSearchPath(overrideJar);
       }
       DynamicClassLoader.appendToSearchPath(siJar);

       Class toRun = Class.forName(installerClassname, true, DynamicClassLoader.getLoader());
       Method theMethod = findMethod2Run(toRun);
       Object instance = toRun.newInstance();
       
       // List.remove drops only the first exact-case match, whereas calledFromIIM matches
       // regardless of case.
       ArrayList<String> allArgs = (args==null)?new ArrayList<String>():new ArrayList<String>(Arrays.asList(args));
       removeCalledFromIIMOption(allArgs);
       allArgs.add("-unpackDirectory");
       allArgs.add(this.unpackDirectory);
       // The array is wrapped in Object[] so that invoke passes it as one String[] argument. The
       // list always holds at least the two unpack entries.
       theMethod.invoke(instance, new Object[] { allArgs.toArray(new String[1]) });
   }

    /**
    * Finds the public method to run: <code>overrideInstall()</code> when an override
    * jar was unpacked, otherwise <code>startInstall()</code>.
    * @param clazz the installer class
    * @return the method, or null if not found
    * @throws Exception
    */
    public Method findMethod2Run(Class clazz) throws Exception {
       String methodName = "startInstall";
       if (this.useOverride) {
           methodName = "overrideInstall";
       }
		
       // getMethods lists only public methods, inherited ones included. The first one with a
       // matching name is returned, whatever its parameters.
       Method[] methods = clazz.getMethods();
       for (int i = 0; i < methods.length; i++) {
          if (methods[i].getName().equals(methodName))
         	return methods[i];
       }
		return null;
   }
   
   /**
    * Check to see if any unsupported input args were processed.
    * @param args
    */
   protected void checkArgs(String args[])
   {
	   // The index of the matched option selects the switch case, so the order of this array must
	   // match the cases. Matching is exact and case-sensitive.
	   String[] validArgs = { "-usage", "-f", "-skip", "-verbose", "-gui", "-nosocket", 
	                             "-nodbinit", "-matrix", "-noinstallshield",CALLED_FROM_IIM_OPTION };
	   
	   for (int i = 0; i < args.length; i++) {

		   int j = -1;
		   for(int k = 0; k < validArgs.length; k++){
			   if(validArgs[k].compareTo(args[i]) == 0){
				   j = k;
				   break;
			   }
		   }

		   /* switchboard to process args; cases are indexes into validArgs */
		   switch (j) {
		   // -usage exits with status 0 at once.
		   case 0:
			   System.exit(0);
			   break;

		   case 1:
			   i++;
			   // -f consumes the next argument; a missing or unreadable file only prints a
			   // warning.
			   if (!((i < args.length) && (validFile(args[i])))) {
				   System.out.println("Silent install file missing.");
			   }
			   break;

		   case 2:
		   case 3:
		   case 4:
		   case 5:
		   case 6:
		   case 8:
		   case 9:
			   break;

		   case 7:
			   i++;
			   // -matrix consumes the next argument and exits with status 1 if that file is
			   // missing or unreadable.
			   if (!((i < args.length) && (validFile(args[i])))) {
				   System.out
				   .println(" Matrix properties file missing.");
				   System.exit(1);
			   }
			   break;

		   default:
			   /* unknown option: report it and exit */
			   System.err.println("Unknown option: " + args[i]);
			   System.exit(1);
		   break;
			   }
	   }

   }

   
   /**
    * starting point.
    * @param args command arguments
    */
   public static void main(String args[])
   {
      // create instance of class, and hand off the args
      UnpackInstall td = new UnpackInstall();
      td.args = args;
      try
      {
    	
    	 /**
    	  * Outside OS/400, a jar whose manifest requires IIM must be launched by IBM Installation Manager.
    	  * If there is calledFromIIM argument then we know that it was launched by IIM.
    	  */
   	  if(!td.isOS400() && !td.calledFromIIM() && td.hasIIMRequiredHeader())
   	  {
   		  System.out.println("Installer not supported directly on this platform.  Use IBM Installation Manager to install this product.");
   		  System.exit(1);
   	  }
         td.doit();
         // The installer runs synchronously inside doit, so this exit comes after it returns and
         // also ends any threads it left running.
         System.exit(0);
      }
      catch (Exception e)
      {
         e.printStackTrace(System.err);
         System.exit(1);
      }
   }

}
