/*
 * Serves dashboard charts as PNG images to a logged-in session. doGet reads the request parameters
 * and the session's language bean and SessionInfo, then stops if verifySession rejects the
 * request. It then reuses or creates a per-session QDashBoardBean and picks one of its chart
 * getters by the imgType parameter, passing appServer through. The chosen chart is rendered
 * straight into the response stream, and any exception while charting is logged rather than
 * rethrown.
 */
package com.obbenor.woodstock.ui.servlet;

import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.jspbean.LangBean;
import com.obbenor.woodstock.ui.jspbean.QDashBoardBean;
import com.obbenor.woodstock.util.Util;

import ilog.views.chart.IlvChart;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The QDashboard servlet.
 * <p>
 * QDashboard: handles creating dashboard graphs.
 *
 *
 *  QDashboard servlet takes a request and determines which QDashBoardBean method to call
 *  to generate a chart or graph.
 *
 * @see ServletBase
 * @see QDashBoardBean
 * @see com.obbenor.woodstock.ui.jspbean.QDashBoardBean
 */
public class QDashBoard extends ServletBase {

    public String getServletInfo() {
        return "QDashBoard: handles creating dashboard graphs.";
    }

    /**
     * Writes the chart selected by the imgType parameter to the response as a PNG image.
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    	       throws ServletException, IOException {

        String nextPage = null;
        String badPage = null;
        LangBean lang = null;

        HttpSession session = null;

        if ( request != null ) {
            try {
                // The encoding has to be set before the first getParameter call, or the container
                // decodes parameters with its default; a failure here is deliberately ignored.
                request.setCharacterEncoding("UTF8");
            } catch (Exception x) {Util.noop();}

            nextPage = request.getParameter("next");  // may be null
            badPage = request.getParameter("bad"); // may be null
            // Passing false means no session is created, so a request without one leaves session,
            // lang and userInfo null.
            session = request.getSession(false); // may be null
        }

        if ( session != null ) {
            lang = (LangBean) session.getAttribute("langbean");
        }

        // If we get back a SessionInfo into variable userInfo,
        // then we know that a user is currently logged in
        SessionInfo userInfo = null;
        if (session != null) {
        	userInfo = (SessionInfo)session.getAttribute("SessionInfo");
        }

        // When verifySession returns false the method returns without writing an image; the lines
        // below use session without any null check.
        if (!verifySession(session, userInfo, request, response)) {
            return;
        }

        // The bean is cached in the session under "qBean", so init(lang) runs only on the first
        // chart request of a session; a later change to the langbean attribute is not applied to
        // the cached bean.
        QDashBoardBean qBean = (QDashBoardBean)session.getAttribute("qBean");
        if (qBean == null ) {
            qBean = new QDashBoardBean();
            qBean.init(lang);
            session.setAttribute("qBean", qBean);
        }



        if (BaseUIGlobals.out.debug) {
            BaseUIGlobals.out.logDebug("[QDashBoard]\n" + debugRequest(request)); 
        }


        // imgType is compared case-sensitively against fixed names; appServer may be null and is
        // handed unchanged to whichever getter is chosen.
        String imgType = request.getParameter("imgType");
        String appServer = request.getParameter("appServer"); //may be null

        try {

            // The lock is held on this servlet object, so chart building and PNG writing run one
            // request at a time across all sessions.
            synchronized (this) {
                IlvChart chart = null;
                OutputStream out_strm = null;

                // The content type is set before the output stream is fetched and written, as the
                // response requires.
                response.setContentType( "image/png");
                if (imgType.equals("cacheMemory")) {
                    chart = qBean.getQMemoryCacheChart(appServer);
    				out_strm = response.getOutputStream();
    				chart.toPNG(out_strm);
                }
                else
                if (imgType.equals("cacheSoftReference")) {
                    chart = qBean.getQSoftReferenceCacheChart(appServer);
    				out_strm = response.getOutputStream();
    				chart.toPNG(out_strm);
                }
                else
                if (imgType.equals("cacheDisk")) {
                    chart = qBean.getQDiskCacheChart(appServer);
    				out_strm = response.getOutputStream();
    				chart.toPNG(out_strm);
                }
                else
                if (imgType.equals("qWaitTimes")) {
                    chart = qBean.getQWaitChart(appServer);
    				out_strm = response.getOutputStream();
    				chart.toPNG(out_strm);
                }
                else
                if (imgType.equals("qExeTimes")) {
                    chart = qBean.getQExeChart(appServer);
    				out_strm = response.getOutputStream();
    				chart.toPNG(out_strm);
                }
                else
                if (imgType.equals("qDepth")) {
                    chart = qBean.getQDepthChart(appServer);
    				out_strm = response.getOutputStream();
    				chart.toPNG(out_strm);
                }
                else
                if (imgType.equals("cacheDataSize")) {
                    chart = qBean.getCacheDataSizeChart(appServer);
    				out_strm = response.getOutputStream();
    				chart.toPNG(out_strm);
                }
                else
                if (imgType.equals("cacheStats")) {
                    chart = qBean.getCacheStatsChart(appServer);
    				out_strm = response.getOutputStream();
    				// cacheStats is the only chart written with the two-argument toPNG, passing
    				// true.
    				chart.toPNG(out_strm,true);
                }

                // The stream is flushed and closed inside the lock, so the image is fully sent
                // before the next request renders.
                out_strm.flush();
                out_strm.close();
            }

        } catch (Exception x) {
            // Exceptions are logged here and not passed to the container, so the client receives
            // only what was written before the failure.
            BaseUIGlobals.out.logException("QDashBoard.DoGet()->", x);
        }

    }



}
