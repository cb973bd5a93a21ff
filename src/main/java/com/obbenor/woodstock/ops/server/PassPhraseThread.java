package com.obbenor.woodstock.ops.server;

import com.obbenor.woodstock.util.CommonUtil;
import com.obbenor.woodstock.util.URL;
import java.net.URLEncoder;
import java.util.Base64;

/**
 * Once PassPhrase has handed the ops server the system passphrase, asks it (signed SENDROOTPASS)
 * to pass the passphrase on to its nodes, trying a few times while the ops server is still busy.
 * Sets {@link PassPhrase#ThreadSuccess} when the ops server answers "done".
 */
public class PassPhraseThread implements Runnable {

	private static final int TRIES = 5;

	private String opsurl;

	/**
	 * @param opsurl base URL of the ops server (first line of its URL file)
	 */
	public PassPhraseThread(String opsurl) {
		this.opsurl = opsurl;
	}

	public void run() {
		String base = opsurl.endsWith("/") ? opsurl : opsurl + "/";
		for (int i = 0; i < TRIES && !PassPhrase.ThreadSuccess; i++) {
			try {
				String secKey = "SENDROOTPASS:" + System.currentTimeMillis();
				// the node this instance names (servername of the vendor set); the signature covers it
				String node = com.obbenor.woodstock.util.frame.Manager.getProperty("servername");
				byte[] sig = CommonUtil.createSignature(secKey + (node == null ? "" : "?name=" + URLEncoder.encode(node, "US-ASCII")));
				String cmd = base + "SENDROOTPASS?sig=" + URLEncoder.encode(Base64.getEncoder().encodeToString(sig), "US-ASCII")
						+ "&seckey=" + URLEncoder.encode(secKey, "US-ASCII");
				if (node != null)
					cmd += "&name=" + URLEncoder.encode(node, "US-ASCII");
				URL u = URL.fetch(cmd, PassPhrase.urlTimeout);
				if (u.error == 0 && "200".equals(u.statusCode) && u.resp_body != null && u.resp_body.indexOf("done") >= 0) {
					PassPhrase.ThreadSuccess = true;
				} else {
					System.out.println("[PassPhrase] ops server answered " + u.statusCode + ", retrying");
					Thread.sleep(2000L);
				}
			} catch (Exception e) {
				System.out.println("[PassPhrase] unable to send the passphrase: " + e);
				try {
					Thread.sleep(2000L);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
	}
}
