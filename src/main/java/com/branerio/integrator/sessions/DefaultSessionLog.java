/*
 * A session log whose flags say which entry parts to print: session and connection on; date,
 * thread and debug off. log writes only the message and any exception to System.out, without
 * reading these flags.
 */
package com.branerio.integrator.sessions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The session log: says which parts of an entry to print and writes entries to System.out.
 */
public class DefaultSessionLog {
	protected boolean shouldPrintDate = false;
	protected boolean shouldPrintSession = true;
	protected boolean shouldPrintThread = false;
	protected boolean shouldPrintConnection = true;
	protected boolean shouldLogDebug = false;
	protected DateFormat dateFormat;

	public boolean shouldPrintDate() {
		return shouldPrintDate;
	}

	public boolean shouldPrintSession() {
		return shouldPrintSession;
	}

	public boolean shouldPrintThread() {
		return shouldPrintThread;
	}

	public boolean shouldPrintConnection() {
		return shouldPrintConnection;
	}

	/**
	 * Created on first use.
	 */
	public DateFormat getDateFormat() {
		if (dateFormat == null) {
			// The pattern gives a four-digit year, a dotted date, 24-hour time and milliseconds.
			dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
		}
		return dateFormat;
	}

	public boolean shouldLogDebug() {
		return shouldLogDebug;
	}

	public void setShouldLogDebug(boolean shouldLogDebug) {
		this.shouldLogDebug = shouldLogDebug;
	}

	public void log(SessionLogEntry entry) {
		System.out.println(entry.getMessage());
		if (entry.hasException()) {
			// The exception prints through its toString, on its own line.
			System.out.println(entry.getException());
		}
	}
}
