/*
 * Writes session log messages at three severity levels to standard output, a file or an
 * application-server hook, depending on the type passed to the constructor. Every public log,
 * debug and error call goes through basicLog, which drops messages above the configured level. It
 * then either hands the message to basicAppServerLog or writes a prefix, the text and a line
 * separator to the shared writer, and flushes. log(SessionLogEntry) builds the text from the
 * entry's optional date, session, thread and connection parts before it picks a level. A shared
 * default instance is reached through getLog and can be replaced with setLog.
 */
package com.branerio.integrator.internal.ejb.cmp;

import com.branerio.integrator.internal.databaseaccess.Accessor;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.sessions.DefaultSessionLog;
import com.branerio.integrator.sessions.SessionLogEntry;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.Date;

public class CmpOutputLog extends DefaultSessionLog implements Serializable {
	/**
	 * Logging types accepted by the constructor; any other value falls through to standard output.
	 */
	public static final int SYSTEM_OUT = 1;
	public static final int APP_SERVER = 2;
	public static final int FILE = 3;

	/**
	 * Smaller numbers are more severe: the default INFO_LEVEL (10) lets ERROR (5) and INFO (10)
	 * through and drops DEBUG (15).
	 */
	public static final int ERROR_LEVEL = 5;
	public static final int INFO_LEVEL = 10;
	public static final int DEBUG_LEVEL = 15;

	/**
	 * Shared instance handed out by getLog; it is created lazily and can be replaced through
	 * setLog.
	 */
	private static CmpOutputLog defaultLog = null;
	protected static String DEFAULT_LOG_FILE_NAME = "wdi-ejb.log";

	protected String INFO_PREFIX = "[TopLink]: ";
	protected String DEBUG_PREFIX = "[TopLink Debug]: ";
	protected String ERROR_PREFIX = "[TopLink Error]: ";

	protected boolean useServerLogging;
	protected int loggingLevel;
	protected Writer writer;
	/**
	 * Read once per instance from the system property, so each entry ends with the platform's line
	 * ending.
	 */
	protected String lineSeparator = System.getProperty("line.separator");

	public static CmpOutputLog getLog() {
		// Created on first use with the SYSTEM_OUT type; after setLog(null) the next call builds a
		// fresh one.
		if (defaultLog == null) {
			defaultLog = new CmpOutputLog(SYSTEM_OUT);
		}
		return defaultLog;
	}

	public static void setLog(CmpOutputLog newLog) {
		defaultLog = newLog;
	}

	public CmpOutputLog(int newLoggingType) {
		this(newLoggingType, null);
	}

	/**
	 * Defaults are set before the switch so that a failed file open still leaves a System.out
	 * writer at INFO level.
	 */
	public CmpOutputLog(int newLoggingType, String fileName) {
		setShouldUseServerLogging(false);
		setLoggingLevel(INFO_LEVEL);
		setWriter(new PrintWriter(System.out));

		try {
			switch (newLoggingType) {
			case APP_SERVER :
				// The writer stays on System.out, but basicLog stops using it and routes every
				// entry to basicAppServerLog instead.
				setShouldUseServerLogging(true);
				break;
			case FILE :
				// A null or blank name such as "  " falls back to DEFAULT_LOG_FILE_NAME;
				// FileWriter opens the file without append, so an existing file is overwritten.
				if ((fileName == null) || fileName.trim().equals("")) {
					fileName = DEFAULT_LOG_FILE_NAME;
				}
				setWriter(new FileWriter(fileName));
				break;
			case SYSTEM_OUT :
			default :
		   	}
		} catch (IOException ioe) {
			// Reached only when FileWriter fails; the System.out writer set before the switch
			// remains in use.
			System.err.println("Error creating log file: " + fileName);
			System.err.println("Logging to System.out");
			System.err.println(ioe);
		}
	}

	public void setShouldUseServerLogging(boolean newBoolean) {
		this.useServerLogging = newBoolean;
	}

	public boolean shouldUseServerLogging() {
		return useServerLogging;
	}

	public int getLoggingLevel() {
		return loggingLevel;
	}

	public void setLoggingLevel(int newLoggingLevel) {
		this.loggingLevel = newLoggingLevel;
	}

	public void setWriter(Writer newWriter) {
		writer = newWriter;
	}

	public Writer getWriter() {
		return writer;
	}

	protected void basicAppServerLog(int level, String logEntry) {
		//if the loggingType == APP_SERVER overide this method to log 
		//using application server logging

	}

	/**
	 * A message is written when its level is at most loggingLevel; raising loggingLevel to
	 * DEBUG_LEVEL (15) enables all three levels.
	 */
	protected boolean shouldLog(int level) {
		return (loggingLevel >= level);
	}

	protected void basicLog(int level, String logEntry) {
		if (!shouldLog(level)) {
			return;
		}

		if (shouldUseServerLogging()) {
			basicAppServerLog(level, logEntry);
		} else {
			try {
				if (level == DEBUG_LEVEL) {
					getWriter().write(DEBUG_PREFIX + logEntry);
				} else if (level == INFO_LEVEL) {
					getWriter().write(INFO_PREFIX + logEntry);
				} else if (level == ERROR_LEVEL) {
					getWriter().write(ERROR_PREFIX + logEntry);
				}
				getWriter().write(lineSeparator);
				// Flushing after each entry makes it appear at once, even though both PrintWriter
				// and FileWriter buffer output.
				getWriter().flush();
			} catch (IOException ioe) {
				// An IOException is reported on System.err and not rethrown, so a failed write
				// does not reach the caller.
				System.err.println("Error writing to log: " + ioe);
			}
		}
	}

	protected void basicLog(int level, String message, Object firstParameter) {
		// Example: message "Loaded" with parameter 42 becomes "Loaded [42]"; a null parameter
		// prints as [null].
		String logString = message + " [" + firstParameter + "]";
		basicLog(level, logString);
	}

	protected void basicLog(int level, String message,
			Object firstParameter, Object secondParameter) {
		String logString = message + " [" + firstParameter + "] [" + secondParameter + "]";
		basicLog(level, logString);
	}

	public void log(String message) {
		basicLog(INFO_LEVEL, message);
	}

	public void log(String message, Object firstParameter) {
		basicLog(INFO_LEVEL, message, firstParameter);
	}

	public void log(String message, Object firstParameter,
			Object secondParameter) {
		basicLog(INFO_LEVEL, message, firstParameter,
				secondParameter);
	}

	public void debug(String message) {
		basicLog(DEBUG_LEVEL, message);
	}

	public void debug(String message, Object firstParameter) {
		basicLog(DEBUG_LEVEL, message, firstParameter);
	}

	public void debug(String message, Object firstParameter,
			Object secondParameter) {
		basicLog(DEBUG_LEVEL, message, firstParameter,
				secondParameter);
	}

	public void error(String message) {
		basicLog(ERROR_LEVEL, message);
	}

	public void error(String message, Object firstParameter) {
		basicLog(ERROR_LEVEL, message, firstParameter);
	}

	public void error(String message, Object firstParameter,
			Object secondParameter) {
		basicLog(ERROR_LEVEL, message, firstParameter,
				secondParameter);
	}

	public String getDateString(Date date) {
		return getDateFormat().format(date);
	}

	public String getSessionString(Session session) {
		String theString = "Session";

		// The tests run in this order and the first match wins, so a session answering true to
		// several gets the earliest label; identityHashCode tells instances apart in the output,
		// e.g. ServerSession(12345).
		if (session.isUnitOfWork()) {
			theString = "UnitOfWork";
		} else if (session.isServerSession()) {
			theString = "ServerSession";
		} else if (session.isClientSession()) {
			theString = "ClientSession";
		} else if (session.isSessionBroker()) {
			theString = "SessionBroker";
		} else if (session.isRemoteSession()) {
			theString = "RemoteSession";
		} else if (session.isDatabaseSession()) {
			theString = "DatabaseSession";
		}

		return theString + "(" + String.valueOf(System.identityHashCode(session)) + ")";
	}

	public String getConnectionString(Accessor accessor) {
		return "Connection(" + String.valueOf(System.identityHashCode(accessor)) + ")";

	}

	public String getThreadString(Thread thread) {
		return "Thread(" + String.valueOf(System.identityHashCode(thread)) + ")";
	}

	public void log(SessionLogEntry entry) {
		String logString = "";

		// Each enabled part is followed by "--"; with only date and thread enabled the text reads
		// <date>--Thread(n)--message.
		if (shouldPrintDate()) {
			logString += getDateString(entry.getDate()) + "--";
		}
		if (shouldPrintSession()) {
			logString += getSessionString(entry.getSession()) + "--";
		}
		if (shouldPrintThread()) {
			logString += getThreadString(entry.getThread()) + "--";
		}
		if (shouldPrintConnection()) {
			logString += getConnectionString(entry.getConnection()) + "--";
		}

		logString = logString + entry.getMessage();
		// Debug entries go to the debug level even when they carry an exception; otherwise an
		// exception selects the error level and is appended after "--".
		if (entry.isDebug()) {
			debug(logString);
		} else {
			if (entry.hasException()) {
				error(logString + "--" + entry.getException());
			} else {
				log(logString);
			}
		}
	}
	
}
