/*
 * Copies objects by a public no-argument method of the descriptor's class, which initialize
 * resolves from the given name before buildClone can call it.
 */
package com.branerio.integrator.internal.descriptors;

import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.Session;

import java.lang.reflect.Method;

/**
 * Copies objects for a unit of work by a public no-argument method of their class, such as clone.
 */
public class CopyPolicy {
	protected Descriptor descriptor;
	protected String methodName;
	protected Method method;

public CopyPolicy(Descriptor descriptor) {
	this.descriptor = descriptor;
}
public void setMethodName(String methodName) {
	this.methodName = methodName;
}
public void initialize(Session session) {
	if (methodName != null) {
		try {
			// getMethod finds only public methods, inherited ones included, so clone is found only
			// where the class makes it public.
			method = descriptor.getJavaClass().getMethod(methodName);
		} catch (NoSuchMethodException exception) {
			throw new IllegalArgumentException("No method " + methodName + " in " + descriptor.getJavaClass().getName(), exception);
		}
	}
}
public Object buildClone(Object object) {
	try {
		return method.invoke(object);
	} catch (Exception exception) {
		throw new IllegalStateException("Cannot copy " + object, exception);
	}
}
}
