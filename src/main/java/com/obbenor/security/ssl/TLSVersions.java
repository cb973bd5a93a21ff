package com.obbenor.security.ssl;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The TLS protocol versions named by a setting such as "TLSv1.2" or "TLSv1.2,TLSv1.3": the
 * protocols to enable on a socket, and the name of the highest one for SSLContext.getInstance.
 * With no setting, TLSv1.2 alone.
 */
public class TLSVersions {

	private static final String DEFAULT_PROTOCOL = "TLSv1.2";

	private final String[] protocols;

	public TLSVersions(String setting) {
		ArrayList list = new ArrayList();
		if (setting != null) {
			StringTokenizer st = new StringTokenizer(setting, ", ");
			while (st.hasMoreTokens()) {
				String name = normalize(st.nextToken());
				if (!list.contains(name)) {
					list.add(name);
				}
			}
		}
		if (list.isEmpty()) {
			list.add(DEFAULT_PROTOCOL);
		}
		protocols = (String[]) list.toArray(new String[list.size()]);
	}

	/** "TLS1.2", "tlsv1.2" and "TLSv1.2" all name TLSv1.2; "TLS", "SSL" and "SSLv3" stay as given. */
	private static String normalize(String name) {
		String upper = name.trim().toUpperCase();
		if (upper.startsWith("TLSV")) {
			return "TLSv" + upper.substring(4);
		}
		if (upper.startsWith("TLS") && upper.length() > 3) {
			return "TLSv" + upper.substring(3);
		}
		if (upper.startsWith("SSLV")) {
			return "SSLv" + upper.substring(4);
		}
		return upper;
	}

	/**
	 * The protocol name for SSLContext.getInstance: the highest version named.
	 */
	public String getTLSAlias() {
		String alias = protocols[0];
		for (int i = 1; i < protocols.length; i++) {
			if (protocols[i].compareTo(alias) > 0) {
				alias = protocols[i];
			}
		}
		return alias;
	}

	/**
	 * The protocols to enable on a socket.
	 */
	public String[] getNewProtocols() {
		return protocols.clone();
	}

	public String toString() {
		return "TLSVersions" + java.util.Arrays.asList(protocols) + " alias " + getTLSAlias();
	}
}
