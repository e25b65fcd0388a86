package com.branerio.integrator.exceptions;

/**
 * Raised when a statement or connection fails; carries the SQL and the JDBC exception.
 */
public class DatabaseException extends RuntimeException {

public DatabaseException(String message, Exception cause) {
	super(message, cause);
}
}
