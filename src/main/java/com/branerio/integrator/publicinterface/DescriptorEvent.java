package com.branerio.integrator.publicinterface;

/**
 * An event raised on a descriptor for one of its objects.
 */
public class DescriptorEvent {
	protected Object object;

public DescriptorEvent(Object object) {
	this.object = object;
}
public Object getObject() {
	return object;
}
}
