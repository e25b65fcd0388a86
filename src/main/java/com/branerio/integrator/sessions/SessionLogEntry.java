package com.branerio.integrator.sessions;

import com.branerio.integrator.internal.databaseaccess.Accessor;
import com.branerio.integrator.publicinterface.Session;

import java.util.Date;

/**
 * One line of a session log: the message with the session, connection, thread and time it came
 * from, and the exception if there is one.
 */
public class SessionLogEntry {
	protected Date date;
	protected Session session;
	protected Thread thread;
	protected Accessor connection;
	protected String message;
	protected boolean isDebug;
	protected Exception exception;

	/**
	 * The exception may be null. The date and the current thread are taken now.
	 */
	public SessionLogEntry(Session session, String message, boolean isDebug, Accessor connection, Exception exception) {
		this.date = new Date();
		this.thread = Thread.currentThread();
		this.session = session;
		this.message = message;
		this.isDebug = isDebug;
		this.connection = connection;
		this.exception = exception;
	}

	public Date getDate() {
		return date;
	}

	public Session getSession() {
		return session;
	}

	public Thread getThread() {
		return thread;
	}

	public Accessor getConnection() {
		return connection;
	}

	public String getMessage() {
		return message;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public boolean hasException() {
		return exception != null;
	}

	public Exception getException() {
		return exception;
	}
}
