/*
 * Supplies the cipher strength choices for a settings option as pairs of a message key and a
 * label; the result depends only on the global security mode, never on the arguments.
 */
package com.obbenor.woodstock.ui;

import com.obbenor.security.nist.SCISecurityMode;
import com.obbenor.woodstock.util.NameValuePairs;

import javax.servlet.http.HttpSession;

public class CipherStrengthList implements IServiceVarOptions {
	public NameValuePairs getOptionList(String optionName, Object editObj, HttpSession session) {
		NameValuePairs nvp = new NameValuePairs();
		// "Strong" is always offered. "All" and "Weak" are added only when
		// SCISecurityMode.SECURITY_MODE is 1.
		nvp.addElement("pshttp.cipherStrong", "Strong");
		// The extra, weaker choices are offered only while the security mode equals MODE_OFF.
		if (SCISecurityMode.SECURITY_MODE == SCISecurityMode.MODE_OFF) {
			nvp.addElement("pshttp.cipherAll", "All");
			nvp.addElement("pshttp.cipherWeak", "Weak");
		}
		return nvp;
	}

}
