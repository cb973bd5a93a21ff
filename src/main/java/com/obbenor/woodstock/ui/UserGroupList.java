/*
 * Stores group names per user name, plus one current user name and an authenticated flag, and
 * converts that data to and from XML. Text input passes through fromXMLString or addFromXML, which
 * screens it before addFromXMLStream hands it to a SAX handler built around this object. Output
 * comes from toXMLString, which delegates to toXMLStream and writes only the current user's entry.
 * Groups are never removed; adds accumulate across calls.
 */
package com.obbenor.woodstock.ui;

import com.obbenor.woodstock.xml.schema.SchemaResolver;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UserGroupList {

	public static final String AUTHENTICATED_NODE= "AUTHENTICATED";

	public static final String USER_LIST_NODE = "USER_LIST";

	public static final String USER_ENTRY_NODE = "USER_ENTRY";

	public static final String USER_NAME_NODE= "USER_NAME";

	public static final String GROUP_LIST_NODE = "GROUP_LIST";

	public static final String GROUP_NAME_NODE= "GROUP_NAME";

	/**
	 * Getter method for userName
	 *
	 * @return Value of userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Setter method for userName
	 *
	 * @param userName
	 *            Value of userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Setter method for isAuthenticated
	 *
	 * @param isAuthenticated
	 *            Value of isAuthenticated to set
	 */
	public void setAuthenticated(boolean isAuthenticated) {
		this.isAuthenticated = isAuthenticated;
	}


	/**
	 * Getter method for isAuthenticated
	 *
	 * @return Value of isAuthenticated
	 */
	public boolean isAuthenticated() {
		return isAuthenticated;
	}

	private String userName = null;
	// Note we do not use a hashset since we expect duplicates
	private Hashtable<String, ArrayList<String>> user = new Hashtable<String, ArrayList<String>>();
	private boolean isAuthenticated = false;

	public ArrayList<String> getGroupList(String userName) {
		ArrayList<String> groups = null;

		// Checked first because Hashtable rejects null keys; a null name yields null rather than
		// an exception.
		if (userName != null) {

			groups = user.get(userName);

		}
		return groups;
	}

	public boolean userHasGroups(String userName){
		boolean hasGroups = false;

		ArrayList<String> groups = getGroupList(userName);
		if (groups != null && !groups.isEmpty()){
			hasGroups = true;
		}
		return hasGroups;
	}

	/**
	 * Appends without checking for duplicates, so adding "admin" twice stores it twice. A null
	 * userName makes Hashtable.get throw.
	 */
	public void addGroup(String userName, String groupName) {
		ArrayList<String> groups = user.get(userName);

		if (groups == null) {
			groups = new ArrayList<String>();
			groups.add(groupName);
			user.put(userName, groups);

		} else {
			groups.add(groupName);
		}
	}

	public void addFromXMLStream(InputStream xmlIn) throws Exception {

		// The handler receives this instance, so parsed content lands in this object rather than
		// in a new one.
		UserGroupListHandler xhandler = new UserGroupListHandler(this);

		SAXParser xFactory = SAXParserFactory.newInstance().newSAXParser();

		XMLReader xreader = xFactory.getXMLReader();
		xreader.setFeature("http://xml.org/sax/features/validation", false);
		xreader.setFeature("http://xml.org/sax/features/namespaces", true);
		xreader
				.setFeature(
						"http://apache.org/xml/features/validation/schema",
						false);
		// do not resolve external entities
		xreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		xreader.setContentHandler(xhandler);
		xreader.setErrorHandler(xhandler);
		xreader.setEntityResolver(new SchemaResolver());
		xreader.parse(new InputSource(xmlIn));

	}

	public void addFromXML(String xml) throws Exception {

		// Rejected input is skipped silently and leaves the list unchanged: null, blank, anything
		// starting with "fail" in any letter case (for example "FAILED: timeout"), or text
		// starting with "Internal failure".
		if (xml != null && !xml.trim().isEmpty()
				&& !xml.toLowerCase().startsWith("fail") && !xml.startsWith("Internal failure")) {

			InputStream xmlIn = new ByteArrayInputStream(xml.getBytes("UTF-8"));

			addFromXMLStream(xmlIn);
		}
	}

	/**
	 * When addFromXML rejects the input, the result is an empty list with no user name and the
	 * flag false.
	 */
	public static UserGroupList fromXMLString(String xmlIn) throws Exception {

		UserGroupList groupList = new UserGroupList();

		groupList.addFromXML(xmlIn);

		return groupList;

	}

	public static void toXMLStream(UserGroupList groupList, Writer writer)
			throws Exception {

		// Create our writer for the stream
		PrintWriter out = new PrintWriter(writer);

		out.println("<" + USER_LIST_NODE + ">");
		// With no user name, only the empty USER_LIST wrapper is written.
		if (groupList.getUserName() != null) {
			out.println("\t\t\t\t<" + USER_NAME_NODE + ">" + escapeXml(groupList.getUserName())
					+ "</" + USER_NAME_NODE + ">");
			out.println("\t\t\t\t<" + AUTHENTICATED_NODE + ">" + groupList.isAuthenticated() +
					"</" + AUTHENTICATED_NODE + ">");

			// Groups are written only for an authenticated user; one with no groups still gets an
			// empty GROUP_LIST element.
			if (groupList.isAuthenticated()){
				out.println("\t\t\t\t<" + GROUP_LIST_NODE + ">");

				ArrayList<String> group = groupList.getGroupList(groupList.getUserName());

				if (group != null){

					for (String sessionStart : group) {

						out.println("\t\t\t\t\t<" + GROUP_NAME_NODE+ ">"
								+ escapeXml(sessionStart) + "</" + GROUP_NAME_NODE+ ">");
					}
				}
				out.println("\t\t\t\t</" + GROUP_LIST_NODE + ">");
			}

		}
		out.println("</" + USER_LIST_NODE + ">");

		// Flushes so all text reaches the given writer; the writer is left open for the caller.
		out.flush();
	}

	// escapes markup characters in element text; null is written as "null"
	private static String escapeXml(String text) {
		if (text == null) {
			return "null";
		}
		// "&" is replaced first so the entities added afterwards are not escaped again: "a<b"
		// becomes "a&lt;b", not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}


	public static String toXMLString(UserGroupList groupList) throws Exception {

		// Flip over to a string
		StringWriter writer = new StringWriter();

		toXMLStream(groupList, writer);

		return writer.toString();
	}

}
