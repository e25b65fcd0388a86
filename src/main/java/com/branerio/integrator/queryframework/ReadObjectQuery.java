/*
 * Reads a single object by key or by query text. The key is the selection key, else one extracted
 * from the selection object. With a key and no SQL, it looks first in the unit of work, then,
 * unless refreshing, in the identity map, and answers a found object only if it is of the
 * descriptor's class or a subclass. Otherwise it selects rows and answers the first built object,
 * wrapped, or null.
 */
package com.branerio.integrator.queryframework;

import com.branerio.integrator.internal.parsing.EJBQLParseTree;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.publicinterface.UnitOfWork;

import java.util.Map;
import java.util.Vector;

/**
 * Reads one object: by the key of its selection object or selection key, looking in the unit of
 * work and the cache first, or the first result of its EJBQL or SQL.
 */
public class ReadObjectQuery extends ObjectLevelReadQuery {
	protected Object selectionObject;
	protected Vector selectionKey;

public ReadObjectQuery() {
	super();
}
public ReadObjectQuery(Object selectionObject) {
	setSelectionObject(selectionObject);
}
public void setSelectionObject(Object selectionObject) {
	this.selectionObject = selectionObject;
	// A null selection object throws NullPointerException here, and the reference class is
	// replaced by the object's class.
	setReferenceClass(selectionObject.getClass());
}
public void setSelectionKey(Vector primaryKey) {
	selectionKey = primaryKey;
}
public Object execute(Session session, Vector argumentValues) {
	EJBQLParseTree parseTree = getParseTree();
	Descriptor descriptor = getDescriptor(session, parseTree);
	// An explicit selection key wins over the selection object.
	Vector primaryKey = selectionKey;
	if ((primaryKey == null) && (selectionObject != null)) {
		primaryKey = descriptor.getObjectBuilder().extractPrimaryKeyFromObject(selectionObject, session);
	}
	Object result = null;
	if ((primaryKey != null) && (sqlString == null)) {
		Object known = session.isUnitOfWork() ? ((UnitOfWork) session).getRegisteredObject(primaryKey, descriptor) : null;
		if ((known != null) && shouldConformResultsInUnitOfWork && ((UnitOfWork) session).isObjectDeleted(known)) {
			return null;
		}
		// Refreshing skips only the identity map; an object already registered in the unit of work
		// is still answered.
		if ((known == null) && !shouldRefreshIdentityMapResult) {
			known = session.getFromIdentityMap(primaryKey, descriptor.getJavaClass());
			if ((known != null) && session.isUnitOfWork()) {
				known = ((UnitOfWork) session).registerExistingObject(known, session.getDescriptor(known.getClass()), primaryKey);
			}
		}
		if (known != null) {
			boolean isOfDescriptor = descriptor.getJavaClass().isInstance(known)
				|| (descriptor.hasInheritance() && (descriptor.getInheritancePolicy().getSubclassDescriptor(known.getClass()) != null));
			// A cached object of another class with the same key answers null rather than reading
			// the database.
			return isOfDescriptor ? wrap(known, session) : null;
		}
	}
	Vector objects = buildObjects(session, descriptor, selectRows(session, descriptor, "*", sqlString == null ? primaryKey : null, parseTree, argumentValues));
	if (!objects.isEmpty()) {
		result = objects.firstElement();
	}
	return wrap(result, session);
}
}
