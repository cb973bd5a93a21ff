/*
 * SAX callbacks collect each element's text in one buffer, cleared at every start and end tag, and
 * at each end tag pass the trimmed text to the list according to the element's name.
 */
package com.obbenor.woodstock.ui;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the XML of UserGroupList.toXMLStream back into a UserGroupList: the user name, whether it
 * is authenticated, and its group names. A parse error stops the read.
 */
public class UserGroupListHandler extends DefaultHandler {

	private final UserGroupList list;

	private final StringBuilder text = new StringBuilder();

	public UserGroupListHandler(UserGroupList list) {
		this.list = list;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		text.setLength(0);
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Falls back to qName because SAX gives an empty localName when the parser is not
		// namespace-aware.
		String name = localName != null && localName.length() > 0 ? localName : qName;
		String value = text.toString().trim();
		if (UserGroupList.USER_NAME_NODE.equals(name)) {
			list.setUserName(value);
		} else if (UserGroupList.AUTHENTICATED_NODE.equals(name)) {
			// Any text other than "true", ignoring case, gives false.
			list.setAuthenticated(Boolean.parseBoolean(value));
		} else if (UserGroupList.GROUP_NAME_NODE.equals(name)) {
			// Each group is filed under the user name set so far, so the user name element must
			// come before the group elements.
			list.addGroup(list.getUserName(), value);
		}
		text.setLength(0);
	}

	public void error(SAXParseException e) throws SAXException {
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}
}
