package com.branerio.integrator.tools.sessionmanagement;

import java.util.Hashtable;

/**
 * Keeps the deployed sessions by name.
 */
public class SessionManager {
	private static SessionManager manager;

	protected Hashtable sessions = new Hashtable();

	/**
	 * The shared manager, created on first use.
	 */
	public static synchronized SessionManager getManager() {
		if (manager == null) {
			manager = new SessionManager();
		}
		return manager;
	}

	/**
	 * Session name to session.
	 */
	public Hashtable getSessions() {
		return sessions;
	}
}
