package com.obbenor.woodstock.ui.servlet;

import com.obbenor.woodstock.ui.BaseUIGlobals;
import com.obbenor.woodstock.ui.SessionInfo;
import com.obbenor.woodstock.ui.jspbean.DBDashBoardBean;
import com.obbenor.woodstock.ui.jspbean.LangBean;

import ilog.views.chart.IlvChart;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The charts of the database dashboard as PNG images: imgType dbUsage (how full the database
 * is), archiveGraph (processes waiting to be indexed, archived, purged) and poolUsage (one
 * connection pool, parameters poolName, poolSize, poolHits), each built by the session's
 * DBDashBoardBean (attribute dbBean). A chart that cannot be built (the chart library's licence
 * check refuses) is logged and no image is sent.
 */
public class DBDashBoard extends ServletBase {

	public String getServletInfo() {
		return "DBDashBoard: the database dashboard charts.";
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession(false);
		SessionInfo userInfo = session == null ? null : (SessionInfo) session.getAttribute("SessionInfo");
		if (!verifySession(session, userInfo, request, response))
			return;
		DBDashBoardBean dbBean = (DBDashBoardBean) session.getAttribute("dbBean");
		if (dbBean == null) {
			dbBean = new DBDashBoardBean();
			dbBean.init((LangBean) session.getAttribute("langbean"));
			session.setAttribute("dbBean", dbBean);
		}
		String imgType = request.getParameter("imgType");
		try {
			IlvChart chart;
			if ("dbUsage".equals(imgType))
				chart = dbBean.getDBUsageChart();
			else if ("archiveGraph".equals(imgType))
				chart = dbBean.getArchiveChart();
			else if ("poolUsage".equals(imgType))
				chart = dbBean.getDBPoolChart(request);
			else {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "imgType");
				return;
			}
			response.setContentType("image/png");
			OutputStream out = response.getOutputStream();
			chart.toPNG(out);
			out.flush();
		} catch (Exception x) {
			BaseUIGlobals.out.logException("DBDashBoard.doGet()->", x);
		}
	}
}
