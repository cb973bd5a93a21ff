/*
 * Compiles flow definition files into WorkFlowDef objects, optionally prints their activities, and
 * optionally stores them, either from the command line or from Java through callable.
 * processCmdLineArgs turns arguments into instance fields. runTest then takes each file in
 * filelist through populateWFD and doCompile, and with -U through reloadWFD when a stored flow of
 * that name exists, before applying metadata and calling storeWFD. With -x, doIt parses an XML
 * file whose entry elements each become a clone of the command-line instance with their own
 * settings. The clones run as Runnables in batches of maxThreads, are joined in order, and the
 * first exception found is rethrown. The static javaCaller, cluster and maxLen are shared by every
 * instance and thread; several failure paths end the JVM with System.exit and distinct codes.
 */
package com.obbenor.woodstock.test;

import com.obbenor.woodstock.gbm.common.util.FileUtils;
import com.obbenor.woodstock.gbm.framework.domain.IValidationError;
import com.obbenor.woodstock.install.module_loader.ServiceInstall;
import com.obbenor.woodstock.install.utils.PatchChangeEvent;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.FlatUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.workflow.BPRecoveryProperties;
import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlowDef;
import com.obbenor.woodstock.workflow.activity.ActivityInfo;
import com.obbenor.woodstock.xml.schema.SchemaResolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.security.UnrecoverableKeyException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *  addWorkflow is a utility that allows you to compile and add a flow directly into the system
 *
 */

public class addWorkflow implements Cloneable, Runnable {


	/**
	 * Static, so every instance and clone shares one value. It is set by -J and also by the -x
	 * path in doIt. When true, the print handlers and the outer handler in runTest rethrow instead
	 * of exiting, and main skips exitForJVMBug.
	 */
	private static boolean javaCaller = false;
	
	// number of XML entries processed in parallel
	private static int maxThreads = 1;
	
	/**
	 * Flow file paths that runTest processes in insertion order. Filled by addFileListWildCard for
	 * -f, or by an entry's files element; doIt gives each clone its own Vector.
	 */
	private Vector<String> filelist = new Vector<String>();
	/**
	 * The path runTest is working on now; it is overwritten on each loop pass.
	 */
	private String filename = null;
	private String username = null;
	private String flowname = null;
	private String description = null;
	private String dumpChecksumFile = null;
	/**
	 * Passed to storeWFD, and during a metadata update it also makes the lifespan and removal
	 * method be set.
	 */
	private boolean forceLoad = false;
	/**
	 * The three lifespan strings stay null unless given and are parsed only when a lifespan is
	 * built: days*1440 + hours*60 + minutes, e.g. days "1" and hours "2" give 1440+120 = 1560
	 * minutes. lifeSpanMins is set only by the lifespan element of an -x entry.
	 */
	private String lifeSpanMins = null;
	private String lifeSpanHours = null;
	private String lifeSpanDays = null;
	private String xmlFileName = null;
	/**
	 * Numeric type, used only when no type name (sTypeName) was given.
	 */
	private int type = 1;
	/**
	 * Set by -s; only then is the compiled flow stored.
	 */
	private boolean doSave = false;
	/**
	 * Set by -p. It prints each activity instead of the progress line, and its error handlers can
	 * exit with 4, 5 or 6.
	 */
	private boolean doPrint = false;
	/**
	 * Set by -U. It makes runTest look up an existing flow of the same name and reload it.
	 */
	private boolean doUpdate = false;
	private String sTypeName = null;
	/**
	 * Id returned by getIDForName for the compiled flow's name; -1 means none is stored, and then
	 * the newly compiled flow is kept.
	 */
	private int realID = -1;
	/**
	 * From -D, run through ensureDirectoryPath so configureOutputStream can append the file name
	 * directly.
	 */
	private String outputDirectory = null;
	/**
	 * Output for the current file: System.out, or a per-file .ai file when -D is given;
	 * non-System.out streams are closed after each file.
	 */
	private java.io.PrintStream ps = null;
	/**
	 * 0 is also the value PERSISTENCE_DEFAULT maps to; -1 would make the populate methods skip
	 * setting it.
	 */
	private int persistence_level = 0;
	private String category = WFGlobals.CATEGORY_DEFAULT;
	/**
	 * 2 is also the value EVENT_LEVEL_DEFAULT and EVENT_LEVEL_NONE map to in the entry parser.
	 */
	private int event_level = 2;
	/**
	 * -1 until given by -A or an entry; the three intervals are passed to the WorkFlowDef as they
	 * are, -1 included.
	 */
	private int deadline_interval = -1; 
	private int first_notify_interval = -1; 
	private int second_notify_interval = -1;
	/**
	 * 3 is also the fallback -r uses for an unknown level, reported as 'MANUAL'.
	 */
	private int recoveryLevel = 3;	
	/**
	 * -1 means not given, and then no softstop level is set; an invalid -rs value falls back to
	 * 103.
	 */
	private int softstopRecoveryLevel  = -1;	
	/**
	 * Kept as a string because entries copy their onfault text verbatim, while -o sets "true".
	 */
	private String onfault = "false";	
	private boolean updateCache = false;
	private boolean checksum = false;
	/**
	 * wfd_options and documentStorage are always assigned together: by -w (1), by an entry's
	 * wfd_options (the parsed number, or 0 if it does not parse) and by reloadWFD from the stored
	 * options.
	 */
	private int wfd_options = 4;
	private int documentStorage = 4;
	private boolean docTracking = false;
	private boolean skipSameXML = false;
	private boolean transaction = false;
	/**
	 * true by default; only -TC or an entry value of "false" turns it off.
	 */
	private boolean transCommitOnError = true;
	/**
	 * true by default; -SM or an entry AsyncMode of "false" turns it off.
	 */
	private boolean asyncMode = true;
	/**
	 * -1 until -R or a lifespan entry's expired element sets it.
	 */
	private int removalMethod = -1;
	private boolean ignoreCompileErrors = false;
	/**
	 * 4 is the default and also the fallback for an out-of-range -i value or an unparsable entry
	 * priority.
	 */
	private int priority = 4;

	/**
	 * Set by -B and only passed through to storeWFD.
	 */
	private boolean batchMode = false;

	/**
	 * Result of run(); doIt reads it after joining the thread.
	 */
	private WorkFlowDef wfd = null;
	/**
	 * Failure recorded by run() or addFileListWildCard; doIt rethrows it after joining the thread
	 * that produced it.
	 */
	private Exception exception = null;


	/**
	 * Set by -UM or an entry element. Each clone starts with it reset, so an entry must request it
	 * itself.
	 */
	private boolean update_metadata = false;
	/**
	 * Static, read once from the cluster property; -M and the mandatorynode element are honoured
	 * only when it is true.
	 */
	private static boolean cluster = false;
	/**
	 * Applied to the flow by populateWFD only in cluster mode.
	 */
	private String mandatoryNode	= null;

	/**
	 * The *_UM flags mark settings given explicitly. With update_metadata, reloadWFD copies the
	 * stored value into each field whose flag is still false, so settings not given keep their
	 * stored values.
	 */
	private boolean priority_UM = false;
	private boolean persistence_level_UM = false;
	private boolean first_notify_interval_UM = false; 
	private boolean second_notify_interval_UM = false;
	private boolean event_level_UM = false;
	private boolean recoveryLevel_UM = false;
	private boolean lifeSpan_UM = false;
	private boolean onfault_UM = false;	
	private boolean wfd_options_UM = false;	
	private boolean docTracking_UM = false;	
	private boolean removalMethod_UM = false;	
	private boolean deadline_interval_UM = false;	
	
	
/**
 * Stored lifespan captured by reloadWFD when no lifespan was given. runTest's metadata step uses
 * it in place of the computed minutes in that case; it stays -1 if no reload happened.
 */
private	long lifeSpanPreviousVersion = -1;

 	static {	
		// Property failures are only printed. Because threads is parsed first, a non-numeric value
		// throws before the cluster property is read, leaving maxThreads at 1 and cluster false.
		try {
			String threads = Manager.getProperty("db_init.addWorkflow_threads");
			if ((threads!=null) && (!threads.trim().equals(""))) {
				maxThreads = Integer.parseInt(threads);
			}
			String clusterStr = Manager.getProperty("cluster");
			// Only the exact lowercase string "true" turns cluster mode on.
			if ((clusterStr!=null) && clusterStr.equals("true")) {
				cluster = true;
			}

		}
		catch (Exception e) {e.printStackTrace();}
	}

	


	/**
	 * Adds the synchronous (16), transactional (32) and decoupled (64)
	 * bits to the workflowdef options as configured and returns them.
	 */
	private int getWFDOptions() {
		 
		// Each bit is added only if it is not already present, so repeated calls leave the field
		// stable. Example: options 4 with asyncMode false, transaction true and transCommitOnError
		// false give 4+16+32+64 = 116. The field itself is changed, not just the returned copy.
		if (!asyncMode)  {
			
		int m = wfd_options & 0x10;
		if(m == 0) {
			wfd_options+=16;
		}
		}
		//set the transactional bit if transaction attribute on
		//set the decoupled bit if transCommitOnError is not true;
		if(transaction) {

		// The decoupled bit (64) is considered only inside the transaction branch, so -TC alone
		// does not add it.
		int t = wfd_options & 0x20;
		if(t == 0) {
			wfd_options+=32;
		}
		if(!transCommitOnError) {
			t = wfd_options & 0x40;
				if(t == 0) {
					wfd_options+=64;
				}
		}

		}
		 
		return wfd_options;
	}

	/*
	 * Loads the stored flow, keeps its metadata where none was given and
	 * compiles it with the new BPML. Returns null if the flow is skipped.
	 */
	private WorkFlowDef reloadWFD(int realID, String xmlFlow, boolean skipSameXML ) throws Exception {
		// With -CS the stored flow is built with its raw values loaded from the database, as the
		// variable name says.
		boolean loadRawValuesFromDB = false;
		if (checksum) {
			loadRawValuesFromDB = true;
		}
		WorkFlowDef updated = new WorkFlowDef(realID, true, loadRawValuesFromDB);

		// Without update_metadata none of the stored settings are copied here, and
		// populateReloadedWFD leaves the reloaded flow's own settings untouched.
		if (updated != null && update_metadata) {
			// Keep all metadata that was not given
			if (!persistence_level_UM) {
				persistence_level = updated.getPersistenceLevel(); 
			}
			if (!priority_UM) {
				priority = updated.getPriority();
			}
			if (!first_notify_interval_UM) {
				first_notify_interval = updated.getFirstNotifyInterval();
			}
			if (!second_notify_interval_UM) {
				second_notify_interval = updated.getSecondNotifyInterval();
			}
			if (!event_level_UM) {
				event_level = updated.getEventLevel();
			}
			if (!recoveryLevel_UM) {
				recoveryLevel = updated.getRecoveryLevel();
			}
			if (!lifeSpan_UM) {
				// The stored lifespan goes to lifeSpanPreviousVersion, not to the day, hour and
				// minute strings, so populateReloadedWFD still computes -1 minutes from them.
				lifeSpanPreviousVersion = updated.getLifeSpan();
			}
			if (!onfault_UM) {
				onfault = updated.getOnfaultFlag();
			}
			if (!wfd_options_UM) {
				// The storage type mirrors the options value, just as it does when options are
				// given on input.
				wfd_options = updated.getWFDOptions();
				documentStorage = wfd_options;
			}
			if (!docTracking_UM) {
				docTracking = updated.getDocTrackingFlag();
			}
			if (!removalMethod_UM) {
				removalMethod = updated.getRemovalMethod();
			}
			if (!deadline_interval_UM) {
				deadline_interval = updated.getDeadlineInterval();
			} 
		}

		// Flow was unchanged
		if  (skipSameXML && xmlFlow.equals(updated.getXML())) {
			System.out.println("\nSkipping flow -- BPML has not changed.");
			return null;
		}
		// The stored flow now carries the new BPML, names and type, so the compile below checks
		// the new text against the stored settings.
		populateReloadedWFD(updated, xmlFlow);

		// With -I a failed compile returns null and runTest skips the file; otherwise the JVM
		// exits with 7, whatever javaCaller is set to.
		if(!doCompile(updated)) {
			if (ignoreCompileErrors) {
				updated = null;
			} else {
				System.exit(7);
			}
		}

		return updated;
	}



	/**
	 * Method: populateWFD
	 * 
	 * description this method populates the WorkFlowDef that would be written to the database
	 * 
	 * param wfd
	 * param xmlFlow
	 */
	private void populateWFD(WorkFlowDef wfd, String xmlFlow) {

		// -1 means no lifespan given. Each given unit adds to the total, e.g. only hours "3" gives
		// 180, and days "2" with minutes "30" gives 2880+30 = 2910.
		long lifeSpanMinutes = -1;
		final int NUMMINUTESINHOUR = 60;
		final int NUMMINUTESINDAY = 24*NUMMINUTESINHOUR;

		if(lifeSpanDays != null) {
			// A non-numeric value throws NumberFormatException, which reaches runTest's handler
			// and stops all remaining files.
			lifeSpanMinutes = NUMMINUTESINDAY * Integer.parseInt(lifeSpanDays);
		}

		if(lifeSpanHours != null) {
			int hours = (NUMMINUTESINHOUR * Integer.parseInt(lifeSpanHours));
			if(lifeSpanMinutes != -1) {
				lifeSpanMinutes+=hours;
			}
			else {
				lifeSpanMinutes = hours;
			}
		}

		if(lifeSpanMins != null) {
			int minutes = Integer.parseInt(lifeSpanMins);
			if(lifeSpanMinutes != -1) {
				lifeSpanMinutes+=minutes;
			}
			else {
				lifeSpanMinutes = minutes;
			}
		}
		wfd.setXML(xmlFlow);

		// Every new flow gets a description; the fixed text is used when -d or an entry
		// description is absent.
		if(description != null)		
			wfd.setDescription(description);
		else
			wfd.setDescription("created via command line");
		
		if(dumpChecksumFile != null)
			wfd.setDumpChecksumFile(dumpChecksumFile);

		if(username != null)
			wfd.setEditedBy(username);

		if(flowname != null)
			wfd.setName(flowname);

		// A type name takes precedence over the numeric type and is upper-cased, e.g. "bp" becomes
		// "BP".
		if(sTypeName != null)
			wfd.setType(sTypeName.toUpperCase());
		else
			wfd.setType(type);

		// A level of -1 is skipped, leaving whatever the new WorkFlowDef holds.
		if (persistence_level != -1) {
			wfd.setPersistenceLevel(persistence_level);
		}

		// An empty category leaves the WorkFlowDef's own category unchanged.
		if(category != null && !category.equals(""))
			wfd.setCategory(category);

		wfd.setDeadlineInterval(deadline_interval);
		wfd.setFirstNotifyInterval(first_notify_interval);
		wfd.setSecondNotifyInterval(second_notify_interval);
		wfd.setEventLevel(event_level);
		// -1 is passed on when no lifespan parts were given.
		wfd.setLifeSpan(lifeSpanMinutes);
		if (recoveryLevel != -1) {
			wfd.setRecoveryLevel(recoveryLevel);
		}

		if (softstopRecoveryLevel != -1) {
			wfd.setSoftstopRecoveryLevel(softstopRecoveryLevel);
		}
		wfd.setOnfaultFlag(onfault);		
		wfd.setTransaction(transaction);
		wfd.setAsyncMode(asyncMode);	
		wfd.setTransCommitOnError(transCommitOnError);
		wfd.setStorageType(documentStorage);
		wfd.setDocTrackingFlag(docTracking);
		wfd.setRemovalMethod(removalMethod);
		wfd.setPriority(priority);
		
		// The mandatory node is applied only when cluster mode is on and -M or mandatorynode
		// supplied one.
		if (cluster && mandatoryNode != null) {
			wfd.setMandatoryNode(mandatoryNode);
		}

	}//populateWFD

	/*
	 * Sets the BPML and names on a reloaded flow; metadata only when it is updated.
	 */
	private void populateReloadedWFD(WorkFlowDef wfd, String xmlFlow) {

		// Same minute arithmetic as populateWFD; a lifespan kept from the stored flow does not
		// reach this value.
		long lifeSpanMinutes = -1;
		final int NUMMINUTESINHOUR = 60;
		final int NUMMINUTESINDAY = 24*NUMMINUTESINHOUR;

		if(lifeSpanDays != null) {
			lifeSpanMinutes = NUMMINUTESINDAY * Integer.parseInt(lifeSpanDays);
		}

		if(lifeSpanHours != null) {
			int hours = (NUMMINUTESINHOUR * Integer.parseInt(lifeSpanHours));
			if(lifeSpanMinutes != -1) {
				lifeSpanMinutes+=hours;
			}
			else {
				lifeSpanMinutes = hours;
			}
		}

		if(lifeSpanMins != null) {
			int minutes = Integer.parseInt(lifeSpanMins);
			if(lifeSpanMinutes != -1) {
				lifeSpanMinutes+=minutes;
			}
			else {
				lifeSpanMinutes = minutes;
			}
		}

		// BPML, description, names and type are always replaced; the settings below only with
		// update_metadata.
		wfd.setXML(xmlFlow);

		if(description != null)		
			wfd.setDescription(description);
		else
			wfd.setDescription("created via command line");

		
		if(dumpChecksumFile != null)
			wfd.setDumpChecksumFile(dumpChecksumFile);

		if(username != null)
			wfd.setEditedBy(username);

		if(flowname != null)
			wfd.setName(flowname);

		if(sTypeName != null)
			wfd.setType(sTypeName.toUpperCase());
		else
			wfd.setType(type);

		// Without update_metadata the reloaded flow keeps every stored setting and only its BPML
		// and naming change.
		if (update_metadata) {
			if (persistence_level != -1) {
				wfd.setPersistenceLevel(persistence_level);
			}
			if(category != null && !category.equals(""))
				wfd.setCategory(category);
	
			wfd.setDeadlineInterval(deadline_interval);
			wfd.setFirstNotifyInterval(first_notify_interval);
			wfd.setSecondNotifyInterval(second_notify_interval);
			wfd.setAsyncMode(asyncMode);	
			wfd.setTransCommitOnError(transCommitOnError);
			wfd.setStorageType(documentStorage);
			wfd.setEventLevel(event_level);
			wfd.setLifeSpan(lifeSpanMinutes);	
			wfd.setRemovalMethod(removalMethod);

			wfd.setTransaction(transaction);
			
			if (recoveryLevel != -1) {
				wfd.setRecoveryLevel(recoveryLevel);
			}
			wfd.setOnfaultFlag(onfault);		
			wfd.setDocTrackingFlag(docTracking);
			wfd.setPriority(priority);
		}
	}


	/**
	 *  This method compiles the WorkflowDef and returns true or false based
	 *  on the success/failure of the compilation process
	 */
	private boolean doCompile (WorkFlowDef wfd) throws Exception {

		// The returned enumeration holds IValidationError items; an empty one means the compile
		// succeeded.
		Enumeration errors = wfd.compile();

		if(errors.hasMoreElements()) {
			// Errors go to ps, so with -D they land in the file's .ai output rather than on the
			// console.
			ps.println("Compilation FAILED!");
			ps.println("Following Error(s) caused failure:");
			ps.println("----------------------------------");
			while(errors.hasMoreElements()) {
				IValidationError e = (IValidationError)errors.nextElement();
				ps.println(e.getFormattedMessage());
				ps.println("");
			}
			return false;
		}
		else 
			return true;
	}

	/**
	 *  This method configures the output stream based on whether or not it will
	 *  be sent to stdout or to a file 
	 */
	private void configureOutputStream(String oneFile) throws Exception {
		if(outputDirectory == null) {
			ps = System.out;
		}
		else {
			// The directory already ends with a separator, so the name is the directory, then
			// getBaseName of the file, then ".ai". FileOutputStream truncates any existing file of
			// that name.
			String outFile = outputDirectory+ FileUtils.getBaseName(oneFile) + ".ai";
			ps = new PrintStream(new FileOutputStream(outFile));
		}
	}


	/**
	 * Static width of the longest progress label seen by any instance or thread, used to pad the
	 * carriage-return progress line.
	 */
	private static int maxLen = 0;

	/**
	 * Thread body for the -x entries: exceptions are kept in the exception field rather than
	 * escaping the thread, and doIt inspects wfd and exception after join.
	 */
	public void run() {
		try {
		wfd = runTest();
		}
		catch (Exception e) {
			exception = e;
		}
	}

	/**
	  * add file name to the list of files to process
	  * user of wildcards
	  */
	public void addFileListWildCard(String fn)
	{
		int index = 0;

		try
		{
		
			index = fn.indexOf("*");
			if(index != -1) {
			
				File ffile = new File(fn);
				// get the file path
				File path = ffile.getParentFile();
				// A pattern with no directory part has no parent, and printUsage ends the JVM with
				// 11.
				if(path == null) {
					printUsage();
				}
				final String fPattern = ffile.getName().replaceAll("\\*",".*");
				java.io.FilenameFilter wildcard = new java.io.FilenameFilter() {
					public boolean accept(java.io.File dir, String name) { 
				    //Apply regex
						return java.util.regex.Pattern.matches(fPattern, name); 
					} 
				};
				// listFiles gives null when the path is not a readable directory. An empty array,
				// meaning no match, adds nothing and prints nothing.
				java.io.File[] files = path.listFiles(wildcard);
				if(files != null) {
					for(int i=0; i < files.length; i++) {
						System.out.println("Adding to the list file: " + files[i]);
						// Matches are stored as canonical paths, while a plain file name is stored
						// exactly as given.
						filelist.add(files[i].getCanonicalPath());
					}
				}
				else {
					System.out.println("Error creating a file, the wildcard provided resulted in an empty file list...");
				}
			}
			else {
			// not a "*"
				File ffile = new File(fn);
				// Without a wildcard the argument must be an existing regular file; anything else
				// prints usage and exits with 11.
				if(ffile.isFile()) {
					filelist.add(fn);
				}
				else {	
					System.out.println("Error Creating a file, please provide a valid file name...");
					System.out.println("file name:" + fn);
					printUsage();
				}
			}

		}
		catch (Exception e) {
				// The exception is only recorded here and is not rethrown by this method.
				exception = e;
		}

		return;
	}


	// run the test given the pass-in values
	public WorkFlowDef runTest() throws Exception {

		WorkFlowDef wfd = null;

		try {

		// Files are handled one at a time, and the output stream is reconfigured first so each
		// file's messages go to its own .ai file when -D is given.
		Enumeration enum2 = filelist.elements();

		boolean wfdUpdate = false;
		while(enum2.hasMoreElements()) {

				filename = (String)enum2.nextElement();

				configureOutputStream(filename);
				
				wfd = new WorkFlowDef();

				String baseName = FileUtils.getBaseName(filename);
				// Files for which getBaseName returns null are skipped before being read.
				if(baseName == null) {
					continue;
				}
				// Padding example: after a 20-character name maxLen is 25; a 12-character name
				// then has currLen 17 and gets 8 spaces, so it fully covers the previous text on
				// the same line before the carriage return.
				int currLen = baseName.length() + 5;
				if(currLen > maxLen) {
					maxLen = currLen;
				}

				if(doPrint) {
					ps.println("processing file: " + baseName);
				}
				else {
					ps.print("\rAddWF: " + baseName);
					for(int i = 0; i < maxLen-currLen; i++) ps.print(" ");
					ps.print("\r");
				}
				
				// The flow file is read as UTF-8.
				String xmlFlow = FlatUtil.readFile(filename, "UTF8");

				populateWFD(wfd, xmlFlow);

				// The file is always compiled as a new flow first, even if a stored version
				// replaces it below. With -I a failure skips only this file; otherwise the JVM
				// exits with 7.
				if(!doCompile(wfd)) {
					if (ignoreCompileErrors) {
						if(ps != System.out) ps.close();
						continue;
					}
					else {
						System.exit(7);
					}
				}

				if(doUpdate) {

					// The name comes from the compiled flow, which is either the one in the BPML
					// or the one set by -n.
					realID = WorkFlowDef.getIDForName(wfd.getName());
					if(realID != -1) {

						// The freshly compiled flow is replaced by the stored one carrying the new
						// BPML. A null result means it was skipped or failed to compile under -I.
						wfd = reloadWFD(realID, xmlFlow, skipSameXML);
						if ( wfd == null ) {
							if(ps != System.out) ps.close();
							continue;
						}

					}
				}

				if(doPrint) {
					ActivityInfo ai = null;
					// Activities are numbered from 1, and the loop stops at the first index with
					// no activity.
					for(int index = 1; (ai = wfd.getActivity(index)) != null; index++) {
						ps.println(ai.toString());
						/** @todo this should be in a util class */
						if( (ai.getServiceName() != null) && (ai.getServiceName().equals("DECISION_ENGINE")) ) {
							try {
								int answer = -2;
								int i = 0;

								// Status codes 0, 1, 2 and so on are queried with status 0 as the
								// key until -1 comes back, printing each next step found.
								while(answer != -1) {
									answer = ai.getNextByStatus(0, Integer.toString(i));
									if (answer == -1) {
										break;
									}
									ps.println("Status "+ i +": " +answer);
									i++;
								}
							}
							catch (Exception e) {
								LogService.out.logException("[addWorkflow].runTest()", e);
							}
						}

						/** @todo this should be in a util class */
						try {
							// Status keys 1, 0 and 2 are printed as failure, success and warning;
							// a failure reading any of them exits with 4, 5 or 6 unless javaCaller
							// is set.
							ps.println("nextFailure: "+ai.getNextByStatus(1, ""));
						}
						catch (Exception e) {
							System.err.println("Error retrieving next failure: " + e.toString());
							LogService.out.logException("Error retrieving next failure: ", e);
							if (javaCaller) {
								throw e;
							}
							System.exit(4);
						}

						/** @todo this should be in a util class */
						try {
							ps.println("nextSuccess: "+ai.getNextByStatus(0, ""));
						}
						catch (Exception e) {
							System.err.println("Error retrieving next success: " + e.toString());
							LogService.out.logException("Error retrieving next success: ", e);
							if (javaCaller) {
								throw e;
							}
							System.exit(5);
						}

						/** @todo this should be in a util class */
						try {
							ps.println("nextWarning: "+ai.getNextByStatus(2, ""));
						}
						catch (Exception e) {
							System.err.println("Error retrieving next warning: " + e.toString());
							LogService.out.logException("Error retrieving next warning: ", e);
							if (javaCaller) {
								throw e;
							}
							System.exit(6);
						}

					} // end for each activity record
				}//doPrint

				int id = 0;
				if(doSave) {

					// With update_metadata the settings are written again just before storing, so
					// values given on the command line or in an entry win over the stored ones
					// kept by reloadWFD.
					if (update_metadata) {
						/* Update all allowed and given parameter */
						if (persistence_level != -1) {
							wfd.setPersistenceLevel(persistence_level);
						}
						if(category != null && !category.equals(""))
							wfd.setCategory(category);

						wfd.setDeadlineInterval(deadline_interval);
						wfd.setFirstNotifyInterval(first_notify_interval);
						wfd.setSecondNotifyInterval(second_notify_interval);
						wfd.setEventLevel(event_level);
						wfd.setAsyncMode(asyncMode);	
						wfd.setTransCommitOnError(transCommitOnError);
						wfd.setStorageType(documentStorage);

						wfd.setTransaction(transaction);
						
						if (recoveryLevel != -1) {
							wfd.setRecoveryLevel(recoveryLevel);
						}

						// Onfault is applied here only when it reads "true"; otherwise the flag
						// the flow already holds stays.
						if (onfault.toLowerCase().equals("true")) {
							wfd.setOnfaultFlag(onfault);		
						}
						wfd.setDocTrackingFlag(docTracking);
						wfd.setPriority(priority);

						if (softstopRecoveryLevel != -1)
						wfd.setSoftstopRecoveryLevel(softstopRecoveryLevel);


						//update lifespan code
						long lifeSpanMinutes = -1;
						final int NUMMINUTESINHOUR = 60;
						final int NUMMINUTESINDAY = 24*NUMMINUTESINHOUR;
						if(lifeSpanDays != null) {
							lifeSpanMinutes = NUMMINUTESINDAY * Integer.parseInt(lifeSpanDays);
						}

						if(lifeSpanHours != null) {
							int hours = (NUMMINUTESINHOUR * Integer.parseInt(lifeSpanHours));
							if(lifeSpanMinutes != -1) {
								lifeSpanMinutes+=hours;
							}
							else {
								lifeSpanMinutes = hours;
							}
						}

						if(lifeSpanMins != null) {
							int minutes = Integer.parseInt(lifeSpanMins);
							if(lifeSpanMinutes != -1) {
								lifeSpanMinutes+=minutes;
							}
							else {
								lifeSpanMinutes = minutes;
							}
						}
						//Keep the previous version's lifespan when none was given.
						if (! lifeSpan_UM) {
							lifeSpanMinutes = lifeSpanPreviousVersion;
						}

						/* Lifespan and removal method are set unless an updated flow
						   is loaded by checksum without forceLoad. */
						if (forceLoad || (!wfdUpdate || !checksum) ) {
							wfd.setLifeSpan(lifeSpanMinutes);
							wfd.setRemovalMethod(removalMethod);
						}
						if (lifeSpanPreviousVersion != -1 && lifeSpan_UM) {
							lifeSpanMinutes = lifeSpanPreviousVersion;
						}
					} //end updateMetaData


					// Storing is handed to WorkFlowDef with the progress widths and output stream
					// so it can report on the same line.
					wfd.storeWFD(maxLen, currLen, ps, batchMode, doPrint, checksum, updateCache, forceLoad);

					/* Patch framework logging */
					if (ServiceInstall.isPatchMode()){
						// In patch mode each stored flow is announced with its base name and the
						// version it was stored as.
						PatchChangeEvent pce = PatchChangeEvent.createEvent("BP Added", "Adding Business Process", 
								"BP_ADDED", baseName + " version: " + wfd.getVersion());
						PatchChangeEvent.fireEvent(pce);
					}
					/* End Patch framework logging */

				}
				else if (!doPrint) {
					// Printed only when neither saving nor printing, as the sole result of a
					// compile-only run.
					ps.println("No errors compiling the WorkFlowDef.");
				}
				ps.flush();
				if(ps != System.out) ps.close();

		} // end for each file

		}
		catch (Exception e) {

			// Any exception ends the whole loop, so later files are not processed; the JVM exits
			// with 12 unless javaCaller is set.
			if(ps != null && ps != System.out) ps.close();
			System.err.println("Error creating flow: " + e.getMessage());
			LogService.out.logException("Error creating flow: ", e);
			e.printStackTrace();
			if (javaCaller) { 
				throw e;
			}
			else {
			System.exit(12);
			}
		}

		// Ends the carriage-return progress line so later console output starts on a new line.
		if ((doPrint == false) && (javaCaller == false) && (ps != null))
			ps.println("");

		// Returns the flow from the last loop pass reached, which can be null if that file was
		// skipped after a reload.
		return wfd;
	}

	/**
	 * Java entry point: runs doIt on a fresh instance without calling exitForJVMBug. Paths that
	 * call System.exit still do so unless -J is among the arguments.
	 */
	public static int callable(String[] args)
	throws SQLException, Exception
		{
			addWorkflow awf = new addWorkflow();
			return awf.doIt(args);
		}
	
	/**
	 * Command-line entry point; the exit code from doIt is handed to exitForJVMBug unless
	 * javaCaller was set.
	 */
	public static void main(String[] args)
		throws SQLException, Exception
		{
	
			addWorkflow awf = new addWorkflow();
			int exitValue = awf.doIt(args);
			if(javaCaller==false)
				CommonUtil.exitForJVMBug(exitValue);
		}
	/**
	 * Works on a new instance t parsed from args, not on this; origT keeps the parsed command-line
	 * state as the template for every entry.
	 */
	private int doIt(String[] args) throws SQLException, Exception {
		addWorkflow t = new addWorkflow();
		addWorkflow origT = t;
		WorkFlowDef currentWFD = null;
		ArrayList threads = new ArrayList();
		int threadCount = 0;
		int threadExeCount = 0;
		ArrayList threadList = new ArrayList(); 


		try
		{
			t.processCmdLineArgs(args);

			// xmlFileName is set either by -x file or by -x -makeXml, which builds it during
			// argument parsing.
			if (t.xmlFileName != null) {
				addWorkflow workflow=t;
				// Assigning through an instance sets the static field, so every entry thread
				// rethrows instead of exiting in the handlers that check it.
				workflow.javaCaller=javaCaller = true;
				
				// Build parser and parse the xml file.
				DOMParser parser = new DOMParser();
				SchemaResolver resolver = new SchemaResolver();
				parser.setEntityResolver(resolver);
				// external entities are not expanded
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// External general and parameter entities are turned off before parsing, and
				// SchemaResolver handles entity resolution.
				parser.parse(new InputSource(new FileInputStream(t.xmlFileName)));
				Document dom = parser.getDocument();

				// Children of the root element are the entries
				Node root = dom.getDocumentElement();
				// Only direct children of the root are considered, and text or whitespace nodes
				// among them are skipped.
				NodeList nl = root.getChildNodes();
				int size = nl.getLength();

				// For each "node" in the list...
				for (int i = 0; i < size; i++) {
					// Object.clone is shallow, so each entry starts from origT's values,
					// including everything parsed from the command line. filelist gets its own
					// Vector so that entries do not share one file list. update_metadata has to be
					// requested again in each entry.
					t = (addWorkflow) origT.clone();
					t.update_metadata = false;
					t.filelist = new Vector<String>();
					Node child = nl.item(i);
					int type = child.getNodeType();

					// Do the child node's type is a "element" ?
					if (type == Node.ELEMENT_NODE) {
						// Get the name of the child node and compare with "entry" 
						String name = child.getNodeName();	
						if (name.equalsIgnoreCase("entry")) {
							// Read each setting of the entry
							NodeList data_nl = child.getChildNodes();
							int data_size = data_nl.getLength();
							String directory = null;
							t.filelist.clear();
							for (int j = 0; j < data_size; j++) {
								Node data_child = data_nl.item(j);
								int data_type = data_child.getNodeType();

								if (data_type == Node.ELEMENT_NODE) {
									String data_name = data_child.getNodeName();	
									if (data_name.equalsIgnoreCase("persistence")) {
										/* set persistence level */
										String level = data_child.getFirstChild().getNodeValue();
										level = level.trim();
										// Same name-to-level table as -L. An unknown name is only
										// reported, leaving the template's level while still
										// marking it as given.
										if (level.equalsIgnoreCase("PERSISTENCE_DEFAULT")) {
											t.persistence_level = 0;
										} else if (level.equalsIgnoreCase("PERSISTENCE_FULL")) {
											t.persistence_level = 1;
										} else if (level.equalsIgnoreCase("PERSISTENCE_MINIMAL")) {
											t.persistence_level = 3;
										} else if (level.equalsIgnoreCase("PERSISTENCE_NONE")) {
											t.persistence_level = 4;
										} else if (level.equalsIgnoreCase("PERSISTENCE_OVERRIDE_MINIMAL")) {
											t.persistence_level = 5;
										} else if (level.equalsIgnoreCase("PERSISTENCE_OVERRIDE_NONE")) {
											t.persistence_level = 6;
										} else if (level.equalsIgnoreCase("PERSISTENCE_OVERRIDE_NONE_KEEP_ERRORS")) {
											t.persistence_level = 8;
										} else if (level.equalsIgnoreCase("PERSISTENCE_OVERRIDE_NONE_NO_IC")) {
											t.persistence_level = 7;
										} else if (level.equalsIgnoreCase("PERSISTENCE_WF_NONE")) {
											t.persistence_level = 9;
										} else if (level.equalsIgnoreCase("PERSISTENCE_WF_ERROR_ONLY")) {
											t.persistence_level = 10;
										} else if (level.equalsIgnoreCase("PERSISTENCE_BP_START_STOP_ONLY")) {
											t.persistence_level = 8;
										} else if (level.equalsIgnoreCase("PERSISTENCE_BP_START_STOP")) {
											t.persistence_level = 4;
										} else if (level.equalsIgnoreCase("PERSISTENCE_STEP_STATUS")) {
											t.persistence_level = 3;
										} else if (level.equalsIgnoreCase("PERSISTENCE_STEP_STATUS_ONLY")) {
											t.persistence_level = 5;
										} else {
											System.err.println("Invalid persistence level '" + level + "'");
											LogService.out.log("Invalid persistence level '" + level + "'");
										}

										t.persistence_level_UM = true;
									} else if (data_name.equalsIgnoreCase("update_metadata")) {
										String um = data_child.getFirstChild().getNodeValue();
										if (um.equalsIgnoreCase("true")) {
											// Compared untrimmed, so surrounding whitespace leaves
											// update_metadata off.
											t.update_metadata = true;
										}
									} else if (data_name.equalsIgnoreCase("deadline_interval")) {
										String dl = data_child.getFirstChild().getNodeValue();
										// parseInt is not given a trimmed value, so whitespace
										// around the number throws NumberFormatException and
										// aborts doIt.
										t.deadline_interval = Integer.parseInt(dl);
										t.deadline_interval_UM = true;
									} else if (data_name.equalsIgnoreCase("first_notify_interval")) {
										String fn = data_child.getFirstChild().getNodeValue();
										t.first_notify_interval = Integer.parseInt(fn);
										t.first_notify_interval_UM = true;
									} else if (data_name.equalsIgnoreCase("second_notify_interval")) {
										String sn = data_child.getFirstChild().getNodeValue();
										t.second_notify_interval = Integer.parseInt(sn);
										t.second_notify_interval_UM = true;
									} else if (data_name.equalsIgnoreCase("directory")) {
										// Get the file path name	
										directory = data_child.getFirstChild().getNodeValue();
										directory = directory.trim();
									} else if (data_name.equalsIgnoreCase("files")) {
										// Get the list of the file for the command.	
										String files = data_child.getFirstChild().getNodeValue();
										// Did it receive several files from the file tag ?
										StringTokenizer st = new StringTokenizer(files);
										while (st.hasMoreTokens()) {
											String token = st.nextToken();

											if (token.trim().equals("")) {
												continue;
											}
											if  (directory != null) {
												// Unlike -f, entry files are not checked for
												// existence and '*' is not expanded.
												t.filelist.add(CommonUtil.ensureDirectoryPath(directory) + token);
											} else {
												t.filelist.add(token);
											}
										}
									} else if (data_name.equalsIgnoreCase("eventLevel")) {
										String level = data_child.getFirstChild().getNodeValue();
										level = level.trim();
										// An unrecognised level leaves the template's value but is
										// still marked as given.
										if (level.equalsIgnoreCase("EVENT_LEVEL_DEFAULT")) {
											t.event_level = 2;
										}
										else if (level.equalsIgnoreCase("EVENT_LEVEL_NONE")) {
											t.event_level = 2;
										}
										else if (level.equalsIgnoreCase("EVENT_LEVEL_MIN")) {
											t.event_level = 1;
										}
										else if (level.equalsIgnoreCase("EVENT_LEVEL_FULL")) {
											t.event_level = 0;
										}
										t.event_level_UM = true;
									} else if (data_name.equalsIgnoreCase("category")) {
										t.category = data_child.getFirstChild().getNodeValue();
										t.category = t.category.trim();
									} else if (data_name.equalsIgnoreCase("type")) {
										t.sTypeName = data_child.getFirstChild().getNodeValue();
										t.sTypeName = t.sTypeName.trim().toUpperCase();
									} else if (data_name.equalsIgnoreCase("recovery")) {
										String level = data_child.getFirstChild().getNodeValue();
										level = level.trim();

										// lookupInt gives -1 for an unknown name; the level is
										// then reported and left unchanged, yet still marked as
										// given.
										int intLevel = BPRecoveryProperties.lookupInt(level);
										if(intLevel > -1) {
											t.recoveryLevel = intLevel;
										}
										else {
											System.err.println("Invalid recovery level '" + level + "'");
											LogService.out.log("Invalid recovery level '" + level + "'");
										}
										t.recoveryLevel_UM = true;
									} else if (data_name.equalsIgnoreCase("softstop_recovery")) {
										String level = data_child.getFirstChild().getNodeValue();
										level = level.trim();
										int intLevel = BPRecoveryProperties.lookupInt(level,1);
										if(intLevel > -1) {
											t.softstopRecoveryLevel = intLevel;
										}
										else {
											System.err.println("Invalid softstop recovery level '" + level + "'");
											LogService.out.log("Invalid softstop recovery level '" + level + "'");
										}
									} else if (data_name.equalsIgnoreCase("wfd_options")) {
										// Both fields take the same number; an unparsable value
										// sets both to 0.
										String tmp = data_child.getFirstChild().getNodeValue();
										try {
											t.wfd_options  = Integer.parseInt(tmp.trim());
											t.documentStorage = Integer.parseInt(tmp.trim());
										} catch (Exception e) {
											t.wfd_options = 0;
											t.documentStorage = 0;
										}
										t.wfd_options_UM = true;
									} else if (data_name.equalsIgnoreCase("transaction")) {
										String tmp = data_child.getFirstChild().getNodeValue();
										// Only "true" changes the value, so an entry cannot turn
										// transaction off if the command line turned it on; the
										// same holds for the two flags below.
										if(tmp != null && tmp.trim().equalsIgnoreCase("true")) {
											t.transaction  = true;
										}												
									} else if (data_name.equalsIgnoreCase("bpTransCommitOnError")) {
										String tmp = data_child.getFirstChild().getNodeValue();
										if(tmp != null && tmp.trim().equalsIgnoreCase("false")) {
											t.transCommitOnError = false;
										}												
									} else if (data_name.equalsIgnoreCase("AsyncMode")) {
										String tmp = data_child.getFirstChild().getNodeValue();
										if(tmp != null && tmp.trim().equalsIgnoreCase("false")) {
											t.asyncMode = false;
										}
									} else if (data_name.equalsIgnoreCase("onfault")) {
										String tmp = data_child.getFirstChild().getNodeValue();
										// Stored trimmed but otherwise verbatim, so any text is
										// accepted as the onfault value.
										t.onfault = tmp.trim();
										t.onfault_UM = true;
									} else if (data_name.equalsIgnoreCase("tracking")) {
										String tmp = data_child.getFirstChild().getNodeValue();
										if ("TRUE".equalsIgnoreCase(tmp.trim())) {
											t.docTracking = true;
										} else {
											t.docTracking = false;
										}
										t.docTracking_UM = true;
									} else if (data_name.equalsIgnoreCase("priority")) {
										String tmp = data_child.getFirstChild().getNodeValue();
										try {
											// No 1-9 range check here, unlike -i; only a parse
											// failure falls back to 4.
											t.priority  = Integer.parseInt(tmp.trim());
										} catch (Exception e) {
											t.priority = 4;
										}
										t.priority_UM = true;
									} else if (data_name.equalsIgnoreCase("lifespan")) {
										NodeList lifespan_nl = data_child.getChildNodes();
										int lifespan_size = lifespan_nl.getLength();
										// days, hours, minutes and expired are read from child
										// elements; other children are ignored.
										for (int k = 0; k < lifespan_size; k++) {
											Node lifespan_child = lifespan_nl.item(k);
											int lifespan_type = lifespan_child.getNodeType();
											if (lifespan_type == Node.ELEMENT_NODE) {
												String lifespan_name = lifespan_child.getNodeName();		 

												if (lifespan_name.equalsIgnoreCase("days")) {
													String tmp = lifespan_child.getFirstChild().getNodeValue();
													t.lifeSpanDays = tmp.trim();
												} else if (lifespan_name.equalsIgnoreCase("hours")) {
													String tmp = lifespan_child.getFirstChild().getNodeValue();
													t.lifeSpanHours = tmp.trim();
												}  else if (lifespan_name.equalsIgnoreCase("minutes")) {
													String tmp = lifespan_child.getFirstChild().getNodeValue();
													t.lifeSpanMins = tmp.trim();
												}  else if (lifespan_name.equalsIgnoreCase("expired")) {
													String tmp = lifespan_child.getFirstChild().getNodeValue();
													try {
														t.removalMethod  = Integer.parseInt(tmp.trim());
													} catch (Exception e) {
														t.removalMethod = 0;
													}
												}
											} // end if node
										} // end for each lifespan node
										// Both flags are set whenever a lifespan element is
										// present, even one with no recognised children.
										t.lifeSpan_UM = true;
										t.removalMethod_UM = true;
									} else if (data_name.equalsIgnoreCase("description")) {
										t.description = data_child.getFirstChild().getNodeValue();
										t.description = t.description.trim();
									} else if (data_name.equalsIgnoreCase("forceLoad")) {
										String tmp = data_child.getFirstChild().getNodeValue();
										if(tmp != null && tmp.trim().equalsIgnoreCase("true")) {
											t.forceLoad  = true;
										}
									} else if (cluster && data_name.equalsIgnoreCase("mandatorynode")) {
										String tmp = data_child.getFirstChild().getNodeValue();
										if(tmp != null) {
											t.mandatoryNode = tmp.trim();
										}
									}

								} // end if node is an element
							} // end for each data node	
							// Only entry elements produce a queued clone.
							threads.add(t);	
						} // end if entry
					} // end if node
					// (Must be just leftover from white spaces, skip)
				} //end for each command node

				// Entries run in batches of maxThreads: each batch is started and then fully
				// joined before the next begins. With 5 entries and maxThreads 2 the batches are
				// indices 0-1, 2-3 and 4. threadList indices match threads indices because both
				// grow in the same order.
				for (int x = 0; x < threads.size();x+=maxThreads) {

					int counter = 0;
					for(int y=x; (y< threads.size() && y < (x+maxThreads));y++) {


						addWorkflow awf = (addWorkflow)threads.get(y); 

						Thread thread = new Thread(awf);
						threadList.add(thread);

						thread.start();

						counter++;

					}//end for

					for(int y=x; y < counter+x;y++) {

						addWorkflow awf = (addWorkflow)threads.get(y); 
						Thread thread = (Thread)threadList.get(y);
						// Joins in entry order. The first failed entry found is rethrown, which
						// stops later batches from starting.
						thread.join();

						// After the loop this holds the flow of the last joined entry.
						currentWFD = awf.wfd;

						if(awf.exception != null) {
							throw awf.exception;
						}	

					}

				}

				// Ends the progress line after all batches finish.
				if(origT.ps != null) {
					origT.ps.println("");
				}
				else {
					System.out.println("");
				}
		}
		else {

			// Without -x the parsed instance itself processes its file list on the current thread.
			currentWFD = t.runTest();

		}//end if load XML

		}
		catch (Exception e) {

			// Any failure is logged, printed and passed to the caller; reaching the end means
			// success and returns 0.
			LogService.out.logException("[addWorkflow].doIt()", e);
			e.printStackTrace();
			throw e;
		}

		return 0;		
	}

	public void setUpdateCache(boolean updateC) {
		updateCache = updateC;
	}

	/**
	 * Does nothing unless -C set updateCache and the central ops file yields a URL. A null flow
	 * clears the whole workflowdef cache, otherwise the key is "id:version". The name-to-id cache
	 * and the BPLISTER list are cleared in both cases.
	 */
	public void refreshCache(WorkFlowDef wfd) {
		System.out.println("Refreshing the cache...updateCache ="+ updateCache);
		if(updateCache == false)
			return;
		String centralOpsURL = getCentralOpsURL();
		if(centralOpsURL != null) {
			if(ps != null)
				ps.println("Refreshing the cache...");	

			if(wfd == null) {
				CommonUtil.handleCacheUpdate("workflowdef", null);
			}
			else {
				CommonUtil.handleCacheUpdate("workflowdef", (wfd.getWorkFlowDefinitionID()+":"+wfd.getVersion()));				
			}

			// also clear the name cache
			CommonUtil.handleCacheUpdate("wfdname2id", null);
			CommonUtil.handleCacheUpdate("ListsCache", "BPLISTER");
		}
	}


	public String getSecureSig(String command, boolean first) {

		// The current time in the key makes each signed key different. The signature covers the
		// key followed by the command's query, if any.
		int q = command.indexOf('?');
		// Example: command "path?x=1" at time T gives secKey "path:T", and the signed text is
		// "path:T?x=1".
		String secKey = (q < 0 ? command : command.substring(0, q))+":"+String.valueOf(System.currentTimeMillis());

		byte[] sig =  null;

		try {
			sig =  CommonUtil.createSignature(secKey + (q < 0 ? "" : command.substring(q)));
		}
		catch (UnrecoverableKeyException e) {throw new IllegalStateException("Unable to create signature", e);}

		// Buffer size is n + n/3 rounded up to a multiple of 4. For a 128-byte signature that is
		// 128+42 = 170, rounded up to 172, the length of 128 bytes in Base64.
		int lz = sig.length;
		lz+=(lz/3);
		while( (lz % 4) != 0) lz++;

		byte[] out = new byte[lz];

		CommonUtil.base64EncodeLine(sig, out, sig.length);

		String base64sig = new String(out);

		// first picks '?' to start a query string, otherwise '&' to extend one; both values are
		// URL-encoded.
		if(first)
			return ("?sig="+URLEncoder.encode(base64sig)+"&seckey="+URLEncoder.encode(secKey));
		else
			return ("&sig="+URLEncoder.encode(base64sig)+"&seckey="+URLEncoder.encode(secKey));
	}

	public String getCentralOpsURL() {

		BufferedReader in = null;
		String opsurl = null;

		try {

			// opsserver.txt is looked for in the configured directory and then in its parent.
			String dir = Manager.getProperty("directory");

			File f = new File(dir + System.getProperty("file.separator") + "opsserver.txt");
			if (!f.exists()){
				dir = dir + System.getProperty("file.separator") + "..";
			}
			File f2 = new File(dir +  File.separator +  "opsserver.txt");
			// Neither location has the file, so no URL and no cache refresh.
			if (!f2.exists()){
				return null;
			}
			in = new BufferedReader(new FileReader(CommonUtil.ensureFilePath(dir, "opsserver.txt")));         

			// Only the first line is used. Read errors are printed and null is returned; the
			// reader is closed in every case.
			opsurl  = in.readLine();

		}
		catch (java.io.IOException ioe) {
			System.out.println("addWorkflow.getCentralOpsURL(), error..");
			ioe.printStackTrace();
		}
		catch (Exception e) {
			System.out.println("addWorkflow.getCentralOpsURL(), error..");
			e.printStackTrace();
		}
		finally {
			try {
			if(in != null) in.close();
			}
			catch (java.io.IOException ioe3) {
				System.out.println("addWorkflow.getCentralOopsURL(), error..");
				ioe3.printStackTrace();
			}
		}
		return opsurl;
	}



	/**
	 *  This method parses the command line arguments
	 */
	public void processCmdLineArgs(String[] args) {

		// After -f, bare arguments are taken as further file names or wildcards until the end;
		// before it they are rejected with usage.
		boolean inFileList = false;

		// printUsage exits with 11, so an empty argument list never reaches the loop.
		if(args.length == 0) {
			System.out.println("args is 0");
			printUsage();
			}

		try {

			for(int i=0; i<args.length; i++) {
				// An empty argument throws StringIndexOutOfBoundsException, caught below, which
				// leads to usage and exit 11.
				char ch = args[i].charAt(0);

				if(ch != '-') {
					if(inFileList)
						addFileListWildCard(args[i]);
					else {
						System.err.println("invalid argument: " + args[i]);
						printUsage();
					}
				}
				else { // '-'
					// Options are chosen by their second character, so "-pq" acts like -p; only
					// the options that check length tell their variants apart.
					ch = args[i].charAt(1);
					if(ch == 'p') {
						doPrint = true;
					}
					else if (ch == 'x') {
						// A missing value after -x, or after any option that takes one, throws
						// ArrayIndexOutOfBoundsException, caught below, leading to usage.
						if(args[i+1] != null && args[i+1].equals("-makeXml")) {
							String directory = ".";
							// Returns the index of the last argument consumed, so the loop
							// continues after the -makeXml options.
							i =	buildBPMetaDataFile(args, i, directory);
						} else {
						i++;
						xmlFileName = args[i];
						} 
					}
					else if (ch == 'J') {
						javaCaller = true;
					}
					else if (ch == 's') {
						doSave = true;
					}
					else if (ch == 'n') {
						i++;
						flowname = args[i];
					}
					else if (ch == 'f') {
						inFileList = true;
						i++;
						addFileListWildCard(args[i]);
					}
					else if(ch == 'u') {
						i++;
						username = args[i];
					}
					else if(ch == 'd') {
						// "-dumpChecksumFile" must match exactly; any other -d option takes the
						// next argument as the description.
						if (args[i].equals("-dumpChecksumFile")) {
							i++;
							dumpChecksumFile = args[i];
						} else {
							i++;
							description = args[i];
						}
					}
					else if(ch == 't') {
						i++;
						sTypeName = args[i];
					}
					else if(ch == 'U') {
						// Exactly "-UM" sets update_metadata; another three-character form does
						// nothing; any other length, such as "-U", sets doUpdate.
						if (args[i].length() == 3) {
							char ch1 = args[i].charAt(2);
							if(ch1 == 'M') {
								update_metadata = true;
							}
						}
						else {
							doUpdate = true;
						}

					}
					else if(ch == 'D') {
						i++;
						outputDirectory = args[i];
						// ensureDirectoryPath is applied so configureOutputStream can concatenate
						// the file name directly.
						outputDirectory = CommonUtil.ensureDirectoryPath(outputDirectory);
					}
					else if (ch == 'L') {
						// Marked as given before validation, but an unknown level exits with 11
						// through printUsage anyway.
						persistence_level_UM = true;
						i++;
						String level = args[i];
						if (level.equalsIgnoreCase("PERSISTENCE_DEFAULT")) {
							persistence_level = 0;
						} else if (level.equalsIgnoreCase("PERSISTENCE_FULL")) {
							persistence_level = 1;
						} else if (level.equalsIgnoreCase("PERSISTENCE_MINIMAL")) {
							persistence_level = 3;
						} else if (level.equalsIgnoreCase("PERSISTENCE_NONE")) {
							persistence_level = 4;
						} else if (level.equalsIgnoreCase("PERSISTENCE_OVERRIDE_MINIMAL")) {
							persistence_level = 5;
						} else if (level.equalsIgnoreCase("PERSISTENCE_OVERRIDE_NONE")) {
							persistence_level = 6;
						} else if (level.equalsIgnoreCase("PERSISTENCE_OVERRIDE_NONE_KEEP_ERRORS")) {
							persistence_level = 8;
						} else if (level.equalsIgnoreCase("PERSISTENCE_OVERRIDE_NONE_NO_IC")) {
							persistence_level = 7;
						} else if (level.equalsIgnoreCase("PERSISTENCE_WF_NONE")) {
							persistence_level = 9;
						} else if (level.equalsIgnoreCase("PERSISTENCE_WF_ERROR_ONLY")) {
							persistence_level = 10;
						} else if (level.equalsIgnoreCase("PERSISTENCE_BP_START_STOP_ONLY")) {
							persistence_level = 8;
						} else if (level.equalsIgnoreCase("PERSISTENCE_BP_START_STOP")) {
							persistence_level = 4;
						} else if (level.equalsIgnoreCase("PERSISTENCE_STEP_STATUS")) {
							persistence_level = 3;
						} else if (level.equalsIgnoreCase("PERSISTENCE_STEP_STATUS_ONLY")) {
							persistence_level = 5;
						} else {
							System.err.println("You must specify a valid persistence level. See");
							System.err.println("WFGlobals for the list of valid arguments.");
							LogService.out.log("You must specify a valid persistence level. See");
							LogService.out.log("WFGlobals for the list of valid arguments.");
							printUsage();
						}
					}
					else if (ch == 'A') {
						i++;
						String deadline = args[i];
						// A non-numeric value throws, caught below, leading to usage and exit 11;
						// the same applies to -F, -O, -E and -R.
						deadline_interval = (Integer.parseInt(deadline));
						deadline_interval_UM = true;
					}
					else if (ch == 'F') {
						i++;
						String first_notify = args[i];
						first_notify_interval = (Integer.parseInt(first_notify));
						first_notify_interval_UM = true;
					}
					else if (ch == 'O') {
						i++;
						String second_notify = args[i];
						second_notify_interval = (Integer.parseInt(second_notify));
						second_notify_interval_UM = true;
						}
					else if (ch == 'E') {
						i++;
						String level = args[i];
						event_level = Integer.parseInt(level);
						event_level_UM = true;
					}	
					else if (ch == 'r' && args[i].trim().length() == 2 ) {
						i++;
						String level = args[i];
						recoveryLevel = BPRecoveryProperties.lookupInt(level);
						recoveryLevel_UM = true;
						if(recoveryLevel == -1) {
							recoveryLevel = 3;
							System.err.println("Invalid or missing recovery level (using default level 'MANUAL'). ");
							System.err.println("See BPRecoveryProperties for the list of valid levels.");
							LogService.out.log("Invalid or missing recovery level (using default level 'MANUAL'). ");
							LogService.out.log("See BPRecoveryProperties for the list of valid levels.");
						}
					}	
					else if (ch == 'r' && args[i].trim().length() == 3 && args[i].charAt(2) == 's') {
						i++;
						String level = args[i];
						softstopRecoveryLevel = BPRecoveryProperties.lookupInt(level,1);
						if(softstopRecoveryLevel == -1) {
							softstopRecoveryLevel = 103;
							System.err.println("Invalid or missing softstop recovery level (using default level 'SOFTSTOP_MANUAL'). ");
							System.err.println("See BPRecoveryProperties for the list of valid levels.");
							LogService.out.log("Invalid or missing recovery level (using default level 'SOFTSTOP_MANUAL'). ");
							LogService.out.log("See BPRecoveryProperties for the list of valid levels.");
						}
					}
					else if (ch == 'h') {
						i++;
						lifeSpanHours = args[i];
						lifeSpan_UM = true;
					}
					else if (ch == 'l') {
						i++;
						lifeSpanDays = args[i];
						lifeSpan_UM = true;
					}
					else if (ch == 'o') {						
						// -o takes no value and always sets "true".
						onfault = "true";
						onfault_UM = true;												
					}
					else if (ch == 'C') { 
						// "-CT" takes the category from the next argument and "-CS" turns on
						// checksum; another third character does nothing; any other length, such
						// as "-C", turns on updateCache.
						if (args[i].length() == 3) {
							char ch1 = args[i].charAt(2);
							if(ch1 == 'T') {
								i++;
								category = args[i];
							}
							else if(ch1 == 'S') {
								checksum  = true; 
							}
						}
						else {
							updateCache = true;
						}
					}
					else if (ch == 'w') {
						wfd_options = 1;
						documentStorage =  1;	
						wfd_options_UM = true;
					}
					else if (ch == 'T') { 
						// "-TS" turns transaction on, "-TC" turns off commit on error, another
						// third character does nothing, and any other length turns document
						// tracking on.
						if (args[i].length() == 3) {
							char ch1 = args[i].charAt(2);
							if(ch1 == 'S') {
								transaction = true;
							}
							if(ch1 == 'C') {
								transCommitOnError = false;
							}
						}
						else {
							docTracking = true;
							docTracking_UM = true;
						}
					}
					else if (ch == 'S') { 
						// "-SM" starts flows synchronously; any length other than three, such as
						// "-S", skips flows whose BPML is unchanged.
						if (args[i].length() == 3) {
							char ch1 = args[i].charAt(2);
							if(ch1 == 'M') {
								asyncMode = false;
							}
						}
						else {
							skipSameXML = true;
						}
					}
					else if (ch == 'R') { 
						i++;
						removalMethod = Integer.parseInt(args[i]);
						removalMethod_UM = true;
					}	else if (ch == 'I') {	 
						ignoreCompileErrors  = true;	 
					}else if (ch == 'i') {
						i++;
						String pr = args[i];
						// Values outside 1-9, or non-numbers, become 4, e.g. "12" gives priority
						// 4.
						int p = 4;
						try	{ 
							p = Integer.parseInt(pr);
							if ((p < 1) || (p > 9)) {
								p = 4;
							}
						}
						catch (Exception e)	{ 
							p = 4;			
						}
						priority = p;
						priority_UM = true;
					}else if (ch == 'B') {
							batchMode = true;					
					} else if(ch == 'M' && cluster) {
						i++;
						mandatoryNode = args[i];
					}	
					else
						printUsage();
				}

			}//end for

		} catch (Exception e) {
			// Any parsing exception prints usage and exits with 11.
			LogService.out.logException("[addWorkflow].runTest()", e);
			e.printStackTrace();
			printUsage();
		}

	}

	/**
	 * Always ends the JVM with 11, so callers never continue past it.
	 */
	private static void printUsage() {
		System.err.println("This utility allows you to compile a flow");
		System.err.println("using an input data file, and add it into the system.\n");
		System.err.println("Usage: addWorkflow.sh [-options] <-f f1 f2 ...>");
		System.err.println("       addWorkflow.sh -f ../gbm/common/lang/sampleData/bpml/v0_3/testFlow3.bpml");
		System.err.println("       addWorkflow.sh -f ../gbm/common/lang/sampleData/bpml/v0_3/*.bpml");
		System.err.println("       addWorkflow.sh -f ../gbm/common/lang/sampleData/bpml/v0_3/*.bpml -D /tmp");
		System.err.println("       addWorkflow.sh -x -makeXml -s");

		System.err.println("\n\nOptions include:");
		System.err.println("\t-p\t\tprint the generated ActivityInfo objects");
		System.err.println("\t-s\t\tsave the WorkFlowDefinition");
		System.err.println("\t-n flowname\tWhat name to give the flow");
		System.err.println("\t\t\tUses name embedded with BPML by default");
		System.err.println("\t-u username\tWoodstock username to own flow");
		System.err.println("\t-d description\tDescription of flow (quoted)");
		System.err.println("\t-t typename\tType Name of flow (String - see");
		System.err.println("\t\t\tWorkFlowDef.java for valid values)");
		System.err.println("\t-U\t\tIncrement the version, if flow already exists");
		System.err.println("\t-UM\t\tUpdate wfd meta data. if any of the following need to be updated\n\t\tpersistence,FirstNotifyInterval,SecondNotifyInterval,deadline,WFDOptions,EventLevel,RecoveryLevel,LifeSpan,OnfaultFlag,DocTrackingFlag,RemovalMethod,QueueName\n");
		System.err.println("\t-D dirname\tDirectory to write a compare file to");
		System.err.println("\t\t\tNaming convention is dirname/origFile.ai");
		System.err.println("\t-L\t\tpersistence level of the flow as one of the following");
		System.err.println("\t\t\t\tPERSISTENCE_DEFAULT");
		System.err.println("\t\t\t\tPERSISTENCE_FULL");
		System.err.println("\t\t\t\tPERSISTENCE_MINIMAL");
		System.err.println("\t\t\t\tPERSISTENCE_NONE");
		System.err.println("\t\t\t\tPERSISTENCE_OVERRIDE_MINIMAL");
		System.err.println("\t\t\t\tPERSISTENCE_OVERRIDE_NONE");
		System.err.println("\t\t\t\tPERSISTENCE_OVERRIDE_NONE_NO_IC");
		System.err.println("\t\t\t\tPERSISTENCE_OVERRIDE_NONE_KEEP_ERRORS");
		System.err.println("\t\t\t\tPERSISTENCE_WF_NONE");
		System.err.println("\t\t\t\tPERSISTENCE_WF_ERROR_ONLY");
		System.err.println("\t-r\t\tRecovery level of the flow (int - as the following");
		System.err.println("\t\t\t\t\t AUTO_RESUME");
		System.err.println("\t\t\t\t\t AUTO_RESTART");
		System.err.println("\t\t\t\t\t MANUAL");
		System.err.println("\t\t\t\t\t TERMINATE");
		System.err.println("\t\t\t\t\t AUTO_RESUME_WITH_ERROR");
		System.err.println("\t-rs\t\tSoftstop Recovery level of the flow as the following");
		System.err.println("\t\t\t\t\t SOFTSTOP_AUTO_RESUME");
		System.err.println("\t\t\t\t\t SOFTSTOP_AUTO_RESTART");
		System.err.println("\t\t\t\t\t SOFTSTOP_MANUAL");
		System.err.println("\t\t\t\t\t SOFTSTOP_TERMINATE");
		System.err.println("\t\t\t\t\t SOFTSTOP_AUTO_RESUME_WITH_ERROR");
		System.err.println("\t-l\t\tLife span. Number of days the flow will remain in the system");
		System.err.println("\t-h\t\tLife span. Number of hours the flow will remain in the system");
		System.err.println("\t-o\t\tonfault flag to make workflow executes onfault in any errors ");
		System.err.println("\t-x\t\tXML File flag to load the workflow with BP XML File ");
		System.err.println("\t\t-makeXml -source dir. -target dir. only works with -x");
		System.err.println("\t\t\t-source Directory name that bpmetadata.xml will be generated.default =curretn dir.");
		System.err.println("\t\t\t-target Directory name that generated bpmetadata.xml will be written to/ default = one level up from source dir.");
		System.err.println("\t-J \t\tcaller is java code (don't exit)");
		System.err.println("\t-C \t\tupdate the cache");
		System.err.println("\t-CT \t\tSet category");
		System.err.println("\t-CS \t\tSet Checksum");
		System.err.println("\t-w \t\twfd_options . storage_type is file system  ");
		System.err.println("\t-T \t\tTurns on Document Tracking for this flow");
		System.err.println("\t-I \t\tIgnore Compile Errors");
		System.err.println("\t-A \t\tSet Deadline Interval");
		System.err.println("\t-F \t\tSet First Notify Interval");
		System.err.println("\t-O \t\tSet Second Notify Interval");
		System.err.println("\t-E \t\tSet event level");
		System.err.println("\t-S \t\tSkip flow if XML has not changed.");
		System.err.println("\t-i \t\tSet the priority [1-9]");

		System.err.println("\t\t\tAdded for Upgrade.");
		System.err.println("\t-R [0,1]\tSet removal method");
		System.err.println("\t\t\t0 = archive [default]");
		System.err.println("\t\t\t1 = purge");
		System.err.println("\t-TS (true) Turn on transaction,default false");
        System.err.println("\t\t-TC (false) Commit steps when there is error and transaction on. default= true");
		System.err.println("\t-SM (false) Start wf in sync mode ,default true(async)");
		System.exit(11);
	}


	/**
	 * Reads the arguments after -makeXml: optional -source dir (or "."), then optional -target
	 * dir; both default to the current directory. Returns the index of the last argument consumed.
	 * For "-x -makeXml -s" the "-s" starts with '-', so both stay ".", and the returned index lets
	 * -s still be parsed. If -makeXml is the last argument, args[i+1] throws and parsing ends in
	 * usage.
	 */
	private int buildBPMetaDataFile(String[] args, int i, String directory) throws Exception{
		String destination = directory;
		i++;

		if(args[i+1] != null && args[i+1].equals("-source")) {
			i++;
			if(args[i+1] != null && (args[i+1].charAt(0) != '-')) {
			directory = args[i+1];
			i++;
			if(args.length > i+1){
				if (args[i+1] != null && args[i+1].equals("-target")) {
					i++;
					if (args[i+1] != null && (args[i+1].charAt(0) != '-')) {
							destination = args[i+1];
							i++;
						}
						else {
							//assume current dir
							destination = ".";
					}
				}
				else {
					//assume current dir
					destination = ".";
				}
			}
			}
			else {
				//assume current dir
					directory = ".";
					if (args[i+1] != null && args[i+1].equals("-target")) {
						i++;
						if (args[i+1] != null && (args[i+1].charAt(0) != '-')) {
							destination = args[i+1];
							i++;
						}
						else {
							//assume current dir
							destination = ".";
						}
					}
					else {
						//assume current dir
						destination = ".";
					}
				}

		}
		else if (args[i+1] != null && args[i+1].equals(".")) {
				//assume current dir
				i++;
				directory = ".";
				if (args[i+1] != null && args[i+1].equals("-target")) {
					i++;
					if (args[i+1] != null && (args[i+1].charAt(0) != '-')) {
							destination = args[i+1];
							i++;
						}
						else {
							//assume current dir
							destination = ".";
					}
				}
				else {
					//assume current dir
					destination = ".";
				}
			}
		else if (args[i+1] != null && args[i+1].equals("-target")){
			//assume current dir
			i++;
			directory = ".";
			if (args[i+1] != null && (args[i+1].charAt(0) != '-')) {
					destination = args[i+1];
					i++;
				}
				else {
					//assume current dir
					destination = ".";
			}
		}
		else if (args[i+1].charAt(0) == '-'){
			//assume current dir
			destination = ".";
			directory = ".";
		}
		 else {
			printUsage();
		}
		// A default source becomes the absolute path of bpmetadata.xml in the working directory;
		// the branches below strip the file name again.
		if(directory == null || directory.equals(".")){
			//default dir: current, get absolute path
			File f = new File("bpmetadata.xml");
			directory = f.getAbsolutePath();
		}
		// The destination defaults to the parent of the source directory. Working in /a/b/c gives
		// /a/b/c/bpmetadata.xml, so the target is /a/b and xmlFileName is /a/b/bpmetadata.xml.
		if(destination == null || destination.equals(".") || destination.equals(directory)){
			//get the parent of the source.
			String parentDir=null;
			String subS = directory;
			if (directory.endsWith(".xml")) {
				subS = directory.substring(0, directory.lastIndexOf(File.separator));
			}
			int indx = subS.lastIndexOf(File.separator);
			destination = subS.substring(0,indx);
		}
		// Setting xmlFileName here makes doIt take the -x path and parse the file at this
		// location.
		xmlFileName = destination + File.separator + "bpmetadata.xml";

		if (directory != null && directory.endsWith(".xml")){
			String parentDir=null;
			int indx = directory.lastIndexOf(File.separator);
			//get parent dir of the .xml
			String subS = directory.substring(0,indx);
			directory = subS.substring(0,indx);
		}

		System.out.println("creating bpmetadata.xml from dir: " + directory);
		System.out.println("writing bpmetadata.xml to dir: " + destination);
		System.out.println("xmlFileName="+xmlFileName);
		ProcessBps processBps = new ProcessBps();
		processBps.setSourceDirectory(new File(directory));
		processBps.setTargetDirectory(new File(destination));
		// ProcessBps runs during argument parsing, so the messages above, which report it creating
		// bpmetadata.xml, appear before doIt parses xmlFileName.
		processBps.processBpsDriver();
		return i;
	}
}
