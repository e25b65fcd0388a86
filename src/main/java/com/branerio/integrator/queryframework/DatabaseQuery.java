/*
 * An abstract query that carries its name, argument names and types, EJBQL or SQL text and option
 * flags, and leaves execute to subclasses, which run it against a session with argument values.
 * Wrapper policy, binding of all parameters and cache maintenance start on; statement caching and
 * cascading of private parts start off. clone gives the copy its own argument lists but shares
 * every other field.
 */
package com.branerio.integrator.queryframework;

import com.branerio.integrator.publicinterface.Session;

import java.util.Vector;

/**
 * A query: its name, its arguments and their types, its EJBQL or SQL text and options.
 * A session executes it with the argument values.
 */
public abstract class DatabaseQuery implements Cloneable {
	protected String name;
	protected String ejbqlString;
	protected String sqlString;
	protected Vector arguments = new Vector();
	protected Vector argumentTypes = new Vector();
	protected boolean shouldUseWrapperPolicy = true;
	protected boolean shouldBindAllParameters = true;
	protected boolean shouldCacheStatement;
	protected boolean shouldMaintainCache = true;
	protected boolean shouldCascadePrivateParts;
	protected Session session;

public abstract Object execute(Session session, Vector argumentValues);

public Object clone() {
	try {
		DatabaseQuery clone = (DatabaseQuery) super.clone();
		// Copying the two Vectors keeps addArgument on the copy from growing the original's lists;
		// the elements in them are still shared.
		clone.arguments = new Vector(arguments);
		clone.argumentTypes = new Vector(argumentTypes);
		return clone;
	} catch (CloneNotSupportedException exception) {
		// Unreachable: the class is Cloneable, so super.clone does not throw here.
		throw new InternalError();
	}
}
public void addArgument(String argumentName) {
	arguments.addElement(argumentName);
}
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public String getEJBQLString() {
	return ejbqlString;
}
public void setEJBQLString(String ejbql) {
	ejbqlString = ejbql;
}
public void setSQLString(String sql) {
	sqlString = sql;
}
public Vector getArguments() {
	return arguments;
}
/**
 * Stores the caller's Vector itself, so a later addArgument appends to that same Vector.
 */
public void setArguments(Vector arguments) {
	this.arguments = arguments;
}
public Vector getArgumentTypes() {
	return argumentTypes;
}
public void setArgumentTypes(Vector types) {
	argumentTypes = types;
}
public boolean shouldUseWrapperPolicy() {
	return shouldUseWrapperPolicy;
}
public void setShouldUseWrapperPolicy(boolean useWrapperPolicy) {
	shouldUseWrapperPolicy = useWrapperPolicy;
}
public boolean shouldBindAllParameters() {
	return shouldBindAllParameters;
}
public void setShouldBindAllParameters(boolean bindAll) {
	shouldBindAllParameters = bindAll;
}
public boolean shouldCacheStatement() {
	return shouldCacheStatement;
}
public void setShouldCacheStatement(boolean cacheStatement) {
	shouldCacheStatement = cacheStatement;
}
public boolean shouldMaintainCache() {
	return shouldMaintainCache;
}
public void setShouldMaintainCache(boolean maintainCache) {
	shouldMaintainCache = maintainCache;
}
public void cascadePrivateParts() {
	shouldCascadePrivateParts = true;
}
public void setSession(Session session) {
	this.session = session;
}
public String toString() {
	// Simple class name and query name, e.g. a ReadAllQuery named findAll prints
	// ReadAllQuery(findAll); a null name prints null.
	return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1) + "(" + name + ")";
}
}
