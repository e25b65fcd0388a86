package com.branerio.integrator.mappings;

import com.branerio.integrator.indirection.IndirectList;
import com.branerio.integrator.internal.indirection.QueryBasedValueHolder;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.queryframework.ReadAllQuery;

import java.util.Collection;
import java.util.Map;
import java.util.Vector;

/**
 * Maps a collection of the objects whose target foreign key holds this object's key. It is read
 * lazily and written through its partner one-to-one.
 */
public class OneToManyMapping extends ForeignReferenceMapping {
	protected String targetForeignKeyFieldName;
	protected String sourceKeyFieldName;

public void initialize(Descriptor descriptor, Session session) {
	super.initialize(descriptor, session);
	sourceKeyFieldName = (String) descriptor.getPrimaryKeyFieldNames().firstElement();
}
public void setTargetForeignKeyFieldName(String fieldName) {
	targetForeignKeyFieldName = fieldName;
}
public void readFromRowIntoObject(Map row, Object object, Session session) {
	setAttributeValueInObject(object, new IndirectList(new QueryBasedValueHolder(this, row.get(sourceKeyFieldName), session)));
}
public Object valueFromKey(Object key, Session session) {
	ReadAllQuery query = new ReadAllQuery();
	query.setReferenceClass(getReferenceClass());
	query.setSQLString("SELECT * FROM " + getReferenceDescriptor().getTableName() + " WHERE " + targetForeignKeyFieldName + " = ?");
	Vector arguments = new Vector();
	arguments.addElement(key);
	return session.executeQuery(query, arguments);
}
public void writeFromObjectIntoRow(Object object, Map row, Session session) {
}
public void buildClone(Object original, Object clone, Session session) {
	setAttributeValueInObject(clone, new Vector((Collection) getAttributeValueFromObject(original)));
}
public boolean compareObjects(Object firstObject, Object secondObject, Session session) {
	return true;
}
public void mergeIntoObject(Object target, Object source, Session session) {
}
public boolean isCollectionMapping() {
	return true;
}
}
