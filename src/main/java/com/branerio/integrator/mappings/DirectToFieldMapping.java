/*
 * Copies one attribute between an object and a row under fieldName: reading converts the row's
 * value to the attribute's type through the session platform's conversion manager, while writing
 * puts the attribute value into the row unchanged.
 */
package com.branerio.integrator.mappings;

import com.branerio.integrator.publicinterface.Session;

import java.util.Map;

/**
 * Maps a plain attribute to one field, converting the field's value to the attribute's type.
 */
public class DirectToFieldMapping extends DatabaseMapping {
	protected String fieldName;

public String getFieldName() {
	return fieldName;
}
public void setFieldName(String fieldName) {
	this.fieldName = fieldName;
}
public Object valueFromRow(Map row, Session session) {
	return session.getPlatform().getConversionManager().convertObject(row.get(fieldName), getAttributeAccessor().getAttributeType());
}
public void readFromRowIntoObject(Map row, Object object, Session session) {
	setAttributeValueInObject(object, valueFromRow(row, session));
}
public void writeFromObjectIntoRow(Object object, Map row, Session session) {
	row.put(fieldName, getAttributeValueFromObject(object));
}
}
