// Stand-in for com.pelmevel.yfc.rmi.YFCRemoteManager (not served by any registry): the name of
// this server (noapp property servername).
package com.pelmevel.yfc.rmi;

import com.obbenor.woodstock.util.frame.Manager;

public class YFCRemoteManager {

	private static final YFCRemoteManager INSTANCE = new YFCRemoteManager();

	public static YFCRemoteManager getInstance() {
		return INSTANCE;
	}

	public String getName() {
		return Manager.getProperty("servername");
	}
}
