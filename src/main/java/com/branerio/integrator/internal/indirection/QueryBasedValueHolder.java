package com.branerio.integrator.internal.indirection;

import com.branerio.integrator.indirection.ValueHolder;
import com.branerio.integrator.mappings.ForeignReferenceMapping;
import com.branerio.integrator.mappings.OneToOneMapping;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.publicinterface.UnitOfWork;

/**
 * A value holder that reads its value by key through its mapping when first asked for it.
 */
public class QueryBasedValueHolder extends ValueHolder {
	protected ForeignReferenceMapping mapping;
	protected Object key;
	protected Session session;
	protected boolean isInstantiated;
	/** In a unit of work, the object holding this, whose relationship partner setValue keeps in step. */
	protected Object owner;
	protected UnitOfWork unitOfWork;

public QueryBasedValueHolder(ForeignReferenceMapping mapping, Object key, Session session) {
	this.mapping = mapping;
	this.key = key;
	this.session = session;
	this.isInstantiated = (key == null);
}
public synchronized Object getValue() {
	if (!isInstantiated) {
		value = mapping.valueFromKey(key, session);
		isInstantiated = true;
	}
	return value;
}
public void setValue(Object value) {
	if (owner != null) {
		((OneToOneMapping) mapping).updatePartner(owner, this, value, unitOfWork);
	}
	this.value = value;
	isInstantiated = true;
}
public boolean isInstantiated() {
	return isInstantiated;
}
public void setOwner(Object owner, UnitOfWork unitOfWork) {
	this.owner = owner;
	this.unitOfWork = unitOfWork;
}
public Object getKey() {
	return key;
}
}
