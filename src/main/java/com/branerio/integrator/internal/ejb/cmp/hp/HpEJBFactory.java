/*
 * Builds EJB objects for this platform through the remote or local home given at construction.
 * Before the home builds an object, the factory stamps the primary key on the entity. It also
 * gives the entity an entity context from the persistence manager's home when the entity has none.
 * Key creation writes the new key into the bean as well. Lookups of an existing EJB object for an
 * entity always return null here.
 */
package com.branerio.integrator.internal.ejb.cmp.hp;

import com.branerio.integrator.internal.ejb.cmp.CmpOutputLog;
import com.branerio.integrator.internal.ejb.cmp.EJBExceptionFactory;
import com.branerio.integrator.internal.ejb.cmp.EJBFactory;
import com.branerio.integrator.internal.ejb.cmp.PersistenceManagerBase;
import com.branerio.integrator.internal.ejb.cmp.WdiCmpEntity;
import com.branerio.integrator.internal.ejb.cmp.api.BeanMetaData;
import com.branerio.integrator.internal.ejb.cmp.api.Home;

import java.rmi.RemoteException;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityContext;

public class HpEJBFactory extends EJBFactory {
	protected Home remoteHome;
	protected Home localHome;

public HpEJBFactory(PersistenceManagerBase manager, BeanMetaData metadata, Home remoteHome, Home localHome) {
	super(manager, metadata);

	this.setRemoteHome(remoteHome);
	this.setLocalHome(localHome);
}

public HpPersistenceManager getHpPersistenceManager() {
	return (HpPersistenceManager)getPersistenceManager();
}

public Object createKeyUsingBean(WdiCmpEntity bean) 
	throws Exception {

	Object key = super.createKeyUsingBean(bean);

	// The key computed by the superclass is stored on the bean before it is returned, so the bean
	// and the caller hold the same key.
	bean.setPrimaryKeyWDI(key);

	return key;
}
/**
 * Allocates and assigns a new entity context if the entity has none yet.
 * @return the new context, or null if the entity already had one
 */
public EntityContext allocateContextIfRequired(WdiCmpEntity wdiEntity, EJBObject ejbObject) {
	// A non-null context means the entity is already set up; in that case null is returned and
	// nothing changes.
	if (wdiEntity.getEntityContextWDI() != null)
		return null;

	EntityContext newContext = getHpPersistenceManager().getHome().allocateEntityContext();
	try {
		// setEntityContext runs before the context is recorded in the entity's own field. If it
		// throws, getEntityContextWDI stays null and isOriginal is not set, so a later call
		// allocates again.
		wdiEntity.setEntityContext(newContext);
		wdiEntity.setIsOriginalWDI(true);
	} catch (RemoteException e) {
		throw EJBExceptionFactory.lifeCycleRemoteException(wdiEntity.getClass().getName(), "setEntityContext()", e);
	}

	wdiEntity.setEntityContextWDI(newContext);

	return newContext;
}

public EntityContext allocateContextIfRequired(WdiCmpEntity wdiEntity, EJBLocalObject ejbObject) {
	// The local object argument is ignored. Casting null to EJBObject picks the other overload, so
	// both overloads share one path.
	return allocateContextIfRequired(wdiEntity, (EJBObject)null);
}

public EJBObject allocateEJBObject(Object primaryKey, WdiCmpEntity wdiEntity) {
	CmpOutputLog.getLog().debug("allocateEJBObject",primaryKey,wdiEntity);

	// The key is set before any context allocation and before the home builds the object from this
	// entity.
	wdiEntity.setPrimaryKeyWDI(primaryKey);

	allocateContextIfRequired(wdiEntity, (EJBObject)null);

	// Requires a remote home; the local variant below uses the local home instead.
	return getRemoteHome().allocateEjbObject(wdiEntity);
}

public EJBLocalObject allocateEJBLocalObject(Object primaryKey, WdiCmpEntity wdiEntity) {
	CmpOutputLog.getLog().debug("allocateEJBLocalObject",primaryKey,wdiEntity);

	wdiEntity.setPrimaryKeyWDI(primaryKey);

	allocateContextIfRequired(wdiEntity, (EJBLocalObject)null);

	return getLocalHome().allocateEjbLocalObject(wdiEntity);
}

public EJBObject getEJBObjectFor(WdiCmpEntity wdiEntity) {
	return null;
}

public EJBLocalObject getEJBLocalObjectFor(WdiCmpEntity wdiEntity) {
	return null;
}

protected Home getRemoteHome() {
	return remoteHome;
}

private void setRemoteHome(Home newRemoteHome) {
	remoteHome = newRemoteHome;
}

protected Home getLocalHome() {
	return localHome;
}

private void setLocalHome(Home newLocalHome) {
	localHome = newLocalHome;
}
}
