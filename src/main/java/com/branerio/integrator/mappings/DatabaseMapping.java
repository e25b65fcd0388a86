package com.branerio.integrator.mappings;

import com.branerio.integrator.internal.descriptors.AttributeAccessor;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.Session;

import java.util.Map;

/**
 * Maps one attribute of a class to the database: reads it from rows, writes it into rows, and
 * copies, compares and merges it for units of work.
 */
public abstract class DatabaseMapping implements Cloneable {
	protected AttributeAccessor attributeAccessor = new AttributeAccessor();

public Object clone() {
	try {
		DatabaseMapping clone = (DatabaseMapping) super.clone();
		clone.attributeAccessor = (AttributeAccessor) attributeAccessor.clone();
		return clone;
	} catch (CloneNotSupportedException exception) {
		throw new InternalError();
	}
}
/**
 * Binds the mapping to its descriptor's class at login.
 */
public void initialize(Descriptor descriptor, Session session) {
	getAttributeAccessor().initializeAttributes(descriptor.getJavaClass());
}
public abstract void readFromRowIntoObject(Map row, Object object, Session session);
public abstract void writeFromObjectIntoRow(Object object, Map row, Session session);
/**
 * The attribute value the row holds; only mappings of one field answer it.
 */
public Object valueFromRow(Map row, Session session) {
	return null;
}
/**
 * Gives the clone of the original a value of its own where the value is not a plain one.
 */
public void buildClone(Object original, Object clone, Session session) {
}
/**
 * Answers true when both objects map this attribute to the same field values.
 */
public boolean compareObjects(Object firstObject, Object secondObject, Session session) {
	Object first = getAttributeValueFromObject(firstObject);
	Object second = getAttributeValueFromObject(secondObject);
	return (first == null) ? (second == null) : first.equals(second);
}
/**
 * Sets the attribute of the target to the source's value.
 */
public void mergeIntoObject(Object target, Object source, Session session) {
	setAttributeValueInObject(target, getAttributeValueFromObject(source));
}
public String getAttributeName() {
	return attributeAccessor.getAttributeName();
}
public void setAttributeName(String attributeName) {
	attributeAccessor.setAttributeName(attributeName);
}
public AttributeAccessor getAttributeAccessor() {
	return attributeAccessor;
}
public void setAttributeAccessor(AttributeAccessor accessor) {
	attributeAccessor = accessor;
}
public Object getAttributeValueFromObject(Object object) {
	return attributeAccessor.getAttributeValueFromObject(object);
}
public void setAttributeValueInObject(Object object, Object value) {
	attributeAccessor.setAttributeValueInObject(object, value);
}
public boolean isForeignReferenceMapping() {
	return false;
}
public boolean isObjectReferenceMapping() {
	return false;
}
public boolean isCollectionMapping() {
	return false;
}
public boolean isAggregateMapping() {
	return false;
}
public boolean isPrivateOwned() {
	return false;
}
public DatabaseMapping getRelationshipPartner() {
	return null;
}
public Descriptor getReferenceDescriptor() {
	return null;
}
public String toString() {
	return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1) + "(" + getAttributeName() + ")";
}
}
