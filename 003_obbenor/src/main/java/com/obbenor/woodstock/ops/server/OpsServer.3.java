package com.obbenor.woodstock.ops.server;

import com.obbenor.refactor.util.URLDecoder;
import com.obbenor.security.kcapi.PrivateKeyInfo;
import com.obbenor.security.opsutilities.WPasswords;
import com.obbenor.security.util.SecurityUtil;
import com.obbenor.woodstock.install.utils.OSSetup;
import com.obbenor.woodstock.ops.AppServerOps;
import com.obbenor.woodstock.ops.Ops;
import com.obbenor.woodstock.ops.OpsExtension;
import com.obbenor.woodstock.ops.OpsNodeInfo;
import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.ReflectionProperties;
import com.obbenor.woodstock.util.frame.jdbc.Conn;
import com.obbenor.woodstock.util.frame.jndi.JNDIService;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.util.frame.log.Logger;
import com.obbenor.woodstock.workflow.WorkFlowAdapterSession;
import com.obbenor.woodstock.workflow.queue.ActiveAdapterStatus;
import com.obbenor.woodstock.workflow.queue.BPExecuteStatus;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class over HTTP controlling access to the AppServers
 */
public class OpsServer implements Runnable {
	private        Socket         newsock = null;
	private static boolean        signCmds = true;
	private static PrivateKeyInfo pk = null;
	private static Properties     opsProps = null;
	private static Hashtable      opssrv = new Hashtable();
	private static Hashtable      opsobj = new Hashtable();
	private static Vector         started = new Vector();
	private static Hashtable      opsextmount = new Hashtable();
	private static Hashtable      appServerStartRequests = new Hashtable();
	private static Hashtable      appServerURLs = new Hashtable();
	private static Hashtable      appServerStarted = new Hashtable();
	private static AppServerMonitor appServerMonitor = null;
	private static String         myurl = null;
	private static String         restartWF = null;
	private static String         passPhrase;
	private static String         primaryNode = "";
	private static boolean        clustered = false;
	private static boolean        multipleNodes = false;
	private static boolean        useJGroups = true;
	private static boolean        opsToken = false;
	private static int            mysqlLogsToKeep = 3;
	private static int            opsServerTimeout = 0;
	public static String          trueVendor = "noapp";
	public static String          serverName = "dummy";
	private String                uri = null;
	private String                request = null;
	
	private boolean rmiController = false;
	private boolean useTimeout    = false;

	public static boolean shuttingDown = false;
	
	/** system is in safe mode **/
	public static boolean safeMode = false;

	/** Maximum number of parameters accepted in one request */
	public static int maxRequestParameters = 10000;
	

	@Override
	public void run() {
		if (rmiController) {
			try {
				OpsServer ops = new OpsServer(false);
				ops.newsock = newsock;
				ops.uri     = uri;
				ops.request = request;
				if (!useTimeout) {
					ops.run();	
				}
				else {
			        Thread thread = new Thread(ops);
			        thread.start();
			        thread.join(opsServerTimeout);
			        if (thread.isAlive()) {
			        	LogService.logWarn("OPS", "SERVER", "WARN_OpsServer", new Object[] { "" + request });
			        	System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] WARNING: The OpsServer command timeout has been exceeded for the request: " + request);
			            thread.interrupt();
			        }					
				}
			}
            catch (InterruptedException ie) {
            	ie.printStackTrace();
            }
			catch (Exception e) {
				e.printStackTrace(); 
			}
		}
		else {
		    try {
		    	int     q = uri.indexOf('?');
		        String  file = uri, args = null;
		        String  id = null;
		        String  name = null;
		        String  log_file = null;
		        String logger_name = null;
		        String logger_level = null;
		        String poolName = null;
		    	String  cache_name = null;
		    	String  cache_key = null;
		    	String  remove_key = null;
			    String  level = null;
			    String  wf_id = null;
			    String  timestamp = null;
			    String  node_name = null;
			    String  clearonstart = null;
			    String  org_key = null;
			    String  description = null;
			    String  message = null;
			    String  defaultInfo = null;
			    String  logInfo = null;
			    String  threadInfo = null;
			    String  eventid = null;
			    String  permLogName  = null;
			    String  permLogLevel = null;
			    String  permLogInterval = null;
			    String  permLogLocation = null;
		    	String  completeShutdownNode = null;
			    String  needToCallSoftStop = null;
			    String  perimeterClient = null;
			    String  perimeterHost = null;
			    String  perimeterStatus = null;
			    String  permNodeXML = null;
			    boolean shutdown = false;
					    
			    String  tuningParamsXML	     = null;
				String  maxLocksVal			 = null;
				String  bpCompletionPolicy   = null;
				String  bpDrainPolicy        = null;
				String  timeoutForQueues     = null;
				String  timeoutForAdapters   = null;
				String  failoverNodeName   = null;
				String  failedNodeName   = null;
				String  adapterNodeName   = null;
				String completeshutdown = null;
			    
			    Properties urlparms = new Properties();
			    String type = null;
			    String action = null;
			    
		        if (q != -1) {
		            file = uri.substring(0, q);
		            args = uri.substring(q + 1);
		            StringTokenizer st = new StringTokenizer(args, "&");
		            int numTokens = 0;
		            while (st.hasMoreTokens()){
		            	numTokens++;
		            	if (numTokens > maxRequestParameters){
		            		throw new IllegalStateException("The maximum number of request parameters has been exceeded");  
		            	}
		            	
		                String  tok = URLDecoder.decode(st.nextToken());
		                int     eq = tok.indexOf('=');
		                String  key = tok, val = "";

		                if (eq != -1) {
		                    key = tok.substring(0, eq);
		                    if (eq < tok.length())
		                        val = tok.substring(eq + 1);
		                }

		                urlparms.setProperty(key, val);

		                if (key.equalsIgnoreCase("name")) {
		                    name = val;
		                }
		                else if (key.equalsIgnoreCase("type")) {
		                	type = val;
		                }
		                else if (key.equalsIgnoreCase("action")) {
		                	action = val;
		                }
		                else if (key.equalsIgnoreCase("id")) {
		                    id = val;
		                }
		                else if (key.equalsIgnoreCase("encoded_id")) {
		                    if (val != null) {
		                    	byte[] base64Bytes = val.getBytes("US-ASCII");
			    				byte[] bytes       = new byte[base64Bytes.length];
			    				int    length      = CommonUtil.base64DecodeLine(base64Bytes, bytes, base64Bytes.length);
			    				id = new String(bytes, 0, length, "UTF-8");
		                    }
		                    else {
		                    	id = val;
		                    }
		                }
		                else if (key.equalsIgnoreCase("org_key")) {
		                    org_key = val;
		                }
		                else if (key.equalsIgnoreCase("encoded_org_key")) {
		                    if (val != null) {
		                    	byte[] base64Bytes = val.getBytes("US-ASCII");
		        				byte[] bytes       = new byte[base64Bytes.length];
		        				int    length      = CommonUtil.base64DecodeLine(base64Bytes, bytes, base64Bytes.length);
		        				org_key = new String(bytes, 0, length, "UTF-8");
		        			}
		                    else {
		                    	org_key = val;
		                    }
		                }
		                else if (key.equalsIgnoreCase("log_file")) {
		                    log_file = val;
		                }
		                else if (key.equalsIgnoreCase("logger_name")) {
		                    logger_name = val;
		                }
		                else if (key.equalsIgnoreCase("logger_level")) {
		                    logger_level = val;
		                }
		                else if (key.equalsIgnoreCase("poolname")) {
		                    poolName = val;
		                }
		                else if (key.equalsIgnoreCase("encoded_node_name")) {
		                    if (val != null) {
		                    	byte[] base64Bytes = val.getBytes("US-ASCII");
			    				byte[] bytes       = new byte[base64Bytes.length];
			    				int    length      = CommonUtil.base64DecodeLine(base64Bytes, bytes, base64Bytes.length);
			    				node_name = new String(bytes, 0, length, "UTF-8");
		                    }
		                    else {
		                    	node_name = val;
		                    }
		                }
		                else if (key.equalsIgnoreCase("node_name")) {
		                    node_name = val;
		                }
		                else if (key.equalsIgnoreCase("clearonstart")) {
		                    clearonstart = val;
		                }
		                else if (key.equalsIgnoreCase("cache_name")) {
		                    cache_name = val;
		                }
		                else if (key.equalsIgnoreCase("encoded_cache_key")) {
		                    if (val != null) {
		                    	byte[] base64Bytes = val.getBytes("US-ASCII");
			    				byte[] bytes       = new byte[base64Bytes.length];
			    				int    length      = CommonUtil.base64DecodeLine(base64Bytes, bytes, base64Bytes.length);
			    				cache_key = new String(bytes, 0, length, "UTF-8");
		                    }
		                    else {
		                    	cache_key = val;
		                    }
		                }
		                else if (key.equalsIgnoreCase("cache_key")) {
		                    cache_key = val;
		                }
		                else if (key.equalsIgnoreCase("remove_key")) {
		                	remove_key = val;
		                }
		                else if (key.equalsIgnoreCase("level")) {
		                    level = val;
		                }
		                else if (key.equalsIgnoreCase("wf_id")) {
		                    wf_id = val;
		                }
		                else if (key.equalsIgnoreCase("timestamp")) {
		                    timestamp = val;
		                }
		                else if (key.equalsIgnoreCase("description")) {
		                    description = val;
		                }
		                else if (key.equalsIgnoreCase("message")) {
		                    message = val;
		                }
		                else if (key.equalsIgnoreCase("permlogname")) {
		                    permLogName = val;
		                }
		                else if (key.equalsIgnoreCase("permloglevel")) {
		                    permLogLevel = val;
		                }
		                else if (key.equalsIgnoreCase("permloginterval")) {
		                    permLogInterval = val;
		                }
		                else if (key.equalsIgnoreCase("permloglocation")) {
		                    permLogLocation = val;
		                }		                
		                else if (key.equalsIgnoreCase("permnodexml")) {
		                    permNodeXML = val;
		                }
		                else if (key.equalsIgnoreCase("perimeterclient")) {
		                    perimeterClient = val;
		                }
		                else if (key.equalsIgnoreCase("perimeterhost")) {
		                    perimeterHost = val;
		                }
		                else if (key.equalsIgnoreCase("perimeterstatus")) {
		                    perimeterStatus = val;
		                }
		                else if (key.equalsIgnoreCase("defaultInfo")) {
		                    defaultInfo = val;
		                    if (defaultInfo != null)
		                    	defaultInfo.trim();
		                }
		                else if (key.equalsIgnoreCase("logInfo")) {
		                    logInfo = val;
		                    if (logInfo != null)
		                    	logInfo.trim();
		                }
		                else if (key.equalsIgnoreCase("threadInfo")) {
		                    threadInfo = val;
		                    if (threadInfo != null)
		                    	threadInfo.trim();
		                }
		                
		                else if (key.equalsIgnoreCase("tuningparamsxml")) {
		                    tuningParamsXML = val;
		                }
		                else if (key.equalsIgnoreCase("eventid")) {
		                    eventid = val;
		                }
		                else if (key.equalsIgnoreCase("max_locks")) {
		                    maxLocksVal = val;
		                }
						else if(key.equalsIgnoreCase("bpCompletionPolicy")){
							bpCompletionPolicy = val;
						}
						else if(key.equalsIgnoreCase("bpDrainPolicy")){
							bpDrainPolicy = val;
						}
						else if(key.equalsIgnoreCase("timeoutForQueues")){
							timeoutForQueues = val;
						}
						else if(key.equalsIgnoreCase("timeoutForAdapters")){
							timeoutForAdapters = val;
						}
						else if(key.equalsIgnoreCase("failoverNodeName")){
							failoverNodeName = val;
						}
						else if(key.equalsIgnoreCase("failedNodeName")){
							failedNodeName = val;
						}
						else if(key.equalsIgnoreCase("adapterNodeName")){
							adapterNodeName = val;
						}
						else if(key.equalsIgnoreCase("completeshutdown")) {
							completeshutdown = val;
						}
		            }
		        }

		        if (LogService.logOn(Logger.LOG_DEBUG)) {
				    if (name != null)
				    	LogService.log("OPS", "SERVER", "INFO_Name", new Object[] { "" + name });
				    
				    if (id != null)
				    	LogService.log("OPS", "SERVER", "INFO_ID", new Object[] { "" + id });
				    
				    if (org_key != null)
				    	LogService.log("OPS", "SERVER", "INFO_org_key", new Object[] { "" + org_key });
				    
				    if (log_file != null)
				    	LogService.log("OPS", "SERVER", "INFO_log_file", new Object[] { "" + log_file });
				    
				    if (logger_name != null)
				    	LogService.log("OPS", "SERVER", "INFO_logger_name", new Object[] { "" + logger_name });
				    
				    if (logger_level != null)
				    	LogService.log("OPS", "SERVER", "INFO_logger_level", new Object[] { "" + logger_level });
				    
				    if (cache_name != null)
				    	LogService.log("OPS", "SERVER", "INFO_cache_name", new Object[] { "" + cache_name });
				    
				    if (cache_key != null)
				    	LogService.log("OPS", "SERVER", "INFO_cache_key", new Object[] { "" + cache_key });
		            
				    if (remove_key != null)
				    	LogService.log("OPS", "SERVER", "INFO_remove_key", new Object[] { "" + remove_key });
				    
				    if (level != null)
				    	LogService.log("OPS", "SERVER", "INFO_level", new Object[] { "" + level });
				    
				    if (node_name != null)
				    	LogService.log("OPS", "SERVER", "INFO_nodename", new Object[] { "" + node_name } );
	
				    if (clearonstart != null)
				    	LogService.log("OPS", "SERVER", "INFO_clearonstart", new Object[] { "" + clearonstart } );
	
				    if (wf_id != null)
				    	LogService.log("OPS", "SERVER", "INFO_WF_ID", new Object[] { "" + wf_id } );
				    
				    if (timestamp != null)
				    	LogService.log("OPS", "SERVER", "INFO_Timestamp", new Object[] { "" + timestamp });
	
				    if (description != null)
				    	LogService.log("OPS", "SERVER", "INFO_Description", new Object[] { "" + description });
				    
				    if (eventid != null)
				    	LogService.log("OPS", "SERVER", "INFO_Eventid", new Object[] { "" + eventid } );
				    if ( maxLocksVal != null)
				    	LogService.log("OPS",  "SERVER", "INFO_max_locks", new Object[] { maxLocksVal } );
				    
				}

				StringBuffer output = new StringBuffer();

		        if (file.length() > 0 && file.charAt(0) == '/')
		            file = file.substring(1);

		        Ops    ops = null;
		        String opsname = opsProps.getProperty("CentralOps.name");

		        if (opsname == null)
		            opsname = "CentralOperations";

		        if (!file.equalsIgnoreCase("PREREGISTER")) {
			        if (name != null) {
				    	ops = (Ops)opsobj.get(name);
	
				        if ((ops == null) && !(name.equals(opsname))) {
				        	String filterLogMsgStr = name;
				        	filterLogMsgStr = filterLogMsgStr.replace("\r","");
		                    filterLogMsgStr = filterLogMsgStr.replace("\n","");
				        	LogService.logError("OPS", "SERVER", "ERR_name", new Object[] { "" + filterLogMsgStr });
	                          if(file.equalsIgnoreCase("SHUTDOWN") && ("allLocalNodes".equalsIgnoreCase(name) || "all".equalsIgnoreCase(name))) {
	                            ;//do nothing so we don't give error message
	                          }
	                          else {
	                            output.append("'" + URLEncoder.encode(name) + "' is an invalid node. Please make sure this node exists. \n");
	                          }
				            if (LogService.out.debug) {
                                LogService.logDebug("name '" + name + "' not found. " + "file=" + file + "\n");
                                LogService.logDebug("opsobj= '" + opsobj + "' opsname=" + opsname + "\n");
                            }
				        }
			        }
		        }

		        if (ops == null && primaryNode != null) {
		        	ops = (Ops)opsobj.get(primaryNode);
		        }

		        int statusCode = 200;

		        if(signCmds && file.length() > 0 && !file.equalsIgnoreCase("getsymkey") && !file.equalsIgnoreCase("isup") && !file.equalsIgnoreCase("setrootpass")) {
		            String sig64 = urlparms.getProperty("sig", "US-ASCII"); //base64 stuff
		            String secKey = urlparms.getProperty("seckey");

		            if (sig64 == null || secKey == null) {
		            	LogService.logError("OPS", "SERVER", "ERR_secKey", new Object[] { "" + sig64, "" + secKey });
		            	LogService.logError("OPS", "SERVER", "ERR_Forbidden", new Object[] { uri, newsock.getInetAddress().getHostAddress() });
		            	statusCode = HttpURLConnection.HTTP_FORBIDDEN;
		            }
		            else {
		                if(!OpsServer.verifySignature(secKey, sig64, file)) {
		                	LogService.logError("OPS", "SERVER", "ERR_signature");
		                	LogService.logError("OPS", "SERVER", "ERR_Forbidden", new Object[] { uri, newsock.getInetAddress().getHostAddress() });
		                	statusCode = HttpURLConnection.HTTP_FORBIDDEN;
		                }
		            }
		        }

		        if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
		        	// the request was rejected above; no command is run
		        }
		        else if (file.equalsIgnoreCase("START")) {
		        	StringBuffer errorMsg = new StringBuffer();

			        if (name != null) {
				        if (clustered) {
				        	if (!checkClusterLicense())
				        		output.append("LicenseError: " +
				        				"Unable to start the node because License " +
				        				"error. Either no cluster license or " +
				        				"exceeded max number of nodes allowed for " +
				        				"cluster.\n");
				        	output.trimToSize();
				        }

				        if (multipleNodes) {
				        	if (!checkAdapterContainerLicense())
				        		output.append("LicenseError: " +
				        				"Unable to start adapter container because " +
				        				"License error. No adapter container " +
				        				"license.\n");

				        	errorMsg.append("-mnode Started vector =" + started.toString() + "\n");
				        	
				        	if (started.contains(name))
				        		started.removeElement(name);
				        }

				        errorMsg.append("Started vector =" + started.toString() + "\n");

			            if(!started.contains(name)) {
			                started.addElement(name);

			                if (ops instanceof AppServerOps)
			                	appServerStartRequests.put(name, request);

			                System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] Starting " + name);
			                
			                if (!multipleNodes)
			                	setPrimaryNode(name);
			                else {
			                	HashMap nodeInfoMap = getAllNodesInfo();
								if (nodeInfoMap != null) {
									OpsNodeInfo oni = (OpsNodeInfo) nodeInfoMap.get(name);
									if (oni != null && oni.isASI()) {
										System.out.println("Set primary node " + name);
										setPrimaryNode(name);
									}
									else {
										// derive the primary node from the container node name
										if (getPrimaryNode() == null) {
											int pIdx = name.indexOf("AC");
											if (pIdx > 0) {
												String pNode = name.substring(0, pIdx);
												System.out.println("Set primary node " + pNode);
												setPrimaryNode(pNode);
											}
											else {
												System.out.println("The node name is not in standard format: " + name);
											}
										}
									}
								}
			                }

			                ops.start(name);
			            }
			            else {
			                System.out.println(name + " already started!\n");
			                System.out.println(errorMsg.toString());
			                output.append(name);
			                output.append(" already started!");
						}
				}
			}
		    else if (file.equalsIgnoreCase("TRUNCATEMYSQL")) {
		        // check for internal MySQL
			    String internal_mysql = Manager.getProperty("INTERNAL_MYSQL");
			    if (internal_mysql != null
			    		&& !internal_mysql.toLowerCase().contains("true")) {
			    	LogService.logDebug("Standalone MySQL detected.  Not performing truncate");
        	 	}
        	 	else {
			   		Connection conn = null;
        	 		try {
        	 			conn = Conn.getConnection();

        	 			// MySQL is being used - initiate the truncate of logs
        	 			Class c = Class.forName("com.obbenor.db.ControlMySQL");
        	 			Method m = c.getMethod("truncateTransactionLog",
       	 									new Class [] {Connection.class, Integer.class});
  	 					Object retVal = m.invoke(null, new Object [] {conn, new Integer(mysqlLogsToKeep)});

  	 					output.append(retVal.toString());
        	 		}
        	 		catch (ClassNotFoundException cnfe) {
        	 			// MySQL classes are not available
        		   		LogService.logException("OPS", "SERVER", "Not Running MySQL", cnfe);
        	 		}
        	 		catch (SQLException sqle) {
        	 			// this is for the Conn.getConnection
        		   		LogService.logException("OPS", "SERVER", "ERR_NO_MSG_EXCEP", sqle);
        	 		}
        	 		finally {
        	 			if (conn != null)
		        			Conn.freeConnection(conn);
        	 		}
        	 	}
			}
			else if (file.equalsIgnoreCase("STOP")) {
		        if (name != null) {
		        	removeServerMonitorInfo(name);

		        	if (clustered) {
		        		HashMap nodeInfoMap = null;
		    			String ourl = null;
		    			
		    			if (nodeInfoMap == null)
		    				nodeInfoMap = getAllNodesInfo();
		    			if (nodeInfoMap != null) {
			    			OpsNodeInfo nodeInfo = (OpsNodeInfo)nodeInfoMap.get(name);
			    			if (nodeInfo != null)
			    				ourl = nodeInfo.opsURL;
			    			String cmd = command(ourl, "SHUTDOWN?" + "name=" + name);
				    		LogService.log("OPS", "SERVER", "INFO_OpsServer1", new Object[] { "" + name, "" + cmd });
		    			}
		        	}
		        	else {
		            	ops.shutdown(name, false);
		            	ops.stop(name);
		        	}
		        }
			}
		    else if (file.equalsIgnoreCase("getsymkey")) {
		        if (id != null && id.length() > 0 && signCmds) {
		            if (LogService.out.debug) {
                        LogService.logDebug("OPS", "SERVER", "DEB_generating");
                    }

		            output.append(OpsServer.generateSymKey(id));
		        }
		        else { // they didn't have a symKeyMaterial, just return
                	LogService.logError("OPS", "SERVER", "ERR_Forbidden", new Object[] { uri, newsock.getInetAddress().getHostAddress() });
                	statusCode = HttpURLConnection.HTTP_FORBIDDEN;
		        }
		    }
		    else if (file.equalsIgnoreCase("setrootpass")) {
		        if (LogService.out.debug) {
                    LogService.logDebug("OPS", "SERVER", "DEB_setting");
                }

		        String iv   = urlparms.getProperty("iv");
		        String rph  = urlparms.getProperty("rph");

		        if (iv != null && rph != null) {
		    	    OpsServer.getRootPassPhrase(iv,rph);
		    	    if (!clustered) {
		    	    	System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] WAITING FOR rootPassphrase to be set in ops.setrootPassphrase");
		    	    	while(!PrivateKeyInfo.rootPassphraseIsSetWait(1000L)) {
		    	    		System.out.println(".");
		    	    	}
		    	    	System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] rootPassphrase set in ops.setrootPassphrase");
		    	    }
		    	    System.out.println("h--aha");
		    	    // We need to get the passphrase before we start
		    	    // the appServerMonitor.

					if (!multipleNodes && appServerMonitor != null) {
						appServerMonitor.setDaemon(true);
						appServerMonitor.start();
						System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] starting AppServerMonitor in set passphare ");
					}
					else if (multipleNodes)
						System.out.println("MultipleNodes env, won't start appServer Monitor");
					else
						System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] ERROR  :  cannot start appServerMonitor");
		        }
		        else { // they didn't have a rootPassPhrase and Initializing Vector, just return
                	LogService.logError("OPS", "SERVER", "ERR_rph", new Object[] { "" + iv, "" + rph });
                	LogService.logError("OPS", "SERVER", "ERR_Forbidden", new Object[] { uri, newsock.getInetAddress().getHostAddress() });
                	statusCode = HttpURLConnection.HTTP_FORBIDDEN;
		        }
		    }
	        else if (file.equalsIgnoreCase("SENDROOTPASS")) {
		        if (LogService.out.debug) {
                    LogService.logDebug("OPS", "SERVER", "DEB_PASSPHRASE");
                }
				pk = PrivateKeyInfo.getInstanceByName(null, "OpsKey");

				boolean setPassPhrase = false;

				if ((passPhrase==null || passPhrase.isEmpty() || passPhrase.equalsIgnoreCase("")) && OSSetup.DetermineOS().equals("windows")) {

					Properties tmp = Manager.getProperties("security");
					String passPhrase = tmp.getProperty("passphrase");
					String supplementalPassphraseFile = null;
					boolean gotPassphraseFromProp = false;
					boolean gotEncryptedPassphrase = false;
					boolean useSupplementalPassphrase = false;
					String useSupplementalPassphraseString = null;

					useSupplementalPassphraseString = (String) tmp
							.get("useSupplementalPassphrase");

					if (useSupplementalPassphraseString != null
							&& (useSupplementalPassphraseString.equalsIgnoreCase("true") || 
								useSupplementalPassphraseString.equalsIgnoreCase("yes"))) {
						useSupplementalPassphrase = true; 
					} else {
						useSupplementalPassphrase = false;
					}
					if (LogService.out.debug) {
						LogService.logDebug("OpsServer.run useSupplementalPassphrase is " + useSupplementalPassphrase);
					}
					/*
					 * if no passphrase specified in the security properties
					 * it may be specified in the supplemental passphrase file
					 * if "useSupplementalPassphrase" is set
					 */
					if (passPhrase == null
							&& OSSetup.DetermineOS().equals("windows")
							&& useSupplementalPassphrase
							&& tmp.get("supplementalPassphraseFile") != null 
									&& !tmp.get("supplementalPassphraseFile").toString().isEmpty()
									&& tmp != null) {

						supplementalPassphraseFile = (String) tmp
								.get("supplementalPassphraseFile");

						if (supplementalPassphraseFile != null) {
							String[] temp = { supplementalPassphraseFile };
							Properties suppProps = Manager
									.readPropFromDisk(temp);
							String supplemental_enc_passPhrase = null; // encrypted passphrase from the supplemental file

							passPhrase = suppProps.getProperty("passphrase");  
							if (passPhrase != null) {
								gotPassphraseFromProp = true; 
							}
							if (!gotPassphraseFromProp) {
								supplemental_enc_passPhrase = (String) suppProps.get("enc_pass");
							}	
							
							if (supplemental_enc_passPhrase != null) {
								passPhrase = WPasswords.decrypt(supplemental_enc_passPhrase);

								if (passPhrase != null) {
									gotEncryptedPassphrase = true; 
									SecurityUtil.setPassphrase(passPhrase.getBytes("US-ASCII"));	
									if (LogService.out.debug) {
										LogService.logDebug("OpsServer.run Found security passphrase in supplementalPassphrase file for Windows service start up.");
									}
								}
							}
						}
						else {
							System.out.println("OpsServer.run supplementalPassphraseFile IS NULL");
						}
					}
					
					if (!gotPassphraseFromProp 
							&& !gotEncryptedPassphrase
							&& OSSetup.DetermineOS().equals("windows")
							&& useSupplementalPassphrase  
							&& (tmp.get("supplementalPassphraseFile") == null  || tmp.get("supplementalPassphraseFile").toString().isEmpty())) 
							{								
							System.out.println("OpsServer.run useSupplementalPassphrase is "
											+ useSupplementalPassphrase
											+ "  but supplementalPassphraseFile property location is null or empty");
					}
				}
				while (!setPassPhrase) {
					setPassPhrase = ops.setRootPassPhrase(name,OpsServer.passPhrase);
				}
                output.append("done");
                output.trimToSize();
	        }
		    else if (file.equalsIgnoreCase("MESSAGE")) {
		    	StringBuffer buf = new StringBuffer();
		    	if (id != null) {
					Class[]  classes = { String.class,	 int.class,		   String.class };
					Object[] objects = {       null,      id,			   message};
					CommandResponse[] responses = issueParallelCommand("message", classes, objects, 0, 2);
					buf.append("<?xml version=\"1.0\" ?>\n");
					buf.append("<messageResponse>\n");
					if (responses != null) {
						for (int i = 0; i < responses.length; i++) {
							buf.append("  <node>\n");
							buf.append("    <name>");
							buf.append(responses[i].getServerName());
							buf.append("</name>\n");
	
							buf.append("    <message>");
							buf.append(responses[i].getResponse());
							buf.append("</message>\n");
							buf.append("  </node>\n");
							buf.trimToSize();
						}
					}
					buf.append("</messageResponse>\n");
		    	}
		    	output.append(buf.toString());
		    	output.trimToSize();
		    	buf.delete(0, buf.length());
		    	buf = null;
		    }
			else if (file.equalsIgnoreCase("STOPOPS")) {
			    output.append("ops shutting down");
			    output.trimToSize();
	            shutdown = true;
			}
			else if (file.equalsIgnoreCase("HARDSTOP")) {
			    if (name != null) {
			    	removeServerMonitorInfo(name);
	
			        output.append(ops.hardStop(name));
			        output.trimToSize();
			    }
			}
			else if (file.equalsIgnoreCase("UPTIME")) {
		        if (name != null) {
		            long uptime = ops.uptime(name);
		            output.append(uptime);
		            output.append("\n");
		            output.trimToSize();
		        }
			}
			else if (file.equalsIgnoreCase("LIST")) {
			    Enumeration enum2 = opssrv.keys();

			    while (enum2.hasMoreElements() ) {
			        String server_name = (String)enum2.nextElement();
			        output.append(server_name);
			        output.append("\n");
			        output.trimToSize();
			    }
			}
			else if (file.equalsIgnoreCase("UPDATECLUSTER")) {
		        if (name != null) {
		            if (action.equals("1")){
		            	updateOpsNodeStatus(name, OpsNodeInfo.getRunLevel("OPS_AVAILABLE"), "OPS_AVAILABLE");
		            }
		            else if (action.equals("0")){
		            	updateOpsNodeStatus(name, OpsNodeInfo.getRunLevel("INACTIVE"), "INACTIVE");
		            }
		        }
			}
			else if (file.equalsIgnoreCase("REFRESHJDBC")) {
				if (clustered && useJGroups) {
					if (primaryNode != null) {
				        ops = (Ops)opsobj.get(primaryNode);
						String str = ops.updateJDBC(primaryNode);
				        if (str != null) {
							output.append(str);
							output.append("\n");
							output.trimToSize();
				        }
					}
				}
				else if (name != null) {
			        String str = ops.updateJDBC(name);
			        if (str != null) {
						output.append(str);
						output.append("\n");
						output.trimToSize();
			        }
				}
		    	else {
		    		StringBuffer s = new StringBuffer();
		    		s.append("<?xml version=\"1.0\" ?>\n");
		    		s.append("<updateJDBCS>\n");
		    		Class[]  classes = {null};
		    		classes[0] = String.class;
		    		Object[] objects = {null};
		    		String[] serverTypes = { "APPSERVER" };
			        CommandResponse[] responses = issueParallelCommand("updateJDBC", classes, objects, 0, 1, false, false, false, null, serverTypes, -1, true);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
		   	    			String serverName  = responses[i].getServerName();
		        			String info = (String) responses[i].getResponse();
		    				s.append("<updateJDBC servername=\"");
		    				s.append(serverName);
		    				s.append("\">\n");
		    				s.append(info);
		    				s.append("</updateJDBC>\n");
		    				s.trimToSize();
		    	    	}
		    	    }
		    		s.append("</updateJDBCS>\n");
		    		output.append(s.toString());
					output.append("\n");
					output.trimToSize();
					s = null;
		    	}
			}
			else if (file.equalsIgnoreCase("REFRESHPOOLMAX")) {
				if (clustered && useJGroups) {
					if (primaryNode != null) {
				        ops = (Ops)opsobj.get(primaryNode);
				        String str = ops.updateMaxPoolSize(primaryNode);
				        System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] change max in jgroup");
				        if (str != null) {
							output.append(str);
							output.append("\n");
						}
					}
				}
				else if (name != null) {
			        String str = ops.updateMaxPoolSize(name);
			        if (str != null) {
						output.append(str);
						output.append("\n");
			        }
				}
		    	else {
		    		StringBuffer s = new StringBuffer();
		    		s.append("<?xml version=\"1.0\" ?>\n");
		    		s.append("<updateMaxPoolSizes>\n");
		    		Class[]  classes = {null};
		    		classes[0] = String.class;
		    		Object[] objects = {null};
		    		String[] serverTypes = { "APPSERVER" };
			        CommandResponse[] responses = issueParallelCommand("updateMaxPoolSize", classes, objects, 0, 1, false, false, false, null, serverTypes, -1, true);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
		    	    		String serverName  = responses[i].getServerName();
		        			String info = (String) responses[i].getResponse();
		    				s.append("<updateMaxPoolSize servername=\"");
		    				s.append(serverName);
		    				s.append("\">\n");
		    				s.append(info);
		    				s.append("</updateMaxPoolSize>\n");
		    				s.trimToSize();
		    	    	}
			    		s.append("</updateMaxPoolSizes>\n");
			    		output.append(s.toString());
						output.append("\n");
						output.trimToSize();
						s = null;
		    	    }
		    	}
			}
			else if (file.equalsIgnoreCase("LISTNODESTATUS")) {
				Hashtable hash = getAppServerNodes();
				StringBuffer sb = new StringBuffer();
				if (type != null && type.equalsIgnoreCase("ASI")) {
					hash = getAppServerNodes(true);
				}
				if (hash != null) {
					Enumeration enum2 = hash.keys();
					sb.append("<?xml version=\"1.0\" ?>\n");
					sb.append("<NODES>");

				    while (enum2.hasMoreElements() ) {
				        String server_name = (String)enum2.nextElement();
				        sb.append("<NODE>");
				        sb.append("<name>");
				        sb.append(server_name);
				        sb.append("</name>");
				        sb.append("<status>");
				        Boolean bool = (Boolean)hash.get(server_name);
				        sb.append(bool.toString());
				        sb.append("</status>");
				        sb.append("</NODE>");
				        sb.trimToSize();
				    }
					sb.append("</NODES>");
					sb.trimToSize();
				}
			    output.append(sb + "\n");
			    output.trimToSize();
			    sb = null;
			}
			else if (file.equalsIgnoreCase("LISTNODEROLES")) {
				ArrayList rList = getNodeRoles();
				StringBuffer sb = new StringBuffer();
	    	    if (rList.size() > 0) {
	    	    	sb.append("<?xml version=\"1.0\" ?>\n");
	    	    	sb.append("<ROLES>");
	    	    }
	    	    Iterator it = rList.iterator();
	    	    while (it.hasNext()) {
	    	    	String role = (String) it.next();
			      	sb.append("<role>");
			      	sb.append(role);
			      	sb.append("</role>");
			      	sb.trimToSize();
	    	    }
	    	    if (rList.size() > 0) {
	    	    	sb.append("</ROLES>");
	    	    }
			    output.append(sb);
			    output.append("\n");
			    output.trimToSize();
			    sb = null;
			}
			else if (file.equalsIgnoreCase("LISTNODESTATUSWITHSHUTDOWN")) {
				Hashtable hash = getAppServerNodes2();
				StringBuffer sb = new StringBuffer();
				if (hash != null) {
					Enumeration enum2 = hash.keys();
					sb.append("<?xml version=\"1.0\" ?>\n");
					sb.append("<NODES>");

				    while (enum2.hasMoreElements() ) {
				        String server_name = (String)enum2.nextElement();
				        sb.append("<NODE>");
				        sb.append("<name>");
				        sb.append(server_name);
				        sb.append("</name>");
				        sb.append("<status>");
				        Boolean bool = (Boolean)hash.get(server_name);
				        sb.append(bool.toString());
				        sb.append("</status>");
				        sb.append("</NODE>");
				        sb.trimToSize();
				    }
					sb.append("</NODES>");
					sb.trimToSize();
				}
			    output.append(sb + "\n");
			    output.trimToSize();
			    sb = null;
			}
			else if (file.equalsIgnoreCase("LISTNICE")) {
			    Enumeration enum2 = opssrv.keys();
				
			    while (enum2.hasMoreElements() ) {
			        String server_name = (String)enum2.nextElement();
			        String disp_name = (String)opsProps.get(server_name+".displayname");
			        if (disp_name == null)
			        	disp_name = server_name;
			        output.append(disp_name);
			        output.append("\n");
			        output.trimToSize();
			    }
			}
			else if (file.equalsIgnoreCase("REFRESHPOOL")) {
			    if (name != null) {
			        boolean refreshed = ops.refreshPool(name,poolName);
			        output.append(refreshed + "\n");
			        output.trimToSize();
			    }
			    else {		        
				    Class[]  classes = { String.class,	String.class };
				    Object[] objects = {       null,		poolName };
				    
			        CommandResponse[] responses = issueParallelCommand("refreshPool", classes, objects, 0, 2);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
			        		String info = (responses[i].getResponse()).toString();
			        		if(info!=null){
			        			output.append(info);
			        			output.trimToSize();
			        		}
		    	    	}
		    	    }
			    }	
			}
			else if (file.equalsIgnoreCase("PRETESTREFRESHPOOL")) {
			    if (name != null) {
			        boolean result = ops.preTestRefreshPool(name, poolName);
			        output.append(result + "\n");
			        output.trimToSize();
			    }
			    else {		        
				    Class[]  classes = { String.class,	String.class };
				    Object[] objects = {       null,		poolName };
				    
			        CommandResponse[] responses = issueParallelCommand("preTestRefreshPool", classes, objects, 0, 2);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
			        		String info = (responses[i].getResponse()).toString();
			        		if(info!=null){
			        			output.append(info);
			        			output.trimToSize();
			        		}
		    	    	}
		    	    }
			    }	
			}
			else if (file.equalsIgnoreCase("POSTTESTREFRESHPOOL")) {
			    if (name != null) {
			        boolean refreshed = ops.postTestRefreshPool(name, poolName);
			        output.append(refreshed + "\n");
			        output.trimToSize();
			    }
			    else {		        
				    Class[]  classes = { String.class,	String.class };
				    Object[] objects = {       null,		poolName };
				    
			        CommandResponse[] responses = issueParallelCommand("postTestRefreshPool", classes, objects, 0, 2);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
			        		String info = (responses[i].getResponse()).toString();
			        		if(info!=null){
			        			output.append(info);
			        			output.trimToSize();
			        		}
		    	    	}
		    	    }
			    }	
			}
			else if (file.equalsIgnoreCase("REFRESHNAMESPACES")) {
			    if (name != null) {
			        String s = ops.refreshNameSpaces(name);
			        if (s != null) {
			            output.append(s);
			        }
				}
			    else {
				    Class[] classes = new Class[1];
				    Object[] objects = new Object[1];

				    classes[0] = String.class;
				    objects[0] = null;
				    
				    CommandResponse[] responses = issueParallelCommand("refreshNameSpaces", classes, objects, 0, 0);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
			        		String info = (String) responses[i].getResponse();
			        		if(info!=null){
			        			output.append(info);
			        			output.trimToSize();
			        		}
		    	    	}
		    	    }
			    }
			}
			else if (file.equalsIgnoreCase("LISTPERIMETERCLIENTS")){
		        output.append(run_LISTPERIMETERCLIENTS(ops,name,perimeterClient,perimeterHost));
			}
			else if (file.equalsIgnoreCase("SETPERIMETERCLIENTSTATUS")){
		        output.append(run_SETPERIMETERCLIENTSTATUS(ops,name,perimeterClient,perimeterHost, perimeterStatus));
			}
			else if (file.equalsIgnoreCase("REQUESTPERIMETERDUMP")){
			    output.append(run_REQUESTPERIMETERDUMP(ops,name,perimeterClient));
			}
			else if (file.equalsIgnoreCase("PING")) {
			    if (name != null) {
			        String str = ops.ping(name);
			        output.append("Ping: ");
			        output.append(str);
			        output.append("\n");
			        output.trimToSize();
			        if (LogService.out.debug) {
                        LogService.logDebug("OPS", "SERVER", "DEB_Ping", new Object[] { "" + str });
                    }
			    }
			}
			else if (file.equalsIgnoreCase("RELEASELOCK"))	{
		        if (name!=null && node_name!=null && node_name.length()>0) {
		            boolean ret = false;
		            if (ops != null) {
		                if(clearonstart!=null && clearonstart.length()>0)
		                    ret = ops.releaseLock(name, node_name, clearonstart);
		                else
		                    ret = ops.releaseLock(name, node_name);

		                if (ret) {
		                    output.append("Successfully released ");

		                    if (LogService.out.debug) {
                                LogService.logDebug("OPS", "SERVER", "DEB_Successfully", new Object[] { "" + name });
                            }
		                }
		                else {
		                    output.append("Could not release ");

		                    if (LogService.out.debug) {
                                LogService.logDebug("OPS", "SERVER", "DEB_release", new Object[] { "" + name });
                            }
		                }

		                output.append(node_name + " with CLEARONSTARTUP = " + clearonstart);
		                output.append("\n");
		            }
		        }
			}
			else if (file.equalsIgnoreCase("FIREABNORMALEVENT")) {
		        if (name!=null &&  id!=null && eventid!=null && message!=null){
		            LogService.logDebug("OPS", "SERVER", "DEB_eventId_eventid", new Object[] { "" + name, "" + id, "" + eventid, "" + message });
		            ops.fireAbnormalEvent(primaryNode, id, eventid, message);
		        }
			}
			else if (file.equalsIgnoreCase("FIRENORMALEVENT")) {
		        if (name!=null &&  id!=null && message!=null){
		            LogService.logDebug("OPS", "SERVER", "DEB_eventId_eventid1", new Object[] { "" + name, "" + id, "" + eventid, "" + message });
		            ops.fireNormalEvent(primaryNode, id, eventid, message);
		        }
			}
			else if (file.equalsIgnoreCase("GETSERVERINFO")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_GETSERVERINFO", new Object[] { "" + name });
		            String rst = ops.getServerInfo(name);
		            output.append(rst);
		        }
		        else {
                    output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("UPDATESERVER")) {
		        if (name!=null && id!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_UPDATESERVER", new Object[] { "" + name, "" + id });
		            String result = updateServer(name,id);
		            output.append(result);
		        }
		        else {
					output.append("Required parameters not specified");
				}
			}
			else if (file.equalsIgnoreCase("BLOCKQUEUE")) {
		        if (name!=null && id!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_BLOCKQUEUE", new Object[] { "" + name, "" + id });
		            String rst = ops.blockQueue(name,id,bpCompletionPolicy);
		            output.append(rst);
		            output.trimToSize();
		        }
		        else {
					output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("UNBLOCKQUEUE")) {
		        if (name!=null && id!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_UNBLOCKQUEUE", new Object[] { "" + name, "" + id });
		            String rst = ops.unblockQueue(name, id);
		            output.append(rst);
		        }
		        else {
                    output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("DRAINQUEUE")) {
		        if (name!=null && id!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_DRAINQUEUE", new Object[] { "" + name, "" + id });
		            String rst = ops.drainQueue(name,id,bpDrainPolicy);
		            output.append(rst);
		        }
		        else {
		            output.append("Required parms not specified");
		        }
			}
			else if (file.equalsIgnoreCase("GETDRAINQUEUESTATUS")) {
		        if (name!=null && id!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_GETDRAINQUEUESTATUS", new Object[] { "" + name, "" + id });
		            String rst = ops.getDrainQueueStatus(name, id);
		            output.append(rst);
		        }
		        else {
		            output.append("Required parms not specified");
		        }
			}
			else if (file.equalsIgnoreCase("EXECUTEBPSONQUEUE")){
        		if (name!=null && id!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_EXECUTEBPSQUEUE", new Object[] { "" + name, "" + id });
		            String rst = ops.executeBPsOnQueue(name,id,timeoutForQueues);
		            output.append(rst);
        		}
        		else {
        		    output.append("Required parms not specified");
        		}
			}
			else if (file.equalsIgnoreCase("GETEXECUTEBPSONQUEUESTATUS")) {
        		if (name!=null && id!=null) {
        		    LogService.logDebug("OPS", "SERVER", "DEB_GETEXECUTEBPSQUEUESTATUS", new Object[] { "" + name, "" + id });
        		    String rst = ops.getExecuteBPsOnQueueStatus(name,id);
        		    output.append(rst);
        		}
        		else {
        		    output.append("Required parms not specified");
        		}
			}
			else if (file.equalsIgnoreCase("STOPJVM")) {
				if (name != null) {
					if (!isNodeValid(name)) {
						output.append("Invalid node name");
					}
					else {
						if (!isServerOnRemoteNode(name)) {
							ops.stopJVM(name);
							LogService.logDebug("OPS", "SERVER", "DEB_STOPJVM", new Object[] { "" + name });
							Ops thisOps = (Ops)opsobj.get(name);
				            if (thisOps != null) {
				                thisOps.stop(name, false);
				            }
						}
						else {
							HashMap nodeInfoMap = getAllNodesInfo();
					        OpsNodeInfo nodeInfo = (OpsNodeInfo)nodeInfoMap.get(name);
					        String ourl = nodeInfo.opsURL;
					        command(ourl, "STOPJVM?name=" + name);
						}
						output.append("Success");
						output.trimToSize();
					}
				}
				else {
					output.append("Required parms not specified");
				}
			}

			else if (file.equalsIgnoreCase("STOPSCHEDULER")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_STOPSCHEDULER", new Object[] { "" + name });
		            String rst = ops.stopScheduler(name, failoverNodeName);
		            output.append(rst);
		            output.trimToSize();
		        }
		        else {
					output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("GETSOFTSTOPSTATUS")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_GETSOFTSTOPSTATUS", new Object[] { "" + name });
		            String rst = ops.getSoftstopStatus(name);
		            output.append(rst);
		            output.trimToSize();
		        }
		        else {
					output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("PREPARESTOPALLADAPTERS")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_PREPARESTOPALLADAPTERS", new Object[] { "" + name } );
		            String rst = ops.prepareStopAllAdapters(name);
		            output.append(rst);
		            output.trimToSize();
		        }
		        else {
					output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("STOPALLADAPTERS")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_STOPALLADAPTERS", new Object[] { "" + name });
		            String rst = ops.stopAllAdapters(name, timeoutForAdapters);
		            output.append(rst);
		            output.trimToSize();
		        }
		        else {
					output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("LISTACTIVEADAPTERS")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_LISTACTIVEADAPTERS", new Object[] { "" + name });
		            String[] adps = ops.listActiveAdapters(name);
		            
		        	ArrayList adpList = new ArrayList();
		        	if(adps != null){
		        		for (int i = 0; i < adps.length; i++) {
			        		adpList.add(new ActiveAdapterStatus(adps[i]));
		        		}
		        	}

		            StringWriter sw = new StringWriter();
					ActiveAdapterStatus.toXMLStream(adpList, sw);
		            
					StringBuffer sb = new StringBuffer();
					sb.append(sw.toString());
					output.append(sb);
					output.append("\n");
					output.trimToSize();
					sb = null;
		        }
		        else {
		            output.append("Required parms not specified");
		        }
			}
			else if (file.equalsIgnoreCase("STARTSCHEDULESONFAILOVER")) {
		        if (name!=null && failedNodeName != null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_STARTSCHEDULESONFAILOVER", new Object[] { "" + name, "" + failedNodeName });
		            String rst = ops.startSchedulesOnFailOver(name, failedNodeName);
		            output.append(rst);
		            output.trimToSize();
		        }
		        else {
		            output.append("Required parms not specified");
		        }
			}
			else if (file.equalsIgnoreCase("STOPRESOURCEMONITOR")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_STOPRESOURCEMONITOR", new Object[] { "" + name });
		            String rst = ops.stopResourceMonitor(name);
		            output.append(rst);
		            output.trimToSize();
		        }
		        else {
		            output.append("Required parms not specified");
		        }
			}
			else if (file.equalsIgnoreCase("GETQUEUEWATCHERINFO")) {
        		if (name!=null && id!=null) {
	        		LogService.logDebug("OPS", "SERVER", "DEB_GETQUEUEWATCHERINFO", new Object[] { "" + name, "" + id });
	        		String rst = ops.getQueueWatcherInfo(name,id);
	        		output.append(rst);
	        		output.trimToSize();
        		}
        		else {
        		    output.append("Required parms not specified");
        		}
			}
			else if (file.equalsIgnoreCase("GETSYSTEMTIME")) {
		        if (name != null) {
		            String str = ops.getSystemTime(name);
	    	        output.append("SystemTime: " + str + "\n");
 	                if (LogService.out.debug) {
                        LogService.logDebug("OPS", "SERVER", "DEB_GetSystemTime", new Object[] { "" + str });
                    }
		        }
		        else {
        			Class[]  classes = { String.class };
        			Object[] objects = {    null };

                    CommandResponse [] getTimeResponses;	
					getTimeResponses = issueParallelCommand("getSystemTime", classes, objects, 0, 0);
					
		    	    if(getTimeResponses != null){
		    	    	for(int i = 0; i < getTimeResponses.length; i++) {
		    	    		String serverName = getTimeResponses[i].getServerName();
		                    String serverType = getTimeResponses[i].getServerType();
		    	    		String getTimeInfo = (String) getTimeResponses[i].getResponse();
			        		if(getTimeResponses[i].getResponse()!= null){
					            long nodeTime = Long.parseLong(getTimeInfo);
			        			output.append("Result for ");
				    			output.append(serverName);
				    			output.append(" is ");
				    			output.append(new Timestamp(nodeTime).toString());
				    			output.append("\n");
			        			output.trimToSize();
			        		} else {
			        			output.append("No result for ");
				    			output.append(serverName);
				    			output.append(" which is ");
				    			output.append(serverType);
			        			output.trimToSize();
			        		}
		    	    	}
		    	    }
		        }
			}
			else if (file.equalsIgnoreCase("GETSYSTEMMODE")){
				if (safeMode){
					output.append("safe");
				}else{
					output.append("normal");
				}
				
			}
			else if (file.equalsIgnoreCase("REGISTER")) {
                System.out.println("CMD_REGISTER name=" + name);
		        StringBuffer sb = new StringBuffer();
				
		        if(name != null) {
		            if (multipleNodes) {
		            	HashMap nodeInfoMap = getAllNodesInfo();
			        	OpsNodeInfo oni = (OpsNodeInfo) nodeInfoMap.get(name);
					    
						if (oni != null && oni.isASI())
							sb.append(ops.register(name, opsToken));
						else
					    	sb.append(ops.register(name, false));
		            }
		            else
		                sb.append(ops.register(name, opsToken));
					
	        		if (clustered && !safeMode) {
	        			startHeartBeatThread(name, isASINode(name));
				        message = name + " just started!";
				        ops.fireNormalEvent(primaryNode, "ClusterEvent", "NodeStarted", message);
	        		}
				}
		        else {
			        sb.append("Unable to register the node. " +
			        		"Not valid node name");
		        }

				output.append(sb);
	        	output.append("\n");   
	        	output.trimToSize();
				sb.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("PREREGISTER")) {
	            System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] I am in preregister" + clustered + trueVendor + " name=" + name);
				if (name != null) {
					OpsPreRegStarter oprs = null;
					if (clustered && trueVendor.equals("noapp")) {
					    String nodeURL = setupOpsForNode(name);

			            System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] nodeURL = " + nodeURL);
						
			            String jndi = opsProps.getProperty(name + ".jndi");
			            if (type != null && type.equalsIgnoreCase("Container")) {
			            	oprs = new OpsPreRegStarter(name,myurl, nodeURL, false, jndi, "CONTAINER");
			            }
			            else {
			            	oprs = new OpsPreRegStarter(name,myurl, nodeURL, false, jndi);
			            }

						Thread t2 = new Thread(oprs);
						t2.start(); 
						t2.join();

						if (oprs.isJndiContextRefreshRequired()) {
							System.out.println("Calling JNDIService.refreshPropertiesAndJndiContext for name " + name);
							JNDIService.refreshPropertiesAndJndiContext(name);
						}
					}
				    else {
					    System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] Clustered:" + clustered + " trueVendor:" + trueVendor);
				    }
				}
			}
	        else if (file.equalsIgnoreCase("LOG")) {
	            if (name != null) {
	                String str = null;

	            	if (opsname.equals(name))
	            		str = getLog(log_file, opsProps);
	            	else if (log_file == null)
	    					str = ops.getLog(name);
	                else
	                    str = ops.getLog(name,log_file);

	                output.append(str);
	                output.append("\n");
	                output.trimToSize();
	            }
	        }
	        else if (file.equalsIgnoreCase("DELETELOG")) {
	            if (name != null && log_file != null) {
	                String str = ops.deleteLog(name,log_file);
	                output.append(str);
	                output.append("\n");
	                output.trimToSize();
	            }
	        }
	        else if (file.equalsIgnoreCase("LISTLOGS")) {
	            if (name != null) {
	                String[] str = ops.listLogs(name);

	                if (str != null) {
	                    for (int i = 0; i < str.length; i++) {
	                        output.append(str[i]);
	                        output.append("\n");
	                        output.trimToSize();
	                    }
	                }
	            }
	        }
			else if (file.equalsIgnoreCase("MEMORY")) {
				if (name != null) {
					long[] ary = ops.memoryStats(name);

					if (ary != null && ary.length > 1) {
						output.append(ary[0]);
						output.append("/");
						output.append(ary[1]);
						output.append("\n");
					}
				}
			}
			else if (file.equalsIgnoreCase("REFRESHINACTIVEWFS")) {
			    if (name == null) {
				    Class[] classes =  {null};
				    Object[] objects = {null};
					classes[0] = String.class;
					objects[0] = null;
					
				    CommandResponse[] responses = issueParallelCommand("refreshInactiveWFs", classes, objects, 0, 0);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
			        		String info = (String) responses[i].getResponse();
			        		if(info!=null){
			        			output.append(info);
			        			output.trimToSize();
			    			}
		    	    	}
		    	    }
			        
                }
                else {
                    String s = ops.refreshInactiveWFs(name);

                    if (s != null) {
                        output.append(s);
                    }
                }
            }
		    else if (file.equalsIgnoreCase("EXPEDITEWF")) {
		        if (wf_id != null && timestamp != null && description != null) {
                    try {
        			    Class[]  classes = {null,			int.class };
        			    Object[] objects = {null,  Integer.valueOf(wf_id) };
						classes[0] = String.class;
			        	objects[0] = null;			        	
        			    CommandResponse[] responses = issueParallelCommand("expediteWF", classes, objects, 0, 0);
			    	    if(responses != null){
			    	    	for(int i = 0; i < responses.length;i++) {
			    	    		String info = (String) responses[i].getResponse();
				        		if(info!=null){
				        			output.append(info);
				        			output.trimToSize();
				        		}
		    	    		}
			    	    }
                    }
                    catch (NumberFormatException nfe) {
                    	LogService.logException("OPS", "SERVER", "ERR_Exception11", nfe);
                        output.append("Bad parm specified");
                    }
                }
                else {
                    output.append("Required parms not specified");
                }
            }
		    else if (file.equalsIgnoreCase("SETINACTIVEWF")) {
		        if (wf_id != null && timestamp != null && description != null) {
                    try {
        			    Class[]  classes = {null,        int.class,           long.class,         int.class };
        			    Object[] objects = {null, Integer.valueOf(wf_id), Long.valueOf(timestamp), Integer.valueOf(description) };
						classes[0] = String.class;
			        	objects[0] = null;
			        	
        			    CommandResponse[] responses = issueParallelCommand("setInactiveWF", classes, objects, 0, 0);
			    	    if(responses != null){
			    	    	for(int i = 0; i < responses.length;i++) {
			    	    		String info = (String) responses[i].getResponse();
				        		if(info!=null){
				        			output.append(info);
				        			output.trimToSize();
				        		}
		    	    		}
			    	    }
			    	    
                    }
                    catch (NumberFormatException nfe) {
                    	LogService.logException("OPS", "SERVER", "ERR_Exception12", nfe);
                        output.append("Bad parm specified");
                    }
                }
                else {
                    output.append("Required parms not specified");
                }
			}
		    else if (file.equalsIgnoreCase("RESTARTWFS")) {
		        // restart inactive WF's
		        try {
		            if(ReflectionProperties.isPackageEnabled("b2b_foundation")) {
			            String className = ReflectionProperties.getClassName("ResumeWorkFlow.b2b_foundation");
			            if(className != null) {
				            Object rwf_object = Class.forName(className).newInstance();

			        		if (restartWF == null) {
			        			output.append("no WF's to restart\n");
			        		}
				            else {
				    			Method method = rwf_object.getClass().getMethod("resumeSystem", new Class[] {String.class});
				    			Object retVal = method.invoke(rwf_object, new Object [] {restartWF});

				    			int count = ((Integer) retVal).intValue();
				    			output.append("restarted " + count + " workflows\n");
				    			output.trimToSize();
							}
						}	
		            }
		        }
			    catch (Exception e) {
			    	e.printStackTrace();
			    }
			}
			else if (file.equalsIgnoreCase("UNSETINACTIVEWF")) {
			    if (wf_id != null) {
                    try {
        			    Class[]  classes = { null,   int.class };
        			    Object[] objects = { null, Integer.valueOf(wf_id) };
						classes[0] = String.class;
			        	objects[0] = null;
			        	
        			    CommandResponse[] responses = issueParallelCommand("unSetInactiveWF", classes, objects, 0, 0);
			    	    if(responses != null){
			    	    	for(int i = 0; i < responses.length;i++) {
			    	    		String info = (String) responses[i].getResponse();
				        		if(info!=null){
				        			output.append(info);
				        			output.trimToSize();
				        		}
		    	    		}
			    	    }
			    	    
                    }
                    catch (NumberFormatException nfe) {
                    	LogService.logException("OPS", "SERVER", "ERR_Exception13", nfe);
                        output.append("Bad parm specified");
                    }
                }
                else {
                    output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("CLEARCACHE")) {
				if (clustered && useJGroups) {
					if (primaryNode != null) {
				        ops = (Ops)opsobj.get(primaryNode);
				        String s = ops.clearCache(name,cache_name);
			            if (s != null) {
			                output.append(s);
			            }
					}
				}
				else if (name != null) {
			        String s = ops.clearCache(name,cache_name);
			        if (s != null)
			           	output.append(s);
				}
			    else {
				    Class[] classes = null;
					Object[] objects = null;
					classes = new Class[2];
					classes[0] = String.class;
					classes[1] = String.class;
					objects = new Object[2];
					objects[0] = null;
					objects[1] = cache_name;

				    CommandResponse[] responses = issueParallelCommand("clearCache", classes, objects, 0, 0);
			    	if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
			        		String info = (String) responses[i].getResponse();
			        		if(info!=null){
			        			output.append(info);
				            	output.trimToSize();
			        		}
		    	    	}
			    	}
				}	
			}
			else if (file.equalsIgnoreCase("LOCKNOTIFYALL")) {
		        String nodeName = getNextActiveLockNode();
		        System.out.println("[" + new Timestamp(System.currentTimeMillis()).toString() + "] LOCKNOTIFYALL nodename = " + nodeName);
		        if (nodeName != null) {		        	
		        	ops = (Ops)opsobj.get(nodeName);
		        	boolean bool = ops.lockNotifyAll(nodeName);
		            if (bool)
		            	output.append("true");
		            else
		            	output.append("false");
		        }
			}
			else if (file.equalsIgnoreCase("REFRESHCACHE")) {
		        if (name == null) {
                    if (primaryNode != null) {
				        ops = (Ops)opsobj.get(primaryNode);
		                String s = null;

		                if (cache_key == null) {
		                	if (remove_key != null && remove_key.length()>0)
		                		s = ops.refreshCache(primaryNode,cache_name,null,remove_key);
		                	else
		                		s = ops.refreshCache(primaryNode,cache_name);
		                }
                        else {
    	                	if (remove_key != null && remove_key.length()>0)
    	                		s = ops.refreshCache(primaryNode,cache_name,cache_key,remove_key);
    	                	else
    	                		s = ops.refreshCache(primaryNode,cache_name,cache_key);
                        }

                        if (s != null)
                            output.append(s);
	                }
		        }
		        else {
                    String s = null;

                    if (cache_key == null) {
    	            	if (remove_key != null && remove_key.length()>0)
    	            		s = ops.refreshCache(name,cache_name,null,remove_key);
    	            	else
    	            		s = ops.refreshCache(name,cache_name);
    	            }
                    else {
    	            	if (remove_key != null && remove_key.length()>0)
    	            		s = ops.refreshCache(name,cache_name,cache_key,remove_key);
    	            	else
                            s = ops.refreshCache(name,cache_name,cache_key);
                    }

                    if (s != null)
                    	output.append(s);
		        }
			}
			else if (file.equalsIgnoreCase("REMOVECACHE")) {
			    String s = null;

		        if (name != null) {
                    if (cache_key == null)
			            s = ops.removeCache(name,cache_name);
                    else
                        s = ops.removeCache(name,cache_name,cache_key);
		        }
		        else if (primaryNode != null) {
			        ops = (Ops)opsobj.get(primaryNode);

                    if (cache_key == null)
		                s = ops.removeCache(primaryNode,cache_name);
                    else
                        s = ops.removeCache(primaryNode,cache_name,cache_key);
		        }

		        if (s != null)
	                output.append(s);
			}
			else if (file.equalsIgnoreCase("DUMPCACHE")) {
			    String s = null;

		        if (name != null) {
                    if (cache_name == null)
                        s = ops.dumpCache(name);
                    else
		                s = ops.dumpCache(name,cache_name);

                    if (LogService.out.debug) {
                        LogService.logDebug("OPS", "SERVER", "DEB_Cache", new Object[] { "" + s });
                    }
		        }
		        else {
                    if (primaryNode != null)
					    ops = (Ops)opsobj.get(primaryNode);

                    if (cache_name == null)
                        s = ops.dumpCache(primaryNode);
                    else
		                s = ops.dumpCache(primaryNode,cache_name);
		        }

		        if (s != null)
	                output.append(s);
			}
			else if (file.equalsIgnoreCase("GETGISJVMSTATS")) {
				if (name != null) {
					String s = null;
		    	    StringBuffer sb = new StringBuffer();
		    	    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					sb.append(CommonUtil.LINE_SEP);
		    	    sb.append("<stats>");
		    	    sb.append(CommonUtil.LINE_SEP);
				    sb.trimToSize();

			    	s = ops.getGISJVMStats(name);

			    	if (s != null) {
		    	    	sb.append(s);
				    }

		    	    sb.append("</stats>");
		    	    sb.append(CommonUtil.LINE_SEP);
				    sb.trimToSize();

				    output.append(sb.toString());
				    output.trimToSize();

			    	if (LogService.out.debug) {
			    		LogService.logDebug("Product JVM Stats: " + sb.toString());
                    }
				    sb = null;
		        }
		        else {

		    	    Class[] classes = null;
		    		Object[] objects = null;
				    StringBuffer sb = new StringBuffer();
				    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
					sb.append(CommonUtil.LINE_SEP);
				    sb.append("<stats>");
		    	    sb.append(CommonUtil.LINE_SEP);
				    classes = new Class[1];
				    classes[0] = String.class;
				    objects = new Object[1];
				    objects[0] = null;
				    CommandResponse[] responses = issueParallelCommand("getGISJVMStats", classes, objects, 0, 0);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
		    	    		String info = (String) responses[i].getResponse();
		    	    		if(info!=null){
			    			    sb.append(info);
				                sb.trimToSize();
		    	    		}
		    	    	}
		    	    }
				    sb.append("</stats>");
		    	    sb.append(CommonUtil.LINE_SEP);
				    sb.trimToSize();

				    output.append(sb.toString());
		        	output.trimToSize();
				    sb = null;
				}
			}
			else if (file.equalsIgnoreCase("GETCONNECTIONSIZE")) {
				if (name != null) {
					String s = null;

			    	s = ops.getConnectionSize(name);

		    	    output.append(s);

		    	    if (LogService.out.debug) {
		    	    	LogService.logDebug("Product JVM CONNECTION SIZE: " + s);
		    	    }
		        }
		        else {
		    	    Class[] classes = null;
		    		Object[] objects = null;

				    classes = new Class[1];
				    classes[0] = String.class;

				    objects = new Object[1];
				    objects[0] = null;

				    CommandResponse[] responses = issueParallelCommand("getConnectionSize", classes, objects, 0, 0);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
		    	    		String info = (String) responses[i].getResponse();
		    	    		if(info!=null){
		    	    			output.append(info);
			        			output.trimToSize();
		    	    		}
				    	}
				    }
		        }
			}
			else if (file.equalsIgnoreCase("GETBINDINGS")) {
				String s = null;

		        if (name != null) {
                    s = ops.getBindings(name,name);
                }
		        else {
                    s = ops.getBindings(primaryNode,null);
                }

                output.append(s);
				
		        if (LogService.out.debug) {
                    if (name != null) {
                        LogService.logDebug("JNDI Tree for " + name + ": " + s);
                    }
                    else {
                        LogService.logDebug("JNDI Tree for default: " + s);
                    }
		        }
			}
			else if (file.equalsIgnoreCase("REFRESHSERVER")) {
		        if (name != null  && id != null) {
		            output.append(ops.refreshServer(name,id));
		        }
				else {
					if (id == null) {
						output.append("must at least specify id\n");
                    }
					else {
				        Class[]  classes = { String.class,	String.class };
	        		    Object[] objects = {       null,     	     id };

	        		    CommandResponse[] responses = issueParallelCommand("refreshServer", classes, objects, 0, 1);
	        		    if (responses != null) {
	        		    	for (int i = 0; i < responses.length; i++) {
	        		    		String info = (String) responses[i].getResponse();
				        		if (info != null) {
				        			output.append(info);
				        			output.append("\n");
				        			output.trimToSize();
				        		}
	        		    	}
	        		    }
					}
				}
			}
			else if (file.equalsIgnoreCase("LMREFRESH")){
		        if (name != null){
            	    output.append(ops.lmRefresh(name));
	            }
		        else{
			    	Class[]  classes = { String.class};
					Object[] objects = {       null};

					CommandResponse[] responses = issueParallelCommand("lmRefresh", classes, objects, 0, 1); 
	    	    	if(responses != null){
	    	    		for(int i = 0; i < responses.length;i++) {
	    	    			String info = (String) responses[i].getResponse();
			        		if(info!=null){
			        			output.append(info);
			        			output.append("\n");
			        			output.trimToSize();
			        		}
	    	    		}
	    	    	}
            	}
			}
			else if (file.equalsIgnoreCase("STARTSCHEDULES")) {
				if (name == null){
	        		output.append("must at least specify name\n");
	            }
				else{
	        		output.append(ops.startSchedules(name));
	        	}
			}
			else if (file.equalsIgnoreCase("RESETDEFAULTSCHEDENV")) {
				if (id == null){
                   	output.append("must at least specify id\n");
                }
				else{
					Enumeration en = opsobj.keys();
					while (en.hasMoreElements()){
						String srv = (String) en.nextElement();
						ops = (Ops) opsobj.get(srv);
					}
					
					output.append("DONE\n");
					output.trimToSize();
				}
			}
			else if (file.equalsIgnoreCase("ADDUPDATESERVER")) {
		        if (name != null && id != null) {
					if (org_key != null && org_key.length() > 0)
		            	output.append(ops.addUpdateServer(name,id,org_key));
					else
			            output.append(ops.addUpdateServer(name,id));
		        }
				else {
					if (id == null) {
						output.append("must at least specify id\n");
                    }
					else {
				        Class[]  classes = null;
				        Object[] objects = null;

                        if (org_key != null && org_key.length() > 0) {
                        	classes = new Class[3];
    					    classes[0] = String.class;
    					    classes[1] = String.class;
    					    classes[2] = String.class;

    					    objects = new Object[3];
    					    objects[0] = null;
    					    objects[1] = id;
    					    objects[2] = org_key;
                        }
                        else {
                        	classes = new Class[2];
    					    classes[0] = String.class;
    					    classes[1] = String.class;

    					    objects = new Object[2];
    					    objects[0] = null;
    					    objects[1] = id;
                        }

						CommandResponse[] responses = issueParallelCommand("addUpdateServer", classes, objects, 0, 1, false);
	    	    	    if (responses != null) {
	    	    	    	for (int i = 0; i < responses.length; i++) {
	    	    	    		String info = (String) responses[i].getResponse();
					        	if (info != null) {
					        		output.append(info);
					        		output.append("\n");
					        		output.trimToSize();
					        	}
	    	    	    	}
	    	    	    }
					}
				}
			}
			else if (file.equalsIgnoreCase("REFRESHSDI")) {
				if (name != null && id != null) {
					output.append(ops.refreshSDI(name,id));
                }
				else {
					if (id == null) {
						output.append("must at least specify id\n");
                    }
					else{
				        Class[]  classes = { String.class,	String.class };
	        		    Object[] objects = {       null,           id };

	        		    CommandResponse[] responses = issueParallelCommand("refreshSDI", classes, objects, 0, 1);
	        		    if (responses != null) {
	        		    	for (int i = 0; i < responses.length; i++) {
	        		    		String info = (String) responses[i].getResponse();
				        		if (info != null) {
				        			output.append(info);
				        			output.append("\n");
				        			output.trimToSize();
				        		}
	        		    	}
	        		    }
					}
				}
			}
			else if (file.equalsIgnoreCase("LISTLOGGERS")) {
		        if (name != null) {
	                String[] str = ops.listLoggers(name);

			        if (str != null) {
		                for (int i = 0; i < str.length; i++) {
		                    output.append(str[i]);
		                    output.append("\n");
	                        output.trimToSize();
		                }
	                }
	            }
			}
			else if (file.equalsIgnoreCase("GETLOGGERDATA")) {
		        if (name != null) {
	                String str = ops.getLoggerData(name);

	                if (str != null) {
		                output.append(str);
	                	output.append("\n");
	                }
	            }
			}
			else if (file.equalsIgnoreCase("GETLOGDATA")) {
		        if (name != null) {
	                String str = ops.getLogData(name);

	                if (str != null) {
		                output.append(str);
	                	output.append("\n");
	                }
	            }
			}
			else if (file.equalsIgnoreCase("GETLOGGERLEVEL")) {
		        if (name != null && logger_name != null) {
	                String str = ops.getLoggerLevel(name,logger_name);

			        if (str != null) {
		                output.append(str);
		                output.append("\n");
	                }
	            }
			}
			else if (file.equalsIgnoreCase("GETOPSLOGLEVEL")) {
                String str = LogService.getLogLevel();

                if (str != null)
			           	output.append(str);
			}
			else if (file.equalsIgnoreCase("SETLOGGERLEVEL")) {
				if (name != null && logger_name != null) {
					ops.setLoggerLevel(name,logger_name,logger_level);
			    }
			}
			else if (file.equalsIgnoreCase("SETOPSLOGLEVEL")) {
					LogService.logLevel(logger_level);
			}
			else if (file.equalsIgnoreCase("GETLOGGERFILENAME")) {
		        if (name != null && logger_name != null) {
	                String str = ops.getLoggerFilename(name,logger_name);

			        if (str != null) {
		                output.append(str);
		                output.append("\n");
		                output.trimToSize();
	                }
	            }
			}
			else if (file.equalsIgnoreCase("LISTTHREADS")) {
		        if (name != null) {
	                String[] str = ops.listThreads(name);

			        if (str != null) {
		                for (int i = 0; i < str.length; i++) {
		                    output.append(str[i]);
		                    output.append("\n");
	                        output.trimToSize();
		                }
	                }
	            }
			}
			else if (file.equalsIgnoreCase("GETTHREADDATA")) {
		        if (name != null) {
			        String str = ops.getThreadData(name);

			        if (str != null) {
				        output.append(str);
				        output.append("\n");
	                    output.trimToSize();
			        }
                }
		    	else {
		    		StringBuffer s = new StringBuffer();
		    		s.append("<?xml version=\"1.0\" ?>\n");
		    		s.append("<THREADDATA_MESS>\n");
		    		Class[]  classes = {null};
		    		classes[0] = String.class;
		    		Object[] objects = {null};
		    		String[] serverTypes = { "APPSERVER" };
			        CommandResponse[] responses = issueParallelCommand("getThreadData", classes, objects, 0, 1, false, false, false, null, serverTypes, -1, true);
		    	    if(responses != null){
		        		for(int i = 0; i < responses.length;i++) {
		   	    			String serverName  = responses[i].getServerName();
		        			String info = (String) responses[i].getResponse();
		    				s.append("<THREADDATA servername=\"");
		    				s.append(serverName);
		    				s.append("\">\n");
		    				s.append(info);
		    				s.append("</THREADDATA>\n");
		    				s.trimToSize();
		        		}
		    	    }
		    		s.append("</THREADDATA_MESS>\n");
		    		s.trimToSize();
		    		output.append(s.toString());
					output.append("\n");
					output.trimToSize();
					s = null;
		    	}
			}
			else if (file.equalsIgnoreCase("GETWFTHREAD")) {
		        if (name != null) {
			        String str = ops.getWFThread(name);

			        if (str != null) {
				    	output.append(str);
				    	output.append("\n");
	                }
	            }
		    	else {
		    		StringBuffer s = new StringBuffer();
		    		s.append("<?xml version=\"1.0\" ?>\n");
		    		s.append("<THREADDATA_MESS>\n");
		    		Class[]  classes = {null};
		    		classes[0] = String.class;
		    		Object[] objects = {null};
		    		String[] serverTypes = { "APPSERVER" };
			        CommandResponse[] responses = issueParallelCommand("getWFThread", classes, objects, 0, 1, false, false, false, null, serverTypes, -1, true);
		    	    if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
		   	    			String serverName  = responses[i].getServerName();
		        			String info = (String) responses[i].getResponse();
		    				s.append("<THREADDATA servername=\"");
		    				s.append(serverName);
		    				s.append("\">\n");
		    				s.append(info);
		    				s.append("</THREADDATA>\n");
		    				s.trimToSize();
		    	    	}
		    	    }
		    		s.append("</THREADDATA_MESS>\n");
		    		output.append(s.toString());
					output.append("\n");
					output.trimToSize();
					s = null;
		    	}
			}
			else if (file.equalsIgnoreCase("STOPTHREAD")) {
			    if (name != null && level != null && id != null) {
		            output.append(ops.stopThread(name,id,level));
		            output.append("\n");
			    }
			    else {
		            output.append("<error>Must specify name, id and level</error>\n");
			    }
			}
			else if (file.equalsIgnoreCase("LISTSERVERS")) {
				StringBuffer sb = new StringBuffer();
				Enumeration enum2 = null;
				if (name != null)
					enum2 = ops.listServers(name);
				else
					enum2 = ops.listServers();
				if (enum2 != null) {
					while (enum2.hasMoreElements() ) {
						String server_name = (String)enum2.nextElement();
			        	sb.append(server_name);
			        	sb.append("\n");
			        	sb.trimToSize();
					}
				}
				else {
					sb.append("An error occured retrieving the list of adapters.");
				}
				sb.trimToSize();
				output.append(sb + "\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("CHECKJNDI")) {
		        if (name != null) {
			        String s = "down";
			        String checkJNDIStr = ops.checkJNDI(name);
			        if (checkJNDIStr != null) {
		                s = checkJNDIStr;
			        }
					output.append(s);
			        if (LogService.out.debug) {
                        LogService.logDebug("OPS", "SERVER", "DEB_CHECKJNDI", new Object[] { "" + s });
                    }
                }
			    else {
			        Class[] classes = null;
					Object[] objects = null;
					classes = new Class[1];
			        classes[0] = String.class;
					objects = new Object[1];
					objects[0] = null;
					CommandResponse[] responses = issueParallelCommand("checkJNDI", classes, objects, 0, 0);
			    	if(responses != null){
		    	    	for(int i = 0; i < responses.length;i++) {
			        		String info = (String) responses[i].getResponse();
			        		if(info!=null){
			    			    output.append(info + CommonUtil.LINE_SEP);
				            	output.trimToSize();
			        		}
		    	    	}
			        }
			    }
			}
			else if (file.equalsIgnoreCase("ISUP")) {
		        if (name != null) {
		            String s = null;

		            s = doIsUp(name, true);

		            if (s != null) {
			            output.append(s);
		            }
                }
		        else {
                	LogService.logError("OPS", "SERVER", "ERR_Forbidden", new Object[] { uri, newsock.getInetAddress().getHostAddress() });
                	statusCode = HttpURLConnection.HTTP_FORBIDDEN;
		        }
			}
			else if (file.equalsIgnoreCase("LISTADAPTERS")) {
				StringBuffer sb = new StringBuffer();
				String[] adps = null;
				if (name != null)
					adps = ops.listAdapters(name);
				else
					sb.append("You must specify a name!");
				if (adps != null) {
					for (int i = 0; i < adps.length; i++) {
			        	sb.append(adps[i]);
			        	sb.append("\n");
			        	sb.trimToSize();
					}
				}
				else {
					sb.append("An error occured retrieving the list of adapters.");
				}
				sb.trimToSize();
				output.append(sb);
				output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("STARTSERVER")) {
				StringBuffer sb = new StringBuffer();
				if (name != null && id != null)
					sb.append(ops.startupServer(name,id));
				else
					sb.append("You must specify a name and an id.");
				sb.trimToSize();
				output.append(sb);
				output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("STOPSERVER")) {
				StringBuffer sb = new StringBuffer();
				if (name != null && id != null)
					sb.append(ops.shutdownServer(name,id));
				else
					sb.append("You must specify a name and an id.");
				sb.trimToSize();
				output.append(sb);
				output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("SHUTDOWN")) {

				// with name = all, sends shutdown to local node and also to other nodes
				boolean wholeClusterShutdown = false;
				if(name == null || name.equalsIgnoreCase("all")) {
					wholeClusterShutdown = true;
				}
				System.out.println("SHUTDOWN: Starting shutdown name="+name);
				try {
					if (wholeClusterShutdown || name.equalsIgnoreCase("allLocalNodes")) {
						Enumeration en = opsobj.keys();
						String srv = null;
						ArrayList threadList = new ArrayList();
						if (clustered && wholeClusterShutdown) {
							String[] otherUrls = opsURLsOfOtherNodes();
							for (int i=0; i< otherUrls.length; i++) {
								String shutdownURL = constructShutdownURL("allLocalNodes", timeoutForQueues, timeoutForAdapters, bpCompletionPolicy, bpDrainPolicy);
								System.out.println("SHUTDOWN: Notify remote nodes for shutting down url=" + otherUrls[i] + shutdownURL);
								ShutdownCommandThread cmdThread = new ShutdownCommandThread(otherUrls[i], shutdownURL);
								threadList.add(cmdThread);
								cmdThread.start(); // start cmd threads to other nodes
							}
						}
						while (en.hasMoreElements()) {
							ops = null;
							srv = (String)en.nextElement();
							if (!(srv.equalsIgnoreCase("mysql") ||
									srv.equalsIgnoreCase("gentran")) && !isServerOnRemoteNode(srv)) {
								ops = (Ops)opsobj.get(srv);

								System.out.println("SHUTDOWN: Shutting down server " + srv);

								shutdownServer(srv, output, ops, opsProps.getProperty(srv+".servertype"),timeoutForQueues,timeoutForAdapters,bpCompletionPolicy,bpDrainPolicy,threadList,false);
							}
						}
					}
					else {
						if (clustered && isMultipleNodes()) {
							shuttingDown = false;
							shutdown = false;
						}
						
						if (isServerOnRemoteNode(name)) {
							HashMap nodeInfoMap = null;
        					nodeInfoMap = getAllNodesInfo();
							String ourl = null;
							if (nodeInfoMap != null) {
								OpsNodeInfo nodeInfo = (OpsNodeInfo)nodeInfoMap.get(name);
								if (nodeInfo != null) {
									ourl = nodeInfo.opsURL;
									String shutdownURL = constructShutdownURL(name, timeoutForQueues, timeoutForAdapters, bpCompletionPolicy, bpDrainPolicy);
									System.out.println("SHUTDOWN: Notify remote node for shutting down url=" + ourl + shutdownURL);
									command(ourl, shutdownURL);
								}
							}
						}
						else {
							// this should only be executed on the local node
							ops = (Ops)opsobj.get(name);
							System.out.println("SHUTDOWN: Shutting down server " + name);
							shutdownServer(name, output, ops, opsProps.getProperty(name+".servertype"),timeoutForQueues, timeoutForAdapters, bpCompletionPolicy,bpDrainPolicy,null,false);
						}
					}
				}
				catch (Exception e) {
					LogService.logException("OPS", "SERVER", "ERR_OpsServer7", e);
				}
			}
			else if (file.equalsIgnoreCase("RESTART")) {
			    if (name != null) {
			    	appServerStarted.get(name);
			    	Object appServerURLsObject = appServerURLs.get(name);
					removeServerMonitorInfo(name);
			        ops.stop(name);
                    boolean again = true;

					while(again) {
						String ping = ops.ping(name);
						if (ping == null) again=false;
						try { Thread.sleep(500L); }
						catch (InterruptedException ie) {
			            	LogService.logException("OPS", "SERVER", "ERR_NO_MSG_EXCEP1", ie);
						}
					}

    		        ops.start(name);
    		        waitForRestart(name, appServerURLsObject);
				}
			}
			else if (file.equalsIgnoreCase("RESTARTNICE")) {
			    if (name != null) {
			    	appServerStarted.get(name);
			    	Object appServerURLsObject = appServerURLs.get(name);
					removeServerMonitorInfo(name);
					ops.shutdown(name, false);
					ops.stop(name);
                    boolean again = true;

					while (again) {
						if (ops.ping(name) == null)
							again = false;
						try {
							Thread.sleep(1000L);
						}
						catch (InterruptedException ie) {
							LogService.logException("OPS", "SERVER", "ERR_NO_MSG_EXCEP2", ie);
						}
					}

    		        ops.start(name);
    		        waitForRestart(name, appServerURLsObject);
				}
			}
			else if (file.equalsIgnoreCase("SERVERSTATUS")) {
				StringBuffer sb = new StringBuffer();
				if (name != null && id != null)
					sb.append(ops.getServerStatus(name,id));
				else
					sb.append("You must specify a name and an id.");
				sb.trimToSize();
				output.append(sb);
				output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("STARTADAPTER")) {
				StringBuffer sb = new StringBuffer();
				if (name != null && id != null)
					sb.append(ops.startAdapter(name,id));
				else
					sb.append("You must specify a name and an id.");
				sb.trimToSize();
				output.append(sb);
				output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("STOPADAPTER")) {
				StringBuffer sb = new StringBuffer();
				if (completeshutdown != null && completeshutdown.equals("true")) {
					if (name != null && id != null) {
						sb.append(ops.completeShutdownAdapter(name, id));
					}
					else
						sb.append("You must specify a name and an id.");
				}
				else if (name != null && id != null) 
					sb.append(ops.stopAdapter(name,id));
				else
					sb.append("You must specify a name and an id.");
				sb.trimToSize();
				output.append(sb);
				output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("CONSOLIDATEDSTATUS")) {
				if (defaultInfo == null)
					defaultInfo = "true";
				if (logInfo == null)
					logInfo = "true";
				if (threadInfo == null)
					threadInfo = "true";
				
				StringBuffer additionalParms = new StringBuffer();
				String addlParmVal = null;
				if ((addlParmVal = urlparms.getProperty("hostInfo")) != null)
					additionalParms.append("hostInfo").append("=").append(addlParmVal);
				if ((addlParmVal = urlparms.getProperty("controllerInfo")) != null) {
					additionalParms.append(additionalParms.length() > 0 ? "&" : "");
					additionalParms.append("controllerInfo").append("=").append(addlParmVal);
				}
				if ((addlParmVal = urlparms.getProperty("adapterInfo")) != null) {
					additionalParms.append(additionalParms.length() > 0 ? "&" : "");
					additionalParms.append("adapterInfo").append("=").append(addlParmVal);
				}
				String additionalParmsStr = additionalParms.length() > 0 ? additionalParms.toString() : null;
				additionalParms = null;
				
				CommandResponse[] responses = null;
				if (name == null) {
	                Class[] classes = { String.class,	String.class,	String.class,   String.class, String.class, String.class };
	        		Object[] objects = {       null,     	   null,    defaultInfo,         logInfo, threadInfo, additionalParmsStr };
	        		String[] serverTypes = { "APPSERVER" };
	        		
	        	    responses = issueParallelCommand("getConsolidatedStatus", classes, objects, 0, 1, true, true, false, null, serverTypes, 1);
				}else{
                    String servertype = opsProps.getProperty(name + ".servertype");
                    String[] sr = ops.getConsolidatedStatus(name, servertype, defaultInfo, logInfo, threadInfo, additionalParmsStr);
                    responses = new CommandResponse[1];
					responses[0] = new CommandResponse(name, servertype, sr);
				}				

    	    	StringBuffer sb = new StringBuffer();
				Properties p = null;
				sb.append("<?xml version=\"1.0\" ?>\n");
				sb.append("<SystemStatus>\n");

	    	    if (responses != null) {
	    	    	for(int i = 0; i < responses.length; i++) {
	      	    		String srv = responses[i].getServerName();
	                    String servertype = responses[i].getServerType();
	                    String disp = opsProps.getProperty(srv + ".displayname");
	                    String[] data = (String[]) (String[])responses[i].getResponse();
	                    if (LogService.out.debug)
                            LogService.logDebug("OPS", "SERVER", "DEB_SERVER", new Object[] { "" + srv });

                        if (srv == null) {
                            LogService.log("OPS", "SERVER", "INFO_Server");
                            break;
                        }

                        servertype = opsProps.getProperty(srv + ".servertype");

                        if (servertype != null && !servertype.equalsIgnoreCase("APPSERVER")) {
                        	if (servertype.equalsIgnoreCase("B2BSERVER"))
                        		continue;
                        }
	                    else
	                        servertype = "AppServer";

	                    ops = (Ops)opsobj.get(srv);
	                    sb.append("     <uptime>").trimToSize();
	    	    	    sb.append(data[0]).trimToSize();
	    	    	    sb.append("     </uptime>\n").trimToSize();
                        sb.append("  <").trimToSize();
                        sb.append(servertype).trimToSize();
                        sb.append(">\n").trimToSize();

	                    sb.append("  <node>").trimToSize();
	                    sb.append(srv).trimToSize();
	                    sb.append("</node>\n").trimToSize();

	                    sb.append("     <name>").trimToSize();
	                    sb.append(srv).trimToSize();
	                    sb.append("</name>\n").trimToSize();

	                    disp = opsProps.getProperty(srv + ".displayname");

	                    if (disp != null) {
		                    sb.append("      <displayname>").trimToSize();
		                    sb.append(disp.trim()).trimToSize();
		                    sb.append("</displayname>\n").trimToSize();
	                    }
	                    else {
		                    sb.append("      <displayname>").trimToSize();
		                    sb.append(srv).trimToSize();
		                    sb.append("</displayname>\n").trimToSize();
	                    }
	    	    	    sb.trimToSize();
	    	    	    sb.append("     <status>").trimToSize();
	    	    	    sb.append(data[1]).trimToSize();
	    	    	    sb.append("</status>\n").trimToSize();

	    	    	    sb.append(data[2]).trimToSize();
				        sb.append("  </").trimToSize();
		                sb.append(servertype).trimToSize();
				        sb.append(">\n").trimToSize();
				        sb.trimToSize();

		    	    	if (logInfo == null ||
		    	    			(logInfo != null && logInfo.equalsIgnoreCase("true"))) {
		    	    		if(!srv.equalsIgnoreCase("GENTRAN")) {
		    	    			sb.append("  <OpServer>\n").trimToSize();
		    	    			sb.append("  <node>").trimToSize();
		    	    			sb.append(srv).trimToSize();
		    	    			sb.append("</node>\n").trimToSize();
		    	    			sb.trimToSize();
		    	    			String ourl = null;
		    	    			if (!srv.equals(primaryNode)) {
		    			    		HashMap nodeInfoMap = getAllNodesInfo();
		    			    		if (nodeInfoMap != null) {
		    			    			OpsNodeInfo nodeInfo = (OpsNodeInfo)nodeInfoMap.get(srv);
		    			    			if (nodeInfo != null)
		    			    				ourl = nodeInfo.opsURL;
		    			    		}
		    	    			}
		    	    			else
		    	    				ourl = getOpsURL();
		    	    			sb.append("     <url>").trimToSize();
		    	    			sb.append(ourl).trimToSize();
		    	    			sb.append("</url>\n").trimToSize();

		    	    			sb.append("     <name>").trimToSize();
		    	    			disp = opsProps.getProperty("CentralOps.name");
		    	    			if (disp != null)
		    	    				sb.append(disp);
		    	    			else
		    	    				sb.append("CentralOperations").trimToSize();
		    	    			sb.append("</name>\n").trimToSize();

		    	    			disp = opsProps.getProperty("CentralOps.displayname");
		    	    			if (disp != null)
		    	    				sb.append("      <displayname>" + disp.trim() + "</displayname>\n").trimToSize();
		    	    			else
		    	    				sb.append("      <displayname>Central Operations Server</displayname>\n").trimToSize();
		    	    			sb.append("      <loggerdata>\n").trimToSize();
		    	    			if (srv.equals(primaryNode))
		    	    				sb.append(getOpsLoggerData()).trimToSize();
		    	    			else
		    	    				sb.append(command(ourl, "GETOPSLOGGERDATA")).trimToSize();
		    	    			sb.append("      </loggerdata>\n").trimToSize();
		    	    			sb.append("  </OpServer>\n").trimToSize();
		    	    			sb.trimToSize();
		    	    		}
		    	    	}
	    	    	}
	    	    }
	    	    sb.append("</SystemStatus>\n");
				sb.trimToSize();
				output.append(sb);
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("SYSTEMSTATUS")) {
	    	    StringBuffer sb = new StringBuffer();
	    	    	    	    
	    	    Class[]  pingClasses = { String.class };
	    	    Object[] pingObjects = {    null };

	    	    CommandResponse [] pingResponses;	
				pingResponses = issueParallelCommand("ping", pingClasses, pingObjects, 0, 1);
				
	    	    Class[]  statusClasses = { String.class,	String.class};
	    	    Object[] statusObjects = {       null,           null};
	    	    CommandResponse [] statusResponses;
				statusResponses = issueParallelCommand("getOpsStatus", statusClasses, statusObjects, 0, 1, true, false, false, null, null, 1);

				sb.append("<?xml version=\"1.0\" ?>\n");
				sb.append("<SystemStatus>\n");

	    	    if(pingResponses != null){
	    	    	for(int i = 0; i < pingResponses.length; i++) {
	    	    		String serverName  = pingResponses[i].getServerName();
	                    String serverType = pingResponses[i].getServerType();
	                    String pingInfo = (String) pingResponses[i].getResponse();
	                    String statusInfo = (String) getCommandResponse(statusResponses, i, serverName);
                        Properties p = (Properties)opssrv.get(serverName);

                        sb.append("  <").trimToSize();
    	                sb.append(serverType).trimToSize();
    	                sb.append(">\n").trimToSize();

	                    sb.append("  <node>").trimToSize();
	                    sb.append(serverName).trimToSize();
	                    sb.append("</node>\n").trimToSize();

	                    sb.append("     <name>").trimToSize();
	                    sb.append(serverName).trimToSize();
	                    sb.append("</name>\n").trimToSize();

	                    String disp = opsProps.getProperty(serverName + ".displayname");

	                    if (disp != null) {
		                    sb.append("      <displayname>").trimToSize();
		                    sb.append(disp.trim()).trimToSize();
		                    sb.append("</displayname>\n").trimToSize();
	                    }
	                    else {
		                    sb.append("      <displayname>").trimToSize();
		                    sb.append(serverName).trimToSize();
		                    sb.append("</displayname>\n").trimToSize();
	                    }

                        if (p != null) {
		                    sb.append("      <location>").trimToSize();
                            sb.append(p.getProperty("directory")).trimToSize();
		                    sb.append("</location>\n").trimToSize();

		                    sb.append("      <url>").trimToSize();
                            sb.append(p.getProperty("url")).trimToSize();
		                    sb.append("</url>\n").trimToSize();
                        }
	    	    	    
	    	    	    sb.append("     <status>").trimToSize();
	    	    	    sb.append(pingInfo).trimToSize();
	    	    	    sb.append("</status>\n").trimToSize();
	    	    	    sb.append(statusInfo).trimToSize();
				        sb.append("  </").trimToSize();
	                    sb.append(serverType).trimToSize();
				        sb.append(">\n").trimToSize();

                        sb.append("  <OpServer>\n").trimToSize();

                        sb.append("  <node>").trimToSize();
	                    sb.append(serverName).trimToSize();
	                    sb.append("</node>\n").trimToSize();

	                    String ourl = null;

	                    if (!serverName.equals(primaryNode)) {
				    		HashMap nodeInfoMap = getAllNodesInfo();
				    		if (nodeInfoMap != null) {
				    			OpsNodeInfo nodeInfo = (OpsNodeInfo)nodeInfoMap.get(serverName);
				    			if (nodeInfo != null)
				    				ourl = nodeInfo.opsURL;
				    		}
	                    }
	                    else
	                    	ourl = getOpsURL();

	                    sb.append("     <url>").trimToSize();
	                    sb.append(ourl).trimToSize();
	                    sb.append("</url>").trimToSize();
	                    sb.append("     <name>").trimToSize();
                        disp = opsProps.getProperty("CentralOps.name");

                        if (disp != null)
	                    	sb.append(disp).trimToSize();
	                    else
	                    	sb.append("CentralOperations").trimToSize();

				        sb.append("</name>\n").trimToSize();
                        disp = opsProps.getProperty("CentralOps.displayname");

                        if (disp != null) {
		                    sb.append("      <displayname>").trimToSize();
			                sb.append(disp.trim());
		                    sb.append("</displayname>\n").trimToSize();
                        }
                        else {
		                    sb.append("      <displayname>Central Operations Server</displayname>\n").trimToSize();
                        }

    	    			sb.append("      <loggerdata>\n").trimToSize();
	                    if (serverName.equals(primaryNode))
			    			sb.append(getOpsLoggerData()).trimToSize();
	                    else
			    			sb.append(command(ourl, "GETOPSLOGGERDATA")).trimToSize();

		    			sb.append("      </loggerdata>\n").trimToSize();
                        sb.append("  </OpServer>\n").trimToSize();
	    	    	}
	    	    }
	    	    sb.append("</SystemStatus>\n").trimToSize();

				output.append(sb);
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETOPSLOGGERDATA")) {
				output.append(getOpsLoggerData());
			}
			else if (file.equalsIgnoreCase("POOLSTATISTICS")) {
			    StringBuffer sb = new StringBuffer(500);
			    sb.append("<POOLSTATISTICS>\n");

			    if (name != null) {
		    	    sb.append(ops.getPoolStatistics(name));
		    	    sb.append("\n");
			    }
			    else {
	    		    Class[]  classes = { String.class };
	    		    Object[] objects = {    null };
	    		    String[] serverTypes = { "APPSERVER" };
	    		    
	    		    CommandResponse[] responses = issueParallelCommand("getPoolStatistics", classes, objects, 0, 1, true, false, false, null, serverTypes, -1);

		    	    if (responses != null) {
	    	    		for (int i = 0; i < responses.length; i++) {
	    	    			String data = (String)responses[i].getResponse();
	    	    			sb.append(" <servername>").trimToSize();
	    	    			sb.append(responses[i].getServerName()).trimToSize();
	    	    			sb.append("</servername>\n").trimToSize();
	    	    			sb.append(data).trimToSize();
	    	    		}
		    	    }
			    }
			    sb.append("</POOLSTATISTICS>\n").trimToSize();
			    output.append(sb.toString());
			    output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("CACHESTATISTICS")) {
			    StringBuffer sb = new StringBuffer(500);
			    sb.append("<CACHESTATISTICS>\n");

			    if (name != null) {
		    	    sb.append(ops.getCacheStatistics(name));
		    	    sb.append("\n");
			    }
			    else {
	    		    Class[]  classes = { String.class };
	    		    Object[] objects = {    null };
	    		    String[] serverTypes = { "APPSERVER" };
	    		    
	    		    CommandResponse[] responses = issueParallelCommand("getCacheStatistics", classes, objects, 0, 1, true, false, false, null, serverTypes, -1);

		    	    if (responses != null) {
	    	    		for (int i = 0; i < responses.length; i++) {
	    	    			String data = (String)responses[i].getResponse();
	    	    			sb.append(" <servername>").trimToSize();
	    	    			sb.append(responses[i].getServerName()).trimToSize();
	    	    			sb.append("</servername>\n").trimToSize();
	    	    			sb.append(data).trimToSize();
	    	    		}
		    	    }
			    }
			    sb.append("</CACHESTATISTICS>\n").trimToSize();
			    output.append(sb.toString()).trimToSize();
			    output.append("\n");
				output.trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("ISREADY")) {
			    StringBuffer sb = new StringBuffer(100);
			    sb.append("<ISREADY>\n");

				if (name != null) {
		    	    sb.append(String.valueOf(ops.isReady(name)));
				    sb.append("\n");
				}
				else {
	    		    Class[]  classes = { String.class };
	    		    Object[] objects = {    null };
	    		    String[] serverTypes = { "APPSERVER" };

	    		    CommandResponse[] responses = issueParallelCommand("isReady", classes, objects, 0, 1, true, false, false, null, serverTypes, -1);

		    	    if (responses != null) {
	    	    		for (int i = 0; i < responses.length; i++) {
	    	    			Boolean b = (Boolean)responses[i].getResponse();
	    	    			sb.append(" <servername>").trimToSize();
	    	    			sb.append(responses[i].getServerName()).trimToSize();
	    	    			sb.append("</servername>\n").trimToSize();
	    	    			sb.append(String.valueOf(b)).trimToSize();
    				    }
		    	    }
				}
			    sb.append("</ISREADY>\n").trimToSize();
			    output.append(sb.toString()).trimToSize();
			    output.append("\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETADAPTERADVSTATE")) {
			    StringBuffer sb = new StringBuffer();
			    sb.append("<ADAPTERADVSTATE>\n").trimToSize();

			    if (name != null) {
	                sb.append(ops.getAdapterAdvStateMsg(name, id));
			    }
			    else {
		            sb.append("<ERROR>You must specify a name and an id.</ERROR>").trimToSize();
    			}

    			sb.append("\n</ADAPTERADVSTATE>\n").trimToSize();
	                output.append(sb);
    			output.append("\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("ADAPTERSTATUS")) {
			    StringBuffer sb = new StringBuffer();
			    sb.append("<ADAPTERSTATUS>\n").trimToSize();

	            if (name != null) {
					if(clustered && !isNodeActiveInDB(name)){
	                    sb.append("<ERROR>" + name +" not available.</ERROR>").trimToSize();
					}
					else if(id != null){
						sb.append(ops.getAdapterStatus(name,id));
					}
					else{
						sb.append(ops.getAdapterStatus(name));
					}
                }
                else {
		            sb.append("<ERROR>You must specify a name and an id.</ERROR>");
    			}

		        sb.append("</ADAPTERSTATUS>\n");
			    sb.trimToSize();
	            output.append(sb);
        		output.append("\n");
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETSDIINFO")) {
			    StringBuffer sb = new StringBuffer();

	            if (name != null && id != null) {
	                sb.append(ops.getSDIInfo(name, id));
                }
                else {
					if (name == null)
						sb.append("You must specify a name and an id.");
                }

                output.append(sb + "\n");
               }
			else if (file.equalsIgnoreCase("GETSERVICEINFO")) {
			    StringBuffer sb = new StringBuffer();

	            if (name != null && id != null) {
	                sb.append(ops.getServiceInfo(name, id));
                }
                else {
					if (name == null)
						sb.append("You must specify a name and an id.");
                }

			    sb.trimToSize();
                output.append(sb);
        		output.append("\n");
				sb = null;
               }
			else if (file.equalsIgnoreCase("ADAPTERPROPERTIES")) {
			    StringBuffer sb = new StringBuffer();

	            if (name != null && id != null) {
	                sb.append(hashToXMLforHTML(id, ops.getAdapterProperties(name, id)));
                }
                else {
					if (name == null)
						sb.append("You must specify a name and an id.");
                }

			    sb.trimToSize();
                output.append(sb);
        		output.append("\n");
				sb = null;
               }
			else if (file.equalsIgnoreCase("SETPERMLOGPROPERTIES")) {
			    StringBuffer sb = new StringBuffer();

	            if (name != null) {
					if (permLogLevel == null && permLogInterval == null && permLogLocation == null) {
                        sb.append("You must specify a value for one of the log parameters.");
					}
	                else if (name.equalsIgnoreCase("centraloperations")) {
	                	Logger logger = null;

	                	if (permLogName != null) {
			                logger = LogService.getLogger(permLogName);
	                		
	                		if (permLogLevel != null) {
    			                LogService.setPermLogLevel(permLogName, permLogLevel);

    			                if (logger != null)
	            					logger.logLevel(permLogLevel);
	                		}

                            if (permLogInterval != null) {
		                        LogService.setPermInterval(permLogName, Integer.parseInt(permLogInterval));

		                        if (logger != null)
	            					logger.setMaxLogSize(Integer.parseInt(permLogInterval));
                            }

                            if (permLogLocation != null) {
		                        LogService.setPermLocation(permLogName, permLogLocation);

		                        if (logger != null)
	            					logger.open(permLogLocation);
                            }
	                	}
	                	else {
	                		logger = LogService.defaultLogger();

	                		if (permLogLevel != null) {
    			                LogService.setPermLogLevel(permLogLevel);

    			                if (logger != null)
	            					logger.logLevel(permLogLevel);
	                		}

                            if (permLogInterval != null) {
		                        LogService.setPermInterval(Integer.parseInt(permLogInterval));

		                        if (logger != null)
	            					logger.setMaxLogSize(Integer.parseInt(permLogInterval));
                            }

                            if (permLogLocation != null) {
		                        LogService.setPermLocation(permLogLocation);

		                        if (logger != null)
	            					logger.open(permLogLocation);
                            }
	                	}
	    				sb.append("OK");
				    }
                    else
						sb.append(ops.setPermLogProperties(name, permLogName, permLogLevel, permLogInterval, permLogLocation));
                }
                else
		            sb.append("You must specify a name.");

			    sb.trimToSize();
                output.append(sb);
        		output.append("\n");
				sb = null;
               }
			else if (file.equalsIgnoreCase("SETPERMNODEPROPERTIES")) {
			    StringBuffer sb = new StringBuffer();

	            if (name != null) {
	                sb.append(ops.setPermNodeProperties(name, permNodeXML));
                }
                else {
		            sb.append("You must specify a name.");
                }

                sb.trimToSize();
                output.append(sb);
        		output.append("\n");
				sb = null;
               }
			else if (file.equalsIgnoreCase("GETPERMNODEPROPERTIES")) {
			    StringBuffer sb = new StringBuffer();

	            if (name != null) {
	                sb.append(ops.getPermNodeProperties(name));
                }
                else {
		            sb.append("You must specify a name.");
                }

                sb.trimToSize();
                output.append(sb);
        		output.append("\n");
				sb = null;
               }
			else if (file.startsWith("ext")) {
				if (file.indexOf('/')<0) {
					output.append("don't know how to handle ext/");
				}
				else {
					id = file.substring(file.indexOf('/')+1);
					String val = id.substring(id.indexOf('/')+1);
					id = id.substring(0, id.indexOf('/'));
			    	OpsExtension oe = (OpsExtension)opsextmount.get(id);

			    	if (oe == null) {
						output.append("don't know how to handle " + file);
			    	} else {
					    output.append(oe.handleRequest(val));
					}
				}
			} else if (file.equalsIgnoreCase("LISTQUEUEINFO")) {
				StringBuffer sb = new StringBuffer();
				
        	    try {
        			Class[]  classes = { String.class };
        			Object[] objects = {    null };

				    CommandResponse[] responses = issueParallelCommand("getQueueInfo", classes, objects, 0, 0);

	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<QUEUEDATA_MESS>\n");
				    if(responses != null){
				    	for(int i = 0; i < responses.length; i++) {
					    	String info = (String) responses[i].getResponse();
					    	if (info != null){
					    		sb.append("<QUEUEDATA>\n");
					    		sb.append(info);
					    		sb.append("</QUEUEDATA>\n");
					    	}
				    	}
	        	    }
        	    }
        	    catch (Exception e) {
        	    	LogService.logException("OPS", "SERVER", "ERR_Exception14", e);
        	        output.append("Bad parm specified");
        	    }

			    sb.append("</QUEUEDATA_MESS>\n");
			    sb.trimToSize();
                output.append(sb);
            	output.append("\n").trimToSize();
				sb = null;				
			} else if (file.equalsIgnoreCase("BROWSEQUEUE")) {
				StringBuffer sb = new StringBuffer();
				
        	    try {
        		    Class[]  classes = { String.class };
        		    Object[] objects = {    null };
        		    
			    	CommandResponse[] responses = issueParallelCommand("getQueueBrowse", classes, objects, 0, 0);

	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<QUEUEBROWSE_MESS>\n");
			    	if(responses != null){
			    	    for(int i = 0; i < responses.length; i++) {
					    	String info = (String) responses[i].getResponse();
					    	if (info != null){
					    		sb.append("<QUEUEBROWSE>\n");
					    		sb.append(info);
					    		sb.append("</QUEUEBROWSE>\n");
					    	}
			    	    }
	        	    }
        	    }
        	    catch (Exception e) {
        	    	LogService.logException("OPS", "SERVER", "ERR_Exception15", e);
        	        output.append("Bad parm specified");
        	    }
        
			    sb.append("</QUEUEBROWSE_MESS>\n");
			    sb.trimToSize();
                output.append(sb);
            	output.append("\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETQUEUEDEPTH")) {
				StringBuffer sb = new StringBuffer();
				
				try {
	        	    Class[] classes = { String.class };
	        	    Object[] objects = { null };
	        	    CommandResponse[] responses = null;
        	    	
	        	    if (name != null) {
	        	    	int queueDepth = ops.getQueueDepth(name);
	        	    	responses = new CommandResponse[1];
						responses[0] = new CommandResponse(name, opsProps.getProperty(name + ".servertype"), queueDepth);
	        	    }
	        	    else
		        	    responses = issueParallelCommand("getQueueDepth", classes, objects, 0, 0);
	
	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<QUEUEDEPTH_MESS>\n");
	        	    if(responses != null){
	        	    	for(int i = 0; i < responses.length; i++) {
	        	    		String serverName = responses[i].getServerName();
					    	Integer info = (Integer) responses[i].getResponse();
					    	if(info != null && info.intValue() >= 0){
					    		sb.append("<QUEUEDEPTH server=\"").trimToSize();
					    		sb.append(serverName).trimToSize();
					    		sb.append("\">").trimToSize();
					    		sb.append(info).trimToSize();
					    		sb.append("</QUEUEDEPTH>\n").trimToSize();
					    	}
			    		}
	        	    }
	        	}
	        	catch (Exception e)	{
	        	    LogService.logException("OPS", "SERVER", "ERR_Exception16", e);
	        		output.append("Bad parm specified");
	        	}
	        
	    	    sb.append("</QUEUEDEPTH_MESS>\n").trimToSize();
                output.append(sb);
	    	    output.append("\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETCACHEHISTOGRAM")) {
				StringBuffer sb = new StringBuffer();

				try{
	        	    Class[] classes = { String.class };
	        	    Object[] objects = { null };
	        	    CommandResponse[] responses = null;
        	    	
	        	    if (name != null) {
	        	    	int[] histogramStats = ops.getCacheHistogram(name);
	        	    	responses = new CommandResponse[1];
						responses[0] = new CommandResponse(name, opsProps.getProperty(name + ".servertype"), histogramStats);
	        	    }
	        	    else
		        	   responses = issueParallelCommand("getCacheHistogram", classes, objects, 0, 0);
	
	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<CACHEHISTOGRAM_MESS>\n");
					if(responses != null){
						for(int i = 0; i < responses.length; i++) {
							int[] s = (int[]) responses[i].getResponse();
							if (s != null) {
								sb.append("<CACHEHISTOGRAM server=\"" + responses[i].getServerName() + "\">\n").trimToSize();

				    			sb.append("<SIZE id=\"" + 0 + "\" minsize=\"" + 0 + "\" maxsize=\"" + 2048 + "\">" + String.valueOf(s[0]) + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 1 + "\" minsize=\"" + 2048 + "\" maxsize=\"" + 4096 + "\">" + String.valueOf(s[1]) + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 2 + "\" minsize=\"" + 4096 + "\" maxsize=\"" + 8192 + "\">" + String.valueOf(s[2]) + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 3 + "\" minsize=\"" + 8192 + "\" maxsize=\"" + 16384 + "\">" + String.valueOf(s[3]) + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 4 + "\" minsize=\"" + 16384 + "\" maxsize=\"" + 32032 + "\">" + String.valueOf(s[4]) + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 5 + "\" minsize=\"" + 32032 + "\" maxsize=\"" + 65535 + "\">" + String.valueOf(s[5]) + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 6 + "\" minsize=\"" + 65535 + "\" maxsize=\"" + 131072 + "\">" + String.valueOf(s[6])  + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 7 + "\" minsize=\"" + 131072 + "\" maxsize=\"" + 262144 + "\">" + String.valueOf(s[7])  + "</SIZE>\n").trimToSize();
				    			sb.append("<SIZE id=\"" + 8 + "\" minsize=\"" + 262144 + "\" maxsize=\"" + 524288 + "\">" + String.valueOf(s[8])  + "</SIZE>\n").trimToSize();
								sb.append("<SIZE id=\""	 + 9 + "\" minsize=\"" + 524288 + "\" maxsize=\"" + Integer.MAX_VALUE + "\">" + String.valueOf(s[9])  + "</SIZE>\n").trimToSize();
								sb.append("</CACHEHISTOGRAM>\n").trimToSize();
							}
						}
					}
				}
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception17", e);
					output.append("Bad parm specified");
				}
	
				sb.append("</CACHEHISTOGRAM_MESS>\n").trimToSize();
                output.append(sb + "\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETCUMULATIVECACHESTATS")) {
				StringBuffer sb = new StringBuffer();
				
				try{
	        	    Class[] classes = { String.class };
	        	    Object[] objects = { null };
	        	    CommandResponse[] responses = null;
        	    	
	        	    if (name != null) {
	        	    	long[] cacheStats = ops.getCumulativeCacheStats(name);
	        	    	responses = new CommandResponse[1];
						responses[0] = new CommandResponse(name, opsProps.getProperty(name + ".servertype"), cacheStats);
	        	    }
	        	    else
		        	   responses = issueParallelCommand("getCumulativeCacheStats", classes, objects, 0, 0);
	
	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<CUMULATIVECACHESTATS_MESS>\n");
	        	    
	        	    if(responses != null){
	        	    	for(int i = 0; i < responses.length; i++) {
	    	    			long[] s = (long[]) responses[i].getResponse();
		    				if (s != null) {
								sb.append("<CACHESTATS server=\"" + responses[i].getServerName() + "\">\n").trimToSize();
	
								sb.append("<TOTAL_OPS id=\"" + 0 + "\">" + String.valueOf(s[0]) + "</TOTAL_OPS>\n").trimToSize();
	
								sb.append("<EXEC_IMMEDIATE id=\"" + 1 + "\">" + String.valueOf(s[1]) + "</EXEC_IMMEDIATE>\n").trimToSize();
								sb.append("<SOFT_REF_CACHE id=\"" + 2 + "\">" + String.valueOf(s[2]) + "</SOFT_REF_CACHE>\n").trimToSize();
								sb.append("<IN_MEMORY_CACHE id=\"" + 3 + "\">" + String.valueOf(s[3]) + "</IN_MEMORY_CACHE>\n").trimToSize();
								sb.append("<DISK_CACHE id=\"" + 4 + "\">" + String.valueOf(s[4]) + "</DISK_CACHE>\n").trimToSize();
	
								sb.append("<SOFT_REF_SIZE id=\"" + 5 + "\">" + String.valueOf(s[5]) + "</SOFT_REF_SIZE>\n").trimToSize();
								sb.append("<IN_MEM_AVAILABLE id=\"" + 6 + "\">" + String.valueOf(s[6]) + "</IN_MEM_AVAILABLE>\n").trimToSize();
								sb.append("<IN_MEM_USED id=\"" + 7 + "\">" + String.valueOf(s[7]) + "</IN_MEM_USED>\n").trimToSize();
								sb.append("<DISK_AVAILABLE id=\"" + 8 + "\">" + String.valueOf(s[8]) + "</DISK_AVAILABLE>\n").trimToSize();
								sb.append("<DISK_USED id=\"" + 9 + "\">" + String.valueOf(s[9]) + "</DISK_USED>\n").trimToSize();
								sb.append("<SOFT_REF_AVAILABLE id=\"" + 10 + "\">" + String.valueOf(s[10]) + "</SOFT_REF_AVAILABLE>\n").trimToSize();
								sb.append("<SOFT_REF_USED id=\"" + 11 + "\">" + String.valueOf(s[11]) + "</SOFT_REF_USED>\n").trimToSize();
	
								sb.append("</CACHESTATS>\n").trimToSize();
	    	    			}
	    	    		}
	        	    }
        		}
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception18", e);
					output.append("Bad parm specified");
				}
	
				sb.append("</CUMULATIVECACHESTATS_MESS>\n").trimToSize();
                output.append(sb + "\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETWAITSTATISTICS")) {
				StringBuffer sb = new StringBuffer();
				
				try{
					sb.append("<?xml version=\"1.0\" ?>\n");
					sb.append("<WAITSTATISTICS_MESS>\n");
	        	    Class[] classes = { String.class };
	        	    Object[] objects = { null };
	        	    CommandResponse[] responses = null;
        	    	
	        	    if (name != null) {
	        	    	long[] waitStats = ops.getWaitStatistics(name);
	        	    	responses = new CommandResponse[1];
						responses[0] = new CommandResponse(name, opsProps.getProperty(name + ".servertype"), waitStats);
	        	    }
	        	    else
		        	   responses = issueParallelCommand("getWaitStatistics", classes, objects, 0, 0);
	
	        	    if(responses != null){
	        	    	for(int i = 0; i < responses.length; i++) {
			    			long[] s = (long[]) responses[i].getResponse();
	    					if (s != null) {
	    						sb.append("<WAITSTATISTICS server=\"" + responses[i].getServerName() + "\">\n");
	    						for ( int j = 0; j < s.length; j++)
	    							sb.append("<WAIT_TIME queue=\"" + String.valueOf(j) + "\">" + String.valueOf(s[j]) + "</WAIT_TIME>").trimToSize();
	    						sb.append("</WAITSTATISTICS>\n");
	    					}
	    				}
	        		}
				}
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception19", e);
					output.append("Bad parm specified");
				}
	
				sb.append("</WAITSTATISTICS_MESS>\n").trimToSize();
				output.append(sb + "\n");
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETALLQUEUEDEPTHS")) {
				StringBuffer sb = new StringBuffer();
				try{
	        	    Class[] classes = { String.class };
	        	    Object[] objects = { null };
	        	    CommandResponse[] responses = null;
	        	    
	        	    if (name != null) {
	        	    	int[] allQueueDepths = ops.getAllQueueDepths(name);
	        	    	responses = new CommandResponse[1];
						responses[0] = new CommandResponse(name, opsProps.getProperty(name + ".servertype"), allQueueDepths);
	        	    }
	        	    else
		        	   responses =  issueParallelCommand("getAllQueueDepths", classes, objects, 0, 0);

	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<ALLQUEUEDEPTHS_MESS>\n");
	        	    if(responses != null){
	        	    	for(int i = 0; i < responses.length; i++) {
		    				int[] s = (int[]) responses[i].getResponse();
	    					if (s != null) {
	    						sb.append("<ALLQUEUEDEPTHS server=\"" + responses[i].getServerName() + "\">\n");
	    						for ( int j = 0; j < s.length; j++)
	    							sb.append("<QUEUE_DEPTH queue=\"" + String.valueOf(j) + "\">" + String.valueOf(s[j]) + "</QUEUE_DEPTH>").trimToSize();
	    						sb.append("</ALLQUEUEDEPTHS>\n").trimToSize();
	    					}
	    				}
	        	    }
				}
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception110", e);
					output.append("Bad parm specified");
				}
	
				sb.append("</ALLQUEUEDEPTHS_MESS>\n").trimToSize();
				output.append(sb + "\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETEXECSTATISTICS")) {
				StringBuffer sb = new StringBuffer();
								
				try{
	        	    Class[] classes = { String.class };
	        	    Object[] objects = { null };
	        	    CommandResponse[] responses = null;
        	    	
	        	    if (name != null) {
	        	    	long[] execStats = ops.getExecStatistics(name);
	        	    	responses = new CommandResponse[1];
						responses[0] = new CommandResponse(name, opsProps.getProperty(name + ".servertype"), execStats);
	        	    }
	        	    else
		        	   responses = issueParallelCommand("getExecStatistics", classes, objects, 0, 0);
	
	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<EXECSTATISTICS_MESS>\n");
	        	    
	        	    if(responses != null){
	        	    	for(int i = 0; i < responses.length; i++) {
			    			long[] s = (long[]) responses[i].getResponse();
	    					if (s != null) {
	    						sb.append("<EXECSTATISTICS server=\"" + responses[i].getServerName() + "\">\n").trimToSize();
	    						for ( int j = 0; j < s.length; j++)
	    							sb.append("<EXEC_TIME queue=\"" + String.valueOf(j) + "\">" + String.valueOf(s[j]) + "</EXEC_TIME>\n").trimToSize();
	    						sb.append("</EXECSTATISTICS>\n").trimToSize();
	    					}
	    				}
	        	    }
                }
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception111", e);
					output.append("Bad parm specified");
				}
	
				sb.append("</EXECSTATISTICS_MESS>\n").trimToSize();
				output.append(sb + "\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETCACHECONFIGURATION")) {
				StringBuffer sb = new StringBuffer();
				
				try{
					Class[]  classes = {null};
					classes[0] = String.class;
					Object[] objects = {null};
					
			    	CommandResponse[] responses = issueParallelCommand("getCacheConfiguration", classes, objects, 0, 0);

		    	    sb.append("<?xml version=\"1.0\" ?>\n");
		    	    sb.append("<CACHECONFIGURATION_MESS>\n");
			    	if(responses != null){
	        	    	for(int i = 0; i < responses.length; i++) {
	        	    		String serverName = responses[i].getServerName();
					    	String info = (String) responses[i].getResponse();
					    	if (info != null){
			        			sb.append("<CACHECONFIGURATION server=\"" + serverName + "\">\n").trimToSize();
			        			sb.append(info).trimToSize();
			        			sb.append("</CACHECONFIGURATION>\n").trimToSize();
					    	}
	        	    	}
	        	    }
				}
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception112", e);
					output.append("Bad parm specified");
				}
	
				sb.append("</CACHECONFIGURATION_MESS>\n").trimToSize();
				output.append(sb + "\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("GETQUEUECONFIGURATION")) {
				StringBuffer sb = new StringBuffer();
						
				try{
	        	    Class[]  classes = { String.class };
	        	    Object[] objects = { null };

		    	    CommandResponse[] responses = issueParallelCommand("getQueueConfiguration", classes, objects, 0, 0);
		    	    sb.append("<?xml version=\"1.0\" ?>\n");
		    	    sb.append("<QUEUECONFIGURATION_MESS>\n");
		    	    if(responses != null){
			    	    for(int i = 0; i < responses.length; i++) {
			    	    	String serverName = responses[i].getServerName();
					    	String info = (String) responses[i].getResponse();
					    	if (info != null){
					    		sb.append("<QUEUECONFIGURATION  server=\"").trimToSize();
					    		sb.append(serverName).trimToSize();
					    		sb.append("\">\n").trimToSize();
					    		sb.append(info).trimToSize();
					    		sb.append("</QUEUECONFIGURATION>\n").trimToSize();
					    	}
			    	    }
	        	    }
        	    }
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception113", e);
					output.append("Bad parm specified");
				}
	
				sb.append("</QUEUECONFIGURATION_MESS>\n").trimToSize();
				output.append(sb).trimToSize();
				sb = null;
				output.append("\n");
			}
			else if (file.equalsIgnoreCase("GETJDBCTRACKINGINFO")) {
				Manager.getProperties("jdbcService");

				if (name != null)
					output.append(ops.getJDBCTrackingInfo(name));
				else
					output.append("You must specify a name!");
			}
			else if (file.equalsIgnoreCase("LISTLIVEINFO")) {
				StringBuffer sb = new StringBuffer();
				
				try{
	        	    Class[]  classes = { String.class,	String.class };
	        	    Object[] objects = {       null,       wf_id };
	        	    String[] serverTypes = { "APPSERVER" };

	        	    CommandResponse[] responses = issueParallelCommand("getThreadData", classes, objects, 0, 0, false, false, false, null, serverTypes, -1);
	        	    sb.append("<?xml version=\"1.0\" ?>\n").trimToSize();
	    			sb.append("<LIVEDATA_MESS>\n").trimToSize();
					sb.append("<THREADDATA_MESS>\n").trimToSize();
				    if(responses != null){
				    	for(int i = 0; i < responses.length; i++) {
	    	    			String info = (String) responses[i].getResponse();
	    	    			if (info != null)
	    	    				sb.append(info).trimToSize();	    	    			
				    	}	
				    }
				    sb.append("</THREADDATA_MESS>\n").trimToSize();
        	    }
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception114", e);
					output.append("Bad parm specified");
				}

    			sb.append("</LIVEDATA_MESS>\n").trimToSize();
				output.append(sb).trimToSize();
				sb = null;
				output.append("\n");
			}
			else if (file.equalsIgnoreCase("LISTWFLIVEINFO")) {
				StringBuffer sb = new StringBuffer();
				try{
	        	    Class[]  classes = { String.class,	String.class};
	        	    Object[] objects = {       null,        wf_id};
	        	    String[] serverTypes = { "APPSERVER" };

	        	    CommandResponse[] responses = issueParallelCommand("getWFThread", classes, objects, 0, 0, false, false, false, null, serverTypes, -1);

	        	    sb.append("<?xml version=\"1.0\" ?>\n");
	        	    sb.append("<LIVEDATA_MESS>\n");
    				sb.append("<THREADDATA_MESS>\n");

    				if(responses != null){
				    	for(int i = 0; i < responses.length; i++) {
	    	    			String info = (String) responses[i].getResponse();
	    	    			if (info != null)
	    	    				sb.append(info).trimToSize();	    	    			
				    	}	
				    }
    				sb.append("</THREADDATA_MESS>\n").trimToSize();
        	    }
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception114", e);
					output.append("Bad parm specified");
				}

    			sb.append("</LIVEDATA_MESS>\n").trimToSize();
				output.append(sb).trimToSize();
                output.append("\n").trimToSize();
				sb = null;
			}
			else if (file.equalsIgnoreCase("DELETEACTIVITYDATA"))
			{
				StringBuffer sb = new StringBuffer();
				try
				{
					sb.append("<?xml version=\"1.0\" ?>\n");
					sb.append("<DELETEACTIVITY_MESS>\n");
					if(id != null)
					{
						if (name != null)
						{
						    ops = (Ops)opsobj.get(name);
					    	String s = ops.deleteActivityData(name, id);
					    	if (s != null)
							{
					    		sb.append("<status>\n");
						        sb.append(s);
					    		sb.append("</status>\n");
						    }
					    }
					    else
					    {
					    	Class[]  classes = { String.class,	String.class};
	        	    		Object[] objects = {       null, 	       id};
							CommandResponse[] responses = issueParallelCommand("deleteActivityData", classes, objects, 0, 0);
						    if(responses != null)
						    {
							    for (int i = 0; i < responses.length; i++)
							    {
								    String info = (String) responses[i].getResponse();
							    	if(info!=null){
							    		sb.append("<status>\n").trimToSize();
									    sb.append(info).trimToSize();
									    sb.append("</status>\n").trimToSize();
							    	}
                                }
                            }
					    }
					}
					else
					{
						System.out.println("DELETEACTIVITY: Missing parameter");
						System.out.println("DELETEACTIVITY: name = '" + name + "'");
						System.out.println("DELETEACTIVITY: id = '" + id + "'");
					    sb.append("<error>Missing Parameter</error>");
					}
					sb.append("</DELETEACTIVITY_MESS>\n").trimToSize();
					output.append(sb).trimToSize();
					output.append("\n");
					sb = null;
				}
				catch (Exception e)	{
					LogService.logException("OPS", "SERVER", "ERR_Exception115", e);
					output.append("Bad parm specified");
				}
			}
			else if (file.equalsIgnoreCase("GETTUNINGPARAMS"))
			{
				StringBuffer s = new StringBuffer();
				s.append("<?xml version=\"1.0\" ?>\n");
				s.append("<TUNINGPARAMS_MESS>\n");
				if (name != null)
				{
					String str = ops.getTuningParams(name);

			        if (str != null) {
		                output.append(str);
						output.append("\n");
	                }
				}else{
				    Class[] classes = { String.class };
        			Object[] objects = {    null };

        			CommandResponse[] responses = issueParallelCommand("getTuningParams", classes, objects, 0, 1);
        			if (responses != null) {
		    			for (int i = 0; i < responses.length; i++) {
		    				String str = (String) responses[i].getResponse();
	        		        if (str != null) {
		    			        s.append(str).trimToSize();
	                        }
		    			}
					}
				}
				s.append("</TUNINGPARAMS_MESS>\n").trimToSize();
                output.append(s.toString()).trimToSize();
				output.append("\n");
				s = null;
			}
			else if (file.equalsIgnoreCase("SETTUNINGPARAMS"))
			{
				if (name != null)
				{
					output.append(ops.setTuningParams(name, tuningParamsXML));
				}
				else
				{
            		Class[]  classes = { String.class,	String.class };
            		Object[] objects = {       null,       tuningParamsXML };

        			CommandResponse[] responses = issueParallelCommand("setTuningParams", classes, objects, 0, 1);

        			if (responses != null)
        			{
		    		    for (int i = 0; i < responses.length; i++)
		    		    {
		    			    String info = (String) responses[i].getResponse();

                            if (info != null)
							{
		    			        output.append(info).trimToSize();
                                output.append("\n").trimToSize();
                            }
		    			}
					}
				}
			}
			else if (file.equalsIgnoreCase("ENABLEJDBCTRACKING")) {
				if (name != null) {
					output.append(ops.enableJDBCTracking(name));
				}
				else {
					Class[] classes = { String.class };
					Object[] objects = { null };

					CommandResponse[] responses = issueParallelCommand("enableJDBCTracking", classes, objects, 0, 1);
					if (responses != null) {
						output.append("<JDBCTracking>\n");
						for (int i = 0; i < responses.length; i++) {
							String info = (String) responses[i].getResponse();
							if (info != null) {
								output.append(" <node>\n").trimToSize();
								output.append("  <name>" + responses[i].getServerName() + "</name>\n").trimToSize();
								output.append("  <jdbcTracking>" + info + "</jdbcTracking>\n").trimToSize();
								output.append(" </node>\n").trimToSize();
							}
						}
						output.append("</JDBCTracking>\n").trimToSize();
					}
				}
			}
			else if (file.equalsIgnoreCase("DISABLEJDBCTRACKING")) {
				if (name != null) {
					output.append(ops.disableJDBCTracking(name));
				}
				else {
					Class[] classes = { String.class };
					Object[] objects = { null };

					CommandResponse[] responses = issueParallelCommand("disableJDBCTracking", classes, objects, 0, 1);

					if (responses != null) {
						output.append("<JDBCTracking>\n");
						for (int i = 0; i < responses.length; i++) {
							String info = (String) responses[i].getResponse();
							if (info != null) {
								output.append(" <node>\n").trimToSize();
								output.append("  <name>" + responses[i].getServerName() + "</name>\n").trimToSize();
								output.append("  <jdbcTracking>" + info + "</jdbcTracking>\n").trimToSize();
								output.append(" </node>\n").trimToSize();
							}
						}
						output.append("</JDBCTracking>\n").trimToSize();
					}
				}
			}
			else if (file.equalsIgnoreCase("SETJDBCTRACKING")) {
				if (name != null) {
					output.append(ops.setJDBCTracking(name, id));
				}
				else {
					Class[] classes = { String.class, String.class };
					Object[] objects = { name, id };

					CommandResponse[] responses = issueParallelCommand("setJDBCTracking", classes, objects, 0, 1);
					if (responses != null) {
						output.append("<JDBCTracking>\n").trimToSize();
						for (int i = 0; i < responses.length; i++) {
							String info = (String) responses[i].getResponse();
							if (info != null) {
								output.append(" <node>\n").trimToSize();
								output.append("  <name>" + responses[i].getServerName() + "</name>\n").trimToSize();
								output.append("  <jdbcTracking>" + info + "</jdbcTracking>\n").trimToSize();
								output.append(" </node>\n").trimToSize();
							}
						}
						output.append("</JDBCTracking>\n").trimToSize();
					}
				}
			}
			else if(file.equalsIgnoreCase("LISTINMEMLOCKS")){
				Long maxLocks = null;
				if (maxLocksVal == null || maxLocksVal.trim().length() == 0){
					maxLocksVal = opsProps.getProperty("defaultMaxMemLocksListedPerNode", "100");
				}
				maxLocks =  new Long(maxLocksVal.trim());
				
			       if (name != null)
		            {
					 ops = (Ops) opsobj.get(name); 
					output.append("<InMemoryLocks>\n"); // Starter Tag once 
					String s = ops.listInMemLocks(name, maxLocks);
			        if (s != null) {
		                output.append(s);
		            }
					
					 output.append("</InMemoryLocks>\n").trimToSize();
					}
		        else
		        {
				
				  Class[]  classes = { String.class,	Long.class};
					 Object[] objects = {name, maxLocks};
					
				 CommandResponse[] responses = issueParallelCommand("listInMemLocks",classes,objects,0,2);
				 output.append("<InMemoryLocks>\n"); // Starter Tag once 
				 if(responses!=null)
				 {
					for (int i=0; i < responses.length; i++)
		    		{
			        	
						 String info = (String) responses[i].getResponse();
						 if (info != null)
			        	 {
							if(info.startsWith("Error:") || info.startsWith("Internal Error:") || info.startsWith("Internal failure")){
								throw new Exception("Failed to retrieve Lock details from node:"+ responses[i].getServerName() +" recieved error: " + info);
							}
							else {
								output.append(info).trimToSize();
							}
			        	 }
				    }	
				 }
				 output.append("</InMemoryLocks>\n").trimToSize();
				}//For all nodes!
			}
			else if (file.equalsIgnoreCase("MARKNODEUNAVAILABLE")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_MARKNODEUNAVAILABLE", new Object[] { "" + name });
			        String rst = ops.markNodeUnavailable(name);
			        output.append(rst).trimToSize();
		        }
		        else {
                    output.append("Required parms not specified");
                }
			}
			else if (file.equalsIgnoreCase("MARKNODEAVAILABLE")) {
		        if (name!=null) {
		            LogService.logDebug("OPS", "SERVER", "DEB_MARKNODEAVAILABLE", new Object[] { "" + name });
			        String rst =ops.markNodeAvailable(name);
			        output.append(rst);
		        }
		        else {
		        	output.append("Required parms not specified").trimToSize();
        		}
			}
			else if (file.equalsIgnoreCase("GETCLIENTSESSIONBPS")){
				ArrayList<String> list = new ArrayList<String>();
				
				boolean needContinue = true;
				
		        if (name!=null) {
		        	if ( adapterNodeName != null)
		        	{
			            LogService.logDebug("OPS", "SERVER", "DEB_GETCLIENTSESSIONBPS", new Object[] { "" + name });
				        String rst = ops.getInClientSessionBPs(name, adapterNodeName);
				        list.add(rst);
				        output.append(rst);
		        	}
		        	else{
                        output.append("Required parms not specified");
		        		needContinue = false;
		        	}
		        }
		        else if(adapterNodeName != null){
        			Class[]  classes = { String.class,   String.class };
        			Object[] objects = {       null,   adapterNodeName };

        			CommandResponse[] responses = issueParallelCommand("getInClientSessionBPs", classes, objects, 0, 2);
	    	    	if(responses != null){
    					for(int i = 0; i < responses.length; i++) {
	    	    			String info = (String) responses[i].getResponse();
	    	    			if (info != null)
	    	    				list.add(info);
				    	}
                    }
		        }
		        else{
                    output.append("Required parms not specified");
		        	needContinue = false;
		        }
		        
		        if(needContinue){
			        ArrayList<BPExecuteStatus> statusList = new ArrayList<BPExecuteStatus>();
			        if(list.size() > 0)
			        	statusList = BPExecuteStatus.fromXMLStream(list);
			        
			        // get the client session list from the DB
			        ArrayList<BPExecuteStatus> listInDB = WorkFlowAdapterSession.getInClientSessionBPsInDatabase(adapterNodeName);
			        
			        WorkFlowAdapterSession.mergeTwoWFLists(statusList, listInDB);
			        
				    StringWriter sw = new StringWriter();
					BPExecuteStatus.toXMLStream(statusList, sw);
		            
					StringBuffer sb = new StringBuffer();
					sb.append(sw.toString()).trimToSize();
					output.append(sb).trimToSize();
			        	
		        }
			}
			else if (file.equalsIgnoreCase("GETTRANSPORTSESSIONBPS")) {
		        if (name!=null){
		        	if (id !=null && adapterNodeName != null) {
			            LogService.logDebug("OPS", "SERVER", "DEB_GETTRANSPORTSESSIONBPS", new Object[] { "" + name, "" + id });
				        String rst = ops.getTransportSessionBPs(name, id,adapterNodeName);
				        output.append(rst);
		        	}
		        	else{
                        output.append("Required parms not specified");
		        	}
		        }
		        else if(id != null && adapterNodeName !=null){
        			Class[]  classes = { String.class,	String.class ,String.class };
        			Object[] objects = {       null,            id ,adapterNodeName};

        			CommandResponse[] responses = issueParallelCommand("getTransportSessionBPs", classes, objects, 0, 2);
	    	    	if(responses != null){
	    	    		ArrayList<String> list = new ArrayList<String>();
    					for(int i = 0; i < responses.length; i++) {
	    	    			String info = (String) responses[i].getResponse();
	    	    			if (info != null)
	    	    				list.add(info);
				    	}
				    	
    					// now ready to reorganize
    					ArrayList<BPExecuteStatus> statusList = BPExecuteStatus.fromXMLStream(list);
    					
					    StringWriter sw = new StringWriter();
					    BPExecuteStatus.toXMLStream(statusList, sw);
			            
						StringBuffer sb = new StringBuffer();
						sb.append(sw.toString());
						output.append(sb).trimToSize();
                    }
		        }
		        else {
                    output.append("Required parms not specified");
                }
		        
			}
			else if (file.equalsIgnoreCase("GetActiveUISessionStart")) {
				getActiveUIStarts(ops, output, name, urlparms.getProperty("userName"));
			}
			else if (file.equalsIgnoreCase("GetUserGroupList")) {
				getUserGroupList(ops, output, name, urlparms.getProperty("userName"), urlparms.getProperty("dlssoToken"));
			}
			else if (file.length() > 0) {
        		if (LogService.out.debug)
        			LogService.logDebug("OPS", "SERVER", "DEB_Unknown",new Object[] { "" + file });

        		if (statusCode != HttpURLConnection.HTTP_FORBIDDEN) {
                	LogService.logError("OPS", "SERVER", "ERR_Forbidden", new Object[] { uri, newsock.getInetAddress().getHostAddress() });
                	statusCode = HttpURLConnection.HTTP_FORBIDDEN;
                }
			}
			
		    OutputStream   outs = newsock.getOutputStream();
	        PrintWriter    out = new PrintWriter(new OutputStreamWriter(outs, "UTF8"));

	        if (HttpURLConnection.HTTP_FORBIDDEN == statusCode) {
		        out.print("HTTP/1.0 " + statusCode+ "\r\n");
		        out.print("Server: OpsServer\r\n");
		        out.print("\r\n");
	        }
	        else {
		        if (output == null) {
		   		    out.print("Unrecognized response from OpsServer.  Check the log files.");
		        }
		        out.print("HTTP/1.0 " + statusCode +" Document follows\r\n");
		        out.print("Server: OpsServer\r\n");
		        out.print("Content-Type: text/plain\r\n");
		        out.print("Content-Length: " + output.length() + "\r\n");
		        out.print("\r\n");
	   		    out.print(output);
	        }

	        out.flush();

	        if (LogService.out.debug) {
               	LogService.logDebug("OPS", "SERVER", "DEB", new Object[] { "" + file } );
               	LogService.logDebug("OPS", "SERVER", "DEB_output_toString", new Object[] { "" + output.toString() });
               	LogService.logDebug("OPS", "SERVER", "DEB1" );
	        }

	        out.close();
	        outs.close();
		    newsock.close();
		    
            if (shutdown)
                System.out.println("[" + new Timestamp(
                        		System.currentTimeMillis()).toString() +
                        		"] OpsServer going down...");
		}
		catch (Exception e) {
			e.printStackTrace();
		    try {
			    OutputStream   outs = newsock.getOutputStream();
		        PrintWriter    out = new PrintWriter(new OutputStreamWriter(outs, "UTF8"));
		        String   output = "Internal failure\n";
		        if (e instanceof InterruptedException) {
		        	output += "The command timed out.\n";
		        }
		        out.print("HTTP/1.0 500 Internal Error\r\n");
		        out.print("Server: OpsServer\r\n");
		        out.print("Content-Type: text/plain\r\n");
		        out.print("Content-Length: " + output.length() + "\r\n");
		        out.print("\r\n");
		        out.print(output);
		        out.flush();
		        out.close();
		        outs.close();
			    newsock.close();
		    }
		    catch (Exception e2) {
		    	e2.printStackTrace();
		    }
		}
		}
	}
}
