package com.branerio.integrator.tools.builderreader;

import com.branerio.integrator.sessions.Project;
import com.branerio.integrator.tools.workbench.XMLProjectReader;

/**
 * Reads a .project file, which has the project XML form.
 */
public class ProjectReader {

public static Project read(ProjectReadSpecification specification) {
	return XMLProjectReader.read(specification.findProjectFile().getPath());
}
}
