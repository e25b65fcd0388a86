package com.branerio.integrator.publicinterface;

/**
 * An event raised on a descriptor for one of its objects.
 */
public class DescriptorEvent {
	protected int eventCode;
	protected Object object;
	protected Session session;

public DescriptorEvent(int eventCode, Object object, Session session) {
	this.eventCode = eventCode;
	this.object = object;
	this.session = session;
}
public Object getObject() {
	return object;
}
}
