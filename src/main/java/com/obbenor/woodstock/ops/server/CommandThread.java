package com.obbenor.woodstock.ops.server;

import com.obbenor.woodstock.ops.Ops;
import com.obbenor.woodstock.util.frame.log.LogService;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls one operation of one node's Ops object in its own thread, so that the ops server can ask
 * every node at once and join the threads.
 */
public class CommandThread extends Thread {

	private Method method;
	private Ops ops;
	private Object[] params;
	private String opsname;
	private String serverType;
	private Object response = null;

	public CommandThread(Method method, Ops ops, Object[] params, String opsname, String serverType) {
		super("Ops.CommandThread." + method.getName() + "." + opsname);
		this.method = method;
		this.ops = ops;
		this.params = params;
		this.opsname = opsname;
		this.serverType = serverType;
	}

	/**
	 * Invokes the operation; its result, or the exception it threw, becomes the response.
	 */
	public void run() {
		try {
			response = method.invoke(ops, params);
		} catch (InvocationTargetException ite) {
			Throwable t = ite.getTargetException();
			LogService.logException("OPS", "SERVER", "ERR_OpsServer21", t instanceof Exception ? (Exception) t : new Exception(t));
			response = t;
		} catch (Exception e) {
			LogService.logException("OPS", "SERVER", "ERR_OpsServer21", e);
			response = e;
		}
	}

	public String getOpsname() {
		return opsname;
	}

	public String getServerType() {
		return serverType;
	}

	public Object getResponse() {
		return response;
	}
}
