/*
 * Makes new instances for a descriptor: useFactoryInstantiationPolicy names a factory and method,
 * initialize resolves that method, and buildNewInstance invokes it or else the class's no-argument
 * constructor.
 */
package com.branerio.integrator.internal.descriptors;

import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.Session;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Builds new instances of a descriptor's class: by its no-argument constructor, or by a factory
 * object's method.
 */
public class InstantiationPolicy {
	protected Descriptor descriptor;
	protected Object factory;
	protected String methodName;
	protected Method method;

public InstantiationPolicy(Descriptor descriptor) {
	this.descriptor = descriptor;
}
public void useFactoryInstantiationPolicy(Object factory, String methodName) {
	this.factory = factory;
	this.methodName = methodName;
}
public void initialize(Session session) {
	// Without a factory, method stays null and buildNewInstance uses the constructor; a factory
	// that is set without calling this also falls back to the constructor.
	if (factory != null) {
		try {
			method = factory.getClass().getMethod(methodName);
		} catch (NoSuchMethodException exception) {
			throw new IllegalArgumentException("No method " + methodName + " in " + factory.getClass().getName(), exception);
		}
	}
}
public Object buildNewInstance() {
	try {
		return method != null ? method.invoke(factory) : descriptor.getJavaClass().getDeclaredConstructor().newInstance();
	} catch (InvocationTargetException exception) {
		throw new IllegalStateException("Cannot build a new " + descriptor.getJavaClass().getName(), exception.getTargetException());
	} catch (Exception exception) {
		throw new IllegalStateException("Cannot build a new " + descriptor.getJavaClass().getName(), exception);
	}
}
}
