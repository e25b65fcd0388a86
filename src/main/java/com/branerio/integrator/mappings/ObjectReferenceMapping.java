package com.branerio.integrator.mappings;

import com.branerio.integrator.internal.indirection.IndirectionPolicy;

/**
 * Maps an attribute that refers to one object, held in a value holder.
 */
public abstract class ObjectReferenceMapping extends ForeignReferenceMapping {

public IndirectionPolicy getIndirectionPolicy() {
	return new IndirectionPolicy(this);
}
public boolean isObjectReferenceMapping() {
	return true;
}
}
