package com.branerio.integrator.internal.databaseaccess;

import com.branerio.integrator.exceptions.DatabaseException;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.sessions.DatabaseLogin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import lm.client.LicenseClient;

/**
 * Runs SQL through JDBC on connections from its login's connector. A connection is taken for each
 * statement and closed after it, except between beginTransaction and its commit or rollback.
 * The class also checks the product licences.
 */
public class DatabaseAccessor implements Accessor {
	public static final String integratorJFLDeveloperFeature = "integrator-jfl-developer";
	public static final String integratorJFLRuntimeFeature = "integrator-jfl-runtime";

	/** The licence manager's client. */
	public static LicenseClient lic = new LicenseClient();

	protected DatabaseLogin login;
	protected Connection connection;

public DatabaseAccessor(DatabaseLogin login) {
	this.login = login;
}
/**
 * Checks out the developer licence, or failing that the runtime licence; a refusal of both is an
 * Error carrying the refusal.
 */
public static void checkForLicenses(String developerFeature, String runtimeFeature, String versionNumber, String licenseFile) {
	try {
		lic.checkout(developerFeature, versionNumber, licenseFile);
	} catch (SecurityException developerRefused) {
		try {
			lic.checkout(runtimeFeature, versionNumber, licenseFile);
		} catch (SecurityException refused) {
			throw new Error(refused.getMessage());
		}
	}
}
public void beginTransaction() {
	connection = login.connect();
	try {
		connection.setAutoCommit(false);
	} catch (SQLException exception) {
		closeConnection();
		throw new DatabaseException("Cannot begin a transaction", exception);
	}
}
public void commitTransaction() {
	try {
		connection.commit();
	} catch (SQLException exception) {
		throw new DatabaseException("Cannot commit the transaction", exception);
	} finally {
		closeConnection();
	}
}
public void rollbackTransaction() {
	try {
		connection.rollback();
	} catch (SQLException ignore) {
	} finally {
		closeConnection();
	}
}
protected void closeConnection() {
	try {
		connection.close();
	} catch (SQLException ignore) {
	}
	connection = null;
}
/**
 * Runs a query, binding the values in order; answers its rows as maps of column name to value.
 */
public Vector executeSelect(String sql, Vector values, Session session) {
	return (Vector) execute(sql, values, session, true);
}
/**
 * Runs an insert, update or delete, binding the values in order; answers the row count.
 */
public int executeUpdate(String sql, Vector values, Session session) {
	return ((Integer) execute(sql, values, session, false)).intValue();
}
protected Object execute(String sql, Vector values, Session session, boolean isSelect) {
	session.log(sql + ((values == null) || values.isEmpty() ? "" : " bind => " + values), this, null);
	boolean ownConnection = (connection == null);
	Connection activeConnection = ownConnection ? login.connect() : connection;
	try {
		PreparedStatement statement = activeConnection.prepareStatement(sql);
		try {
			for (int index = 0; (values != null) && (index < values.size()); index++) {
				statement.setObject(index + 1, values.elementAt(index));
			}
			if (!isSelect) {
				return new Integer(statement.executeUpdate());
			}
			Vector rows = new Vector();
			ResultSet result = statement.executeQuery();
			ResultSetMetaData metaData = result.getMetaData();
			while (result.next()) {
				HashMap row = new HashMap();
				for (int column = 1; column <= metaData.getColumnCount(); column++) {
					row.put(metaData.getColumnLabel(column).toUpperCase(), result.getObject(column));
				}
				rows.addElement(row);
			}
			return rows;
		} finally {
			statement.close();
		}
	} catch (SQLException exception) {
		session.log(sql, this, exception);
		throw new DatabaseException("Error executing " + sql + ": " + exception.getMessage(), exception);
	} finally {
		if (ownConnection) {
			try {
				activeConnection.close();
			} catch (SQLException ignore) {
			}
		}
	}
}
}
