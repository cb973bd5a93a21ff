package com.obbenor.woodstock.security;

import java.util.Properties;

/**
 * The settings of one external authentication (an LDAP directory), read by AuthenticationService
 * from the property set authentication_policy under the prefix &lt;name&gt;. (e.g.
 * authentication_1.server).
 */
public class AuthenticationProps implements Cloneable {

	/** The name of the authentication, the prefix of its properties. */
	public String name;
	/** The IAuthentication class that checks passwords. */
	public String className;
	public String display_name;
	public boolean enabled;
	public String jndi_factory;
	public String server;
	public String port;
	public String security_type;
	public String principle;
	public String credentials;
	public String security_protocol;
	public String search_root;
	public String search_filter;
	public String password_attribute;
	/** true: bind as the user found; false: compare password_attribute with the password. */
	public boolean with_user_bind;
	public String con_timeout;
	public String con_timeout_var;
	public boolean con_pool;
	public String con_pool_var;
	public boolean enable_custom_socket_factory;

	public AuthenticationProps() {
	}

	/**
	 * The settings of authentication name from the properties.
	 */
	public AuthenticationProps(String name, Properties p) {
		this.name = name;
		String pre = name + ".";
		className = get(p, pre + "className");
		display_name = get(p, pre + "display_name");
		enabled = Boolean.parseBoolean(get(p, pre + "enabled"));
		jndi_factory = get(p, pre + "jndi_factory");
		server = get(p, pre + "server");
		port = get(p, pre + "port");
		security_type = get(p, pre + "security_type");
		principle = get(p, pre + "principle");
		credentials = get(p, pre + "credentials");
		security_protocol = get(p, pre + "security_protocol");
		search_root = get(p, pre + "search_root");
		search_filter = get(p, pre + "search_filter");
		password_attribute = get(p, pre + "password_attribute");
		with_user_bind = Boolean.parseBoolean(get(p, pre + "with_user_bind"));
		con_timeout = get(p, pre + "con_timeout");
		con_timeout_var = get(p, pre + "con_timeout_var");
		con_pool = Boolean.parseBoolean(get(p, pre + "con_pool"));
		con_pool_var = get(p, pre + "con_pool_var");
		enable_custom_socket_factory = Boolean.parseBoolean(get(p, pre + "enable_custom_socket_factory"));
	}

	private static String get(Properties p, String key) {
		String v = p.getProperty(key);
		return v == null ? null : v.trim();
	}

	private static boolean set(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * Whether the settings needed to find a user are there: the class, server, port, search root
	 * and filter, and the password attribute when passwords are compared rather than bound.
	 */
	public boolean isComplete() {
		return set(className) && set(server) && set(port) && set(search_root) && set(search_filter) && (with_user_bind || set(password_attribute));
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
