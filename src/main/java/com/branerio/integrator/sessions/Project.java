package com.branerio.integrator.sessions;

import com.branerio.integrator.publicinterface.Descriptor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The mapping model: the login and the descriptors by class. Project classes subclass it and
 * build their descriptors in their no-argument constructor.
 */
public class Project {
	protected DatabaseLogin login = new DatabaseLogin();
	protected Hashtable descriptors = new Hashtable();
	protected Vector defaultReadOnlyClasses = new Vector();

public Project() {
	super();
}
public void addDescriptor(Descriptor descriptor) {
	descriptors.put(descriptor.getJavaClass(), descriptor);
}
public Hashtable getDescriptors() {
	return descriptors;
}
public DatabaseLogin getLogin() {
	return login;
}
public Vector getDefaultReadOnlyClasses() {
	return defaultReadOnlyClasses;
}
}
