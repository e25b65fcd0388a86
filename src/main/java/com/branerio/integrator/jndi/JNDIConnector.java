/*
 * Looks up a DataSource once, in the constructor, from the given naming context and name, then
 * opens a connection from it on each connect call, turning an SQLException into a
 * DatabaseException that names the lookup name.
 */
package com.branerio.integrator.jndi;

import com.branerio.integrator.exceptions.DatabaseException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Connects through a DataSource looked up by name in a naming context.
 */
public class JNDIConnector {
	protected String name;
	protected DataSource dataSource;

public JNDIConnector(Context context, String name) throws NamingException {
	this.name = name;
	this.dataSource = (DataSource) context.lookup(name);
}
public Connection connect() {
	try {
		return dataSource.getConnection();
	} catch (SQLException exception) {
		throw new DatabaseException("Cannot connect to data source " + name, exception);
	}
}
}
