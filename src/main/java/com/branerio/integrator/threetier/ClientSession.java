package com.branerio.integrator.threetier;

import com.branerio.integrator.publicinterface.Session;

/**
 * A session acquired from a server session; it shares the server session's cache.
 */
public class ClientSession extends Session {

public ClientSession(ServerSession parent) {
	super(parent);
}
public boolean isClientSession() {
	return true;
}
}
