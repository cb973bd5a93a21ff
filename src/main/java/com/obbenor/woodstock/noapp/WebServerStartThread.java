package com.obbenor.woodstock.noapp;

import org.eclipse.jetty.server.Server;

/** Helper class to start the jetty webserver in own thread */ 
public final class WebServerStartThread implements Runnable {

	Server server = null ;
	/**
	 * Null unless run caught an exception; callers check it through getError.
	 */
	Exception  error = null ;
	
	/** store server in Thread */
	public WebServerStartThread(Server server) {
		this.server = server;
	}

	// Start the server
	
	public void run() {
		try {
			if (server == null) {
				System.out.println("==================\n");
				System.out.println("Cannot Start Web Server, EXIT " + '\n' );
				System.out.println("========================\n");
				throw new Exception("server obj from NoappServer is null");
			}
			// Short delay before starting the server
			Thread.sleep(1000);
			server.start();
			System.out.println("Starting Web server in thread");
		} catch (Exception e) {
			System.out.println(" ERROR in WEBServerStartTHread : "
					+ e.toString());
			e.printStackTrace();
			// Failures are not rethrown, so the thread ends quietly and getError is the only way
			// to learn the start failed.
			error = e;
		}
	}
	
	public Exception getError() {
		return error;
	}
	
}
