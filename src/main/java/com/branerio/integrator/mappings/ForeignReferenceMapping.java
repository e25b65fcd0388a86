package com.branerio.integrator.mappings;

import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.Session;

/**
 * Maps an attribute that refers to objects of another descriptor; the values are read lazily and
 * held wrapped by the wrapper policies of their descriptors.
 */
public abstract class ForeignReferenceMapping extends DatabaseMapping {
	protected Class referenceClass;
	protected Descriptor referenceDescriptor;
	protected boolean isPrivateOwned;
	protected String relationshipPartnerAttributeName;

public void initialize(Descriptor descriptor, Session session) {
	super.initialize(descriptor, session);
	referenceDescriptor = session.getDescriptor(referenceClass);
	if (referenceDescriptor == null) {
		throw new IllegalArgumentException("No descriptor for " + referenceClass + ", referred to by " + this);
	}
}
/**
 * Answers the value of the holder's key: read by the key and wrapped.
 */
public abstract Object valueFromKey(Object key, Session session);

public Class getReferenceClass() {
	return referenceClass;
}
public void setReferenceClass(Class referenceClass) {
	this.referenceClass = referenceClass;
}
public Descriptor getReferenceDescriptor() {
	return referenceDescriptor;
}
public boolean isPrivateOwned() {
	return isPrivateOwned;
}
public void setIsPrivateOwned(boolean privateOwned) {
	isPrivateOwned = privateOwned;
}
public void setRelationshipPartnerAttributeName(String attributeName) {
	relationshipPartnerAttributeName = attributeName;
}
public DatabaseMapping getRelationshipPartner() {
	if ((relationshipPartnerAttributeName == null) || (getReferenceDescriptor() == null)) {
		return null;
	}
	return getReferenceDescriptor().getMappingForAttributeName(relationshipPartnerAttributeName);
}
public boolean isForeignReferenceMapping() {
	return true;
}
}
