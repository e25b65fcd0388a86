/*
 * Converts between entity bean instances and their remote EJBObject wrappers for one bean type,
 * using the EJBFactory held by the parent policy. wrapObject reuses the factory's EJBObject for a
 * bean or allocates one from a primary key derived from the bean, while unwrapObject passes
 * anything that is not an EJBObject through unchanged.
 */
package com.branerio.integrator.internal.ejb.cmp;

import com.branerio.integrator.internal.ejb.cmp.api.BeanMetaData;
import com.branerio.integrator.publicinterface.Session;

import javax.ejb.EJBObject;

public class CmpRemoteWrapperPolicy extends CmpWrapperPolicy {
	protected CmpRemoteWrapperPolicy() {
		super();
	}

	public CmpRemoteWrapperPolicy(BeanMetaData metaData, EJBFactory ejbFactory) {
		super(metaData, ejbFactory);
		// isWrapped compares objects against this class exactly.
		setWrapperClass(metaData.getRemoteImplClass());
	}

	/**
	 * The technique for unwrapping the EJB object of an EJB....
	 */
	public Object unwrapObject(Object object, Session session) {
		if ((object != null) && (object instanceof EJBObject)) {
			return (WdiCmpEntity) super.unwrapObject(object, session);
		}
		return object;
	}

	public Object wrapObject(Object object, Session session) {
		if ((object != null) && (!(object instanceof EJBObject))) {
			WdiCmpEntity bean = (WdiCmpEntity) object;
			EJBObject ejbObject = getEJBFactory().getEJBObjectFor(bean);
			if (ejbObject == null) {
				Object primaryKey = null;
				try {
					// No EJBObject exists for this bean yet, so its key is built from the bean's
					// fields, and any failure is rethrown through EJBExceptionFactory.
					primaryKey = getEJBFactory().createKeyUsingBean(bean);
				} catch (Exception e) {
					throw EJBExceptionFactory.errorUsingPrimaryKey(e);
				}
				ejbObject = getEJBFactory().allocateEJBObject(primaryKey, bean);
			}
			return ejbObject;
		}
		return object;
	}

}
