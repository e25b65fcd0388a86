package com.branerio.integrator.publicinterface;

import com.branerio.integrator.internal.databaseaccess.Accessor;
import com.branerio.integrator.internal.databaseaccess.DatabaseAccessor;
import com.branerio.integrator.internal.databaseaccess.DatabasePlatform;
import com.branerio.integrator.jts.AbstractExternalTransactionController;
import com.branerio.integrator.queryframework.DatabaseQuery;
import com.branerio.integrator.sessions.DatabaseLogin;
import com.branerio.integrator.sessions.DefaultSessionLog;
import com.branerio.integrator.sessions.Project;
import com.branerio.integrator.sessions.SessionLogEntry;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of every session: runs queries, holds the identity maps (shared with the sessions it
 * acquires), the log and the external transaction controller.
 */
public class Session {
	protected String name;
	protected Project project;
	protected DatabaseLogin login;
	protected Session parent;
	protected AbstractExternalTransactionController externalTransactionController;
	protected DefaultSessionLog sessionLog = new DefaultSessionLog();
	protected boolean shouldLogMessages;
	/** Per root descriptor, primary key Vector to Object[] {object, wrapper}. */
	protected Hashtable identityMaps = new Hashtable();
	/** Reads go through accessor, sequence numbers through sequenceAccessor, commits through commitAccessor. */
	protected DatabaseAccessor accessor;
	protected DatabaseAccessor sequenceAccessor;
	protected DatabaseAccessor commitAccessor;

protected Session() {
	super();
}
/**
 * A session acquired from the parent shares its project, cache, accessors, log and controller.
 */
protected Session(Session parent) {
	this.parent = parent;
	this.name = parent.name;
	this.project = parent.project;
	this.login = parent.login;
	this.identityMaps = parent.identityMaps;
	this.accessor = parent.accessor;
	this.sequenceAccessor = parent.sequenceAccessor;
	this.commitAccessor = parent.commitAccessor;
	this.sessionLog = parent.sessionLog;
	this.shouldLogMessages = parent.shouldLogMessages;
	this.externalTransactionController = parent.externalTransactionController;
}
public Object executeQuery(DatabaseQuery query) {
	return executeQuery(query, new Vector());
}
public Object executeQuery(DatabaseQuery query, Vector arguments) {
	return query.execute(this, arguments == null ? new Vector() : arguments);
}
/**
 * Answers a new unit of work; under an active external transaction it is registered with it.
 */
public UnitOfWork acquireUnitOfWork() {
	UnitOfWork unitOfWork = new UnitOfWork(this);
	if ((getExternalTransactionController() != null) && getExternalTransactionController().hasActiveTransaction()) {
		getExternalTransactionController().registerSynchronizationListener(unitOfWork);
	}
	return unitOfWork;
}
/**
 * Deletes the object in a unit of work of its own.
 */
public void deleteObject(Object object) {
	UnitOfWork unitOfWork = new UnitOfWork(this);
	unitOfWork.deleteObject(object);
	unitOfWork.commitToDatabase();
	unitOfWork.mergeChangesIntoParent();
	unitOfWork.release();
}
protected Object[] getCacheEntry(Vector primaryKey, Descriptor descriptor) {
	Hashtable map = (Hashtable) identityMaps.get(descriptor.getRootDescriptor());
	return map == null ? null : (Object[]) map.get(primaryKey);
}
public Object getFromIdentityMap(Vector primaryKey, Class theClass) {
	Object[] entry = getCacheEntry(primaryKey, getDescriptor(theClass));
	return entry == null ? null : entry[0];
}
public void putInIdentityMap(Vector primaryKey, Object object, Descriptor descriptor) {
	Hashtable map = (Hashtable) identityMaps.get(descriptor.getRootDescriptor());
	if (map == null) {
		map = new Hashtable();
		identityMaps.put(descriptor.getRootDescriptor(), map);
	}
	map.put(primaryKey, new Object[] {object, null});
}
public void removeFromIdentityMap(Vector primaryKey, Descriptor descriptor) {
	Hashtable map = (Hashtable) identityMaps.get(descriptor.getRootDescriptor());
	if (map != null) {
		map.remove(primaryKey);
	}
}
/**
 * Keeps the wrapper beside the cached object of that key.
 */
public void setWrapper(Vector primaryKey, Class theClass, Object wrapper) {
	Object[] entry = getCacheEntry(primaryKey, getDescriptor(theClass));
	if (entry != null) {
		entry[1] = wrapper;
	}
}
/**
 * Writes the message, or the failure, to the session log when logging is on.
 */
public void log(String message, Accessor connection, Exception exception) {
	if (shouldLogMessages) {
		sessionLog.log(new SessionLogEntry(this, message, false, connection, exception));
	}
}
public void startOperationProfile(String operationName) {
	// No profiler is attached.
}
public void endOperationProfile(String operationName) {
	// No profiler is attached.
}
public Object handleException(RuntimeException exception) {
	throw exception;
}
public Descriptor getDescriptor(Class theClass) {
	return theClass == null ? null : (Descriptor) getDescriptors().get(theClass);
}
public Hashtable getDescriptors() {
	return project.getDescriptors();
}
public Project getProject() {
	return project;
}
public DatabasePlatform getPlatform() {
	return login.getPlatform();
}
public DatabaseAccessor getAccessor() {
	return accessor;
}
public DatabaseAccessor getSequenceAccessor() {
	return sequenceAccessor;
}
public DatabaseAccessor getCommitAccessor() {
	return commitAccessor;
}
/**
 * The session that owns the cache and that lazy relationships read through.
 */
public Session getRootSession() {
	return parent == null ? this : parent.getRootSession();
}
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public AbstractExternalTransactionController getExternalTransactionController() {
	return externalTransactionController;
}
public void setExternalTransactionController(AbstractExternalTransactionController controller) {
	externalTransactionController = controller;
}
public DefaultSessionLog getSessionLog() {
	return sessionLog;
}
public void setSessionLog(DefaultSessionLog log) {
	sessionLog = log;
}
public void logMessages() {
	shouldLogMessages = true;
}
public void dontLogMessages() {
	shouldLogMessages = false;
}
public void logout() {
}
public boolean isUnitOfWork() {
	return false;
}
public boolean isServerSession() {
	return false;
}
public boolean isClientSession() {
	return false;
}
public boolean isSessionBroker() {
	return false;
}
public boolean isRemoteSession() {
	return false;
}
public boolean isDatabaseSession() {
	return false;
}
}
