package com.branerio.integrator.internal.databaseaccess;

/**
 * A connection to the data store, as sessions and log entries see it.
 */
public interface Accessor {
	public void beginTransaction();
	public void commitTransaction();
	public void rollbackTransaction();
}
