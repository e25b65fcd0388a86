/*
 * Base wrapper policy for container-managed entity beans, holding the EJBFactory and the wrapper
 * class used to recognise wrapped objects. The public constructor copies the factory's
 * custom-primary-key flag into the inherited policy state. Subclasses set the wrapper class, as
 * the remote policy does with the bean's remote implementation class.
 */
package com.branerio.integrator.internal.ejb.cmp;

import com.branerio.integrator.descriptors.WrapperPolicy;
import com.branerio.integrator.ejb.EJBWrapperPolicy;
import com.branerio.integrator.internal.ejb.cmp.api.BeanMetaData;
import com.branerio.integrator.internal.helper.Helper;
import com.branerio.integrator.publicinterface.Session;

import javax.ejb.EntityBean;

public class CmpWrapperPolicy extends EJBWrapperPolicy implements WrapperPolicy {
	protected EJBFactory ejbFactory = null;
	protected Class wrapperClass;
	
	protected CmpWrapperPolicy() {
		super();
	}
	public CmpWrapperPolicy(BeanMetaData beanMetaData, EJBFactory anEJBFactory) {
		super();
		setEJBFactory(anEJBFactory);
		setHasCustomPrimaryKey(anEJBFactory.hasCustomPrimaryKey());
	}
	protected EJBFactory getEJBFactory() {
		return ejbFactory;
	}
	public java.lang.Class getWrapperClass() {
		return wrapperClass;
	}
	public void initialize(com.branerio.integrator.publicinterface.Session session) {
		// Nothing to do here.

		Helper.toDo("Do we need to initialize anything?");
	}
	/**
	 * Answers true if the instance can be traversed by visitor
	 * false if it should not be traversed.
	 */

	public boolean isTraversable() {
		Helper.toDo("Return false for now.");
		return false;
	}
	/**
	 * Returns whether or not the passed instance is wrapped.
	 */
	public boolean isWrapped(Object wrappedObject) {

		// The wrapper class is matched exactly, so a subclass of it passes only if the inherited
		// check accepts it; a null argument throws NullPointerException.
		return (wrappedObject.getClass() == getWrapperClass())

			|| super.isWrapped(wrappedObject);
	}
	protected void setEJBFactory(EJBFactory anEJBFactory) {
		ejbFactory = anEJBFactory;
	}

	public void setWrapperClass(Class aWrapperClass) {
		wrapperClass = aWrapperClass;
	}
	public Object unwrapObject(Object object, Session session) {
		// The cast makes any unwrapped result that is not an EntityBean fail with
		// ClassCastException.
		return (EntityBean) super.unwrapObject(object, session);
	}

	public Object wrapObject(Object object, Session session) {
		return null;
	}

}
