/*
 * Keeps listeners in the order they were added. Each executeEvent builds one DescriptorEvent
 * around the object and calls the adapter method matching the code on each listener in turn.
 */
package com.branerio.integrator.descriptors;

import com.branerio.integrator.publicinterface.DescriptorEvent;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Raises a descriptor's events on its listeners.
 */
public class DescriptorEventManager {
	public static final int PostBuildEvent = 1;
	public static final int PostCloneEvent = 2;
	public static final int PreWriteEvent = 3;
	public static final int PostMergeEvent = 4;

	/**
	 * May contain duplicates; a listener added twice is called twice per event.
	 */
	protected Vector listeners = new Vector();

public void addListener(DescriptorEventAdapter listener) {
	listeners.addElement(listener);
}
public void executeEvent(int eventCode, Object object) {
	DescriptorEvent event = new DescriptorEvent(object);
	for (Enumeration enumeration = listeners.elements(); enumeration.hasMoreElements();) {
		DescriptorEventAdapter listener = (DescriptorEventAdapter) enumeration.nextElement();
		// A code other than 1 to 4 calls no listener, though the event is still built.
		if (eventCode == PostBuildEvent) {
			listener.postBuild(event);
		} else if (eventCode == PostCloneEvent) {
			listener.postClone(event);
		} else if (eventCode == PreWriteEvent) {
			listener.preWrite(event);
		} else if (eventCode == PostMergeEvent) {
			listener.postMerge(event);
		}
	}
}
}
