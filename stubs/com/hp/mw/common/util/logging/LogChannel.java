// A stand-in for the application server's logging API, written for this project (not the server's code).
package com.hp.mw.common.util.logging;

/**
 * A named log channel of the application server.
 */
public class LogChannel {
	private Logger logger;

	LogChannel(String name) {
		logger = new Logger(name);
	}

	public Logger getLogger() {
		return logger;
	}
}
