// A stand-in for the application server's logging API, written for this project (not the server's code).
package com.hp.mw.common.util.logging;

import java.util.Hashtable;

/**
 * Hands out the log channels of the application server, one per name.
 */
public class LogChannelFactory {
	private static Hashtable channels = new Hashtable();

	/**
	 * Returns the channel of the given name, creating it on first use.
	 */
	public static synchronized LogChannel getChannel(String name) {
		LogChannel channel = (LogChannel) channels.get(name);
		if (channel == null) {
			channel = new LogChannel(name);
			channels.put(name, channel);
		}
		return channel;
	}
}
