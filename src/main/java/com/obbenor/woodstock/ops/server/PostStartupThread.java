package com.obbenor.woodstock.ops.server;

import com.obbenor.woodstock.ops.Ops;
import com.obbenor.woodstock.util.frame.log.LogService;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Runs once the ops server listens: asks every node it knows whether it answers (ping) and logs
 * what each said, so the log shows the state of the nodes at ops server start.
 */
public class PostStartupThread implements Runnable {

	private Hashtable opsobj;

	/**
	 * @param opsobj node name to its Ops object
	 */
	public PostStartupThread(Hashtable opsobj) {
		this.opsobj = opsobj;
	}

	public void run() {
		Enumeration e = opsobj.keys();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			Ops ops = (Ops) opsobj.get(name);
			try {
				LogService.log("OPS", "SERVER", "INFO_PostStartup", new Object[] { name + ": " + ops.ping(name) });
			} catch (Exception ex) {
				LogService.logException("OPS", "SERVER", "ERR_OpsServer21", ex);
			}
		}
	}
}
