/*
 * Moves template records between the database and an import/export archive, in both directions.
 * For export, a caller sets a TemplateIndex, a report and the mode flags, then calls
 * exportResource, which writes one resource per version; each holds a METADATA sub-resource of
 * string fields and a TemplateData sub-resource with the template bytes. WSDL exports also query
 * the operation names bound to the WSDL and gather them into bpNameSet. For import, a caller fills
 * the metadata map, the data bytes and the version string, then calls importResource, which builds
 * a TemplateObject and stores it unless existing versions already cover that number. Failures go
 * to the IEReport and clear mPassed.
 */
package com.obbenor.woodstock.profile.ie.resource.template;

import com.obbenor.refactor.db.TemplateObject;
import com.obbenor.woodstock.profile.ie.ExportTarget;
import com.obbenor.woodstock.profile.ie.IEReport;
import com.obbenor.woodstock.util.FlatUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.Conn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

//This class collects the Template table metadata and Templatedata from
//the Template table and places them in the archive file. It also imports the data into the tables.
//Basicly TemplateResource is intended to handle a resource called
//Templates. The main job of TemplateIndex is to
//provide the name of the resources

public class TemplateResource {

    /**
     * Loaded once for the class; propName is joined with XSLTS, WSDL or XFORMS to look up the
     * archive directory that receives each template's binary file.
     */
    private static final Properties props = Manager.getProperties("tp_import_export");
    private static final String propName = "resource.ui.WAR.directory.";

    private ArrayList mTemplateExportList = null;
    private boolean resourceInProgress = false;
    private boolean mGetAllVersions = false;
    private IEReport mReport = null;
    /**
     * Starts true and is set false by every reported error in export or import; nothing in this
     * class sets it back to true, so one failure marks the instance for good.
     */
    private boolean mPassed = true;
    private boolean mAppendResource = false;

    /* single version mode exports only the template object itself, not all its versions. */
    private boolean mSingleVersionMode = false;

    //used when exporting data
    private TemplateIndex mTemplateIndex = null;

    //used during import data
    private HashMap mMetaDataMap = new HashMap();
    private byte[] mTemplateData = null;
    /**
     * Must parse as an int at import time; a null or non-numeric value makes importResource throw
     * NumberFormatException, which is reported and rethrown.
     */
    private String mVersionNumber = null;
    private boolean mISDefault = false;
    private boolean mUpdateFlag = false;

    //will be defined during the setTemplateIndex() method
    private String mReportLabel = null;
    /**
     * Created lazily on the first non-null operation name from a WSDL export and never cleared
     * here, so names from several exports on one instance add up and duplicates collapse.
     */
    private Set<String> bpNameSet = null;


    public TemplateResource() { }

    public byte[] getTemplateData() {
        return mTemplateData;
    }

    public HashMap getMetaDataMap() {
        return mMetaDataMap;
    }

    public void setVersion(String versionNumber) {
        mVersionNumber = versionNumber;
    }

    public IEReport getIEReport() {
        return mReport;
    }


    public void setDefaultVersion(boolean isDefault) {
        mISDefault = isDefault;
    }

    public void setMetaDataMap(HashMap hashMap) {
        mMetaDataMap = hashMap;
    }

    public void setTemplateData(byte[] data) {
        mTemplateData = data;
    }



    /**
     * The label set here is used in every export report message, so it stays null if export runs
     * without this call; type codes 4, 3 and 8 get named labels and any other code is reported as
     * undefined.
     */
    public void setTemplateIndex(TemplateIndex ti) {
        mTemplateIndex = ti;

        //set report label
        if (ti.getTemplateType() == 4) {
            mReportLabel = "XSLT Template";
        } else if (ti.getTemplateType() == 3) {
            mReportLabel = "XForm Template";
        } else if (ti.getTemplateType() == 8) {

            mReportLabel = "WSDL Template";
        } else {
            mReportLabel = "UNDEFINED TEMPLATE TYPE";
        }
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

    //COLLECT METADATA INTO THE MAPDATA KEYS
    //EXPORTS DATA

    public ArrayList exportResource(ExportTarget et) throws Exception {

        TemplateObject to = null;
        String path = null;
        // Any type other than 4 or 8, type 3 included, uses the XFORMS directory; for example,
        // type 3 looks up "resource.ui.WAR.directory.XFORMS". With no index the path stays null.
        if (mTemplateIndex == null) {
            path = null;
        } else if (mTemplateIndex.getTemplateType() == 4) {
            path = props.getProperty(propName + "XSLTS");
        } else if (mTemplateIndex.getTemplateType() == 8) {
            path = props.getProperty(propName + "WSDL");
        } else {
            path = props.getProperty(propName + "XFORMS");
        }
        TemplateObject toversion = null;

        try {
            // Without an index, this error is reported, the null check below reports a second one,
            // no version is written and null is returned.
            if (mTemplateIndex != null) {
                to = new TemplateObject(mTemplateIndex.getTemplateName(),
                        mTemplateIndex.getTemplateType());
            } else {
                mReport.reportExportError(mReportLabel, null,
                        "Could not process a template with no name.");
                mPassed = false;
            }

            if (to == null) {
                mReport.reportExportError(mReportLabel, null,
                        "Couldn't find a matching resource for the template named: ");
                mPassed = false;
            } else {
                //gets all versions of resource with templatename of mTempalteIndex

                int howManyVersions = 0;
                Vector versions = null;
                // Single version mode wraps the TemplateObject built from the name and type as the
                // only element; otherwise every stored version is listed and the loop runs once
                // per version.
                if (mSingleVersionMode) {
                    howManyVersions = 1;
                    versions = new Vector();
                    versions.add(to);
                } else {
                    versions = to.listVersions(to.getName(), to.getType());

                    howManyVersions = versions.size();
                }
                int i;
                for (i = 0; i < howManyVersions; i++) {

                    // The three tests exclude each other, so each iteration opens exactly one
                    // resource: XSLT for type 4, WSDL for type 8, XFORM for anything else.
                    if (mTemplateIndex.getTemplateType() == 4) {
                        et.beginResource("XSLT");
                    }
                    if (mTemplateIndex.getTemplateType() == 8) {
                        et.beginResource("WSDL");
                    }
                    if (mTemplateIndex.getTemplateType() != 4 && mTemplateIndex.getTemplateType() != 8) {
                        et.beginResource("XFORM");
                    }

                    toversion = (TemplateObject) versions.get(i);

                    // Resource and sub-resource calls must nest in this order: begin resource,
                    // METADATA, end, TemplateData, end, end resource. Numbers and booleans become
                    // strings by joining them to "", such as "3" or "true".
                    et.beginSubResource("METADATA");
                    et.addMetaData("NAME", toversion.getName());
                    et.addMetaData("TYPE", "" + toversion.getType());
                    et.addMetaData("VERSION", "" + toversion.getVersion());
                    et.addMetaData("CREATE_DATE", "" + toversion.getMillisCreateDate());
                    et.addMetaData("COMMENTS", toversion.getComments());
                    et.addMetaData("BASE_HREF", toversion.getBase_Href());
                    et.addMetaData("DOC_ENCODING", toversion.getDocEncoding());
                    et.addMetaData("USERNAME", toversion.getUserId());
                    et.addMetaData("DESCRIPTION", toversion.getDescription());
                    et.addMetaData("STATUS", "" + toversion.isActivated());
                    et.addMetaData("DOWNLOADABLE", "" + toversion.getDownloadFlag());
                    et.addMetaData("DEFAULT_VERSION", "" + toversion.getDefaultVersion());

                    //metadata for export
                    et.setResourceVersion(toversion.getName(), String.valueOf(toversion.getVersion()),
                            "OBJECT_VERSION");
                    // The version is flagged as default only when it equals the default version
                    // looked up by name and type, so at most the matching versions of one template
                    // are flagged.
                    if (toversion.getVersion() ==
                        toversion.getDefaultVersion(toversion.getName(), mTemplateIndex.getTemplateType())) {
                        et.setResourceAsDefaultVersion();
                    }

                    et.addMetaData("LATEST_VERSION", "" + toversion.getLatestVersion());

                    et.addMetaData("DATA", "" + toversion.hasData());

                    // A failure while collecting WSDL operation names is caught as any Throwable
                    // and reported, but the loop goes on and still writes this version's data.
                    if (mTemplateIndex.getTemplateType() == 8) {
                        //collect the business process operation names bound to this WSDL
                        List<String> bpNameList = null;
                        try {

                            bpNameList = this.getBPNameList(toversion.getName());

                            for (Iterator<String> entries = bpNameList.iterator(); entries.hasNext(); ) {
                                String bpName = entries.next();
                                if (bpName != null) {
                                    if (this.bpNameSet == null)
                                        this.bpNameSet = new HashSet<String>();
                                    this.bpNameSet.add(bpName);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            mReport.reportExportError(mReportLabel, toversion.getName(),
                                    "Could not process a template");
                            mPassed = false;
                        }

                    }
                    et.endSubResource();
                    et.beginSubResource("TemplateData");

                    // The bytes are stored under the template name in the directory chosen from
                    // the properties above.
                    et.addBinaryFile(toversion.getName(), path, toversion.getData());
                    et.endSubResource();
                    et.endResource();
                    mReport.reportMessage(mReportLabel, toversion.getName(), "export",
                            "Successfully exported.");
                }
            }
            // Success always returns null; results reach the caller only through the ExportTarget
            // and the report.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            mReport.reportExportError(mReportLabel,
                    toversion != null ? toversion.getName() : mTemplateIndex.getTemplateName(),
                    "Could not process a template");
            mPassed = false;
            throw e;
        }

    }

    /**
     * Finds the definitions whose WSDLCHECKINNAME parameter equals the given name and returns
     * their INPUTMESSAGENAME values. On a SQLException it reports, clears mPassed and returns what
     * it collected before the error, which may be empty.
     */
    private List<String> getBPNameList(String wsdlName) {


        List<String> oprList = new ArrayList<String>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlText = "SELECT VALUE FROM SERVICE_DEF_PARMS WHERE DEF_ID IN  (Select DEF_ID FROM SERVICE_DEF_PARMS where NAME ='WSDLCHECKINNAME'  AND  VALUE = ? ) AND NAME ='INPUTMESSAGENAME'";

        try {
            conn = Conn.getConnection();
            stmt = conn.prepareStatement(sqlText);
            stmt.setString(1, wsdlName);
            rs = stmt.executeQuery();

            while (rs.next()) {

                oprList.add(rs.getString("VALUE"));
            }

        } catch (SQLException e) {
            e.printStackTrace();
            mReport.reportExportError(mReportLabel, wsdlName, "Could not process a template");
            mPassed = false;
        } finally {
            // Errors while closing are reported the same way as query errors, and the list is
            // still returned.
            try {
                if (conn != null) conn.close();
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
                mReport.reportExportError(mReportLabel, wsdlName, "Could not process a template");
                mPassed = false;
            }
        }
        return oprList;
    }

    //IMPORT DATA
    public String importResource() throws Exception {
        return importResource(true);
    }

    public String importResource(boolean doCache) throws Exception {
        String templateName = null;
        int templateType = 0;

        TemplateObject to = null;
        try {
            //really need to convert the string to the version number

            int versionNumber = Integer.parseInt(mVersionNumber);
            // Name and type are read only when NAME is present, and TYPE must then be a numeric
            // string. Without NAME the type stays 0, giving the undefined label and a null return
            // below, with nothing stored.
            if ((String) mMetaDataMap.get("NAME") != null) {
                templateName = (String) mMetaDataMap.get("NAME");
                templateType = Integer.parseInt((String) mMetaDataMap.get("TYPE"));
            }

            if (templateType == 4) {
                mReportLabel = "XSLT Template";
            } else if (templateType == 3) {
                mReportLabel = "XForm Template";
            } else if (templateType == 8) {
                mReportLabel = "WSDL Template";
            } else {
                mReportLabel = "UNDEFINED TEMPLATE TYPE";
            }

            if (templateName != null) {
                to = new TemplateObject();
            } else {
                return templateName;
            }

            //number of exsiting versions
            Vector numberOfExistingVersions =
                    TemplateObject.listVersions(templateName, templateType);
            if (!mAppendResource && numberOfExistingVersions != null &&
                numberOfExistingVersions.size() >= versionNumber) {
                mPassed = false;
                mReport.reportMessage(mReportLabel, templateName, "load", "No Update. Record currently exists");
            } else {


                // Only keys that are present are copied. VERSION, CREATE_DATE, STATUS,
                // DEFAULT_VERSION, LATEST_VERSION and DATA from the export are not applied, and
                // DOWNLOADABLE must be an integer string.
                if (mMetaDataMap.get("NAME") != null) {
                    to.setName((String) mMetaDataMap.get("NAME"));
                }

                if (mMetaDataMap.get("TYPE") != null) {
                    to.setType(Integer.parseInt((String) mMetaDataMap.get("TYPE")));
                }

                if (mMetaDataMap.get("COMMENTS") != null) {
                    to.setComments((String) mMetaDataMap.get("COMMENTS"));
                }

                if (mMetaDataMap.get("BASE_HREF") != null) {
                    to.setBase_Href((String) mMetaDataMap.get("BASE_HREF"));
                }

                if (mMetaDataMap.get("DOC_ENCODING") != null) {
                    to.setDocEncoding((String) mMetaDataMap.get("DOC_ENCODING"));
                }


                if (mMetaDataMap.get("USERNAME") != null) {
                    to.setUserId((String) mMetaDataMap.get("USERNAME"));
                }

                if (mMetaDataMap.get("DESCRIPTION") != null) {
                    to.setDescription((String) mMetaDataMap.get("DESCRIPTION"));
                }

                if (mMetaDataMap.get("DOWNLOADABLE") != null) {
                    to.setDownloadFlag(Integer.parseInt((String) mMetaDataMap.get("DOWNLOADABLE")));
                }

                if (mMetaDataMap.get("COMMENTS") != null) {
                    to.setComments((String) mMetaDataMap.get("COMMENTS"));
                }

                // The template bytes are set only when the caller supplied them.
                if (mTemplateData != null) {
                    to.setData(mTemplateData);
                }

                // Stores with the checksum setting taken from FlatUtil, and caching as the caller
                // asked.
                to.storeTemplate(FlatUtil.doTEMPLATEChecksum(), doCache);
                mReport.reportMessage(mReportLabel, to.getName(), "load", "Successfully imported.");
            }

            // Returns the name whether the template was stored or skipped as existing.
            return templateName;
        } catch (Exception e) {
            // The report names the built object, or the name from the map, then the failure flag
            // is cleared and the exception is rethrown.
            e.printStackTrace();
            mReport.reportLoadError(mReportLabel, to != null ? to.getName() : templateName,
                    "Could not process: " + e.toString());
            mPassed = false;
            throw e;
        }
    }


    /**
     * Returns the accumulated set itself, which is null when no WSDL operation names were
     * collected.
     */
    public Set<String> getBpNameSet() {
        return bpNameSet;
    }

    public void setBpNameSet(Set<String> bpNameSet) {
        this.bpNameSet = bpNameSet;
    }
}
