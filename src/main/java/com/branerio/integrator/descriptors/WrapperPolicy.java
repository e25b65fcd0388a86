package com.branerio.integrator.descriptors;

import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.Session;

/**
 * Wraps the objects of a descriptor for clients and unwraps them back.
 */
public interface WrapperPolicy {
	public Object wrapObject(Object object, Session session);
	public Object unwrapObject(Object object, Session session);
	public boolean isWrapped(Object object);
	public void setDescriptor(Descriptor descriptor);
}
