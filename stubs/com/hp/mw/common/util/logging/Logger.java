// A stand-in for the application server's logging API, written for this project (not the server's code).
package com.hp.mw.common.util.logging;

/**
 * Writes each line to standard output with the channel name and level, e.g.
 * "[ejbContainer] INFO: message".
 */
public class Logger {
	private String channelName;

	Logger(String channelName) {
		this.channelName = channelName;
	}

	public void debug(String message) {
		write("DEBUG", message);
	}

	public void info(String message) {
		write("INFO", message);
	}

	public void error(String message) {
		write("ERROR", message);
	}

	private void write(String level, String message) {
		System.out.println("[" + channelName + "] " + level + ": " + message);
	}
}
