package com.obbenor.woodstock.ops;

/**
 * An extension of the ops server, named by {@code ext.<name>.classname} in the ops property set and
 * mounted at {@code ext.<name>.mountpoint} (else its name). The ops server starts it once in its own
 * thread and hands it every request {@code GET /ext/<mountpoint>/<rest>}.
 */
public interface OpsExtension {

	/** Starts the extension; runs in the thread the ops server gives it. */
	public void start() throws Exception;

	/**
	 * Serves one request.
	 *
	 * @param request the part of the path after the mount point
	 * @return the text of the reply
	 */
	public String handleRequest(String request);
}
