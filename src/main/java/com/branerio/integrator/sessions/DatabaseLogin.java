/*
 * Connection settings for a session: the connector that opens JDBC connections, the platform,
 * connection properties, and flags for external transactions, external pooling and parameter
 * binding. connect needs a connector set first. A clone gets its own Properties but shares the
 * connector and platform.
 */
package com.branerio.integrator.sessions;

import com.branerio.integrator.exceptions.DatabaseException;
import com.branerio.integrator.internal.databaseaccess.DatabasePlatform;
import com.branerio.integrator.jndi.JNDIConnector;

import java.sql.Connection;
import java.util.Properties;

/**
 * How a session connects: the connector, the platform, the connection properties and the
 * binding and transaction options.
 */
public class DatabaseLogin implements Cloneable {
	/** The library version; environments append their own version string. */
	public static String version = "Integrator 4.0";

	protected Properties properties = new Properties();
	protected JNDIConnector connector;
	protected DatabasePlatform platform = new DatabasePlatform();
	protected boolean usesExternalTransactionController;
	protected boolean usesExternalConnectionPooling;
	/**
	 * Binding of all parameters and byte array binding start on; string binding, external
	 * transactions and external pooling start off.
	 */
	protected boolean shouldBindAllParameters = true;
	protected boolean usesByteArrayBinding = true;
	protected boolean usesStringBinding;

/**
 * No licence file is configured by default; environments name one through their settings.
 */
public static String getIntegratorLicenseFile() {
	return null;
}
public Object clone() {
	try {
		DatabaseLogin clone = (DatabaseLogin) super.clone();
		// Copying the properties keeps a property set on the copy out of the original.
		clone.properties = (Properties) properties.clone();
		return clone;
	} catch (CloneNotSupportedException exception) {
		// Unreachable: the class is Cloneable.
		throw new InternalError();
	}
}
public Connection connect() {
	if (connector == null) {
		// Without setConnector no connection can be opened, so this fails before any database
		// work.
		throw new DatabaseException("The login has no connector", null);
	}
	return connector.connect();
}
public DatabasePlatform getPlatform() {
	return platform;
}
public Properties getProperties() {
	return properties;
}
public void setConnector(JNDIConnector connector) {
	this.connector = connector;
}
public void useExternalTransactionController() {
	usesExternalTransactionController = true;
}
public void dontUseExternalTransactionController() {
	usesExternalTransactionController = false;
}
/**
 * Nothing here turns external pooling back off.
 */
public void useExternalConnectionPooling() {
	usesExternalConnectionPooling = true;
}
public void bindAllParameters() {
	shouldBindAllParameters = true;
}
public void dontBindAllParameters() {
	shouldBindAllParameters = false;
}
public void useByteArrayBinding() {
	usesByteArrayBinding = true;
}
public void dontUseByteArrayBinding() {
	usesByteArrayBinding = false;
}
public void useStringBinding() {
	usesStringBinding = true;
}
public void dontUseStringBinding() {
	usesStringBinding = false;
}
}
