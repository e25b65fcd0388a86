package com.branerio.integrator.threetier;

import com.branerio.integrator.internal.databaseaccess.DatabaseAccessor;
import com.branerio.integrator.publicinterface.DatabaseSession;
import com.branerio.integrator.sessions.DatabaseLogin;
import com.branerio.integrator.sessions.Project;

/**
 * The shared session of a deployment: reads on the read login, sequence numbers on the write
 * login, commits on the project's own login; client sessions share its cache.
 */
public class ServerSession extends DatabaseSession {

public ServerSession(Project project, int minPoolSize, int maxPoolSize, DatabaseLogin writeLogin, DatabaseLogin readLogin) {
	super(project);
	this.accessor = new DatabaseAccessor(readLogin);
	this.sequenceAccessor = new DatabaseAccessor(writeLogin);
}
public ClientSession acquireClientSession() {
	return new ClientSession(this);
}
public boolean isServerSession() {
	return true;
}
}
