/*
 * Streams a workflow Document held in the HTTP session to the client as an inline download. doPost
 * verifies the session, reuses a DocumentStreamUtil kept in the session, reads the "document"
 * attribute and hands both to getDoc. getDoc picks a file name and content type, may wrap the
 * input through DocumentFilterChain, and streams the bytes. If getDoc fails, or any step throws, a
 * localized error message is set and the request is forwarded to the page named by the "bad"
 * parameter.
 */
package com.obbenor.woodstock.adminui.servlet;

import com.obbenor.refactor.util.URLEncoder;
import com.obbenor.woodstock.adminui.DocumentFilterChain;
import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.DocumentStreamUtil;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.util.frame.log.LogService;
import com.obbenor.woodstock.workflow.Document;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GetDoc extends CheckInOutBase {

    /**
     * Used as the download name when the document has neither a usable document name nor a usable
     * body name.
     */
    private static final String DocFileName = "document.dat";

	/**
	 * Returns a short description of this servlet.
	 * @return String
	 */
	public String getServletInfo() {
		return "GetDoc: creates wizard for map management";
	}


	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
            try{
		HttpSession session = request.getSession(false);
                // One DocumentStreamUtil is created lazily per session and stored there, so later
                // downloads in the same session reuse it; it stays null when there is no session.
                DocumentStreamUtil streamHelper = session == null ? null : (DocumentStreamUtil)session.getAttribute("DOCUMENT_STREAM_HANDLER");
                if(streamHelper==null && session != null){
                  streamHelper = new DocumentStreamUtil();
                  session.setAttribute("DOCUMENT_STREAM_HANDLER",streamHelper);
		}
		/* Check existance of session. Login again if session ended. */
		SessionInfo userinfo = null;
		if (session != null) {
			userinfo = (SessionInfo) session.getAttribute("SessionInfo");
		}

		try {
			request.setCharacterEncoding("UTF8");
		} catch (Exception bogus) {
		}

		// When verifySession returns false it has already redirected to login, so nothing more may
		// be written to the response.
		if (!this.verifySession(session, userinfo, request, response)) {
			return; // the session has expired, we have redirected the
			// user to the login page
		}

		//Start page
		boolean debug = false;
		if (BaseUIGlobals.out.debug) {
			BaseUIGlobals.out.logDebug("[GetDoc] START");
			BaseUIGlobals.out.logDebug(debugRequest(request));
			debug = true;
		}

		// stream the document held in the session to the client
		try {
				// An earlier request must have stored the Document under the "document" session
				// attribute.
				Document doc = (Document)session.getAttribute("document");
				if (BaseUIGlobals.out.debug) {
					BaseUIGlobals.out.logDebug("[GetDoc] Download getDocumentId = " + doc.getDocumentId());
				}
					
			// A false result means getDoc caught a non-IO exception, so the download-error message
			// is shown instead of the content.
			if (!getDoc(response, doc,streamHelper)) {
				LangBean langbean = (LangBean) session.getAttribute("langbean");
				request.setAttribute( "msg", langbean.getValue("images.errorbutton") + langbean.getValue("error.DownloadDocument"));
				gotoPage(request.getParameter("bad"),request,response);
			}
		} catch (Exception e) {
			BaseUIGlobals.out.logException("[GetDoc].getDoc()",e);

			LangBean langbean = (LangBean) session.getAttribute("langbean");
			// Exceptions thrown here, outside getDoc, use the error.CheckoutMap message rather
			// than error.DownloadDocument.
			request.setAttribute( "msg", langbean.getValue("images.errorbutton") + langbean.getValue("error.CheckoutMap"));

			gotoPage(request.getParameter("bad"),request,response);
		}		
            }catch(Exception e){
                // Logs anything that escapes, including a failing forward to the error page, so
                // doPost never rethrows.
                LogService.out.logException(e);
            }	
	}
	
	/**
	 * Returns true on success and also after a logged IOException; it returns false only for other
	 * exceptions.
	 */
	private boolean getDoc(HttpServletResponse response, Document doc,DocumentStreamUtil streamHelper) {
		try {
			if (BaseUIGlobals.out.debug) {
				BaseUIGlobals.out.logDebug("[GetDoc] before calling DocumentStreamUtil ");	
			}
			
			doc.getSize();
			String docName = null;
			docName = doc.getDocumentName();
			// Blank names count as missing: document name "  " with body name "a.txt" gives
			// "a.txt", and both blank gives "document.dat".
			if (docName == null || docName.trim().length() == 0)
			{
				docName = doc.getBodyName();
				if (docName == null || docName.trim().length() == 0)
				{
					docName = DocFileName;
				}
			}
			String contentType = doc.getContentType();
			String contentSubType = doc.getContentSubType();
			// For example, "text" and "plain" give "text/plain; charset=UTF-8"; if either part is
			// null, "application/dat" is used.
			if (contentType!=null && contentSubType!=null) {
				response.setContentType(contentType + "/" + contentSubType  + "; charset=UTF-8");
			}else{
				response.setContentType("application/dat; charset=UTF-8");
			}
			response.setHeader("Content-Disposition","inline; filename=" + URLEncoder.encode(docName,true));
			ServletOutputStream sos = response.getOutputStream();
			if (sos!= null) {
				InputStream inStream = doc.getInputStream();
				// The filter chain wraps the stream only for documents it applies to; otherwise
				// the raw stream is sent.
				if(DocumentFilterChain.applyTo(doc))
					inStream = DocumentFilterChain.getChainedStream(doc,inStream);
				streamHelper.streamBinaryData("custom", inStream, 100*1024, sos,response);
			}

			if (BaseUIGlobals.out.debug) {
				BaseUIGlobals.out.logDebug("[getDoc] END");
			}
			
		} catch (java.io.IOException e) {
			BaseUIGlobals.out.logException("[ GetDoc ] exception caught ", e);
		}catch (Exception e) {
			BaseUIGlobals.out.logException("[getDoc].getDoc()",e);
			
			return false;
		}
		return true;
	}
}
