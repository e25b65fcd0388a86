package com.branerio.integrator.internal.descriptors;

import com.branerio.integrator.descriptors.DescriptorEventManager;
import com.branerio.integrator.mappings.DatabaseMapping;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.publicinterface.UnitOfWork;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Builds objects from rows and rows from objects for its descriptor, and extracts primary keys.
 */
public class ObjectBuilder {
	protected Descriptor descriptor;
	protected Vector primaryKeyMappings = new Vector();

public ObjectBuilder(Descriptor descriptor) {
	this.descriptor = descriptor;
}
/**
 * Finds the mappings of the primary key fields, in the order of the fields.
 */
public void initialize(Session session) {
	primaryKeyMappings = new Vector();
	for (Enumeration fields = descriptor.getPrimaryKeyFieldNames().elements(); fields.hasMoreElements();) {
		primaryKeyMappings.addElement(descriptor.getMappingForFieldName((String) fields.nextElement()));
	}
}
public Vector getPrimaryKeyMappings() {
	return primaryKeyMappings;
}
public Vector extractPrimaryKeyFromObject(Object object, Session session) {
	Vector primaryKey = new Vector(primaryKeyMappings.size());
	for (Enumeration mappings = primaryKeyMappings.elements(); mappings.hasMoreElements();) {
		primaryKey.addElement(((DatabaseMapping) mappings.nextElement()).getAttributeValueFromObject(object));
	}
	return primaryKey;
}
public Vector extractPrimaryKeyFromRow(Map row, Session session) {
	Vector primaryKey = new Vector(primaryKeyMappings.size());
	for (Enumeration mappings = primaryKeyMappings.elements(); mappings.hasMoreElements();) {
		primaryKey.addElement(((DatabaseMapping) mappings.nextElement()).valueFromRow(row, session));
	}
	return primaryKey;
}
public void writePrimaryKeyIntoRow(Vector primaryKey, Map row) {
	for (int index = 0; index < primaryKey.size(); index++) {
		row.put(descriptor.getPrimaryKeyFieldNames().elementAt(index), primaryKey.elementAt(index));
	}
}
/**
 * Answers the object of the row, of the class its inheritance indicator names: the cached one for
 * its key, or a new one built, filled, cached and raised postBuild on. In a unit of work the
 * answer is the registered clone.
 */
public Object buildObject(Map row, Session session, boolean shouldRefresh) {
	Descriptor concreteDescriptor = descriptor;
	if (descriptor.hasInheritance()) {
		concreteDescriptor = session.getDescriptor(descriptor.getInheritancePolicy().classFromRow(row));
	}
	Session root = session.getRootSession();
	Vector primaryKey = concreteDescriptor.getObjectBuilder().extractPrimaryKeyFromRow(row, session);
	Object object = root.getFromIdentityMap(primaryKey, concreteDescriptor.getJavaClass());
	if ((object == null) || shouldRefresh) {
		boolean isNew = (object == null);
		if (isNew) {
			object = concreteDescriptor.getInstantiationPolicy().buildNewInstance();
		}
		for (Enumeration mappings = concreteDescriptor.getMappings().elements(); mappings.hasMoreElements();) {
			((DatabaseMapping) mappings.nextElement()).readFromRowIntoObject(row, object, root);
		}
		if (isNew) {
			root.putInIdentityMap(primaryKey, object, concreteDescriptor);
			concreteDescriptor.getEventManager().executeEvent(DescriptorEventManager.PostBuildEvent, object);
		}
	}
	if (session.isUnitOfWork()) {
		return ((UnitOfWork) session).registerExistingObject(object, concreteDescriptor, primaryKey);
	}
	return object;
}
/**
 * Answers the row of every mapped field of the object, with its inheritance indicator.
 */
public Map buildRow(Object object, Session session) {
	Map row = new HashMap();
	for (Enumeration mappings = descriptor.getMappings().elements(); mappings.hasMoreElements();) {
		((DatabaseMapping) mappings.nextElement()).writeFromObjectIntoRow(object, row, session);
	}
	if (descriptor.hasInheritance()) {
		descriptor.getInheritancePolicy().addClassIndicatorFieldToRow(row);
	}
	return row;
}
/**
 * Caches a new object after its insert; its relationships are read again from then on.
 */
public void cacheNewObject(Object object, Session root) {
	Vector primaryKey = extractPrimaryKeyFromObject(object, root);
	Map row = new HashMap();
	writePrimaryKeyIntoRow(primaryKey, row);
	for (Enumeration mappings = descriptor.getMappings().elements(); mappings.hasMoreElements();) {
		DatabaseMapping mapping = (DatabaseMapping) mappings.nextElement();
		if (mapping.isCollectionMapping()) {
			mapping.readFromRowIntoObject(row, object, root);
		}
	}
	root.putInIdentityMap(primaryKey, object, descriptor);
}
}
