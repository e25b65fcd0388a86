package com.branerio.integrator.publicinterface;

import com.branerio.integrator.mappings.DatabaseMapping;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Single-table inheritance: the root's indicator field names the class of each row; a child
 * takes its parent's table, key, sequencing and mappings at login.
 */
public class InheritancePolicy {
	protected Descriptor descriptor;
	protected Class parentClass;
	protected Descriptor parentDescriptor;
	protected String classIndicatorFieldName;
	/** Class to indicator value, and indicator value to class. */
	protected Hashtable classIndicatorMapping = new Hashtable();
	protected Vector childDescriptors = new Vector();

public InheritancePolicy(Descriptor descriptor) {
	this.descriptor = descriptor;
}
/**
 * A child first initializes its parent, then takes the parent's table, key and sequencing, and
 * copies of its mappings, bound to the child's class.
 */
public void initialize(Session session) {
	if (!isChildDescriptor()) {
		return;
	}
	parentDescriptor = session.getDescriptor(parentClass);
	parentDescriptor.initialize(session);
	parentDescriptor.getInheritancePolicy().childDescriptors.addElement(descriptor);
	descriptor.setTableName(parentDescriptor.getTableName());
	descriptor.setPrimaryKeyFieldNames(parentDescriptor.getPrimaryKeyFieldNames());
	if (!descriptor.usesSequenceNumbers()) {
		descriptor.setSequenceNumberName(parentDescriptor.getSequenceNumberName());
		descriptor.setSequenceNumberFieldName(parentDescriptor.getSequenceNumberFieldName());
	}
	Vector mappings = new Vector();
	for (Enumeration enumeration = parentDescriptor.getMappings().elements(); enumeration.hasMoreElements();) {
		mappings.addElement(((DatabaseMapping) enumeration.nextElement()).clone());
	}
	mappings.addAll(descriptor.getMappings());
	descriptor.setMappings(mappings);
}
public Descriptor getRootParentDescriptor() {
	return isChildDescriptor() && (parentDescriptor != null) ? parentDescriptor.getRootDescriptor() : descriptor;
}
public boolean isChildDescriptor() {
	return parentClass != null;
}
public void setParentClass(Class parentClass) {
	this.parentClass = parentClass;
}
/**
 * Classes come from the indicator field; no extraction method is used.
 */
public String getClassExtractionMethodName() {
	return null;
}
public boolean shouldUseClassNameAsIndicator() {
	return false;
}
public Hashtable getClassIndicatorMapping() {
	return classIndicatorMapping;
}
public void setClassIndicatorMapping(Hashtable mapping) {
	classIndicatorMapping = mapping;
}
public void addClassIndicator(Class theClass, Object value) {
	classIndicatorMapping.put(theClass, value);
	classIndicatorMapping.put(value, theClass);
}
public void setClassIndicatorFieldName(String fieldName) {
	classIndicatorFieldName = fieldName;
}
protected InheritancePolicy getRootPolicy() {
	return getRootParentDescriptor().getInheritancePolicy();
}
/**
 * Answers the class that the row's indicator value names.
 */
public Class classFromRow(Map row) {
	InheritancePolicy root = getRootPolicy();
	Object value = row.get(root.classIndicatorFieldName);
	Class theClass = (value == null) ? null : (Class) root.classIndicatorMapping.get(value.toString().trim());
	return theClass == null ? descriptor.getJavaClass() : theClass;
}
/**
 * Writes the indicator value of the object's class into the row.
 */
public void addClassIndicatorFieldToRow(Map row) {
	InheritancePolicy root = getRootPolicy();
	Object value = root.classIndicatorMapping.get(descriptor.getJavaClass());
	if (value != null) {
		row.put(root.classIndicatorFieldName, value);
	}
}
/**
 * For a child, " KIND IN (?, ...)" over its own and its children's indicator values; null for the root.
 */
public String buildSelectionCriteria(Vector values) {
	if (!isChildDescriptor()) {
		return null;
	}
	StringBuffer criteria = new StringBuffer(getRootPolicy().classIndicatorFieldName + " IN (");
	addIndicatorValues(criteria, values);
	return criteria.append(")").toString();
}
protected void addIndicatorValues(StringBuffer criteria, Vector values) {
	Object value = getRootPolicy().classIndicatorMapping.get(descriptor.getJavaClass());
	if (value != null) {
		criteria.append(criteria.charAt(criteria.length() - 1) == '(' ? "?" : ", ?");
		values.addElement(value);
	}
	for (Enumeration children = childDescriptors.elements(); children.hasMoreElements();) {
		((Descriptor) children.nextElement()).getInheritancePolicy().addIndicatorValues(criteria, values);
	}
}
/**
 * Answers the descriptor of the given class among this descriptor's children, at any depth.
 */
public Descriptor getSubclassDescriptor(Class theClass) {
	for (Enumeration children = childDescriptors.elements(); children.hasMoreElements();) {
		Descriptor child = (Descriptor) children.nextElement();
		Descriptor found = child.getJavaClass() == theClass ? child : child.getInheritancePolicy().getSubclassDescriptor(theClass);
		if (found != null) {
			return found;
		}
	}
	return null;
}
}
