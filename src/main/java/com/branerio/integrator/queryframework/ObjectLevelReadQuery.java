package com.branerio.integrator.queryframework;

import com.branerio.integrator.descriptors.WrapperPolicy;
import com.branerio.integrator.internal.parsing.EJBQLParseTree;
import com.branerio.integrator.internal.parsing.ejbql.EJBQLParserBase;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.publicinterface.UnitOfWork;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A query that reads objects of a reference class: by primary key, by EJBQL translated to SQL
 * with every value bound, or by SQL given as is with its ? bound in order from the arguments.
 */
public abstract class ObjectLevelReadQuery extends DatabaseQuery {
	protected Class referenceClass;
	protected int cacheUsage;
	protected boolean shouldRefreshIdentityMapResult;
	protected boolean shouldConformResultsInUnitOfWork;
	protected short lockMode;

protected EJBQLParseTree getParseTree() {
	return ejbqlString == null ? null : EJBQLParserBase.buildParseTree(ejbqlString);
}
/**
 * The descriptor of the EJBQL's abstract schema, else of the reference class.
 */
protected Descriptor getDescriptor(Session session, EJBQLParseTree parseTree) {
	for (Enumeration descriptors = session.getDescriptors().elements(); (parseTree != null) && descriptors.hasMoreElements();) {
		Descriptor descriptor = (Descriptor) descriptors.nextElement();
		if (parseTree.getSchemaName().equals(descriptor.getAlias())) {
			return descriptor;
		}
	}
	Descriptor descriptor = session.getDescriptor(referenceClass);
	if (descriptor == null) {
		throw new IllegalArgumentException("No descriptor for " + referenceClass + " in " + this);
	}
	return descriptor;
}
/**
 * Selects the rows of the descriptor's table by key or by the EJBQL condition, limited to the
 * descriptor's classes when it is an inheritance child.
 */
protected Vector selectRows(Session session, Descriptor descriptor, String selectClause, Vector primaryKey, EJBQLParseTree parseTree, Vector argumentValues) {
	if (sqlString != null) {
		return session.getAccessor().executeSelect(sqlString, argumentValues, session);
	}
	Vector values = new Vector();
	StringBuffer sql = new StringBuffer("SELECT " + ((parseTree != null) && parseTree.isDistinct() ? "DISTINCT " : "") + selectClause + " FROM " + descriptor.getTableName());
	String condition = null;
	if (primaryKey != null) {
		Map keyRow = new HashMap();
		descriptor.getObjectBuilder().writePrimaryKeyIntoRow(primaryKey, keyRow);
		condition = descriptor.buildPrimaryKeyWhereClause(keyRow, values).substring(" WHERE ".length());
	} else if (parseTree != null) {
		condition = parseTree.getWhereSQL(descriptor, argumentValues, values);
	}
	if (condition != null) {
		sql.append(" WHERE (").append(condition).append(")");
	}
	String indicatorCondition = descriptor.hasInheritance() ? descriptor.getInheritancePolicy().buildSelectionCriteria(values) : null;
	if (indicatorCondition != null) {
		sql.append(condition == null ? " WHERE " : " AND ").append(indicatorCondition);
	}
	return session.getAccessor().executeSelect(sql.toString(), values, session);
}
/**
 * Builds the objects of the rows; in a unit of work, conforming leaves out deleted objects.
 */
protected Vector buildObjects(Session session, Descriptor descriptor, Vector rows) {
	Vector objects = new Vector(rows.size());
	for (Enumeration enumeration = rows.elements(); enumeration.hasMoreElements();) {
		Object object = descriptor.getObjectBuilder().buildObject((Map) enumeration.nextElement(), session, shouldRefreshIdentityMapResult);
		if (!(shouldConformResultsInUnitOfWork && session.isUnitOfWork() && ((UnitOfWork) session).isObjectDeleted(object))) {
			objects.addElement(object);
		}
	}
	return objects;
}
/**
 * Wraps the object by the wrapper policy of its own class's descriptor, if the query uses one.
 */
protected Object wrap(Object object, Session session) {
	WrapperPolicy policy = (!shouldUseWrapperPolicy || (object == null)) ? null : session.getDescriptor(object.getClass()).getWrapperPolicy();
	return policy == null ? object : policy.wrapObject(object, session);
}
public void conformResultsInUnitOfWork() {
	shouldConformResultsInUnitOfWork = true;
}
public Class getReferenceClass() {
	return referenceClass;
}
public void setReferenceClass(Class referenceClass) {
	this.referenceClass = referenceClass;
}
public int getCacheUsage() {
	return cacheUsage;
}
public void setCacheUsage(int cacheUsage) {
	this.cacheUsage = cacheUsage;
}
public boolean shouldRefreshIdentityMapResult() {
	return shouldRefreshIdentityMapResult;
}
public void setShouldRefreshIdentityMapResult(boolean refresh) {
	shouldRefreshIdentityMapResult = refresh;
}
public short getLockMode() {
	return lockMode;
}
public void setLockMode(short lockMode) {
	this.lockMode = lockMode;
}
}
