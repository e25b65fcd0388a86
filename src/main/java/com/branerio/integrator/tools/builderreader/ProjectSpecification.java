/*
 * Holds a project name as given; ProjectReadSpecification resolves it to a file.
 */
package com.branerio.integrator.tools.builderreader;

/**
 * Names a project file.
 */
public class ProjectSpecification {
	protected String projectName;

public ProjectSpecification(String projectName) {
	this.projectName = projectName;
}
}
