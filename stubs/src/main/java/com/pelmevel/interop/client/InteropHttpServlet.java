// Stand-in for com.pelmevel.interop.client.InteropHttpServlet (the interop API servlet of a host
// program, not served by any registry): it serves no API of its own, so every call that passes
// the subclass's checks is answered 501 with the name of the API asked for.
package com.pelmevel.interop.client;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The interop servlet: takes an API call (parameter ApiName).
 */
public class InteropHttpServlet extends HttpServlet {

	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		String api = req.getParameter("ApiName");
		res.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
		res.setContentType("text/xml; charset=UTF-8");
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Errors><Error ErrorCode=\"NOT_SERVED\"");
		s.append(" ApiName=\"");
		if (api != null)
			s.append(api.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"));
		s.append("\" ErrorDescription=\"No interop API is served by this node.\"/></Errors>\n");
		res.getWriter().write(s.toString());
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doPost(req, res);
	}
}
