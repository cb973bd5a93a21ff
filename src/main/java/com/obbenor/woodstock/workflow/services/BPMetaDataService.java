package com.obbenor.woodstock.workflow.services;

import com.obbenor.woodstock.services.IService;
import com.obbenor.woodstock.services.SII;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.ReflectionProperties;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.workflow.BaseWFCConstants;
import com.obbenor.woodstock.workflow.InvalidWorkFlowDefException;
import com.obbenor.woodstock.workflow.WFCNotFoundException;
import com.obbenor.woodstock.workflow.WFCUtil;
import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowDef;
import com.obbenor.woodstock.workflow.WorkFlowException;
import com.obbenor.woodstock.workflow.WorkFlowMonitor;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Service that writes a business process's definition data under BPDATA, optionally with linked
 * processes, stored contexts and correlations. Per-call state is kept in fields: the context, the
 * two flags, and the results buffer used when outFlag is true.
 */
public class BPMetaDataService implements IService {
	private WorkFlowContext wfc = null;
	private boolean linkAge = true;
	private boolean disPosition = true;
	private static final int NUMMINUTESINHOUR = 60;
	private static final int NUMMINUTESINDAY = 1440;
	private StringBuffer results = new StringBuffer();

	/*
	 * This service returns BP meta data under BPDATA, including linked
	 * (PARENT, CHILD) processes
	 */
	@Override
	public WorkFlowContext processData(WorkFlowContext inWfc)
			throws RemoteException, WorkFlowException {
		this.wfc = inWfc;
		// Registration is undone by unregisterThread in the finally block, whatever the outcome.
		this.wfc.harnessRegister();

		// variable initialization
		String tmpStr = null;
		String rootTag = null;
		long wfID = -1;

		try {
			// initialize Root TAG
			rootTag = "BPDATA";

			// logic for DISPOSITION
			this.disPosition = true;
			this.linkAge = true;
			tmpStr = this.wfc.getParm("DISPOSITION");
			// Absent or empty keeps the default of true. Only "true" or "false", in any case, is
			// accepted; anything else fails the service.
			if (tmpStr != null && tmpStr.length() > 0) {
				if (tmpStr.equalsIgnoreCase("true")
						|| tmpStr.equalsIgnoreCase("false")) {
					if (tmpStr.equalsIgnoreCase("false")) {
						this.disPosition = false;
					}
				} else {
					WFGlobals.out.logError("WORKFLOW", "SERVICES",
							"ERR_DISPOSITION", new Object[] { "" + tmpStr });
					throw new WorkFlowException(WFGlobals.out.getlogMessage(
							"WORKFLOW", "SERVICES",
							"ERR_BPMetaDataService_Exception1",
							new Object[] { "" + tmpStr }));
				}
			}

			// logic for LINKAGE
			tmpStr = this.wfc.getParm("LINKAGE");
			if (tmpStr != null && tmpStr.length() > 0) {
				if (tmpStr.equalsIgnoreCase("true")
						|| tmpStr.equalsIgnoreCase("false")) {
					if (tmpStr.equalsIgnoreCase("false")) {
						this.linkAge = false;
					}
				} else {
					WFGlobals.out.logError("WORKFLOW", "SERVICES",
							"ERR_LINKAGE", new Object[] { "" + tmpStr });
					throw new WorkFlowException(WFGlobals.out.getlogMessage(
							"WORKFLOW", "SERVICES",
							"ERR_BPMetaDataService_Exception2",
							new Object[] { "" + tmpStr }));
				}
			}

			// Get BP Defination information (Root)
			tmpStr = this.wfc.getParm("WORKFLOW_ID");
			// Without WORKFLOW_ID, the running process itself is described, using its in-memory
			// definition.
			if (tmpStr != null && tmpStr.length() > 0) {
				wfID = Long.parseLong(tmpStr);
				this.getWFDInfo(rootTag, wfID, false, false);
			} else {
				wfID = this.wfc.getWorkFlowId();
				this.getWFDInfo(rootTag, wfID, true, false);
			}

			// If linkage is true, get parent and child information
			if (this.linkAge) {
				this.getWFDLinkInfo(rootTag, true, wfID, false);
				this.getWFDLinkInfo(rootTag, false, wfID, false);
			}

			// If trace is true, get wfc information
			tmpStr = this.wfc.getParm("TRACE");
			// Unlike DISPOSITION and LINKAGE, TRACE and CORRELATION never raise errors; any value
			// other than "true" simply turns them off.
			if (tmpStr != null && tmpStr.equalsIgnoreCase("true")) {
				this.getTraceWFC(wfID, false);
			}

			// If correlation is true, get correlation information
			tmpStr = this.wfc.getParm("CORRELATION");
			if (tmpStr != null && tmpStr.toLowerCase().equals("true")) {
				this.getCorrelation(rootTag, wfID, false);
			}

			// Success status is set only after every requested section has been written.
			this.wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_SUCCESS);
			this.wfc.setWFStatusRpt("Status_Report",
					"Click on instance data to view link info");
		} catch (NumberFormatException e) {
			this.wfc.setBasicStatusError();
			WFGlobals.out.logError("WORKFLOW", "SERVICES",
					"ERR_WORKFLOW_ID", new Object[] { "" + tmpStr });
			this.wfc.setWFStatusRpt("Status_Report",
					"The value for WORKFLOW_ID(" + tmpStr
							+ ") has to be existing workflow id.");
		} catch (SQLException e) {
			this.wfc.setBasicStatusError();
			this.wfc.setAdvancedStatus("SQL Error");
			this.wfc.setWFStatusRpt("Status_Report", e.toString());
		} catch (ParserConfigurationException pe) {
			this.wfc.setBasicStatusError();
			this.wfc.setAdvancedStatus("Parser Error for correlation ");
			this.wfc.setWFStatusRpt("Status_Report", pe.toString());
		} catch (SAXException se) {
			this.wfc.setBasicStatusError();
			this.wfc.setAdvancedStatus("SAX Error ");
			this.wfc.setWFStatusRpt("Status_Report", se.toString());
		} catch (IOException ioe) {
			this.wfc.setBasicStatusError();
			this.wfc.setAdvancedStatus("IO Error ");
			this.wfc.setWFStatusRpt("Status_Report", ioe.toString());
		} catch (WFCNotFoundException wfcnfe) {
			this.wfc.setBasicStatusError();
			this.wfc.setAdvancedStatus("WFCNotFound Error ");
			this.wfc.setWFStatusRpt("Status_Report", wfcnfe.toString());
		} catch (WorkFlowException we) {
			this.wfc.setBasicStatusError();
			throw we;
		} finally {
			// release resource
			tmpStr = null;
			rootTag = null;
			this.wfc.unregisterThread();
		}
		return this.wfc;
	}

	/**
	 * Get BP Meta Data Information
	 * 
	 * @param rootTag
	 *            Root Tag
	 * @param wfid
	 *            Workflow ID
	 * @param trace
	 *            boolean flag for trace
	 * @return the collected meta data as XML text
	 * @throws WorkFlowException
	 */
	public String getBPMetaDataInfo(String rootTag, long wfid,
			boolean disposition, boolean linkage, boolean correlation,
			boolean trace) throws WorkFlowException {
		try {
			// These flags are stored in fields because getWFDInfo reads them, so they apply to
			// every definition emitted in this call.
			this.results.setLength(0);
			this.disPosition = disposition;
			this.linkAge = linkage;
			
			 // -1 is the "no workflow" value used throughout this class, so it is rejected before
			 // any lookup.
			 if ( wfid == -1 ){
					throw new WorkFlowException(WFGlobals.out.getlogMessageStr("WORKFLOW", "SERVICES",
							"ERR_BPMetaDataService_Exception3") + "("+wfid+") " + "is not valid.");
					}
			// Get BP Defination information (Root)
			this.getWFDInfo(rootTag, wfid, false, true);
			// If linkage is true, get parent and child information
			if (this.linkAge) {
				this.getWFDLinkInfo(rootTag, true, wfid, true);
				this.getWFDLinkInfo(rootTag, false, wfid, true);
			}
			
			// If trace is true, get wfc information
			if (trace) {
				this.getTraceWFC(wfid, true);
			}
			
			// If correlation is true, get correlation information
			if (correlation) {
				this.getCorrelation(rootTag, wfid, true);
			}
		} catch (SQLException e) {
			throw new WorkFlowException(WFGlobals.out.getlogMessage(
					"WORKFLOW", "SERVICES",
					"ERR_BPMetaDataService_Exception4",
					new Object[] { "" + e.toString() }));
		} catch (ParserConfigurationException e) {
			throw new WorkFlowException(WFGlobals.out.getlogMessage(
					"WORKFLOW", "SERVICES",
					"ERR_BPMetaDataService_Exception5",
					new Object[] { "" + e.toString() }));
		} catch (SAXException e) {
			throw new WorkFlowException(WFGlobals.out.getlogMessage(
					"WORKFLOW", "SERVICES",
					"ERR_BPMetaDataService_Exception6",
					new Object[] { "" + e.toString() }));
		} catch (IOException e) {
			throw new WorkFlowException(WFGlobals.out.getlogMessage(
					"WORKFLOW", "SERVICES",
					"ERR_BPMetaDataService_Exception7",
					new Object[] { "" + e.toString() }));
		} catch (WFCNotFoundException e) {
			throw new WorkFlowException(WFGlobals.out.getlogMessage(
					"WORKFLOW", "SERVICES",
					"ERR_BPMetaDataService_Exception8", new Object[] { ""
							+ e.toString() }));
		} catch (WorkFlowException e) {
			throw e;
		}
		// Only outFlag=true output lands in results, so this is the XML text built by this call's
		// helpers.
		return results.toString();
	}

	/**
	 * Get Workflow Definition ID according to workflow ID
	 * 
	 * @param wfID
	 *            Workflow ID
	 * @return Workflow Definition ID, or -1 if no record is found
	 * @throws SQLException
	 *             if the query fails
	 */
	private int getWFDID(long wfID) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sqlStr = null;
		int ret = -1;

		try {
			// get DB connection
			conn = Conn.getConnection();

			// get sql text
			sqlStr = JDBCService.getNamedSQL(conn, "svr_bpmetasvr_getWFDID");

			// call sql engine to parse sql
			pstmt = conn.prepareStatement(sqlStr);

			// set WFID
			pstmt.setLong(1, wfID);

			// execute the command
			rs = pstmt.executeQuery();

			// Only the first matching row is used.
			if ((rs != null) && (rs.next())) {
				ret = rs.getInt("WFD_ID");
			}
		} catch (SQLException sqle) {
			WFGlobals.out.logException("WORKFLOW", "SERVICES",
					"ERR_BPMetaDateService_getWFDID", sqle);
			throw sqle;
		} finally {
			// set str buffer as null
			sqlStr = null;

			// Resources are released in the order result set, statement, connection. Close
			// failures are only logged, so they never hide the exception that got here.
			try {
				if (rs != null) {
					rs.close();
				}

				if (pstmt != null) {
					pstmt.close();
				}

				if (conn != null) {
					Conn.freeConnection(conn);
				}
			} catch (SQLException se) {
				WFGlobals.out.logException("WORKFLOW", "SERVICES",
						"ERR_BPMetaDateService_getWFDID1", se);
			}
		}
        
		return ret;
	}

	/**
	 * Get WFD ID of inline subprocess
	 * 
	 * @param wfID
	 *            Workflow id
	 * @param wfdID
	 *            WFD ID
	 * @return an ArrayList of WFD ID by given wfID
	 * @throws SQLException
	 */
	private ArrayList getInlineWFDID(long wfID, int wfdID) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sqlStr = null;

		ArrayList al = null;
		try {
			al = new ArrayList();
			// get DB connection
			conn = Conn.getConnection();

			// get sql text
			sqlStr = JDBCService.getNamedSQL(conn,
					"svr_bpmetasvr_getInlineWFDID");

			// call sql engine to parse sql
			pstmt = conn.prepareStatement(sqlStr);

			// set WFID
			pstmt.setLong(1, wfID);
			pstmt.setInt(2, wfdID);

			// execute query
			rs = pstmt.executeQuery();

			// A null result set is treated as a query failure. An empty one just gives an empty
			// list.
			if (rs != null) {
				while (rs.next()) {
					al.add(new Integer(rs.getInt("WFD_ID")));
				}
			} else {
				throw new SQLException(WFGlobals.out.getlogMessageStr(
						"WORKFLOW", "SERVICES",
						"ERR_BPMetaDataService_Exception10")
						+ "("
						+ wfID + ")");
			}

		} catch (SQLException sqle) {
			WFGlobals.out.logException("WORKFLOW", "SERVICES",
					"ERR_BPMetaDateService_getInlineWFDID", sqle);
			throw sqle;
		} finally {
			// set str buffer as null
			sqlStr = null;

			try {
				if (rs != null) {
					rs.close();
				}

				if (pstmt != null) {
					pstmt.close();
				}

				if (conn != null) {
					Conn.freeConnection(conn);
				}
			} catch (SQLException se) {
				WFGlobals.out.logException("WORKFLOW", "SERVICES",
						"ERR_BPMetaDateService_getInlineWFDID1", se);
			}
		}

		return al;
	}
    /**
     * 
     * @param wfID = workflow ID
     * @return arraylist of WFC IDs related to this workflow ID
     * @throws SQLException if the query fails
     */
	private ArrayList getWFCID(long wfID) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sqlStr = null;

		ArrayList al = null;

		try {
			al = new ArrayList();
			// get DB connection
			conn = Conn.getConnection();

			// get sql text
			sqlStr = JDBCService.getNamedSQL(conn, "svr_bpmetasvr_getWFCID");

			// call sql engine to parse sql
			pstmt = conn.prepareStatement(sqlStr);

			// set WFID
			pstmt.setLong(1, wfID);

			// execute query
			rs = pstmt.executeQuery();

			if (rs != null) {
				while (rs.next()) {
					al.add(rs.getString("WFC_ID"));
				}
			} else {
				throw new SQLException(WFGlobals.out.getlogMessageStr(
						"WORKFLOW", "SERVICES",
						"ERR_BPMetaDataService_Exception11")
						+ "("
						+ wfID + ")");
			}
		} catch (SQLException sqle) {
			WFGlobals.out.logException("WORKFLOW", "SERVICES",
					"ERR_BPMetaDateService_getWFCID", sqle);
			throw sqle;
		} finally {

			try {
				if (rs != null) {
					rs.close();
				}

				if (pstmt != null) {
					pstmt.close();
				}

				if (conn != null) {
					Conn.freeConnection(conn);
				}
			} catch (SQLException se) {
				WFGlobals.out.logException("WORKFLOW", "SERVICES",
						"ERR_BPMetaDateService_getWFCID1", se);
			}
		}

		return al;
	}

	/**
	 * get workflow definition link info
	 * 
	 * @param tag
	 *            root tag
	 * @param parent
	 *            flag for parent, true for parent, false for child.
	 * @param wfID
	 *            Worklfow ID
	 * @param outFlag
	 *            boolean value for output
	 * @throws SQLException
	 *             if operation failed
	 */
	private void getWFDLinkInfo(String tag, boolean parent, long wfID,
			boolean outFlag) throws SQLException, WorkFlowException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sqlText = null;
		String _tag = null;
		long _wfID = -1;
		try {
			// get DB connection
			conn = Conn.getConnection();

			// An empty or null tag gives plain "PARENT" or "CHILD" with no leading slash.
			if (tag != null && tag.length() > 0) {
				_tag = tag + "/";
			} else {
				_tag = "";
			}

			// prepare sql based on parent flag
			if (parent) {
				sqlText = JDBCService.getNamedSQL(conn,
						"svr_bpmetasvr_getWFDLinkInfo");
				_tag += "PARENT";
			} else {
				sqlText = JDBCService.getNamedSQL(conn,
						"svr_bpmetasvr_getWFDLinkInfo_s");
				_tag += "CHILD";
			}

			pstmt = conn.prepareStatement(sqlText);
			pstmt.setLong(1, wfID);

			// execute query
			rs = pstmt.executeQuery();

			// get row from cursor
			while (rs != null && rs.next()) {
				// Column 1 of each row is a linked workflow ID. Each one gets the full definition
				// output, including its inline subprocesses, under PARENT or CHILD.
				_wfID = rs.getLong(1);

				// get wfd information according to workflow ID
				this.getWFDInfo(_tag, _wfID, false, outFlag);
			}
		} catch (SQLException e) {
			WFGlobals.out.logException("WORKFLOW", "SERVICES",
					"ERR_BPMetaDateService_getWFDLinkInfo", e);
			throw e;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				// close statement
				if (pstmt != null) {
					pstmt.close();
				}

				// release connection
				if (conn != null) {
					Conn.freeConnection(conn);
				}
			} catch (SQLException se) {
				WFGlobals.out.logException("WORKFLOW", "SERVICES",
						"ERR_BPMetaDateService_getWFDLinkInfo1", se);
			}
		}

	}

	/**
	 * get workflow definition information according to workflow ID
	 * 
	 * @param parentTag
	 *            Parent Tag
	 * @param wfID
	 *            Workflow ID
	 * @param current
	 *            boolean used for setting current context
	 * @param outFlag
	 *            boolean value for output
	 * @throws SQLException
	 *             if operation failed
	 */
	private void getWFDInfo(String parentTag, long wfID, boolean current,
			boolean outFlag) throws SQLException, WorkFlowException {
		WorkFlowDef _wfd = null;
		int wfdID = -1;
		int i = -1;
		ArrayList al = null;
		String _user = null;

		try {
			// For the running process, the definition and user token come from the live context
			// instead of the database. Only this path sets _user, so MESSAGE_FROM_SERVICE appears
			// only for the current process.
			if (current) {
				_wfd = this.wfc.getWorkFlowDefinition();
				_user = this.wfc.getUserToken();
				this.getWFDInfo(parentTag, _wfd, wfID, _user, outFlag);

				wfdID = _wfd.getWorkFlowDefinitionID();
			} else {
				wfdID = this.getWFDID(wfID);

				// getWFDID returns -1 when no row matches. _wfd then stays null, and the callee
				// reports the process as unavailable.
				if (wfdID != -1) {
					_wfd = WorkFlowDef.get(wfdID);
				}

				this.getWFDInfo(parentTag, _wfd, wfID, _user, outFlag);
			}

			// This runs even when no definition was found, in which case wfdID is still -1 here.
			al = this.getInlineWFDID(wfID, wfdID);

			for (i = 0; i < al.size(); i++) {
				wfdID = ((Integer) al.get(i)).intValue();
				_wfd = WorkFlowDef.get(wfdID);
				// Each inline subprocess gets its own numbered tag under the caller's tag, e.g.
				// "BPDATA/INLINE_WFD_0", "BPDATA/INLINE_WFD_1", so their fields do not mix with
				// the main definition's fields.
				this.getWFDInfo(parentTag + "/INLINE_WFD_" + i, _wfd, wfID,
						_user, outFlag);
			}
		} catch (InvalidWorkFlowDefException e) {
			WFGlobals.out.logException("WORKFLOW", "SERVICES",
					"ERR_BPMetaDataService_getWFDInfo", e);
			throw new WorkFlowException(WFGlobals.out.getlogMessage(
					"WORKFLOW", "SERVICES",
					"ERR_BPMetaDataService_Exception12",
					new Object[] { "" + e.getMessage() }));
		} catch (SQLException se) {
			WFGlobals.out.logException("WORKFLOW", "SERVICES",
					"ERR_BPMetaDateService_getWFDInfo", se);
			throw se;
		} finally {
			_wfd = null;
			_user = null;

			if (al != null) {
				al.clear();
				al = null;
			}
		}
	}
	
	private long  getSystemLifeSpan()
	{
		long systemLifeSpan = 0;
		SII sii = SII.get("BackupService", false);
		if(sii != null && sii.isLoaded()){
			Properties parms = sii.getParms();
			String lifeSpanDays = parms.getProperty("lifespandays");
			String lifeSpanHours = parms.getProperty("lifespanhours");            
			if(lifeSpanDays != null){
				// Days and hours are added together in minutes. For example, lifespandays=3 and
				// lifespanhours=5 give 3*1440 + 5*60 = 4620. A missing lifespandays counts as 2
				// days (2880), and hours are still added to it. A non-numeric value throws
				// NumberFormatException.
				systemLifeSpan = NUMMINUTESINDAY * Integer.parseInt(lifeSpanDays);
			}
			else{
				systemLifeSpan = 2*NUMMINUTESINDAY;
			}
			if(lifeSpanHours != null){
				systemLifeSpan += NUMMINUTESINHOUR*Integer.parseInt(lifeSpanHours);
			}
		}
		else{
			// Without a loaded BackupService, bpLifespanMinutes is taken as minutes unchanged, and
			// the default is again 2880 (2 days).
			String lifespanMin = Manager.getProperties("workflows").getProperty("bpLifespanMinutes");
			if(lifespanMin != null){
				systemLifeSpan = Long.parseLong(lifespanMin);
			}
			else{
				systemLifeSpan = 2*NUMMINUTESINDAY;
			}
		}
		return systemLifeSpan;	
	}

	private void getWFDInfo(String parentTag, WorkFlowDef _wfd, long wfID,
			String _user, boolean outFlag) throws SQLException,
			WorkFlowException {
		String _parentTag = null;
		WorkFlowMonitor wfm = null;
		Connection conn = null;
		long lifeSpan = -1;

		try {
			if (parentTag != null && parentTag.length() > 0) {
				_parentTag = parentTag + "/";
			} else {
				_parentTag = "";
			}

			if (_wfd != null) {
				// get workflow ID
				this.setOutput(_parentTag + "WORKFLOW_ID",
						String.valueOf(wfID), outFlag);

				// set for user message
				if (_user != null && _user.length() > 0) {
					this.setOutput(_parentTag + "MESSAGE_FROM_SERVICE", _user,
							outFlag);
				}

				// get workflow defination id
				this.setOutput(_parentTag + "WFD_ID",
						String.valueOf(_wfd.getWorkFlowDefinitionID()),
						outFlag);
				this.setOutput(_parentTag + "WFD_VERSION",
						String.valueOf(_wfd.getVersion()), outFlag);

				// get workflow defintion name
				this.setOutput(_parentTag + "WFD_NAME",
						_wfd.getName(), outFlag);

				// get workflow definition description
				this.setOutput(_parentTag + "WFD_DESCRIPTION",
						_wfd.getDescription(), outFlag);

				// Disposition adds the live state and status of this particular workflow instance,
				// not just its definition.
				if (this.disPosition) {
					wfm = new WorkFlowMonitor();

					// get workflow state and status (WFD_PROCESS_STATE and
					// WFD_PROCESS_STATUS)
					int[] _ret = wfm.getStateAndStatus(Long.toString(wfID), conn);

					// get workflow defintion process state
					this.setOutput(_parentTag + "WFD_STATE",
							WFUtil.getState(_ret[0]), outFlag);

					// workflow defintion process status
					this.setOutput(_parentTag + "WFD_STATUS",
							WFUtil.getStatus(_ret[1]), outFlag);
				}

				// workflow defintion process type
				this.setOutput(_parentTag + "WFD_TYPE",
						WFUtil.getType(_wfd.getType()), outFlag);

				// workflow defintion process priority
				this.setOutput(_parentTag + "WFD_PRIORITY",
						String.valueOf(_wfd.getPriority()), outFlag);

				// wofkflow defintion process persistent level
				this.setOutput(_parentTag
						+ "WFD_PERSISTENCE_LEVEL", WFUtil
						.getPersistLevel(_wfd.getPersistenceLevel()), outFlag);

				// workflow defintion process life span
				lifeSpan = _wfd.getLifeSpan();

				// -1 means the definition carries no lifespan of its own, so the system-wide value
				// is reported instead, always in minutes.
				if (lifeSpan != -1) {
					this.setOutput(_parentTag + "WFD_LIFE_SPAN",
							lifeSpan + " Minute(s)", outFlag);
				} else {
					this.setOutput(_parentTag + "WFD_LIFE_SPAN",
							this.getSystemLifeSpan() + " Minute(s)", outFlag);
				}

				// workflow defintion process storage type
				this.setOutput(_parentTag + "WFD_STORAGE_TYPE",
						WFUtil.getStorageType(_wfd.getStorageType()), outFlag);

				// workflow defintion process recovery level 
				this.setOutput(_parentTag + "WFD_RECOVERY_LEVEL",
						WFUtil.getRecoveryLevel(_wfd.getRecoveryLevel()),
						outFlag);

				// workflow defintion process tracking flag
				this.setOutput(_parentTag
						+ "WFD_DOC_TRACKING_FLAG",
						String.valueOf(_wfd.getDocTrackingFlag()), outFlag);

				// workflow defintion process dead line interval
				this.setOutput(_parentTag
						+ "WFD_DEADLINE_INTERVAL",
						String.valueOf(_wfd.getDeadlineInterval()), outFlag);

				// workflow defintiion process event level
				this.setOutput(_parentTag + "WFD_EVENT_LEVEL",
						WFUtil.getEventLevel(_wfd.getEventLevel()), outFlag);
			} else {
				// With no definition found, the message is written at the parent tag itself rather
				// than under a child element.
				this.setOutput(_parentTag,
						"Information not available. BP may be archived, "
								+ "purged, deleted or not persisted.", outFlag);
			}
		} finally {
			_parentTag = null;
			wfm = null;

			if (conn != null) {
				Conn.freeConnection(conn);
			}
		}
	}

	private void setOutput(String xpath, Object value, boolean append,
			boolean outFlag) {
		if (value != null) {
			if (outFlag) {
				// The xpath is written verbatim as the element name, so "BPDATA/WFD_ID" with 12
				// yields "<BPDATA/WFD_ID>12</BPDATA/WFD_ID>". Null values were already dropped, so
				// a null description emits no element at all.
				results.append("<" + xpath + ">" + value + "</" + xpath
						+ ">\n");
			} else {
				// A whole Document is stored as its root element.
				if (value instanceof Document) {
					value = ((Document) value).getDocumentElement();
				}

				// With append true, repeated writes to the same xpath add entries rather than
				// replace them. This is how several PARENT or CHILD rows share one tag.
				this.wfc.setWFContent(xpath, value, append);
			}
		}
	}

	private void setOutput(String xpath, Object value, boolean outFlag) {
		setOutput(xpath, value, true, outFlag);
	}

	/**
	 * This method collects all workflow correlations and adds them to the
	 * results or to the workflow context.
	 * 
	 * @param rootTag
	 *            Root Tag
	 * @param wfId
	 *            Workflow ID
	 * @param outFlag
	 *            boolean value for output
	 * @throws SQLException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private void getCorrelation(String rootTag, long wfId, boolean outFlag)
			throws SQLException, ParserConfigurationException, SAXException,
			IOException {
		// Correlation exists only with the b2b_foundation package. The class is loaded by
		// reflection so this service has no compile-time dependency on it.
		if (!ReflectionProperties.isPackageEnabled("b2b_foundation")) {
			if (WFGlobals.out.debug) {
				WFGlobals.out.logDebug("b2b is not insatlled, no correlation bpmetadataservice for wf " + wfId);
			}
			return;
		}
		String xmlFormat = null;

		try {

			Object corObject = Class
					.forName(
							"com.obbenor.woodstock.workflow.Correlation")
					.newInstance();
			Method method = corObject.getClass().getMethod(
					"getWFCorrelations", new Class[] { Long.TYPE });
			xmlFormat = (String) method.invoke(corObject, new Object[] { Long
					.valueOf(wfId) });

		} catch (Exception e) {
			if (LogService.out.debug)
				WFGlobals.out.logDebug("B2B clump is not installed properly "
						+ e.getMessage());
			return;
		}

		if (WFGlobals.out.debug) {
			WFGlobals.out.logDebug("WORKFLOW", "SERVICES",
					"DEB_correlations", new Object[] { "" + wfId });
			WFGlobals.out.logDebug("WORKFLOW", "SERVICES", "DEB_xmlFormat",
					new Object[] { "" + xmlFormat });
		}

		// A null or empty result adds nothing. Otherwise the text is appended raw to results, or
		// parsed and attached as an element to the context.
		if (xmlFormat != null && !xmlFormat.equals("")) {
			if (outFlag) {
				this.results.append(xmlFormat);
			} else {
				Document tmpDoc = WFCUtil.stringToDocument(xmlFormat, true);
				this.wfc.setWFElement(tmpDoc.getDocumentElement());
			}
		}
	}

	/**
	 * This method get workflow context information for creating a trace file.
	 * 
	 * @param wfID
	 *            Workflow ID
	 * @param outFlag
	 *            a boolean flag for results
	 * @throws SQLException
	 *             if operation failed
	 */
	private void getTraceWFC(long wfID, boolean outFlag) throws SQLException,
			IOException, WFCNotFoundException {
		int i = -1;
		ArrayList al = null;
		WorkFlowContext tempWFC = null;
		com.obbenor.woodstock.workflow.Document doc = null;
		StringBuffer tmpStr = new StringBuffer();
		OutputStream os = null;
		try {
			// The XML declaration is added only when the text becomes a standalone document. When
			// appended to results, it is embedded in larger text where a declaration cannot
			// appear.
			if (!outFlag) {
				tmpStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				tmpStr.append(CommonUtil.LINE_SEP);
			}

			tmpStr.append("<wfcs>");
			tmpStr.append(CommonUtil.LINE_SEP);
			tempWFC = new WorkFlowContext();
			al = this.getWFCID(wfID);

			if (al != null && al.size() > 0) {
				for (i = 0; i < al.size(); i++) {
					// One context object is reused; each read loads the next stored context before
					// it is serialized.
					tempWFC.read((String) al.get(i));

					tmpStr.append(WFCUtil.toXMLString(tempWFC.toDOM(), true));
					tmpStr.append(CommonUtil.LINE_SEP);
				}
			} else {
				// An empty marker keeps the wfcs wrapper non-empty when no stored contexts exist.
				tmpStr.append("<NO_WFC_FOUND/>");
				tmpStr.append(CommonUtil.LINE_SEP);
			}

			tmpStr.append("</wfcs>");
			tmpStr.append(CommonUtil.LINE_SEP);

			// set results
			if (outFlag) {
				this.results.append(tmpStr.toString());
			} else {
				// Create document
				doc = this.wfc.newDocument();

				// get outputstream
				os = doc.getOutputStream();

				// write string to output stream
				os.write(tmpStr.toString().getBytes("UTF-8"));

				// register document
				this.wfc.putPrimaryDocument(doc);
			}
		} catch (WFCNotFoundException e) {
			WFGlobals.out.logException("WORKFLOW", "SERVICES",
					"ERR_BPMetaDateService_getTraceWFC", e);
			throw e;
		} catch (IOException e) {
			WFGlobals.out.logException("WORKFLOW", "SERVICES",
					"ERR_BPMetaDateService_getTraceWFC1", e);
			throw e;
		} catch (SQLException e) {
			WFGlobals.out.logException("WORKFLOW", "SERVICES",
					"ERR_BPMetaDateService_getTraceWFC2", e);
			throw e;
		} finally {
			tempWFC = null;
			tmpStr = null;

			if (al != null) {
				al.clear();
				al = null;
			}

			// Closing the document stream is the one cleanup failure that is rethrown rather than
			// only logged.
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				WFGlobals.out.logException("WORKFLOW", "SERVICES",
						"ERR_BPMetaDateService_getTraceWFC3", e);
				throw e;
			}
		}
	}

}
