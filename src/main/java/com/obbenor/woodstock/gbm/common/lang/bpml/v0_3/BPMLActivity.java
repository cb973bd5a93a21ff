/*
 * Rebuilds XML text from SAX-style start, end and character callbacks. mOpenTag holds back the '>'
 * of the last start tag, so an element with no content becomes self-closing. Text and attribute
 * values are escaped as they are appended.
 */
package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3;

import com.obbenor.woodstock.gbm.framework.domain.IActivity;

import org.xml.sax.Attributes;

/**
 * The BPML data of one node: the elements of its ACTIVITYDATA block, kept as BPML text.
 */
public class BPMLActivity implements IActivity {

	private String mActivityName;
	private StringBuffer mBPML = new StringBuffer();
	/**
	 * True while the last start tag still lacks its closing '>'.
	 */
	private boolean mOpenTag = false;

	public BPMLActivity(String activityName) {
		mActivityName = activityName;
	}

	public String getActivityName() {
		return mActivityName;
	}

	/**
	 * The BPML text of the block, for example {@code <assign to="a" from="b"/>}.
	 */
	public String getBPML() {
		closeOpenTag();
		return mBPML.toString();
	}

	public void startElement(String name, Attributes atts) {
		closeOpenTag();
		mBPML.append('<').append(name);
		if (atts != null) {
			for (int i = 0; i < atts.getLength(); i++) {
				mBPML.append(' ').append(atts.getQName(i)).append("=\"");
				escape(atts.getValue(i), true);
				mBPML.append('"');
			}
		}
		mOpenTag = true;
	}

	public void endElement(String name) {
		// No content arrived since the start tag, so startElement("assign", to="a") followed by
		// endElement gives {@code <assign to="a"/>}.
		if (mOpenTag) {
			mBPML.append("/>");
			mOpenTag = false;
		} else {
			mBPML.append("</").append(name).append('>');
		}
	}

	public void characters(char[] ch, int start, int length) {
		String text = new String(ch, start, length);
		// Whitespace-only text is dropped, so indentation does not force a self-closing tag open.
		if (text.trim().length() == 0) {
			return;
		}
		closeOpenTag();
		escape(text, false);
	}

	private void closeOpenTag() {
		if (mOpenTag) {
			mBPML.append('>');
			mOpenTag = false;
		}
	}

	private void escape(String s, boolean attribute) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '<') {
				mBPML.append("&lt;");
			} else if (c == '&') {
				mBPML.append("&amp;");
			} else if (c == '>') {
				mBPML.append("&gt;");
			} else if (c == '"' && attribute) {
				mBPML.append("&quot;");
			} else {
				mBPML.append(c);
			}
		}
	}

	public String toString() {
		return mActivityName + ": " + getBPML();
	}
}
