package com.branerio.integrator.internal.descriptors;

import java.lang.reflect.Field;

/**
 * Reads and writes one attribute of objects through its public field.
 */
public class AttributeAccessor implements Cloneable {
	protected String attributeName;
	protected Field field;

public Object clone() {
	try {
		return super.clone();
	} catch (CloneNotSupportedException exception) {
		throw new InternalError();
	}
}
/**
 * Binds the accessor to the field of that name in the class.
 */
public void initializeAttributes(Class theClass) {
	try {
		field = theClass.getField(attributeName);
	} catch (NoSuchFieldException exception) {
		throw new IllegalArgumentException("No public attribute " + attributeName + " in " + theClass.getName(), exception);
	}
}
public String getAttributeName() {
	return attributeName;
}
public void setAttributeName(String attributeName) {
	this.attributeName = attributeName;
}
public Class getAttributeType() {
	return field.getType();
}
public Object getAttributeValueFromObject(Object object) {
	try {
		return field.get(object);
	} catch (IllegalAccessException exception) {
		throw new IllegalArgumentException("Cannot read " + attributeName, exception);
	}
}
/**
 * A null value leaves a primitive attribute as it is.
 */
public void setAttributeValueInObject(Object object, Object value) {
	if ((value == null) && field.getType().isPrimitive()) {
		return;
	}
	try {
		field.set(object, value);
	} catch (IllegalAccessException exception) {
		throw new IllegalArgumentException("Cannot write " + attributeName, exception);
	}
}
}
