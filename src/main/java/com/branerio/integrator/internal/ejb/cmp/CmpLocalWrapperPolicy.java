package com.branerio.integrator.internal.ejb.cmp;

import com.branerio.integrator.ejb.EJBWrapperPolicy;
import com.branerio.integrator.exceptions.ValidationException;
import com.branerio.integrator.internal.ejb.cmp.api.BeanMetaData;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.queryframework.DatabaseQuery;
import com.branerio.integrator.queryframework.ReadObjectQuery;

import java.util.Vector;

import javax.ejb.EJBLocalObject;

/**
 * <p>
 * <b>Purpose:</b> This class defines the wrappering policy for CMP entity beans accessed through
 * local interfaces. Beans are wrapped in their EJB local objects and unwrapped by way of the
 * local object's primary key.
 * <p>
 * <b>Responsibilities:</b>
 * <ul>
 * <li> Wrap beans in EJB local objects and unwrap local objects back to beans.
 * </ul>
 */
public class CmpLocalWrapperPolicy extends CmpWrapperPolicy {

    protected CmpLocalWrapperPolicy() {
        super();
    }


public CmpLocalWrapperPolicy(BeanMetaData beanMetaData, EJBFactory ejbFactory) {
    super(beanMetaData, ejbFactory);

	// Wrapped objects are instances of the bean's local implementation class.
	setWrapperClass(beanMetaData.getLocalImplClass());
}
/**
 * INTERNAL
 * Prepare the given object to be return by a query.
 * This is to unwrap a wrapped object into its bean.
 */
public Object unwrapObject(Object object, Session session) {
	// Null and anything other than an EJB local object, such as an already unwrapped bean, pass
	// through unchanged.
	if ((object == null) || !(object instanceof EJBLocalObject)) {
		return object;
	}

	session.startOperationProfile("wrapping");

	Object pk = null;
    try {
        pk = ((EJBLocalObject)object).getPrimaryKey();
    } catch (Exception exception) {
        session.endOperationProfile("wrapping");
        return session.handleException(ValidationException.ejbContainerExceptionRaised(exception));
    }

    Object sourceObject = buildBeanFromPrimaryKey(pk, session);

    // A bean is built from the local object's key only so that the descriptor can extract the
    // primary key Vector used by the identity map.
    Vector primaryKey = getDescriptor().getObjectBuilder().extractPrimaryKeyFromObject(sourceObject, session);

    // Look in the identity map first, and read from the database only if not found.
    Object targetObject = session.getFromIdentityMap(primaryKey, getDescriptor().getJavaClass());
    if (targetObject == null)
    {
        DatabaseQuery databaseQuery = new ReadObjectQuery(sourceObject);
        // The wrapper policy is turned off so the read returns the bean itself rather than
        // wrapping it again.
        databaseQuery.setShouldUseWrapperPolicy(false);
        targetObject = session.executeQuery(databaseQuery);
    }

    // Register the local object as the wrapper for this primary key.
    session.setWrapper(primaryKey, sourceObject.getClass(), object);

    session.endOperationProfile("wrapping");

    return targetObject;
}
/**
 * INTERNAL
 * Prepare the given object to be placed in the object cache.
 * This is the object that is sent to the client, it is the local interface of the bean.
 */
public Object wrapObject(Object object, Session session) {
	// Null and existing local objects are returned as they are, so wrapping the same object twice
	// yields the same result.
	if ((object == null) || (object instanceof EJBLocalObject)) {
		return object;
	}

    WdiCmpEntity bean = (WdiCmpEntity)object;
    // An existing local object for this bean is reused. Otherwise a key is built from the bean and
    // a new local object is allocated, and a key failure surfaces as an EJB exception.
    EJBLocalObject remote = getEJBFactory().getEJBLocalObjectFor(bean);
    if (remote == null) {
        Object primaryKey = null;
        try {
            primaryKey = getEJBFactory().createKeyUsingBean(bean);
        }catch (Exception exception) {
            throw EJBExceptionFactory.errorUsingPrimaryKey(exception);
        }
        remote = getEJBFactory().allocateEJBLocalObject(primaryKey, bean);
    }

    return remote;
}
}
