package com.branerio.integrator.ejb;

import com.branerio.integrator.exceptions.ValidationException;
import com.branerio.integrator.mappings.DatabaseMapping;
import com.branerio.integrator.publicinterface.Descriptor;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.queryframework.ReadObjectQuery;

import java.util.Enumeration;
import java.util.Vector;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;

/**
 * Wraps entity beans in their EJB objects; unwrapping reads the bean of the EJB object's key.
 */
public class EJBWrapperPolicy {
	protected Descriptor descriptor;
	protected boolean hasCustomPrimaryKey;

public EJBWrapperPolicy() {
	super();
}
public Descriptor getDescriptor() {
	return descriptor;
}
public void setDescriptor(Descriptor descriptor) {
	this.descriptor = descriptor;
}
public void setHasCustomPrimaryKey(boolean hasCustomPrimaryKey) {
	this.hasCustomPrimaryKey = hasCustomPrimaryKey;
}
public boolean isWrapped(Object object) {
	return (object instanceof EJBObject) || (object instanceof EJBLocalObject);
}
/**
 * Answers the bean of a remote EJB object, from the cache or else read by its key.
 */
public Object unwrapObject(Object object, Session session) {
	if (!(object instanceof EJBObject)) {
		return object;
	}
	Object primaryKey;
	try {
		primaryKey = ((EJBObject) object).getPrimaryKey();
	} catch (Exception exception) {
		return session.handleException(ValidationException.ejbContainerExceptionRaised(exception));
	}
	Object template = buildBeanFromPrimaryKey(primaryKey, session);
	Vector key = getDescriptor().getObjectBuilder().extractPrimaryKeyFromObject(template, session);
	Object bean = session.getFromIdentityMap(key, getDescriptor().getJavaClass());
	if (bean == null) {
		ReadObjectQuery query = new ReadObjectQuery(template);
		query.setShouldUseWrapperPolicy(false);
		bean = session.executeQuery(query);
	}
	return bean;
}
/**
 * Answers a new bean whose key attributes hold the key: the key itself, or the same-named public
 * fields of a custom key class.
 */
public Object buildBeanFromPrimaryKey(Object primaryKey, Session session) {
	Object bean = getDescriptor().getInstantiationPolicy().buildNewInstance();
	Enumeration mappings = getDescriptor().getObjectBuilder().getPrimaryKeyMappings().elements();
	try {
		while (mappings.hasMoreElements()) {
			DatabaseMapping mapping = (DatabaseMapping) mappings.nextElement();
			Object value = hasCustomPrimaryKey ? primaryKey.getClass().getField(mapping.getAttributeName()).get(primaryKey) : primaryKey;
			mapping.setAttributeValueInObject(bean, value);
		}
	} catch (Exception exception) {
		return session.handleException(ValidationException.ejbContainerExceptionRaised(exception));
	}
	return bean;
}
}
