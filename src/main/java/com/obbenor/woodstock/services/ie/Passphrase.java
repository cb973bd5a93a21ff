package com.obbenor.woodstock.services.ie;

import com.obbenor.woodstock.util.query.BaseCommand;

/**
 * The &lt;Passphrase&gt; of an export job: the security context and identity under which the
 * export passphrase is stored (&lt;SecurityContext&gt;, &lt;SecurityIdentity&gt;) and whether
 * private keys and certificates are exported (&lt;ExportCertificate&gt;true&lt;/ExportCertificate&gt;).
 */
public class Passphrase extends BaseCommand {

	private boolean exportCertificate;

	public Passphrase(BaseCommand parent) {
		super("Passphrase", parent);
	}

	public Object execute(BaseCommand cfg) throws Exception {
		exportCertificate = "true".equalsIgnoreCase(getFirstString("ExportCertificate"));
		return null;
	}

	public String getSecurityContext() {
		return getFirstString("SecurityContext");
	}

	public String getSecurityIdentity() {
		return getFirstString("SecurityIdentity");
	}

	public boolean getExportCertificate() {
		return exportCertificate;
	}
}
