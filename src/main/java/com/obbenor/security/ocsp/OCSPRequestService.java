/*
 * Sends the workflow's primary document to an OCSP responder and stores the reply in a new
 * workflow document. processData looks up the endpoint URL for the transport profile id found in
 * the process data, POSTs the request bytes over HTTP with the OCSP media types and fixed
 * timeouts, and fails the step on any HTTP status other than 200. Every failure reaches the caller
 * as WorkFlowException, and any other exception is logged before it is wrapped.
 */
package com.obbenor.security.ocsp;

import com.obbenor.woodstock.services.IService;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.obbenor.woodstock.workflow.Document;
import com.obbenor.woodstock.workflow.WorkFlowContext;
import com.obbenor.woodstock.workflow.WorkFlowException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The process step that asks an OCSP responder: the primary document (a DER OCSP request) is
 * POSTed to the endpoint of the transport profile named by the process data element
 * "b2b-profile-id" (SCI_TRANSPORT.ENDPOINT), and the answer becomes the primary document.
 */
public class OCSPRequestService extends SCIOCSPBase implements IService {
	private static final String SQL_ENDPOINT = "SELECT ENDPOINT FROM SCI_TRANSPORT WHERE OBJECT_ID = ?";
	/**
	 * Milliseconds, applied separately to connecting and to reading, so a silent responder stalls
	 * the step for about 30 seconds per phase.
	 */
	private static final int TIMEOUT = 30000;

	public WorkFlowContext processData(WorkFlowContext wfc) throws WorkFlowException {
		try {
			Object profile = wfc.getWFContent("b2b-profile-id");
			if (profile == null) {
				throw new WorkFlowException("OCSPRequestService: no b2b-profile-id in the process data");
			}
			// The id is trimmed before the lookup, so whitespace around it in the process data
			// still matches the stored OBJECT_ID.
			String endpoint = endpoint(profile.toString().trim());
			byte[] request = wfc.getPrimaryDocument().getBody();
			logDebug("OCSPRequestService: sending " + request.length + " bytes to " + endpoint);
			HttpURLConnection c = (HttpURLConnection) new URL(endpoint).openConnection();
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/ocsp-request");
			c.setRequestProperty("Accept", "application/ocsp-response");
			try (OutputStream out = c.getOutputStream()) {
				out.write(request);
			}
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new WorkFlowException("OCSPRequestService: responder " + endpoint + " answered HTTP " + c.getResponseCode());
			}
			byte[] response;
			try (InputStream in = c.getInputStream()) {
				response = in.readAllBytes();
			}
			Document doc = wfc.newDocument();
			doc.setBody(response);
			doc.setContentType("application");
			doc.setContentSubType("ocsp-response");
			wfc.setBasicStatusSuccess();
			return wfc;
		} catch (WorkFlowException e) {
			// Workflow errors raised above pass through unchanged, so they are not logged here or
			// wrapped a second time.
			throw e;
		} catch (Exception e) {
			logException("OCSPRequestService", e);
			throw new WorkFlowException(e);
		}
	}

	private static String endpoint(String profileId) throws Exception {
		Connection conn = JDBCService.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(SQL_ENDPOINT);
			try {
				ps.setString(1, profileId);
				ResultSet rs = ps.executeQuery();
				// A missing row and a null ENDPOINT column both end in IOException, which
				// processData logs and wraps.
				if (!rs.next() || rs.getString(1) == null) {
					throw new IOException("No endpoint for transport profile " + profileId);
				}
				return rs.getString(1);
			} finally {
				ps.close();
			}
		} finally {
			JDBCService.freeConnection(conn);
		}
	}
}
