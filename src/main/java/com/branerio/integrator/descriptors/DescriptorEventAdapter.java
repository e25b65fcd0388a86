package com.branerio.integrator.descriptors;

import com.branerio.integrator.publicinterface.DescriptorEvent;

/**
 * A descriptor event listener whose methods do nothing; subclasses override the events they need.
 */
public class DescriptorEventAdapter {
	public void postBuild(DescriptorEvent event) {
	}
	public void postClone(DescriptorEvent event) {
	}
	public void preWrite(DescriptorEvent event) {
	}
	public void postMerge(DescriptorEvent event) {
	}
}
