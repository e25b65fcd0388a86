package com.branerio.integrator.internal.databaseaccess;

import com.branerio.integrator.internal.helper.ConversionManager;
import com.branerio.integrator.publicinterface.Session;

import java.util.Map;
import java.util.Vector;

/**
 * The database platform: value conversion and table sequencing through SEQUENCE(SEQ_NAME, SEQ_COUNT).
 */
public class DatabasePlatform {
	protected ConversionManager conversionManager = ConversionManager.getDefaultManager();

public ConversionManager getConversionManager() {
	return conversionManager;
}
/**
 * This platform takes sequence numbers from the sequence table before the insert.
 */
public boolean shouldRetrieveSequenceAfterInsert() {
	return false;
}
/**
 * Increments the named sequence and reads the new value, in one transaction of its own.
 */
public Number getNextSequenceNumber(String sequenceName, DatabaseAccessor accessor, Session session) {
	Vector values = new Vector();
	values.addElement(sequenceName);
	accessor.beginTransaction();
	try {
		accessor.executeUpdate("UPDATE SEQUENCE SET SEQ_COUNT = SEQ_COUNT + 1 WHERE SEQ_NAME = ?", values, session);
		Vector rows = accessor.executeSelect("SELECT SEQ_COUNT FROM SEQUENCE WHERE SEQ_NAME = ?", values, session);
		accessor.commitTransaction();
		if (rows.isEmpty()) {
			throw new IllegalStateException("No row for sequence " + sequenceName + " in the SEQUENCE table");
		}
		return (Number) ((Map) rows.firstElement()).get("SEQ_COUNT");
	} catch (RuntimeException exception) {
		if (accessor.connection != null) {
			accessor.rollbackTransaction();
		}
		throw exception;
	}
}
}
