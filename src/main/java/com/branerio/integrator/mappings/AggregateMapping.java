package com.branerio.integrator.mappings;

/**
 * Maps an attribute whose value is a dependent object stored in its owner's row.
 */
public abstract class AggregateMapping extends DatabaseMapping {
	protected Class referenceClass;

public Class getReferenceClass() {
	return referenceClass;
}
public void setReferenceClass(Class referenceClass) {
	this.referenceClass = referenceClass;
}
public boolean isAggregateMapping() {
	return true;
}
}
