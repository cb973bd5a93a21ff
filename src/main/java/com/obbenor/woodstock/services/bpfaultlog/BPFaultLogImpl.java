/*
 * Workflow service step that turns context parameters into one log entry and hands it to the
 * fault-log adapter found under the service's own name. Status is set to success up front and is
 * overwritten with failure either when any step throws or when fail-on-error meets an ERROR level.
 * The thread registered with the harness at the start is unregistered in the finally block on
 * every path.
 */
package com.obbenor.woodstock.services.bpfaultlog;

import com.obbenor.woodstock.services.IService;
import com.obbenor.woodstock.services.XLogger;
import com.obbenor.woodstock.workflow.BaseWFCConstants;
import com.obbenor.woodstock.workflow.Document;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowException;

public class BPFaultLogImpl implements IService {

    private static final String CLASS_NAME = "BPFaultLogImpl";

    public BPFaultLogImpl() {
    }

    public WorkFlowContext processData(WorkFlowContext wfc)
            throws WorkFlowException 
    {
            String METHOD_NAME = "processData";
        	String svcName = wfc.getServiceName();
            XLogger log = new XLogger(CLASS_NAME, svcName);
            wfc.harnessRegister();
            // Set before the try so that only the catch block or the fail-on-error rule can turn
            // the result into a failure.
            wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_SUCCESS);
            try {
                String logLevel = wfc.getParm("log-level");
                String logMessage = wfc.getParm("log-message");
                // Only the message is required; a null level is passed on and the adapter turns it
                // into INFO.
                if (logMessage == null) throw new Exception("Missing required parameter '" + "log-message" + "'");
                BPFaultLogServer rmi = (BPFaultLogServer) wfc.getAdapter(svcName, wfc);
                if (rmi == null) throw new Exception("Could not retrieve " + svcName);
                String report = wfc.getParm("log-report");
                if (report != null && report.length() > 0) {
                    wfc.setWFStatusRpt("Status_Report", report);
                }
                // -1 means no rolling. A missing or non-numeric maxLogSize throws
                // NumberFormatException, which is logged and leaves the value at -1.
                long maxLogSize = -1;
                String logType = wfc.getParm("logType");
                if(logType != null && "rolling".equals(logType.trim())){
                	try {
                		maxLogSize = Long.parseLong(wfc.getParm("maxLogSize"));
                	} catch (NumberFormatException nfe) {
                	    log.logException(CLASS_NAME+" : " + METHOD_NAME +" : Invalid " + "maxLogSize" + " value specified.", nfe);
                		maxLogSize = -1;
                	}
                }
                Document doc = null;
                // Boolean.valueOf returns false for null or any text other than a case-insensitive
                // "true".
                boolean includeBody = Boolean.valueOf(wfc.getParm("includeBody"));                
                if(includeBody){
                	doc = wfc.getPrimaryDocument();
                	// An empty primary document is treated as absent, so the adapter writes a
                	// BODY[NONE] marker instead of an empty body block.
                	if(doc != null && doc.getSize() == 0){
                		doc = null;
                	}
                }
 
                rmi.log(logLevel, logMessage, doc, maxLogSize, includeBody);
                boolean fail = Boolean.valueOf(wfc.getParm("fail-on-error"));
                // The match is exact and case-sensitive, so a level of "error" never fails the
                // step.
                if (fail && "ERROR".equals(logLevel)) {
                    wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_FAILURE);
                    wfc.setAdvancedStatus(logMessage);
                }
            } catch (Exception e) {
                log.logException("Could not execute " + "processData", e);
                wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_FAILURE);
                wfc.setAdvancedStatus(e.getMessage());
            } finally {
                wfc.unregisterThread();
            }
            return wfc;
    }
}
