package com.obbenor.woodstock.workflow.services;

import com.obbenor.woodstock.util.CommonUtil;

/**
 * Signs an ops command the way SendOpsCommand does, for the ops server that checks it.
 */
public class SignOpsCmd {

	private SignOpsCmd() {
	}

	/**
	 * @param opsCommand a command with its parameters, e.g. "GETSYSTEMTIME?name=node1"
	 * @return the command with its signature (sig, seckey) added to its parameters
	 * @throws Exception when the command cannot be signed (no system passphrase or key)
	 */
	public static String SignOpsCmd(String opsCommand) throws Exception {
		int q = opsCommand.indexOf('?');
		String name = q < 0 ? opsCommand : opsCommand.substring(0, q);
		String sig = CommonUtil.getSecureSig(opsCommand, q < 0);
		if (sig == null) {
			throw new Exception("Cannot sign the ops command " + name);
		}
		return opsCommand + sig;
	}
}
