/*
 * Sends a signed operations command to the central ops URL and stores the reply in the workflow.
 * The URL is read once, when the class loads, and shared by every call. processData does nothing
 * when the URL or the opsCommand parameter is missing. An empty reply marks failure without
 * throwing, and a reply body becomes the primary document and the "Response" content. Exceptions
 * set failure status and are rethrown wrapped.
 */
package com.obbenor.woodstock.workflow.services;

import com.obbenor.woodstock.ops.server.OpsServerRMIImpl;
import com.obbenor.woodstock.services.IService;
import com.obbenor.woodstock.util.URL;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.workflow.BaseWFCConstants;
import com.obbenor.woodstock.workflow.Document;
import com.obbenor.woodstock.workflow.WFGlobals;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowException;

import java.io.OutputStream;

public class OpsCommandService implements IService {
	private static String urlStr = null;
	static {
		urlStr = OpsServerRMIImpl.getInstance().getCentralOpsURL();
	}

	public WorkFlowContext processData(WorkFlowContext wfc) throws WorkFlowException {

		try {
			wfc.harnessRegister();
			String sOpsCommand = wfc.getParm("opsCommand");
			if (LogService.out.debug)
				LogService.logDebug("WORKFLOW", "SERVICES", "DEB_OpsCommandService", new Object[]{"" + sOpsCommand});
			// Neither basic status nor the report is changed on this path.
			if (urlStr == null || sOpsCommand == null) {
				//nop
			} else {
				String cmd = SignOpsCmd.SignOpsCmd(sOpsCommand);
				// The signed command is appended to the base URL as one more path segment, and the
				// fetch is given a limit of 30000.
				URL url = URL.fetch(urlStr + "/" + cmd, 30000);
				if (WFGlobals.out.debug)
					WFGlobals.out.logDebug("WORKFLOW", "SERVICES", "DEB_OpsCommandService1", new Object[]{"" + urlStr, "" + cmd});
				if (url == null || url.resp_body == null) {
					WFGlobals.out.logError("WORKFLOW", "SERVICES", "ERR_OpsCommandService1", new Object[]{"" + sOpsCommand});
					wfc.setWFStatusRpt("Status_Report", "No opsCommand" + sOpsCommand + " yielded np body. Giving up");
					wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_FAILURE);
				} else {
					if (WFGlobals.out.debug)
						WFGlobals.out.logDebug("WORKFLOW", "SERVICES", "DEB_OpsCommandService2", new Object[]{"" + url.resp_body});
					wfc.setWFStatusRpt("Status_Report", "opsCommand Response " + url.resp_body);
					Document doc = new Document();
					OutputStream outputStream = doc.getOutputStream();
					doc.setSubject("Ops Command Response");
					doc.setDocumentName("Ops Command Response");
					// Bytes use the platform default charset. The stream is closed before the
					// document is stored and parsed.
					outputStream.write(url.resp_body.toString().getBytes());
					outputStream.close();
					wfc.putPrimaryDocument(doc);
					wfc.setWFContent("Response", doc.getBodyAsDOM());
					wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_SUCCESS);
				}

			}

		} catch (Exception e) {
			WorkFlowException wee = new WorkFlowException(e);
			wfc.setWFStatusRpt("Status_Report", "ECS Exception caught " + e.toString());
			LogService.logException("WORKFLOW", "SERVICES", "ERR_OpsCommandService2", e);
			wfc.setBasicStatus(BaseWFCConstants.BASIC_STATUS_FAILURE);
			throw wee;
		} finally {
			// Runs on every exit path, matching harnessRegister at the start.
			wfc.unregisterThread();
		}
		return wfc;
	}
}
