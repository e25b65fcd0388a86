package com.branerio.integrator.sessionbroker;

import com.branerio.integrator.publicinterface.DatabaseSession;
import com.branerio.integrator.sessions.Project;
import com.branerio.integrator.threetier.ServerSession;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Brokers several server sessions by name as one session.
 */
public class SessionBroker extends DatabaseSession {
	protected Hashtable sessionsByName = new Hashtable();

public SessionBroker() {
	super(new Project());
}
/**
 * Answers a broker over a client session of each brokered server session.
 */
public SessionBroker acquireClientSessionBroker() {
	SessionBroker clientBroker = new SessionBroker();
	Enumeration names = sessionsByName.keys();
	while (names.hasMoreElements()) {
		String sessionName = (String) names.nextElement();
		clientBroker.sessionsByName.put(sessionName, ((ServerSession) sessionsByName.get(sessionName)).acquireClientSession());
	}
	clientBroker.setExternalTransactionController(getExternalTransactionController());
	return clientBroker;
}
public boolean isSessionBroker() {
	return true;
}
}
