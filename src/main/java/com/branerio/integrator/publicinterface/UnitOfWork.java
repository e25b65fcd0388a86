package com.branerio.integrator.publicinterface;

import com.branerio.integrator.descriptors.DescriptorEventManager;
import com.branerio.integrator.mappings.DatabaseMapping;
import com.branerio.integrator.queryframework.ReadObjectQuery;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Registers working clones of the objects read in it, writes their changes, its new objects and
 * its deletions when committed, and merges the changes into the cached originals afterwards.
 */
public class UnitOfWork extends Session {
	protected static boolean isSmartMerge;

	protected Vector newObjects = new Vector();
	protected Vector registeredClones = new Vector();
	protected Hashtable cloneToOriginal = new Hashtable();
	protected Hashtable cloneToBackup = new Hashtable();
	/** Per root descriptor, primary key Vector to the clone or new object registered for it. */
	protected Hashtable clonesByKey = new Hashtable();
	/** Deleted object to its primary key Vector; deletionOrder keeps the order of deletion. */
	protected Hashtable deletedObjects = new Hashtable();
	protected Vector deletionOrder = new Vector();
	protected boolean shouldNewObjectsBeCached;
	protected boolean shouldPerformDeletesFirst;

public UnitOfWork(Session parent) {
	super(parent);
}
public static void setSmartMerge(boolean smartMerge) {
	isSmartMerge = smartMerge;
}
public void setShouldNewObjectsBeCached(boolean shouldCache) {
	shouldNewObjectsBeCached = shouldCache;
}
public boolean shouldPerformDeletesFirst() {
	return shouldPerformDeletesFirst;
}
public void setShouldPerformDeletesFirst(boolean deletesFirst) {
	shouldPerformDeletesFirst = deletesFirst;
}
public Hashtable getDeletedObjects() {
	return deletedObjects;
}
protected Hashtable getClonesByKey(Descriptor descriptor) {
	Hashtable clones = (Hashtable) clonesByKey.get(descriptor.getRootDescriptor());
	if (clones == null) {
		clones = new Hashtable();
		clonesByKey.put(descriptor.getRootDescriptor(), clones);
	}
	return clones;
}
/**
 * Answers the clone or new object registered for the key, or null.
 */
public Object getRegisteredObject(Vector primaryKey, Descriptor descriptor) {
	return getClonesByKey(descriptor).get(primaryKey);
}
public boolean isObjectDeleted(Object object) {
	return deletedObjects.containsKey(object);
}
/**
 * Answers the working clone of a cached original, registering it with a backup copy on first use.
 * The clone and the backup get relationship values of their own; postClone is raised on the clone.
 */
public Object registerExistingObject(Object original, Descriptor descriptor, Vector primaryKey) {
	Object clone = getRegisteredObject(primaryKey, descriptor);
	if (clone != null) {
		return clone;
	}
	clone = buildClone(original, descriptor);
	cloneToOriginal.put(clone, original);
	cloneToBackup.put(clone, buildClone(original, descriptor));
	registeredClones.addElement(clone);
	getClonesByKey(descriptor).put(primaryKey, clone);
	descriptor.getEventManager().executeEvent(DescriptorEventManager.PostCloneEvent, clone);
	return clone;
}
protected Object buildClone(Object original, Descriptor descriptor) {
	Object clone = descriptor.getCopyPolicy().buildClone(original);
	buildCloneValues(original, clone, descriptor);
	return clone;
}
/**
 * Gives the clone values of its own, built from the original's, where its mappings need them.
 */
protected void buildCloneValues(Object original, Object clone, Descriptor descriptor) {
	for (Enumeration mappings = descriptor.getMappings().elements(); mappings.hasMoreElements();) {
		((DatabaseMapping) mappings.nextElement()).buildClone(original, clone, this);
	}
}
/**
 * Answers the working clone, or new object, of a wrapped object, registering it on first use.
 */
public Object registerWrappedObject(Object wrapped) {
	ReadObjectQuery query = new ReadObjectQuery(getDescriptor(wrapped.getClass()).getWrapperPolicy().unwrapObject(wrapped, this));
	query.setShouldUseWrapperPolicy(false);
	return executeQuery(query);
}
/**
 * Answers the object wrapped by the wrapper policy of its descriptor.
 */
public Object wrapObject(Object object) {
	return getDescriptor(object.getClass()).getWrapperPolicy().wrapObject(object, this);
}
public boolean isClassReadOnly(Class theClass) {
	return getProject().getDefaultReadOnlyClasses().contains(theClass);
}
/**
 * Registers a bean created by the container; it is inserted at commit. Its relationship values
 * keep their partners in step from now on.
 */
public void registerNewContainerBeanForCMP(Object bean) {
	Descriptor descriptor = getDescriptor(bean.getClass());
	buildCloneValues(bean, bean, descriptor);
	newObjects.addElement(bean);
	getClonesByKey(descriptor).put(descriptor.getObjectBuilder().extractPrimaryKeyFromObject(bean, this), bean);
}
/**
 * Answers the object registered here or stored under the bean's primary key, or null.
 */
public Object checkExistence(Object bean) {
	Descriptor descriptor = getDescriptor(bean.getClass());
	Vector primaryKey = descriptor.getObjectBuilder().extractPrimaryKeyFromObject(bean, this);
	Object existing = getRegisteredObject(primaryKey, descriptor);
	if (existing != null) {
		return existing;
	}
	ReadObjectQuery query = new ReadObjectQuery();
	query.setReferenceClass(bean.getClass());
	query.setSelectionKey(primaryKey);
	query.setShouldUseWrapperPolicy(false);
	return parent.executeQuery(query);
}
public void assignSequenceNumber(Object bean) {
	Descriptor descriptor = getDescriptor(bean.getClass());
	Number value = getPlatform().getNextSequenceNumber(descriptor.getSequenceNumberName(), getSequenceAccessor(), this);
	DatabaseMapping mapping = descriptor.getMappingForFieldName(descriptor.getSequenceNumberFieldName());
	mapping.setAttributeValueInObject(bean, getPlatform().getConversionManager().convertObject(value, mapping.getAttributeAccessor().getAttributeType()));
}
public void deleteObject(Object object) {
	Descriptor descriptor = getDescriptor(object.getClass());
	deletedObjects.put(object, descriptor.getObjectBuilder().extractPrimaryKeyFromObject(object, this));
	deletionOrder.addElement(object);
}
/**
 * Raises preWrite, then writes inserts, the changed columns of changed clones not of read-only classes and the deletes
 * (reversed, first when shouldPerformDeletesFirst) in one database transaction.
 */
public void commitToDatabase() {
	Vector written = new Vector(newObjects);
	written.addAll(registeredClones);
	for (Iterator objects = written.iterator(); objects.hasNext();) {
		Object object = objects.next();
		if (!isObjectDeleted(object)) {
			getDescriptor(object.getClass()).getEventManager().executeEvent(DescriptorEventManager.PreWriteEvent, object);
		}
	}
	getCommitAccessor().beginTransaction();
	try {
		if (shouldPerformDeletesFirst) {
			writeDeletes();
		}
		for (Iterator objects = written.iterator(); objects.hasNext();) {
			Object object = objects.next();
			if (!isObjectDeleted(object) && !isClassReadOnly(object.getClass())) {
				Descriptor descriptor = getDescriptor(object.getClass());
				Map row = descriptor.getObjectBuilder().buildRow(object, this);
				if (newObjects.contains(object)) {
					insertRow(descriptor, row);
				} else {
					updateRow(descriptor, row, descriptor.getObjectBuilder().buildRow(cloneToBackup.get(object), this));
				}
			}
		}
		if (!shouldPerformDeletesFirst) {
			writeDeletes();
		}
		getCommitAccessor().commitTransaction();
	} catch (RuntimeException exception) {
		getCommitAccessor().rollbackTransaction();
		throw exception;
	}
}
protected void insertRow(Descriptor descriptor, Map row) {
	StringBuffer fields = new StringBuffer();
	StringBuffer marks = new StringBuffer();
	Vector values = new Vector();
	for (Iterator entries = row.entrySet().iterator(); entries.hasNext();) {
		Map.Entry entry = (Map.Entry) entries.next();
		fields.append(fields.length() == 0 ? "" : ", ").append(entry.getKey());
		marks.append(marks.length() == 0 ? "?" : ", ?");
		values.addElement(entry.getValue());
	}
	getCommitAccessor().executeUpdate("INSERT INTO " + descriptor.getTableName() + " (" + fields + ") VALUES (" + marks + ")", values, this);
}
/**
 * Updates only the columns whose values differ from the backup's.
 */
protected void updateRow(Descriptor descriptor, Map row, Map backupRow) {
	StringBuffer sql = new StringBuffer();
	Vector values = new Vector();
	for (Iterator entries = row.entrySet().iterator(); entries.hasNext();) {
		Map.Entry entry = (Map.Entry) entries.next();
		Object value = entry.getValue();
		Object backupValue = backupRow.get(entry.getKey());
		if ((value == null) ? (backupValue != null) : !value.equals(backupValue)) {
			sql.append(sql.length() == 0 ? "UPDATE " + descriptor.getTableName() + " SET " : ", ").append(entry.getKey()).append(" = ?");
			values.addElement(value);
		}
	}
	if (sql.length() > 0) {
		getCommitAccessor().executeUpdate(sql + descriptor.buildPrimaryKeyWhereClause(backupRow, values), values, this);
	}
}
protected void writeDeletes() {
	for (int index = deletionOrder.size() - 1; index >= 0; index--) {
		Object object = deletionOrder.elementAt(index);
		if (!newObjects.contains(object)) {
			Descriptor descriptor = getDescriptor(object.getClass());
			Vector values = new Vector();
			Map row = new HashMap();
			descriptor.getObjectBuilder().writePrimaryKeyIntoRow((Vector) deletedObjects.get(object), row);
			getCommitAccessor().executeUpdate("DELETE FROM " + descriptor.getTableName() + descriptor.buildPrimaryKeyWhereClause(row, values), values, this);
		}
	}
}
/**
 * After commit: merges the changed attributes of each clone not of a read-only class into its original (all attributes
 * unless smart merge), drops deleted objects from the cache, caches new ones and raises postMerge on the clones.
 */
public void mergeChangesIntoParent() {
	Session root = getRootSession();
	for (Iterator clones = registeredClones.iterator(); clones.hasNext();) {
		Object clone = clones.next();
		if (!isObjectDeleted(clone)) {
			Descriptor descriptor = getDescriptor(clone.getClass());
			Object original = cloneToOriginal.get(clone);
			Object backup = cloneToBackup.get(clone);
			boolean isReadOnly = isClassReadOnly(clone.getClass());
			for (Enumeration mappings = descriptor.getMappings().elements(); !isReadOnly && mappings.hasMoreElements();) {
				DatabaseMapping mapping = (DatabaseMapping) mappings.nextElement();
				if (!isSmartMerge || !mapping.compareObjects(clone, backup, this)) {
					mapping.mergeIntoObject(original, clone, root);
				}
			}
			descriptor.getEventManager().executeEvent(DescriptorEventManager.PostMergeEvent, clone);
		}
	}
	for (Enumeration deleted = deletedObjects.keys(); deleted.hasMoreElements();) {
		Object object = deleted.nextElement();
		root.removeFromIdentityMap((Vector) deletedObjects.get(object), getDescriptor(object.getClass()));
	}
	for (Iterator objects = newObjects.iterator(); shouldNewObjectsBeCached && objects.hasNext();) {
		Object object = objects.next();
		if (!isObjectDeleted(object)) {
			Descriptor descriptor = getDescriptor(object.getClass());
			descriptor.getObjectBuilder().cacheNewObject(object, root);
		}
	}
}
public void release() {
	newObjects.clear();
	registeredClones.clear();
	cloneToOriginal.clear();
	cloneToBackup.clear();
	clonesByKey.clear();
	deletedObjects.clear();
	deletionOrder.clear();
}
public boolean isUnitOfWork() {
	return true;
}
}
