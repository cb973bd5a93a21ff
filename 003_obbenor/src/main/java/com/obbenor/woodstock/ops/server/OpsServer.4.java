package com.obbenor.woodstock.ops.server;

import com.obbenor.security.control.SCIKeyReference;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.nist.SCICertificateFactory;
import com.obbenor.security.opsutilities.OpsSymmetric;
import com.obbenor.security.provider.SCIRSA;
import com.obbenor.security.util.SecurityUtil;
import com.obbenor.woodstock.install.utils.CommonUtils;
import com.obbenor.woodstock.ops.Ops;
import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.ui.UserGroupList;
import com.obbenor.woodstock.ui.UserNodeActiveSessionStarts;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.Util;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;
import com.obbenor.woodstock.util.frame.log.LoggerData;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class OpsServer implements Runnable
{

	
	/**
	 * SETPERIMETERCLIENTSTATUS
	 * Set the status of a perimeter client
	 * @param ops
	 * @param name
	 * @param perimeterClient
	 * @param perimeterHost
	 * @param perimeterStatus
	 * @return the result as XML, or an empty string when no name is given
	 */
	private String run_SETPERIMETERCLIENTSTATUS(Ops ops, String name, String perimeterClient, String perimeterHost, String perimeterStatus)
	{
		StringBuffer output = new StringBuffer();
		// Returns an empty string, not XML, when no node is named.
		if (name != null ) {
			boolean success = ops.setPerimeterClientStatus(name, perimeterClient, perimeterHost, perimeterStatus);
			output.append("<SETPERIMETERCLIENTSTATUS>");
			output.append(success);
			output.append("</SETPERIMETERCLIENTSTATUS>\n");
		}
		return output.toString();	
	}
	
	/**
	 * REQUESTPERIMETERDUMP
	 * Request a perimeter dump
	 * @param ops
	 * @param name
	 * @param perimeterClient
	 */
	private String run_REQUESTPERIMETERDUMP(Ops ops, String name, String perimeterClient)
	{
		StringBuffer output = new StringBuffer();
	    if (name != null) {
	    	ops.requestPerimeterDump(name, perimeterClient);
	    	// The message does not depend on the outcome of the dump request.
	    	return "Perimeter Services dump requested.";
	    } else {
	    	return "Failed to request dump.";
	    }
	}
	
	/**
	 * LISTPERIMETERCLIENTS
	 * List the perimeter clients configured
	 * @param ops
	 * @param name
	 * @param perimeterClient
	 * @param perimeterHost
	 * @return the perimeter clients as XML
	 */
	private String run_LISTPERIMETERCLIENTS(Ops ops, String name, String perimeterClient, String perimeterHost) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InterruptedException
	{
		StringBuffer output = new StringBuffer();	
		output.append("<PERIMETER_SERVICES>\n");
		if (name != null) {
			String info = ops.listPerimeterClients(name, perimeterClient, perimeterHost);
			if (info != null) {
				output.append(info);
			}
		} else {
			// With no node name, the request goes to every node in opssrv. Position 0 receives
			// each node's name, and the results are concatenated in response order.
			Class[] classes = new Class[3];
			classes[0] = String.class;
			classes[1] = String.class;
			classes[2] = String.class;
			Object[] objects = new Object[3];
			objects[0] = null;    //Server name
			objects[1] = perimeterClient;
			objects[2] = perimeterHost;
			CommandResponse[] responses = issueParallelCommand("listPerimeterClients", classes, objects, 0, 0);
			if (responses != null) {
				for (int i = 0; i < responses.length; i++) {
					String info = (String)responses[i].getResponse();
					if (info != null) {
						output.append(info).trimToSize();
					}
				}
			}
		}
		output.append("</PERIMETER_SERVICES>\n").trimToSize();
		
		return output.toString();	
	}
		
	private void getActiveUIStarts(Ops ops, StringBuffer output, String name, String userName) throws Exception 
	{
		UserNodeActiveSessionStarts sessionStarts = null;
		if(userName != null && !userName.trim().isEmpty()){
			if (name != null) {
				LogService.logDebug("OPS", "SERVER", "DEB_GETACTIVEUISTARTS", new Object[]{name, userName});
				String rst = ops.getActiveUISessionStart(name, userName);				
				sessionStarts = new UserNodeActiveSessionStarts();
				sessionStarts.addFromXML(rst);
			}else {
				Class[] classes = new Class[2];
				classes[0] = String.class;
				classes[1] = String.class;

				Object[] objects = new Object[2];
				objects[0] = null; //Server name
				objects[1] = userName;

				// With no node name, every app server node is asked, and all answers are merged
				// into one result.
				CommandResponse[] responses = issueParallelCommand("getActiveUISessionStart",
						classes, objects, 0, 2);

				if (responses != null) {
					sessionStarts = new UserNodeActiveSessionStarts();
					for (int i = 0; i < responses.length; i++) {
						String rst = (String)responses[i].getResponse();
						sessionStarts.addFromXML(rst);
					}
				}
			}
		}else {
			// Only the failure text is appended; no XML follows it.
			output.append("Failed: Required parms not specified");
		}
		if(sessionStarts != null ) {
			output.append(UserNodeActiveSessionStarts.toXMLString(sessionStarts));	
		}
	}
	
	private void getUserGroupList(Ops ops, StringBuffer output, String name, String userName, String dlssoToken) throws Exception 
	{
		UserGroupList groupList = null;
		// All three values must be non-blank, and only the named node is asked; there is no
		// broadcast here.
		if(userName != null && !userName.trim().isEmpty() && dlssoToken != null && !dlssoToken.trim().isEmpty() && name != null && !name.trim().isEmpty()){
			LogService.logDebug("OPS", "SERVER", "DEB_GETUSERGROUPLIST", new Object[]{name, userName});
			String rst = ops.getUserGroupList(name, userName, dlssoToken);				
			groupList = new UserGroupList();
			groupList.addFromXML(rst);
		}else {
			output.append("Failed: Required parms not specified");
		}
		if(groupList != null ) {
			output.append(UserGroupList.toXMLString(groupList));	
		}
	}
	
	private CommandResponse[] issueParallelCommand(String methodName, Class[] parameterTypes, Object[] parameterValues, int opsNamePosition, int whichOpsHash) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InterruptedException
	{
		// Defaults: no extra logging, no null-name handling, no skip or type filter, and the local
		// primary node included.
		return issueParallelCommand(methodName, parameterTypes, parameterValues, opsNamePosition, whichOpsHash, false, false, false, null, null, -1, true);
	}
	
	private CommandResponse[] issueParallelCommand(String methodName, Class[] parameterTypes, Object[] parameterValues, int opsNamePosition, int whichOpsHash, boolean includeLocalNode) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InterruptedException
	{
		return issueParallelCommand(methodName, parameterTypes, parameterValues, opsNamePosition, whichOpsHash, false, false, false, null, null, -1, includeLocalNode);
	}
	
	private CommandResponse[] issueParallelCommand(String methodName, Class[] parameterTypes, Object[] parameterValues, int opsNamePosition, int whichOpsHash, boolean addServerLogging, boolean breakOnNullServer, boolean skipNullServer, String[] skipServerNames, String[] serverTypes, int serverTypePosition) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InterruptedException
	{
		return issueParallelCommand(methodName, parameterTypes, parameterValues, opsNamePosition, whichOpsHash, addServerLogging, breakOnNullServer, skipNullServer, skipServerNames, serverTypes, serverTypePosition, true);
	}
	
	/**
	 * name must be a key in the node info map.
	 */
	private boolean isASINode(String name){
		HashMap nodeInfoMap = getAllNodesInfo();
		OpsNodeInfo oni = (OpsNodeInfo)nodeInfoMap.get(name);
		return oni.isASI();
	}
	
	/**
	 * The method will issue a command in parallel to the selected nodes, one thread per node.
	 * @param methodName - the name of the method to call
	 * @param parameterTypes  - the parameter types/classes within the method
	 * @param parameterValues - the parameter values within the method
	 * @param opsNamePosition - the parameter position within the method for the ops name
	 * @param whichOpsHash - the nodes to use: 1 for opsobj, 0 for opssrv, anything else for the app server nodes
	 * @param addServerLogging - will add debug and info logging per server, if true
	 * @param breakOnNullServer - true if we should stop looping on a null server name
	 * @param skipNullServer - true if we should skip a null server name
	 * @param skipServerNames - server names to skip
	 * @param serverTypes - types of servers to include
	 * @param serverTypePosition - position of the server type in the args
	 * @param includeLocalNode - true to indicate that local node should be used for handling request.
	 * @return CommandResponse - an array containing the response objects
	 */
	private CommandResponse[] issueParallelCommand(String methodName, Class[] parameterTypes, Object[] parameterValues, int opsNamePosition, int whichOpsHash, boolean addServerLogging, boolean breakOnNullServer, boolean skipNullServer, String[] skipServerNames, String[] serverTypes, int serverTypePosition, boolean includeLocalNode) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InterruptedException
	{
		// Node names to send the command to
		Enumeration keys = null;
		// Each node gets its own copy of the parameters, filled with that node's name and server
		// type. Sharing one array across the started threads would let a later node overwrite an
		// earlier one's arguments.
		Object[] paramValues = null;
		// List of threads
		List threadList = new ArrayList();
		if (whichOpsHash == 1) {
			keys = opsobj.keys();
		} else if (whichOpsHash == 0) {
			keys = opssrv.keys();
		} else {
			keys = getAppServerNodes().keys();
		}
		
		// Node info is loaded only when a primary node is set, and used below only when clustered.
		// Without it, every remaining node is called regardless of status.
		HashMap nodeInfoMap = null;
		if(OpsServer.primaryNode != null){
			nodeInfoMap = getAllNodesInfo();
		}
		if (keys != null) {
			nextNode:
			while (keys.hasMoreElements()) {
				String opsname = (String) keys.nextElement();
				String servertype = (String) opsProps.getProperty(opsname + ".servertype");
				// A null name is dropped here before the skip list and break checks see it, so
				// skipNullServer takes priority over breakOnNullServer.
				if ((opsname == null) && skipNullServer) {
					continue;
				}
				if ((skipServerNames != null) && (opsname != null)) {
					for (int i = 0; i < skipServerNames.length; i++) {
						if (skipServerNames[i].equalsIgnoreCase(opsname)) {
							continue nextNode;
						}
					}
				}
				// Server types are normalised so the filter and the CommandResponse carry one
				// spelling. Missing or APPSERVER becomes "AppServer", B2BSERVER becomes
				// "B2BServer", and other values are kept as stored.
				if ((servertype == null) || (servertype.equalsIgnoreCase("APPSERVER"))) {
					servertype = "AppServer";
				} else if (servertype.equalsIgnoreCase("B2BSERVER")) {
						servertype = "B2BServer";
				}
				if (addServerLogging) {
					if (LogService.out.debug){
						LogService.logDebug("OPS", "SERVER", "DEB_OpsServer1", new Object[]{""+methodName, ""+opsname});
					}

					if (opsname == null) {
						if (breakOnNullServer) {
							LogService.log("OPS", "SERVER", "INFO_OpsServer4", new Object[]{""+methodName});
							break;
						} else {
							LogService.log("OPS", "SERVER", "INFO_OpsServer5", new Object[]{""+methodName});
						}
					}
				}
				if ((opsname == null) && breakOnNullServer) {
					break;
				}
				if ((serverTypes != null) && (servertype != null)) {
					boolean match = false;
					for (int i = 0; i < serverTypes.length; i++) {
						if (servertype.equalsIgnoreCase(serverTypes[i])) {
							match = true;
						}
					}
					if (!match) {
						continue;
					}
				}
				// The Ops object always comes from opsobj, whichever map supplied the names. A
				// missing method makes getMethod throw out of the whole call.
				Ops ops = (Ops) opsobj.get(opsname);
				Method method = ops.getClass().getMethod(methodName, parameterTypes);
				paramValues = new Object[parameterValues.length];
				for (int i = 0; i < parameterValues.length; i++) {
					paramValues[i] = parameterValues[i];
				}
				if (opsNamePosition >= 0) {
					paramValues[opsNamePosition] = opsname;
				}
				if(serverTypePosition >= 0){
					paramValues[serverTypePosition] = servertype;
				}
				
				OpsNodeInfo nodeInfo = null;
				
				if(OpsServer.clustered && nodeInfoMap != null){
					nodeInfo = (OpsNodeInfo)nodeInfoMap.get(opsname);
				}
				if(nodeInfo==null){
					if (LogService.out.debug){
						LogService.logDebug("OPS", "SERVER", "DEB_OpsServer21", new Object[]{""+methodName, ""+opsname});
					}
					CommandThread thread = new CommandThread(method, ops, paramValues, opsname, servertype);
					threadList.add(thread);
					
					thread.start();
				}else{
					// A node with known info is called only while OPS_AVAILABLE. Other nodes are
					// left out with no entry in the result.
					if(nodeInfo.getStatus() == OpsNodeInfo.getRunLevel("OPS_AVAILABLE")){
						/*
						 * In a single node setup the primary node is only called when the local node is included.
						 */
						if(OpsServer.multipleNodes || !opsname.equals(OpsServer.primaryNode) || includeLocalNode){
							if (LogService.out.debug){
								LogService.logDebug("OPS", "SERVER", "DEB_OpsServer2", new Object[]{""+methodName, ""+opsname});
							}
							CommandThread thread = new CommandThread(method, ops, paramValues, opsname, servertype);
							threadList.add(thread);
							thread.start();
						}else{
							System.out.println("["+ new Timestamp(System.currentTimeMillis()).toString() +"] Primary node and !includelocal. Not calling primary Node");
						}
					}
				}
			}
		}
		// All threads are started before any join, so the nodes run concurrently and the call
		// takes about as long as the slowest node.
		for (int i = 0; i < threadList.size(); i++) {
			CommandThread thread = (CommandThread) threadList.get(i);
			thread.join();
		}
		// Responses follow thread start order, one per called node. Skipped nodes leave no entry,
		// so an index does not map to a fixed node.
		CommandResponse[] responses = new CommandResponse[threadList.size()];
		for (int i = 0; i < threadList.size(); i++) {
			CommandThread thread = (CommandThread) threadList.get(i);
			responses[i] = new CommandResponse(thread.getOpsname(), thread.getServerType(), thread.getResponse());
		}
		return responses;
	}

	/**
	 * Returns the response of serverName, or null if none matches. suggestedIndex is tried first
	 * and must not be negative. For example, passing the loop index of a same-ordered list finds
	 * most entries without a scan.
	 */
	private Object getCommandResponse(CommandResponse[] statusResponses, int suggestedIndex, String serverName)
	{
		// suggestedIndex saves us from looking at all the entries in most situations.
		Object returnObject = null;
		if (statusResponses != null) {
			boolean found = false;
			if (statusResponses.length > suggestedIndex) {
				String testServerName = statusResponses[suggestedIndex].getServerName();
				if ((testServerName != null) && (testServerName.equals(serverName))) {
					found = true;
					returnObject = statusResponses[suggestedIndex].getResponse();
				}
			}
			if (!found) {
				for (int i = 0; i < statusResponses.length; i++) {
					String testServerName = statusResponses[i].getServerName();
					if ((testServerName != null) && (testServerName.equals(serverName))) {
						returnObject = statusResponses[i].getResponse();
						break;
					}
				}
			}
		}
		return returnObject;
	}
	
	private String getOpsLoggerData() {
		
		String list[] = LogService.loggers();
		StringBuffer sb = new StringBuffer();
		sb.append("<list>\n");
		
		Vector v;
		String logger_name;
		Logger logger;
		File f = null;
		for (int i=0; i<list.length; i++) {
			sb.append(" <entry>\n");
			logger_name = list[i];
			sb.append("  <name>");
			sb.append(logger_name);
			sb.append("</name>\n");
			logger = LogService.getLogger(logger_name);
			if (logger != null) {
				sb.append("  <filename>");
				sb.append(logger.getFilename());
				sb.append("</filename>\n");
				sb.append(" <displayname>");
				sb.append(logger.getDisplayName());
				sb.append("</displayname>\n");
				v = logger.getLoggerData();
				if (v != null) {
					int size = v.size();
					// list the logger data in reverse order
					for (int j=size-1; j>=0; j--) {
						LoggerData ld = (LoggerData)v.elementAt(j);
						if (ld != null) {
							sb.append("  <outfile size=\"");
							sb.append(ld.filesize);
							sb.append("\">");
							sb.append(ld.filename);
							sb.append("</outfile>\n");
						}
					}
				}
				String sysout = logger.getSysoutLog();
				if (sysout != null) {
					f = new File(sysout);
					if (f.exists()) {
						sb.append("  <outfile size=\"");
						sb.append(f.length());
						sb.append("\" date=\"");
						sb.append(logger.getSysoutLogTime());
						
						sb.append("\">");
						// Falls back to the configured path if the canonical path cannot be
						// resolved.
						try {
							sb.append(f.getCanonicalPath());
						} catch (IOException ioe) {
							sb.append(sysout);
						}
						sb.append("</outfile>\n");	
					}					
				}
				sb.append("  <level>");
				sb.append(logger.getLogLevel());
				sb.append("</level>\n");
				sb.append("  <interval>");
				sb.append(logger.getMaxLogSize());
				sb.append("</interval>\n");
	
				sb.append("</entry>\n");
			}

		}
		sb.append("</list>\n").trimToSize();
		return sb.toString();
	}	
	
	public String getLog(String log_file, Properties _opsProps)
	{
		if (LogService.out.debug){
				LogService.logDebug("OPS", "SERVER", "DEB_CentralOps_getLog", new Object[]{""+log_file});
		}
		String log_directory = _opsProps.getProperty("log_directory");
		// A missing file name defaults to opsServer.log in log_directory.
		if (log_file == null) {
			log_file = CommonUtils.AddDirSeparator(log_directory) + "opsServer.log";
		}
		if (log_file == null){
			return "Data not available";
		}
		// log_directory is required even when log_file is given.
		if (log_directory == null) {
			if (LogService.out.debug){
					LogService.logDebug("OPS", "SERVER", "DEB_log_directory4");
			}
			return "No log_directory set";
		}
		return Util.getLogFile(log_file, log_directory, -1);
	}
	
	/**
	 * Creates a new symmetric key on every call, replacing OPSkey. It returns that key encrypted
	 * with the public key of the given base64 certificate, itself in base64, or "" on failure.
	 */
	private String generateSymKey(String clcert)
	{
			String ssReturn = null;
		byte[] buffer = null;
		try {
			buffer = com.obbenor.woodstock.util.CommonUtil.base64Decode(clcert.getBytes("US-ASCII"));
		}
		catch (Exception e) { e.printStackTrace();	}
		
		ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
		try {
			
		SCICertificateFactory cf = SCICertificateFactory.getInstance("X.509");
		    if(cf!=null){
		      signedCert = (Certificate)cf.generateCertificate(bis);
		      OPSkey = OpsSymmetric.generateKey();
		    }
		    else
		    {
		    	LogService.logError("OPS", "SERVER", "ERR_OpsServer_generateSymKey");
		    }
		    
		    byte[] enckey =  SCIRSA.encrypt(OPSkey, new SCIKeyReference(null, signedCert.getPublicKey()));
		    byte[] output_buf = null;
		    output_buf = CommonUtil.base64Encode(enckey);
		    
		    
		    ssReturn = new String(output_buf, "US-ASCII");
		    
	
		}
		catch (Exception ex) {
			LogService.logException("OPS", "SERVER", "ERR_OpsServer_generateSymKey1", ex);
			ssReturn = "";
		}
		
		return ssReturn;
		
	}
	
	private void getRootPassPhrase(String iv64, String rph64)
	{
		try {
			byte[] iv = CommonUtil.base64Decode(iv64.getBytes("US-ASCII"));
			byte[] rph = CommonUtil.base64Decode(rph64.getBytes("US-ASCII"));
			// OPSkey must already hold the key from generateSymKey. A call made before it, or
			// after a newer key was generated, decrypts with the wrong key.
			byte [] root = OpsSymmetric.getDecrypted(OPSkey, iv,rph);
			passPhrase = new String(root,"US-ASCII");
			// The monitor and SecurityUtil receive the same passphrase. Any failure is only logged
			// and the caller gets no status.
			appServerMonitor.setPassPhrase(passPhrase);
			SecurityUtil.setPassphrase(passPhrase.getBytes("US-ASCII"));
		}
		catch(Exception e)
		{
			LogService.logException("OPS", "SERVER", "ERR_getRootPassPhrase", e);
		}
		
	}
	
	/**
	 * Accepts a call only if sig64 is a valid signature over secKey by the key named "OpsKey", and
	 * secKey reads "method:timestamp" with a matching method and a timestamp no older than
	 * security_timeout seconds.
	 */
	protected boolean verifySignature(String secKey, String sig64, String method)
	{			
		long now = System.currentTimeMillis();
		
		byte[] sig = null;
		try {
			sig = com.obbenor.woodstock.util.CommonUtil.base64Decode(sig64.getBytes("US-ASCII"));
		}
		catch (Exception e) { e.printStackTrace();	}		
		
		boolean valid = false;	
		
		// The key is loaded once and kept in a static field for all later calls.
		if (pk == null)
			pk = PrivateKeyInfo.getInstanceByName(null, "OpsKey");
		
		try {
			valid = SCIRSA.verify(secKey.getBytes("US-ASCII"), sig, new SCIKeyReference(null, pk));
		}
		catch (Exception e)
		{
			LogService.logException("OPS", "SERVER", "ERR_OpsServer8", e);
			return false;
		}
		
		if (!valid)
		{
			LogService.logError("OPS", "SERVER", "ERR_OpsServer9", new Object[]{""+secKey});
			return false;
		}
				
		// The method name is checked only after the signature, so the text it is read from is the
		// signed text.
		int delimiterLocation = secKey.indexOf(":");
		
		// Rejects a missing colon and also an empty method name (colon at position 0).
		if (delimiterLocation <= 0)
		{
			LogService.logError("OPS", "SERVER", "ERR_OpsServer10", new Object[]{""+secKey});
			return false;
		}
		
		if (!method.equalsIgnoreCase(secKey.substring(0, delimiterLocation)))
		{
			LogService.logError("OPS", "SERVER", "ERR_OpsServer11", new Object[]{""+method, ""+secKey});
			return false;
		}
		
		long timestamp = -1;
		try {
			timestamp = Long.parseLong(secKey.substring(delimiterLocation+1, secKey.length()));
		}
		catch (NumberFormatException nfe)
		{
			LogService.logError("OPS", "SERVER", "ERR_OpsServer12", new Object[]{""+method});
			return false;
		}
		
		String tmout = Manager.getProperty("security_timeout");
		
		if (tmout == null)
		{
			LogService.logError("OPS", "SERVER", "ERR_security_timeout");
			return false;		
		}
		
		long timeout = -1;
		try {
			timeout = Long.parseLong(tmout);
		}
		catch (NumberFormatException nfe)
		{
			LogService.logError("OPS", "SERVER", "ERR_security_timeout1");
		}
						
		// The timestamp is in milliseconds and security_timeout in seconds. For example, a timeout
		// of 300 accepts a key up to 300000 ms old.
		if ((now - timestamp) > (timeout*1000) )
		{
			LogService.logError("OPS", "SERVER", "ERR_OpsServer13", new Object[]{""+method});
			return false;
		}
			
		return true;
	}

	private static byte[] OPSkey = null;
	private static PrivateKeyInfo pk = null;
	private static Properties opsProps = null;
	private static Hashtable opssrv = new Hashtable();
	private static Hashtable opsobj = new Hashtable();
	private static AppServerMonitor appServerMonitor = null;	
	private static Certificate signedCert = null;
	private static String passPhrase;
	
	
	/**
	 * Starts as "" rather than null, so node info is loaded unless this is set to null.
	 */
	private static String primaryNode = ""; 
	
	private static boolean clustered = false;
	private static boolean multipleNodes = false;

}
