package com.obbenor.woodstock.security.authentication;

import com.obbenor.woodstock.util.frame.log.LogService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The single sign-on settings of the security property set: SSO_AUTHENTICATION_ENABLED,
 * SSO_PAGE_VALIDATION_ENABLED, SSO_HTTP_USERID_HEADER and the providers
 * SSO_AUTHENTICATION_CLASS.1 ... .n (numbered without gaps), each an ISSOProvider class or
 * "disabled".
 */
public class SSOAuthenticationPolicy implements Cloneable {

	public static final String PREFIX = "SSO_AUTHENTICATION_CLASS.";

	private boolean enabled;
	private boolean pageValidation;
	private String httpUserIdHeader;
	/** key to provider instance, or to its text when disabled, or null when it cannot be made */
	private Map<String, Object> providers = new LinkedHashMap<String, Object>();

	public static SSOAuthenticationPolicy createSSOAuthenticationPolicy(Properties props) {
		SSOAuthenticationPolicy p = new SSOAuthenticationPolicy();
		if (props == null)
			return p;
		p.enabled = Boolean.parseBoolean(trim(props.getProperty("SSO_AUTHENTICATION_ENABLED")));
		p.pageValidation = Boolean.parseBoolean(trim(props.getProperty("SSO_PAGE_VALIDATION_ENABLED")));
		p.httpUserIdHeader = trim(props.getProperty("SSO_HTTP_USERID_HEADER"));
		for (int i = 1;; i++) {
			String key = PREFIX + i;
			String cls = trim(props.getProperty(key));
			if (cls == null)
				break;
			Object o = cls;
			if (cls.length() > 0 && !cls.equalsIgnoreCase("disabled")) {
				try {
					o = Class.forName(cls).getDeclaredConstructor().newInstance();
				} catch (Exception e) {
					LogService.logException("[SSOAuthenticationPolicy] cannot make SSO provider " + key + "=" + cls, e);
					o = null;
				}
			}
			p.providers.put(key, o);
		}
		return p;
	}

	private static String trim(String s) {
		return s == null ? null : s.trim();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isPageValidationEnabled() {
		return pageValidation;
	}

	public String getHttpUserIdHeader() {
		return httpUserIdHeader;
	}

	public int getNumberSSOClasses() {
		return providers.size();
	}

	/**
	 * The provider of a key (SSO_AUTHENTICATION_CLASS.n): an ISSOProvider, the configured text when
	 * it is disabled, or null.
	 */
	public Object getISSOProviderClass(String key) {
		return providers.get(key);
	}

	public Object clone() {
		try {
			SSOAuthenticationPolicy p = (SSOAuthenticationPolicy) super.clone();
			p.providers = new LinkedHashMap<String, Object>(providers);
			return p;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("{enabled=").append(enabled).append(", pageValidation=").append(pageValidation).append(", header=").append(httpUserIdHeader);
		for (Map.Entry<String, Object> e : providers.entrySet()) {
			Object v = e.getValue();
			sb.append(", ").append(e.getKey()).append('=').append(v == null ? "null" : (v instanceof String ? v : v.getClass().getName()));
		}
		return sb.append('}').toString();
	}
}
