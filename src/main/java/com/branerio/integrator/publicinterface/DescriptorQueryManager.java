/*
 * Keeps a descriptor's queries by name, each name holding a Vector in the order added. The
 * one-argument lookup gives the first of a name; the two-argument lookup picks among several by
 * argument count and types, falling back to the first.
 */
package com.branerio.integrator.publicinterface;

import com.branerio.integrator.internal.helper.ConversionManager;
import com.branerio.integrator.queryframework.DatabaseQuery;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The named queries of a descriptor; queries of one name are told apart by their arguments.
 */
public class DescriptorQueryManager {
	/** Query name to the Vector of queries of that name. */
	protected Hashtable queries = new Hashtable();

public void addQuery(String name, DatabaseQuery query) {
	// The query takes the name it is filed under.
	query.setName(name);
	Vector named = (Vector) queries.get(name);
	if (named == null) {
		named = new Vector();
		queries.put(name, named);
	}
	named.addElement(query);
}
public DatabaseQuery getQuery(String name) {
	Vector named = (Vector) queries.get(name);
	return (named == null) || named.isEmpty() ? null : (DatabaseQuery) named.firstElement();
}
/**
 * Answers the query of that name whose argument types take the values; else the first of that name.
 */
public DatabaseQuery getQuery(String name, Vector arguments) {
	Vector named = (Vector) queries.get(name);
	// With fewer than two queries of the name no matching is done, so a lone query is returned
	// even when the arguments do not fit it.
	if ((named == null) || (named.size() < 2)) {
		return getQuery(name);
	}
	for (Enumeration enumeration = named.elements(); enumeration.hasMoreElements();) {
		DatabaseQuery query = (DatabaseQuery) enumeration.nextElement();
		// Sizes are compared first so argumentsFit never reads past the end of the arguments.
		if (query.getArgumentTypes().size() == arguments.size() && argumentsFit(query.getArgumentTypes(), arguments)) {
			return query;
		}
	}
	return (DatabaseQuery) named.firstElement();
}
protected boolean argumentsFit(Vector types, Vector arguments) {
	for (int index = 0; index < types.size(); index++) {
		Object value = arguments.elementAt(index);
		Class type = (Class) ConversionManager.getDefaultManager().convertObject(types.elementAt(index), Class.class);
		// A primitive type is swapped for the class of a zero converted to it, its boxed class, so
		// an Integer argument fits an int parameter; a null argument fits any type.
		if (type.isPrimitive()) {
			type = ConversionManager.getDefaultManager().convertObject(new Integer(0), type).getClass();
		}
		if ((value != null) && !type.isInstance(value)) {
			return false;
		}
	}
	return true;
}
public Vector getAllQueries() {
	Vector all = new Vector();
	for (Enumeration enumeration = queries.elements(); enumeration.hasMoreElements();) {
		// Order across names follows the Hashtable's enumeration and is not fixed.
		all.addAll((Vector) enumeration.nextElement());
	}
	return all;
}
public void removeQuery(String name, Vector argumentTypes) {
	Vector named = (Vector) queries.get(name);
	for (int index = 0; (named != null) && (index < named.size()); index++) {
		// Only the first query with equal argument types is removed; an unknown name does nothing.
		if (((DatabaseQuery) named.elementAt(index)).getArgumentTypes().equals(argumentTypes)) {
			named.removeElementAt(index);
			return;
		}
	}
}
}
