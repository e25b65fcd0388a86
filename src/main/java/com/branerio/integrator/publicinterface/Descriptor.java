/*
 * Describes how one class maps to its table and holds what builds, instantiates, copies, wraps and
 * queries its objects, plus its events and free-form properties. Sessions call initialize at
 * login; it runs once, folds in inheritance before binding mappings and policies, and records
 * read-only classes in the project. Units of work key identity maps and clone tables by
 * getRootDescriptor and use buildPrimaryKeyWhereClause for the WHERE part of updates and deletes.
 */
package com.branerio.integrator.publicinterface;

import com.branerio.integrator.descriptors.DescriptorEventManager;
import com.branerio.integrator.descriptors.WrapperPolicy;
import com.branerio.integrator.internal.descriptors.CopyPolicy;
import com.branerio.integrator.internal.descriptors.InstantiationPolicy;
import com.branerio.integrator.internal.descriptors.ObjectBuilder;
import com.branerio.integrator.mappings.DatabaseMapping;
import com.branerio.integrator.mappings.DirectToFieldMapping;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Maps one class to its table: primary key, sequencing, mappings, queries, inheritance and the
 * policies that build, copy and wrap its objects.
 */
public class Descriptor {
	protected Class javaClass;
	protected String alias;
	protected String tableName;
	protected Vector primaryKeyFieldNames = new Vector();
	protected String sequenceNumberName;
	protected String sequenceNumberFieldName;
	protected Vector mappings = new Vector();
	protected ObjectBuilder objectBuilder = new ObjectBuilder(this);
	protected InstantiationPolicy instantiationPolicy = new InstantiationPolicy(this);
	protected CopyPolicy copyPolicy = new CopyPolicy(this);
	protected DescriptorEventManager eventManager = new DescriptorEventManager();
	protected DescriptorQueryManager queryManager = new DescriptorQueryManager();
	protected InheritancePolicy inheritancePolicy;
	protected WrapperPolicy wrapperPolicy;
	protected Hashtable properties = new Hashtable();
	protected boolean isReadOnly;
	protected boolean isInitialized;

/**
 * Done once at login: a child first takes what its parent maps, then every mapping and policy is
 * bound to the class; a read-only class joins the project's default read-only classes.
 */
public void initialize(Session session) {
	if (isInitialized) {
		return;
	}
	// The flag is set before any work, so a call that comes back to this descriptor while it is
	// still initializing, such as through a parent chain, returns at once instead of recursing.
	isInitialized = true;
	// Inheritance goes first because a child's policy replaces the mappings Vector with copies of
	// the parent's followed by its own; the loop below then binds those copies too.
	if (hasInheritance()) {
		getInheritancePolicy().initialize(session);
	}
	for (Enumeration enumeration = mappings.elements(); enumeration.hasMoreElements();) {
		((DatabaseMapping) enumeration.nextElement()).initialize(this, session);
	}
	getObjectBuilder().initialize(session);
	getInstantiationPolicy().initialize(session);
	getCopyPolicy().initialize(session);
	// Units of work check that list, so a read-only class is neither written at commit nor merged
	// into its originals.
	if (isReadOnly) {
		session.getProject().getDefaultReadOnlyClasses().addElement(getJavaClass());
	}
}
public void addMapping(DatabaseMapping mapping) {
	mappings.addElement(mapping);
}
public DatabaseMapping getMappingForAttributeName(String attributeName) {
	for (Enumeration enumeration = mappings.elements(); enumeration.hasMoreElements();) {
		DatabaseMapping mapping = (DatabaseMapping) enumeration.nextElement();
		// The first mapping with that attribute name wins; null when none matches.
		if (mapping.getAttributeName().equals(attributeName)) {
			return mapping;
		}
	}
	return null;
}
public DatabaseMapping getMappingForFieldName(String fieldName) {
	for (Enumeration enumeration = mappings.elements(); enumeration.hasMoreElements();) {
		DatabaseMapping mapping = (DatabaseMapping) enumeration.nextElement();
		// Only direct-to-field mappings are searched; this is how a unit of work finds the
		// sequence field's mapping when it assigns a sequence number.
		if ((mapping instanceof DirectToFieldMapping) && ((DirectToFieldMapping) mapping).getFieldName().equals(fieldName)) {
			return mapping;
		}
	}
	return null;
}
/**
 * Answers " WHERE PK1 = ? AND ..." and appends the key values of the row to the values.
 */
public String buildPrimaryKeyWhereClause(Map row, Vector values) {
	StringBuffer where = new StringBuffer();
	for (Enumeration fields = primaryKeyFieldNames.elements(); fields.hasMoreElements();) {
		String field = (String) fields.nextElement();
		where.append(where.length() == 0 ? " WHERE " : " AND ").append(field).append(" = ?");
		values.addElement(row.get(field));
	}
	return where.toString();
}
/**
 * The top of this descriptor's inheritance tree; its identity map holds the whole tree's objects.
 */
public Descriptor getRootDescriptor() {
	// hasInheritance is checked first so a plain descriptor does not create a policy here; a
	// parent and its children thus share one identity map.
	return hasInheritance() ? getInheritancePolicy().getRootParentDescriptor() : this;
}
public Class getJavaClass() {
	return javaClass;
}
public void setJavaClass(Class javaClass) {
	this.javaClass = javaClass;
}
public String getAlias() {
	return alias;
}
public void setAlias(String alias) {
	this.alias = alias;
}
public String getTableName() {
	return tableName;
}
public void setTableName(String tableName) {
	this.tableName = tableName;
}
public Vector getPrimaryKeyFieldNames() {
	return primaryKeyFieldNames;
}
public void setPrimaryKeyFieldNames(Vector fieldNames) {
	primaryKeyFieldNames = fieldNames;
}
public boolean usesSequenceNumbers() {
	// Sequencing is on whenever a sequence name is set; a child without one takes its parent's at
	// login.
	return sequenceNumberName != null;
}
public String getSequenceNumberName() {
	return sequenceNumberName;
}
public String getSequenceNumberFieldName() {
	return sequenceNumberFieldName;
}
public void setSequenceNumberName(String name) {
	sequenceNumberName = name;
}
public void setSequenceNumberFieldName(String fieldName) {
	sequenceNumberFieldName = fieldName;
}
public Vector getMappings() {
	return mappings;
}
public void setMappings(Vector mappings) {
	this.mappings = mappings;
}
public ObjectBuilder getObjectBuilder() {
	return objectBuilder;
}
public InstantiationPolicy getInstantiationPolicy() {
	return instantiationPolicy;
}
public CopyPolicy getCopyPolicy() {
	return copyPolicy;
}
public DescriptorEventManager getEventManager() {
	return eventManager;
}
public DescriptorQueryManager getQueryManager() {
	return queryManager;
}
public boolean hasInheritance() {
	return inheritancePolicy != null;
}
/**
 * Answers the inheritance policy, creating it on first use.
 */
public InheritancePolicy getInheritancePolicy() {
	// Creating the policy makes hasInheritance true from then on, even for a descriptor with no
	// parent class.
	if (inheritancePolicy == null) {
		inheritancePolicy = new InheritancePolicy(this);
	}
	return inheritancePolicy;
}
public WrapperPolicy getWrapperPolicy() {
	return wrapperPolicy;
}
public void setWrapperPolicy(WrapperPolicy policy) {
	wrapperPolicy = policy;
	if (policy != null) {
		// The policy is given this descriptor in turn; a null policy is stored without that step.
		policy.setDescriptor(this);
	}
}
public Object getProperty(String name) {
	return properties.get(name);
}
public void setProperty(String name, Object value) {
	properties.put(name, value);
}
public void setReadOnly(boolean readOnly) {
	isReadOnly = readOnly;
}
public String toString() {
	// A descriptor with no class yet prints as Descriptor().
	return "Descriptor(" + (javaClass == null ? "" : javaClass.getName()) + ")";
}
}
