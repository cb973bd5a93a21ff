/*
 * Moves business process definitions between the workflow store and an import/export stream, in
 * both directions. Export looks a process up by name and loads one or all of its stored versions.
 * It writes each version as a BPDEF resource with optional lang and GPL sub-resources and a
 * ConfigResource whose Conf* metadata holds the settings. Schema names found through a
 * reflectively loaded BPSchemaMapping class are gathered into the related-resources map. Import
 * reverses this: the caller first fills state through the setters (config map, file bytes, flags,
 * report), then importResource builds a WorkFlowDef from that state, compiles and stores it, and
 * writes the schema mapping.
 */
package com.obbenor.woodstock.profile.ie.resource.bpdef;

import com.obbenor.refactor.soa.db.IBPSchemaMapping;
import com.obbenor.woodstock.gbm.framework.domain.BaseValidationError;
import com.obbenor.woodstock.profile.ie.ExportTarget;
import com.obbenor.woodstock.profile.ie.IEReport;
import com.obbenor.woodstock.services.SII;
import com.obbenor.woodstock.ui.BPFile;
import com.obbenor.woodstock.util.FlatUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.workflow.WorkFlowDef;
import com.obbenor.woodstock.workflow.WorkFlowDefInfo;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * One instance carries the state of a single transfer. setLogging must be called before exporting
 * or importing, because every success and failure path writes to mReport.
 */
public class BPDefResource {
  /**
   * Maps Conf* metadata keys to values for importResource. Most values are cast to String, so a
   * non-String value fails with ClassCastException inside the import's outer catch.
   */
  private HashMap mConfigMap = new HashMap();
  /**
   * Null until setLogging is called; each method below dereferences it without a null check.
   */
  private IEReport mReport = null;

  /**
   * Set to false on each reported failure; no method in this class sets it back to true.
   */
  private boolean mPassed = true;
  /**
   * When false, importResource refuses to change a process name that already has stored versions.
   */
  private boolean mAppendResource = false;

  private boolean mAppendToVersions = false;
  private boolean mResourceExists = false;
  /**
   * True by default; export then writes only the first entry that searchAll returns.
   */
  private boolean mSingleVersionMode = true;
  /**
   * Decoded as UTF-8 on import and used twice: as the BPFile lang content and as the WorkFlowDef
   * XML.
   */
  private byte[] mLangFile = null;
  private byte[] mGPLFile = null;
  /**
   * Passed as the last argument of storeWFD when importing.
   */
  private boolean mISDefault = false;
  private String mVersionNumber = null;

  /**
   * Category to ArrayList of resource names without duplicates, filled during export; the only
   * category used here is "SCHEMAS".
   */
  private HashMap mRelatedResources = new HashMap();

  /**
   * Prefixes of the import file's version string; when either one matches, importResource swaps
   * event levels 0 and 2.
   */
  private static final String PLATFORM_VERSION_START = "2";
  private static final String GIS_VERSION_START = "4.";

  public void setVersion(String versionNumber) {
    mVersionNumber = versionNumber;
  }

  public void setDefaultVersion(boolean isDefault) {
    mISDefault = isDefault;
  }

  public void setLangFile(byte[] file) {
    mLangFile = file;
  }

  public void setGPLFile(byte[] file) {
    mGPLFile = file;
  }

  public void setConfigMap(HashMap configMap) {
    mConfigMap = configMap;
  }

  public void setSingleVersionMode(boolean singleVersionMode) {
    mSingleVersionMode = singleVersionMode;
  }

  public void setAppendFlag(boolean appendFlag) {
    mAppendResource = appendFlag;
  }

  public void setLogging(IEReport report) {
    mReport = report;
  }

  public HashMap getRelatedResources() {
    return this.mRelatedResources;
  }

  /**
   * Exports with schema metadata included. Returns null, like the overload it delegates to.
   */
  public ArrayList exportResource(ExportTarget et, String bpName)
    throws Exception {
    return exportResource(et, bpName, true);
  }

  /**
   * Writes one BPDEF resource per selected version to et and returns null when it finishes
   * normally. Any exception is printed, reported under bpName, marks the transfer as failed and is
   * then rethrown.
   */
  public ArrayList exportResource(ExportTarget et, String bpName, boolean isSchemaExported) throws Exception
  {
    WorkFlowDefInfo[] wfdi = null;
    WorkFlowDef wfd = null;
    try
    {
      int wfdid = 0;
      // A null name is reported and returns null without throwing. An unknown name (id -1) is also
      // reported only, and the method returns normally.
      if (bpName != null)
        wfdid = WorkFlowDef.getIDForName(bpName);
      else
      {
        this.mReport.reportExportError("Business Process", bpName, "Could not process a business process with no name. ");

        this.mPassed = false;
        return null;
      }

      if (wfdid == -1)
      {
        this.mReport.reportExportError("Business Process", bpName, "Couldn't find a matching WFD ID for the bp named.");

        this.mPassed = false;
      }
      else
      {
        int howManyVersions = 0;
        // The third searchAll argument is the only difference between the two modes. In
        // single-version mode, only index 0 of the result is used afterwards.
        if (this.mSingleVersionMode)
          wfdi = WorkFlowDef.searchAll(null, wfdid, true, false);
        else {
          wfdi = WorkFlowDef.searchAll(null, wfdid, false, false);
        }

        // Example: single-version mode with 3 results gives 1 iteration, and multi-version mode
        // with 3 results gives 3. With 0 results there are 0 iterations, so nothing is written and
        // nothing is reported.
        if ((this.mSingleVersionMode) && (wfdi.length >= 1))
          howManyVersions = 1;
        else {
          howManyVersions = wfdi.length;
        }

        for (int i = 0; i < howManyVersions; i++)
        {
          wfd = new WorkFlowDef(wfdi[i].wfd_id, wfdi[i].wfd_version);

          BPFile bpfile = null;
          // GBM data is used only when it is a BPFile. Otherwise there is no lang or GPL file, and
          // the lang content falls back to the XML.
          if ((wfd.getGBMData() instanceof BPFile))
            bpfile = (BPFile)wfd.getGBMData();
          String xmlfile = wfd.getXML();

          String langfile = null;
          if (bpfile != null) {
            langfile = bpfile.readLangFile();
          }
          // fixBPName returns null when no process tag is found, so the stored XML below is used
          // instead.
          if (langfile != null)
          {
            langfile = fixBPName(langfile, wfd.getName());
          }
          if (langfile == null)
          {
            if (xmlfile != null)
              langfile = xmlfile;
          }
          // Calls nest in this order: beginResource, then each sub-resource opened and closed in
          // turn, then endResource.
          et.beginResource("BPDEF");

          if (langfile != null)
          {
            et.beginSubResource("LangResource");
            // Written as UTF-8 bytes, which matches the UTF-8 decoding in importResource.
            et.setBinaryData(langfile.getBytes("UTF8"));
            et.endSubResource();
          }

          String gplfile = null;
          if (bpfile != null) {
            gplfile = bpfile.readGPLFile();
          }

          if (gplfile != null)
          {
            et.beginSubResource("GPLResource");
            et.setBinaryData(gplfile.getBytes("UTF8"));
            et.endSubResource();
          }

          // These metadata keys are the same keys importResource reads back from mConfigMap.
          et.beginSubResource("ConfigResource");

          et.addMetaData("ConfDescription", wfd.getDescription());

          et.addMetaData("ConfProcessName", wfd.getName());

          et.addMetaData("ConfWFDID", String.valueOf(wfdi[i].wfd_id));

          et.addMetaData("ConfWFDVersion", String.valueOf(wfdi[i].wfd_version));

          et.setResourceVersion(wfd.getName(), String.valueOf(wfdi[i].wfd_version), "OBJECT_VERSION");
          // Only the default version is marked as default and can carry schema metadata.
          if (wfdi[i].wfd_version == wfd.getDefaultVersion())
          {
            et.setResourceAsDefaultVersion();
            try
            {
              // The mapping class is loaded by reflection so export still works when it is absent.
              // Its static lookup is invoked with a null Connection.
              Class c = Class.forName("com.obbenor.woodstock.services.soa.db.BPSchemaMapping");
              Method method = c.getMethod("lookup", new Class[] { Connection.class, String.class });

              IBPSchemaMapping schemaMapping = (IBPSchemaMapping)method.invoke(null, new Object[] { null, wfd.getName() });
              // When isSchemaExported is false, lookup still runs, but nothing from it is written.
              if ((schemaMapping != null) && (isSchemaExported))
              {
                String inputSchema = schemaMapping.getInputSchema();
                String outputSchema = schemaMapping.getOutputSchema();

                String inputSchemaRootElement = schemaMapping.getBPInputRoot();
                String outputSchemaRootElement = schemaMapping.getBPOutputRoot();

                String inputSchemaValidation = schemaMapping.getInputSchemaValidation();
                String outputSchemaValidation = schemaMapping.getOutputSchemaValidation();

                et.addMetaData("ConfInputSchema", inputSchema);
                et.addMetaData("ConfOutputSchema", outputSchema);
                et.addMetaData("ConfInputSchemaRoot", inputSchemaRootElement);
                et.addMetaData("ConfOutputSchemaRoot", outputSchemaRootElement);
                et.addMetaData("ConfInputSchemaValidation", inputSchemaValidation);
                et.addMetaData("ConfOutputSchemaValidation", outputSchemaValidation);
                // Only non-blank schema names become related resources. addRelatedResource drops
                // duplicates, so one schema used for both input and output is listed once.
                if ((inputSchema != null) && (inputSchema.trim().length() > 0))
                  addRelatedResource("SCHEMAS", inputSchema);
                if ((outputSchema != null) && (outputSchema.trim().length() > 0)) {
                  addRelatedResource("SCHEMAS", outputSchema);
                }

              }

            }
            catch (ClassNotFoundException cnfe)
            {
              LogService.logException("BPSchemaMapping not imported, probably because soa is not installed", cnfe);
            }
            catch (SecurityException se)
            {
              LogService.logException("BPSchemaMapping not imported, probably because soa is not installed", se);
            }
            catch (NoSuchMethodException nsme)
            {
              LogService.logException("BPSchemaMapping not imported, probably because soa is not installed", nsme);
            }
            catch (IllegalArgumentException iae)
            {
              LogService.logException("BPSchemaMapping not imported, probably because soa is not installed", iae);
            }
            catch (IllegalAccessException iace) {
              LogService.logException("BPSchemaMapping not imported, probably because soa is not installed", iace);
            }

          }

          // If the table's level is 0, "0" is written. Any other table value is replaced by
          // getPersistenceLevel's result.
          if (wfd.getPLevelFromTable() == 0)
          {
            et.addMetaData("ConfPersist", String.valueOf(wfd.getPLevelFromTable()));
          }
          else {
            et.addMetaData("ConfPersist", String.valueOf(wfd.getPersistenceLevel()));
          }

          et.addMetaData("ConfLifeSpan", String.valueOf(wfd.getLifeSpan()));

          et.addMetaData("ConfExpedite", String.valueOf(wfd.getExpedite()));

          et.addMetaData("ConfRemoval", String.valueOf(wfd.getRemovalMethod()));

          et.addMetaData("ConfDocStorage", String.valueOf(wfd.getStorageType()));

          et.addMetaData("ConfPriority", String.valueOf(wfd.getPriority()));

          et.addMetaData("ConfRecoveryLevel", String.valueOf(wfd.getRecoveryLevel()));

          et.addMetaData("ConfSoftstopRecoveryLevel", String.valueOf(wfd.getSoftstopRecoveryLevel()));

          et.addMetaData("ConfOnfaultFlag", wfd.getOnfaultFlag());

          String status = null;
          // Status 1 is written as "1", and every other value as "2". importResource maps the
          // values back the same way.
          if (wfdi[i].status == 1) {
            status = String.valueOf(1);
          }
          else
          {
            status = String.valueOf(2);
          }

          et.addMetaData("ConfStatus", status);

          // A null editor is written as the literal "Empty". Import passes ConfLastUsed straight
          // to setEditedBy, so that text is stored as the editor.
          if (wfd.getEditedBy() != null)
          {
            et.addMetaData("ConfLastUsed", wfd.getEditedBy());
          }
          else
          {
            et.addMetaData("ConfLastUsed", "Empty");
          }

          // A null encoding becomes "None". Import sets any non-null ConfEncoding, so "None" is
          // stored on re-import.
          if (wfd.getEncoding() != null)
          {
            et.addMetaData("ConfEncoding", wfd.getEncoding());
          }
          else
          {
            et.addMetaData("ConfEncoding", "None");
          }

          et.addMetaData("ConfType", String.valueOf(wfd.getType()));

          et.addMetaData("ConfDocTracking", String.valueOf(wfd.getDocTrackingFlag()));

          et.addMetaData("ConfDeadLineInterval", String.valueOf(wfd.getDeadlineInterval()));

          et.addMetaData("ConfFirstNotifyInterval", String.valueOf(wfd.getFirstNotifyInterval()));

          et.addMetaData("ConfSecondNotifyInterval", String.valueOf(wfd.getSecondNotifyInterval()));

          et.addMetaData("ConfEventLevel", String.valueOf(wfd.getEventLevel()));

          et.addMetaData("ConfCategory", wfd.getCategory());

          et.addMetaData("ConfPreferredNode", wfd.getPreferredNode());

          et.addMetaData("ConfMandatoryNode", wfd.getMandatoryNode());

          et.addMetaData("ConfRoleNode", wfd.getExecutionRole());

          et.addMetaData("ConfTransaction", String.valueOf(wfd.getTransaction()));

          et.addMetaData("ConfCommitOnError", String.valueOf(wfd.getTransCommitOnError()));

          et.endSubResource();

          et.endResource();

          // One success message is reported per exported version.
          this.mReport.reportMessage("Business Process", wfd.getName(), "export", "Successfully exported.");
        }

      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.mReport.reportExportError("Business Process", bpName, e.toString());

      this.mPassed = false;
      throw e;
    }
    return null;
  }

  /**
   * Creates the category's list the first time the category is used. A name is added only if the
   * list does not already contain it.
   */
  private void addRelatedResource(String category, String resourceName)
  {
    Object hashObj = this.mRelatedResources.get(category);
    ArrayList resList = null;
    if (hashObj != null)
      resList = (ArrayList)hashObj;
    else {
      resList = new ArrayList();
      this.mRelatedResources.put(category, resList);
    }
    if (!resList.contains(resourceName))
      resList.add(resourceName);
  }

  /**
   * Returns mResourceExists. No method in this class assigns it, so it keeps its initial false.
   */
  public boolean resourceExists()
  {
    return this.mResourceExists;
  }

  public String importResource() throws Exception {
    return importResource(true);
  }

  /**
   * Returns the process name on success. It returns null when the name already exists without the
   * append flag, or when compilation produced errors. Any exception is printed, reported as a load
   * error, marks the transfer as failed and is rethrown.
   */
  public String importResource(boolean doCache) throws Exception {
    try {
      int wfdid = -1;
      String wfdname = null;
      String processName = "";
      // processName starts as an empty string and is only replaced by a non-null value, so a
      // missing ConfProcessName is looked up under an empty name.
      if (this.mConfigMap.get("ConfProcessName") != null)
      {
        processName = (String)this.mConfigMap.get("ConfProcessName");
      }

      LogService.logDebug("IE in BPDefResource:importResource() processName= " + processName);
      if (processName != null) {
        wfdid = WorkFlowDef.getIDForName(processName);
      }

      // This search runs even when wfdid is -1, but wfdi[0] is read only when the id was found.
      WorkFlowDefInfo[] wfdi = WorkFlowDef.searchLatestVersion(null, wfdid, false, false);

      WorkFlowDef wfd = null;
      // A new process starts from a blank WorkFlowDef. An existing one is loaded at its latest
      // version, so settings whose keys are absent keep their stored values.
      if (wfdid == -1)
        wfd = new WorkFlowDef();
      else {
        wfd = new WorkFlowDef(wfdid, wfdi[0].wfd_version);
      }
      Integer.parseInt(this.mVersionNumber);

      WorkFlowDefInfo[] numberOfExistingVersions = null;
      if (wfdid != -1)
      {
        numberOfExistingVersions = WorkFlowDef.searchAll(null, wfdid, false, false);
      }

      // Without the append flag, any existing version stops the import with a warning before
      // anything is written.
      if ((!this.mAppendResource) && (numberOfExistingVersions != null))
      {
        this.mReport.reportLoadWarning("Business Process", (String)this.mConfigMap.get("ConfProcessName"), "No Update. Record currently exists");

        return null;
      }

      // The BPFile is filled and closed before it is attached to the definition.
      BPFile bpfile = BPFile.newFile("UTF-8");
      if (this.mLangFile != null)
        bpfile.writeLangFile(new String(this.mLangFile, "UTF-8"));
      if (this.mGPLFile != null)
        bpfile.writeGPLFile(new String(this.mGPLFile, "UTF-8"));
      bpfile.close();

      if (this.mLangFile != null)
        wfd.setXML(new String(this.mLangFile, "UTF-8"));
      // GBM data is attached only when a GPL file was supplied; otherwise only the XML is set.
      if ((bpfile != null) && (this.mGPLFile != null)) {
        wfd.setGBMData(bpfile);
      }

      wfd.setDescription((String)this.mConfigMap.get("ConfDescription"));

      wfd.setEditedBy((String)this.mConfigMap.get("ConfLastUsed"));

      // Each numeric key is optional. A value that is present but not an integer throws
      // NumberFormatException, which the outer catch reports.
      if (this.mConfigMap.get("ConfType") != null) {
        wfd.setType(Integer.parseInt((String)this.mConfigMap.get("ConfType")));
      }

      if (this.mConfigMap.get("ConfPersist") != null) {
        wfd.setPersistenceLevel(Integer.parseInt((String)this.mConfigMap.get("ConfPersist")));
      }

      // lifeSpan stays 0 when the key is missing, so the system-default branch below runs only
      // when ConfLifeSpan parses to -1.
      int lifeSpan = 0;
      if (this.mConfigMap.get("ConfLifeSpan") != null)
      {
        lifeSpan = Integer.parseInt((String)this.mConfigMap.get("ConfLifeSpan"));
        wfd.setLifeSpan(lifeSpan);
      }

      boolean expedite = false;

      if (this.mConfigMap.get("ConfExpedite") != null)
      {
        expedite = Boolean.parseBoolean((String)this.mConfigMap.get("ConfExpedite"));
        wfd.setExpedite(expedite);
      }

      int removalMethod = 0;
      int SYS_DEFAULT_LIFESPAN = -1;

      // Example: with ConfLifeSpan "-1", ConfRemoval is ignored. The removal method comes from the
      // BackupService removalMethod parameter. If that service is not loaded or the value fails to
      // parse, it comes from the workflows property bpRemovalMethod, and if that is absent it
      // stays 0.
      if (lifeSpan == SYS_DEFAULT_LIFESPAN)
      {
        SII sii = new SII();
        try
        {
          sii.setServiceName("BackupService");
          // The instance built above is replaced by the result of SII.get.
          sii = SII.get("BackupService", false);
          if (sii.isLoaded())
          {
            Properties parms = sii.getParms();
            String buffer = parms.getProperty("removalMethod");
            removalMethod = Integer.parseInt(buffer);
          }
          else {
            throw new Exception("Failed to load service instance!BackupService");
          }
        }
        catch (Exception e)
        {
          String parm = Manager.getProperties("workflows").getProperty("bpRemovalMethod");
          if (parm != null) {
            removalMethod = Integer.parseInt(parm);
          }
        }
        wfd.setRemovalMethod(removalMethod);
      }
      else if (this.mConfigMap.get("ConfRemoval") != null) {
        wfd.setRemovalMethod(Integer.parseInt((String)this.mConfigMap.get("ConfRemoval")));
      }

      if (this.mConfigMap.get("ConfDocStorage") != null) {
        wfd.setStorageType(Integer.parseInt((String)this.mConfigMap.get("ConfDocStorage")));
      }

      if (this.mConfigMap.get("ConfPriority") != null) {
        wfd.setPriority(Integer.parseInt((String)this.mConfigMap.get("ConfPriority")));
      }

      if (this.mConfigMap.get("ConfRecoveryLevel") != null) {
        wfd.setRecoveryLevel(Integer.parseInt((String)this.mConfigMap.get("ConfRecoveryLevel")));
      }

      if (this.mConfigMap.get("ConfSoftstopRecoveryLevel") != null) {
        wfd.setSoftstopRecoveryLevel(Integer.parseInt((String)this.mConfigMap.get("ConfSoftstopRecoveryLevel")));
      }

      // The onfault flag and the name are set even when their keys are missing.
      wfd.setOnfaultFlag((String)this.mConfigMap.get("ConfOnfaultFlag"));

      wfd.setName((String)this.mConfigMap.get("ConfProcessName"));

      if (this.mConfigMap.get("ConfEncoding") != null)
      {
        wfd.setEncoding((String)this.mConfigMap.get("ConfEncoding"));
      }

      // Only the exact string "1" gives status 1; a missing key or any other value gives 2.
      if ((this.mConfigMap.get("ConfStatus") != null) && (((String)this.mConfigMap.get("ConfStatus")).equals("1")))
      {
        wfd.setStatus(1);
      }
      else {
        wfd.setStatus(2);
      }

      // A missing value, or anything other than "true" in any letter case, sets document tracking
      // off.
      wfd.setDocTrackingFlag("true".equalsIgnoreCase((String)this.mConfigMap.get("ConfDocTracking")));

      if (this.mConfigMap.get("ConfDeadLineInterval") != null) {
        wfd.setDeadlineInterval(Integer.parseInt((String)this.mConfigMap.get("ConfDeadLineInterval")));
      }

      if (this.mConfigMap.get("ConfFirstNotifyInterval") != null) {
        wfd.setFirstNotifyInterval(Integer.parseInt((String)this.mConfigMap.get("ConfFirstNotifyInterval")));
      }

      if (this.mConfigMap.get("ConfSecondNotifyInterval") != null) {
        wfd.setSecondNotifyInterval(Integer.parseInt((String)this.mConfigMap.get("ConfSecondNotifyInterval")));
      }

      if (this.mConfigMap.get("ConfEventLevel") != null)
      {
        int eventLevel = Integer.parseInt((String)this.mConfigMap.get("ConfEventLevel"));

        // Example: with an import file version starting with "2" or "4.", ConfEventLevel "0" is
        // stored as 2 and "2" is stored as 0. Other levels, and files with no version, keep their
        // value. Case 2 continues into case 1, which is empty, so no further change follows.
        String gisVersion = this.mReport.getImportFileGISVersion();
        if ((gisVersion != null) && ((gisVersion.startsWith(PLATFORM_VERSION_START)) || (gisVersion.startsWith(GIS_VERSION_START)))) {
          switch (eventLevel) {
          case 0:
            eventLevel = 2;
            break;
          case 2:
            eventLevel = 0;
          case 1:
          }

        }

        wfd.setEventLevel(eventLevel);
      }

      if (this.mConfigMap.get("ConfCategory") != null) {
        wfd.setCategory((String)this.mConfigMap.get("ConfCategory"));
      }

      if (this.mConfigMap.get("ConfPreferredNode") != null) {
        wfd.setPreferredNode((String)this.mConfigMap.get("ConfPreferredNode"));
      }

      if (this.mConfigMap.get("ConfTransaction") != null) {
        // Boolean.valueOf gives true only for "true", ignoring case.
        wfd.setTransaction(Boolean.valueOf((String)this.mConfigMap.get("ConfTransaction")));
      }

      if (this.mConfigMap.get("ConfCommitOnError") != null) {
        wfd.setTransCommitOnError(Boolean.valueOf((String)this.mConfigMap.get("ConfCommitOnError")));
      }

      if (this.mConfigMap.get("ConfMandatoryNode") != null) {
        wfd.setMandatoryNode((String)this.mConfigMap.get("ConfMandatoryNode"));
      }

      if (this.mConfigMap.get("ConfRoleNode") != null) {
        wfd.setExecutionRole((String)this.mConfigMap.get("ConfRoleNode"));
      }

      if (this.mConfigMap.get("ConfAsyncMode") != null) {
        wfd.setAsyncMode(Boolean.valueOf((String)this.mConfigMap.get("ConfAsyncMode")));
      }

      if (this.mConfigMap.get("ConfCommitOnError") != null) {
        wfd.setTransCommitOnError(Boolean.valueOf((String)this.mConfigMap.get("ConfCommitOnError")));
      }

      Enumeration errors = null;
      boolean compileErrors = false;

      // compile returns BaseValidationErrors. Each error is reported as a warning and marks the
      // transfer as failed.
      errors = wfd.compile();

      while ((errors != null) && (errors.hasMoreElements()))
      {
        compileErrors = true;
        this.mReport.reportLoadWarning("Business Process", (String)this.mConfigMap.get("ConfProcessName"), "BPML Compiler Error: " + (String)this.mConfigMap.get("ConfProcessName") + " " + ((BaseValidationError)errors.nextElement()).getValidationMessage());

        this.mPassed = false;
      }

      // The definition is stored even when compile errors were found; in that case only the
      // schema-mapping step is skipped and null is returned.
      String newChecksum = FlatUtil.doWFDChecksum();

      wfd.storeWFD(-1, -1, null, false, false, newChecksum, doCache, false, this.mISDefault);

      if (compileErrors) {
        return null;
      }

      try
      {
        String inputSchema = null;
        String outputSchema = null;
        // Root elements default to empty strings, while schema and validation values default to
        // null.
        String inputSchemaRoot = "";
        String outputSchemaRoot = "";
        String inputSchemaValidation = null;
        String outputSchemaValidation = null;

        if (this.mConfigMap.get("ConfInputSchema") != null)
          inputSchema = this.mConfigMap.get("ConfInputSchema").toString();
        if (this.mConfigMap.get("ConfOutputSchema") != null)
          outputSchema = this.mConfigMap.get("ConfOutputSchema").toString();
        if (this.mConfigMap.get("ConfInputSchemaRoot") != null)
          inputSchemaRoot = this.mConfigMap.get("ConfInputSchemaRoot").toString();
        if (this.mConfigMap.get("ConfOutputSchemaRoot") != null)
          outputSchemaRoot = this.mConfigMap.get("ConfOutputSchemaRoot").toString();
        if (this.mConfigMap.get("ConfInputSchemaValidation") != null)
          inputSchemaValidation = this.mConfigMap.get("ConfInputSchemaValidation").toString();
        if (this.mConfigMap.get("ConfOutputSchemaValidation") != null)
          outputSchemaValidation = this.mConfigMap.get("ConfOutputSchemaValidation").toString();
        // Mapping work runs only when at least one schema name was supplied. All the reflective
        // calls are static and get a null Connection.
        if ((inputSchema != null) || (outputSchema != null))
        {
          Class c = Class.forName("com.obbenor.woodstock.services.soa.db.BPSchemaMapping");
          Method method = c.getMethod("lookup", new Class[] { Connection.class, String.class });

          IBPSchemaMapping schemaMapping = (IBPSchemaMapping)method.invoke(null, new Object[] { null, wfd.getName() });
          // An existing mapping is updated in place. Otherwise a new one is built with
          // createInstance and added.
          if (schemaMapping != null)
          {
            schemaMapping.setInputSchema(inputSchema);
            schemaMapping.setOutputSchema(outputSchema);
            schemaMapping.setBPInputRoot(inputSchemaRoot);
            schemaMapping.setBPOutputRoot(outputSchemaRoot);
            schemaMapping.setInputSchemaValidation(inputSchemaValidation);
            schemaMapping.setOutputSchemaValidation(outputSchemaValidation);

            method = c.getMethod("update", new Class[] { Connection.class, IBPSchemaMapping.class });
            method.invoke(null, new Object[] { null, schemaMapping });
          }
          else {
            method = c.getMethod("createInstance", new Class[] { String.class, String.class, String.class, String.class, String.class, String.class, String.class });

            schemaMapping = (IBPSchemaMapping)method.invoke(null, new Object[] { wfd.getName(), inputSchema, outputSchema, inputSchemaRoot, outputSchemaRoot, inputSchemaValidation, outputSchemaValidation });

            method = c.getMethod("add", new Class[] { Connection.class, IBPSchemaMapping.class });
            method.invoke(null, new Object[] { null, schemaMapping });
          }
        }
      }
      catch (ClassNotFoundException cnfe)
      {
        LogService.logException("BPSchemaMapping not imported, probably because soa is not installed", cnfe);
      }
      catch (SecurityException se)
      {
        this.mReport.reportMessage("Business Process", wfd.getName(), "create", "Failed to import schema mappings for business process");
        LogService.logException("BPSchemaMapping not imported, probably because soa is not installed", se);
      }
      catch (NoSuchMethodException nsme)
      {
        this.mReport.reportMessage("Business Process", wfd.getName(), "create", "Failed to import schema mappings for business process");
        LogService.logException("BPSchemaMapping not imported, probably because soa is not installed", nsme);
      }
      catch (IllegalArgumentException iae)
      {
        this.mReport.reportMessage("Business Process", wfd.getName(), "create", "Failed to import schema mappings for business process");
        LogService.logException("BPSchemaMapping not imported, probably because soa is not installed", iae);
      }
      catch (IllegalAccessException iace) {
        this.mReport.reportMessage("Business Process", wfd.getName(), "create", "Failed to import schema mappings for business process");
        LogService.logException("BPSchemaMapping not imported, probably because soa is not installed", iace);
      }

      this.mReport.reportImportSuccess("Business Process", (String)this.mConfigMap.get("ConfProcessName"), "create");

      // The returned name is the raw ConfProcessName value, which may be null.
      return (String)this.mConfigMap.get("ConfProcessName");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.mReport.reportLoadError("Business Process", (String)this.mConfigMap.get("ConfProcessName"), "Could not process business process" + e.toString());

      this.mPassed = false;
      throw e;
    }
  }

  /**
   * Rebuilds the XML so it starts with a bare process tag carrying flowname. Example: "<!-- c
   * --><process name=\"old\" id=\"1\"><seq/>" with "New" gives "<process name=\"New\"><seq/>". The
   * leading comment and the tag's other attributes are dropped. It returns null when no process
   * tag follows the start or a single leading comment.
   */
  private String fixBPName(String xml, String flowname)
  {
    int processElemIndex = 0;
    if (xml.startsWith("<!--")) {
      // If "-->" is missing, indexOf receives -1, which String.indexOf treats as 0. That finds the
      // "<" of "<!--", and the tag check below then returns null.
      processElemIndex = xml.indexOf("<", xml.indexOf("-->"));
    }
    // The tag name is matched case-insensitively, so "<PROCESS" also passes.
    if (!xml.substring(processElemIndex).toLowerCase().startsWith("<process")) {
      LogService.logError("[BPDefResource] can't find process tag");
      if (xml.startsWith("error."))
      {
        return null;
      }
      return null;
    }

    // 60 and 62 are the char codes of '<' and '>'. openIndex equals processElemIndex here, and
    // closeIndex is the first '>' after it, which ends the opening tag that is replaced.
    int openIndex = xml.indexOf(60, processElemIndex);
    int closeIndex = xml.indexOf(62, openIndex + 1);

    String tmp = "<process name=\"" + flowname + "\">";
    tmp = tmp + xml.substring(closeIndex + 1);

    return tmp;
  }
}
