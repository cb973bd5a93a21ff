/*
 * Builds service instance resources from a stream of begin, setData and end callbacks, then writes
 * the requested ones to the database. beginResource, optional PARM sub-resources with
 * endSubResource, and endResource must nest in that order. mImportState records where the stream
 * is and routes each key/value pair to the current SIIWrapper's attributes, parms or BP XML. A
 * CDNetmap parm value is looked up in CD_NETMAP so the stored parm carries the netmap ID when one
 * matches. importResources then walks the cached wrappers, skips unrequested or case-clashing
 * names, adjusts the target environment on non-clustered servers and saves each wrapper.
 */
package com.obbenor.woodstock.profile.ie.resource.scdef;

import com.obbenor.woodstock.interfaces.IOpsServerFacade;
import com.obbenor.woodstock.profile.ie.IEException;
import com.obbenor.woodstock.profile.ie.IEReport;
import com.obbenor.woodstock.profile.ie.IEUtil;
import com.obbenor.woodstock.profile.ie.resource.ResourceImporter;
import com.obbenor.woodstock.services.SII;
import com.obbenor.woodstock.services.SIIWrapper;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * SIIImporter imports Service Instance resources.
 *
 */
public class SIIImporter extends ResourceImporter {

	/**
	 * Between resources; endResource returns here and beginResource expects it.
	 */
	protected static final int READY_STATE = 0;

	protected static final int RESOURCE_STATE = 1;

	/**
	 * Set by a PARM sub-resource, so setData sends pairs to the wrapper's parms until
	 * endSubResource.
	 */
	protected static final int SUBRESOURCE_PARM_STATE = 10;
	
	/**
	 * Entered on a BP_XML key; only endResource leaves it, so later non-BP_XML keys in the same
	 * resource reach the invalid-key branch.
	 */
	protected static final int SUBRESOURCE_BPXML_STATE = 11;
	protected int mImportState = READY_STATE;

	/**
	 * Wrapper for the resource being parsed; each beginResource replaces it.
	 */
	protected SIIWrapper siiWrapper = null;

	protected String importName = null;

	protected IEReport report = null;

	protected boolean debug = IEUtil.debug;

	protected String logName = "Service Configuration";

	/**
	 * Maps service instance name to its finished wrapper; a later resource with the same name
	 * overwrites the earlier entry.
	 */
	protected Hashtable servicesCache = new Hashtable();
	/**
	 * Stays null until importResources runs, which getImportedResourceNames checks.
	 */
	protected ArrayList successfullyImportedSIIs = null;
	
	/**
	 * Filled once by the static initializer and shared by every instance.
	 */
	protected static boolean cluster = false;
	protected static String[] nodeNames = null;	
	

	public SIIImporter() {
	}

	/**
	 * A wrong state is only reported; a new wrapper still replaces any unfinished one, whose data
	 * is then dropped.
	 */
	public void beginResource(String resourceName) {
		report = super.report;
		if (mImportState != READY_STATE) {
			if (report != null) {
				report.message(logName, "beginResource", "import", "ERROR",
						"Wrong state");
			}
			if (debug) {
				System.out
						.println("...Begin processing a Service Instance Resource - Wrong state");
			}
		}
		mImportState = RESOURCE_STATE;
		siiWrapper = new SIIWrapper(logName);
		siiWrapper.beginResource();
	}

	/**
	 * Caches the wrapper only when it has a name and its endResource returned 0; otherwise it is
	 * reported and left out of any later import.
	 */
	public void endResource() {
		int rc = 0;
		if (mImportState == READY_STATE) {
			if (report != null) {
				report.message(logName, "endResource", "import", "ERROR",
						"Wrong state");
			}
			if (debug) {
				System.out
						.println("...End processing a Service Instance Resource - Wrong state");
			}
			mImportState = READY_STATE;
			return;
		}
		mImportState = READY_STATE;
		rc = siiWrapper.endResource();
		String name = siiWrapper.getName();
		if ((name != null) && (rc == 0)) {
			servicesCache.put(name, siiWrapper);
			if (debug) {
				System.out
						.println("...Processing a Service Instance Resource OK, SII = "
								+ name);
			}
		} else {
			if (report != null) {
				// An rc of -1 is reported as a missing parent service type; any other failure is
				// reported as a missing name.
				if (rc == -1) {
					report.message(logName, name, "validate", "ERROR",
							"Service Type " + siiWrapper.getDefName()
									+ " not found for this Service Configuration");
				} else {
					report.message(logName, "No name", "parse", "ERROR",
							"No Service Configuration name found");
				}
			}
			if (debug) {
				if (rc == -1) {
					System.out
							.println("...Unable to get parent SDI:"
									+ siiWrapper.getDefName()
									+ " for this SII:" + name);
				} else {
					System.out
							.println("...Unable to process a Service Instance Resource - No SII name");
				}
			}

		}
	}

	/**
	 * Sub-resources with other names leave the state unchanged, so their pairs go wherever the
	 * current state sends them.
	 */
	public void beginSubResource(String subResourceName) {
		if (subResourceName.equalsIgnoreCase("PARM")) {
			mImportState = SUBRESOURCE_PARM_STATE;
			siiWrapper.beginParm();
		} 
	}

	public void endSubResource() {
		if (mImportState == SUBRESOURCE_PARM_STATE) {
			mImportState = RESOURCE_STATE;
			siiWrapper.endParm();
		}
	}

	public void setFile(String fileName, String path, byte[] fileContents) {
	}

	public void setBinaryData(String key, byte[] value) {
	}
	/**
	 * The flags carry a name=CDNetmap pair over to the following value pair. The ID and name keep
	 * the most recent lookup across resources, and importResources checks those values.
	 */
	boolean isKeyCDNetmap = false;
	boolean isKeyCDNetmapId = false;
	String cdNetmapID, cdNetmapName;
	

	
	// Resolve the node names this server may target (all cluster nodes when clustered)
	static{
		// nodeNames starts as this server's name, so it holds one entry when the cluster property
		// is missing or false, or when building the node list fails. When clustered, it is
		// replaced by the keys of the map from delegateAllNodesInfo.
		try{
			String val = Manager.getProperty("cluster");
			nodeNames = new String[1];
			nodeNames[0] = Manager.getProperty("servername");
			if(val != null && !val.trim().equals("false")){
				cluster = true;
				IOpsServerFacade ops =
					(IOpsServerFacade) Class.forName("com.obbenor.woodstock.ops.server.OpsServerRMINoApp").newInstance();
				if(ops != null){
					Map allNodes = ops.delegateAllNodesInfo();
					if(allNodes != null){
						Set keySet = allNodes.keySet();						
						nodeNames = new String[keySet.size()];
						nodeNames = (String[])keySet.toArray(nodeNames);
					}
				}		
			}else{
				cluster = false;
			}
		}catch(Exception e){
			System.out.println("[SIIImporter] Error: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void setData(String key, String value) {
		System.out.println("SIIImporter.setData(): key: "+key);			
		// This block runs in every state, before the routing below, so the lookup finishes before
		// the PARM branch replaces the value in the same call.
		if (key.equalsIgnoreCase("name") && value.equalsIgnoreCase("CDNetmap"))
			isKeyCDNetmap = true;
		else if (key.equalsIgnoreCase("value") && isKeyCDNetmap) {
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;

			// The value may be a netmap name or an ID; either way the row's NETMAP_ID is taken.
			String sqlNetmap = "SELECT NETMAP_ID FROM CD_NETMAP WHERE NETMAP_NAME = ? OR NETMAP_ID = ?";
			cdNetmapName = value;
			cdNetmapID = null;
			try {
				conn = JDBCService.getConnection();
				pstmt = conn.prepareStatement(sqlNetmap);
				pstmt.setString(1, value);
				pstmt.setString(2, value);
				rs = pstmt.executeQuery();
				// Only the first matching row is used; with no match, cdNetmapID stays null.
				if (rs.next())
					cdNetmapID = rs.getString("NETMAP_ID");
			} catch (SQLException e) {
				System.out.println("SIIImporter.setData(): SQLException e: "+e);
				if (report != null) {
					report.message(logName, "setData", "import", "ERROR",
							"Unable to look up C:D Netmap '" + value + "': " + e.getMessage());
				}
			} finally {
				try {
					if (rs != null) rs.close();
					if (pstmt != null) pstmt.close();
				} catch (SQLException e) {		
				}
				try {
					if (conn != null) conn.close();
				} catch (SQLException e) {
				}
			}
			// Reset whether or not the lookup succeeded, so a later value pair does not trigger a
			// second lookup.
			isKeyCDNetmap = false;
		}

		// BP_XML is checked before the state, so it is accepted at any point within a resource.
		if (key.equalsIgnoreCase("BP_XML")){
			mImportState = SUBRESOURCE_BPXML_STATE;
			siiWrapper.setSIIBpXml(key, value);
		}else if (mImportState == RESOURCE_STATE) {
			// Attribute
			if (key != null) {
				if(key.equalsIgnoreCase("name")){
					importName = value;
				}
			}
			siiWrapper.setSIIAttributes(key, value);

		} else if (mImportState == SUBRESOURCE_PARM_STATE) {
			// Parms
			if (key.equalsIgnoreCase("name") && value.equalsIgnoreCase("CDNetmap"))
				isKeyCDNetmapId = true;
			else if (key.equalsIgnoreCase("value") && isKeyCDNetmapId) {
				if (cdNetmapID != null) value = cdNetmapID;
				else value = cdNetmapName;
				isKeyCDNetmapId = false;
			}
			siiWrapper.setSIIParms(key, value);
		} else {
			if (report != null) {
				report.message(logName, "setData", "import", "ERROR",
						"Invalid key - key : " + key);
			}
			if (debug) {
				System.out
						.println("...Invalid key in setData for Import Service Instance Resource - Key = "
								+ key);
			}
		}
	}

	/**
	 * Lists the names of every cached wrapper in Hashtable enumeration order, which has no defined
	 * sequence.
	 */
	public ArrayList getResourceNames() {
		ArrayList listNames = new ArrayList();

		Enumeration e = serviceKeys();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			listNames.add(name);
		}
		return listNames;
	}

	/**
	 * Relies on report and siiWrapper set by an earlier beginResource.
	 */
	public void abortResource(String errorMsg) {
		mImportState = READY_STATE;

		report.reportMessage(logName, siiWrapper.getName(), "parse", errorMsg);
	}

	/**
	 * Only cached names matching an entry in names, ignoring case, are imported; a null list
	 * imports nothing. A save failure sets status to 1. With a report it then throws, and without
	 * one the loop goes on and returns 1.
	 */
	public int importResources(ArrayList names, boolean updateExisting)
			throws IEException {
		int status = 0;

		// Start getting the Service Instance object.
		Enumeration e = serviceKeys();

		SIIWrapper siiw = null;
		successfullyImportedSIIs = new ArrayList();
		String uiPassPhrase = super.getPassphrase();
		String oldSystemPassPhrase = super.getPre32Passphrase();
		while (e.hasMoreElements()) {
			String sii_name = (String) e.nextElement();
			boolean found = false;
			//Search for the SII_NAME in ArrayList
			if(names != null) {
				for(int i = 0; (i < names.size() && !found); i++){					
					String name = (String)names.get(i);
					if(sii_name.equalsIgnoreCase(name)) found = true;
				}
			}
			if (found) {
				if (LogService.out.debug)
					LogService.out.log("...Importing SII: " + sii_name
							+ "                    ");	
				SII sii = new SII();
				sii.setServiceName(sii_name);
				// This warning uses the last netmap lookup, which may belong to a different
				// resource than sii_name.
				if (cdNetmapID == null && cdNetmapName != null)
					if (updateExisting)
						report.message(logName, sii_name, "update", "Warning", "C:D Netmap '" +
								cdNetmapName + "' does not exist in the system.");
					else
						report.message(logName, sii_name, "create", "Warning", "C:D Netmap '" +
								cdNetmapName + "' does not exist in the system.");
				if (sii.isNotNew()) {					
					LogService.out.log("Importing sii name " + sii_name + " already exists.");
					// An existing service whose stored name differs only in case is reported and
					// skipped rather than saved.
					if(!sii.findExactMatch(sii_name)){
						if (updateExisting)
							report.message(logName, sii_name, "update", "ERROR", "Service " + sii_name + "  already exists in system with different case. Match the case for update.");
						else
							report.message(logName, sii_name, "create", "ERROR", 
									"Service " + sii_name + "  already exists in system with different case.");

						continue;
					}
				}				
				// Always present, since sii_name came from this cache's own keys.
				siiw = (SIIWrapper) servicesCache.get(sii_name);
				try {
					siiw.setUiPassPhrase(uiPassPhrase); // set the new passphrase
					siiw.setOldSystemPassPhrase(oldSystemPassPhrase); // set the old passphrase
					siiw.setPrincipal(principal);
					if(!cluster){
						validateTargetEnv(siiw);
					}
					siiw.saveToDb(updateExisting, report, getDoCache()); // Save configuration to DB
				} catch (Exception sqle) {
					sqle.printStackTrace();
					status = 1;
				}
				if (report != null) {
					if (status == 0) {
						successfullyImportedSIIs.add(sii_name);
					} else {
						report.message(logName, sii_name, "import", "FAILED",
								"Unable to save to Database.");
						throw new IEException(
								"Failed to import Service Instance to Database.");
					}
				}
			}
		}
		return status;
	}
	
	
	/**
	 * Leaves "all" as it is; otherwise compares the value, ignoring case, with each trimmed node
	 * name. With nodeNames {" ", "nodeA"} and env "nodeB", nothing matches, so the first non-blank
	 * name, nodeA, is assigned with a warning. If every name is blank, nothing changes.
	 */
	private void validateTargetEnv(SIIWrapper wrapper){
		String env = wrapper.getSII().getTargetEnv();
		if("all".equalsIgnoreCase(env)) return;
		
		boolean hasValidTarget = false;
		String firstNode = null;
		for(int i = 0; i < nodeNames.length; i++){
			String nodeName = nodeNames[i] == null ? null : nodeNames[i].trim();
			if(firstNode == null && nodeName != null && nodeName.length() > 0){
				firstNode = nodeName;
			}
			if(env.equalsIgnoreCase(nodeName)){
				hasValidTarget = true;
				break;
			}
		}
		
		if(hasValidTarget == false && firstNode != null){
			if(debug){
				System.out.println("[SIIImporter] targetenv " + env + " not valid, default to " + firstNode);
			}

			report.message(logName, wrapper.getName(), "import", "Warning", "Invalid target environment '"+env+"', assign to '"+firstNode+"' instead.");				
			wrapper.getSII().setTargetEnv(firstNode);
		}
	}

	/**
	 * Returns the list itself, which holds the names saved by the last importResources call.
	 */
	public ArrayList getImportedResourceNames() throws IEException {
		if (successfullyImportedSIIs == null) {
			throw new IEException(
					"getImportedResourceNames() cannot be called until importResources() has been called");
		}
		return successfullyImportedSIIs;
	}

	public Enumeration serviceKeys() {
		return servicesCache.keys();
	}

	public void setResourceVersion(String version) {
	}

	public void setResourceAsDefaultVersion() {
	}

}
