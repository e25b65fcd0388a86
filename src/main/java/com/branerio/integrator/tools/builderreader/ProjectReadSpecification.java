package com.branerio.integrator.tools.builderreader;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Names a project file to read and the folders to look for it in.
 */
public class ProjectReadSpecification extends ProjectSpecification {
	protected Vector searchPaths = new Vector();

public ProjectReadSpecification(String projectName) {
	super(projectName);
}
public void addSearchPath(String path) {
	searchPaths.addElement(path);
}
/**
 * Answers the project file: the name itself if it exists, else the first search path holding it.
 */
public File findProjectFile() {
	File file = new File(projectName);
	for (Enumeration paths = searchPaths.elements(); !file.exists() && paths.hasMoreElements();) {
		File candidate = new File((String) paths.nextElement(), file.getName());
		if (candidate.exists()) {
			file = candidate;
		}
	}
	return file;
}
}
