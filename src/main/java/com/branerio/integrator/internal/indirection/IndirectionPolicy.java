/*
 * Stores a value into a mapping's attribute by updating the value holder already there, or, when
 * the attribute holds anything else, by replacing it with a new ValueHolder wrapping the value.
 */
package com.branerio.integrator.internal.indirection;

import com.branerio.integrator.indirection.ValueHolder;
import com.branerio.integrator.indirection.ValueHolderInterface;
import com.branerio.integrator.mappings.DatabaseMapping;

/**
 * Sets the real value of a mapping's attribute through the attribute's value holder.
 */
public class IndirectionPolicy {
	protected DatabaseMapping mapping;

public IndirectionPolicy(DatabaseMapping mapping) {
	this.mapping = mapping;
}
public void setRealAttributeValueInObject(Object target, Object value) {
	Object holder = mapping.getAttributeValueFromObject(target);
	// An existing holder is updated in place, so a QueryBasedValueHolder's setValue can also
	// update its relationship partner.
	if (holder instanceof ValueHolderInterface) {
		((ValueHolderInterface) holder).setValue(value);
	} else {
		mapping.setAttributeValueInObject(target, new ValueHolder(value));
	}
}
}
