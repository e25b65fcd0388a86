package com.branerio.integrator.publicinterface;

import com.branerio.integrator.internal.databaseaccess.DatabaseAccessor;
import com.branerio.integrator.sessions.Project;

import java.util.Enumeration;

/**
 * A session that logs in to the database on its project's login.
 */
public class DatabaseSession extends Session {
	protected boolean isLoggedIn;

public DatabaseSession(Project project) {
	super();
	this.project = project;
	this.login = project.getLogin();
	this.accessor = new DatabaseAccessor(login);
	this.sequenceAccessor = accessor;
	this.commitAccessor = accessor;
}
/**
 * Initializes every descriptor once; connections are taken when statements run.
 */
public void login() {
	Enumeration descriptors = getDescriptors().elements();
	while (descriptors.hasMoreElements()) {
		((Descriptor) descriptors.nextElement()).initialize(this);
	}
	isLoggedIn = true;
}
public void logout() {
	isLoggedIn = false;
	identityMaps.clear();
}
public boolean isDatabaseSession() {
	return true;
}
}
