/*
 * Creates entity bean instances and converts between a bean's primary key fields and a separate
 * primary key object, using reflection over public fields. The constructor records whether the key
 * is a custom class (no single key field name in the metadata) and resolves matching Field arrays
 * once. createBeanUsingKey and createKeyUsingBean then copy values index by index between those
 * arrays. Subclasses supply the container-specific parts: contexts and remote or local EJB objects
 * for a bean.
 */
package com.branerio.integrator.internal.ejb.cmp;

import com.branerio.integrator.internal.ejb.cmp.api.BeanMetaData;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityContext;

public abstract class EJBFactory {
	protected PersistenceManagerBase persistenceManager = null;
	/**
	 * primaryKeyFields[i] on the key class and ejbPrimaryKeyFields[i] on the bean class are
	 * resolved from the same field name, so the two arrays must stay index-aligned; without a
	 * custom key only ejbPrimaryKeyFields[0] is used.
	 */
	protected Field[] primaryKeyFields;
	protected Field[] ejbPrimaryKeyFields;
	protected Class primaryKeyClass;
	protected boolean hasCustomPrimaryKey;
	
	protected BeanMetaData beanMetaData;

	public EJBFactory(PersistenceManagerBase manager, BeanMetaData beanMetaData) {
		setPersistenceManager(manager);
		setPrimaryKeyClass(beanMetaData.getPrimaryKeyClass());
		// Must run before initializePrimaryKeyFields, which reads this flag to decide which names
		// to look up and whether to resolve key-class fields.
		setHasCustomPrimaryKey(beanMetaData.getPrimaryKeyFieldName() == null);
		initializePrimaryKeyFields(beanMetaData);
		setBeanMetaData(beanMetaData);
	}

	public abstract EntityContext allocateContextIfRequired(WdiCmpEntity aWdiCmpEntity, EJBObject anEJBObject);

	public abstract EntityContext allocateContextIfRequired(WdiCmpEntity aWdiCmpEntity, EJBLocalObject aLocalObject);

	public abstract EJBObject allocateEJBObject(Object primaryKey, WdiCmpEntity aWdiCmpEntity);
	
	public abstract EJBLocalObject allocateEJBLocalObject(Object primaryKey, WdiCmpEntity aWdiCmpEntity);
	
	public WdiCmpEntity createBean() throws Exception {
		// newInstance needs an accessible no-argument constructor on the concrete bean class; each
		// bean receives the persistence manager before it is returned.
		WdiCmpEntity newWdiCmpEntity = (WdiCmpEntity) getBeanMetaData().getConcreteBeanClass().newInstance();

		setPersistenceManagerOn(newWdiCmpEntity);
		return newWdiCmpEntity;
	}

	public void setPersistenceManagerOn(WdiCmpEntity aBean) throws Exception{
		aBean.setPersistenceManagerWDI(getPersistenceManager());
	}
	public WdiCmpEntity createBeanUsingKey(Object primaryKey) throws Exception {
		Field[] primaryKeyFields = null;
		Field[] ejbPrimaryKeyFields = null;
		WdiCmpEntity newWdiCmpEntity = createBean();

		if (hasCustomPrimaryKey()) {
			primaryKeyFields = getPrimaryKeyFields();
			ejbPrimaryKeyFields = getEjbPrimaryKeyFields();
			for (int count = 0; count < ejbPrimaryKeyFields.length; count++) {
				// Example: a key class with public fields id and region yields bean.id = key.id
				// and bean.region = key.region.
				ejbPrimaryKeyFields[count].set(newWdiCmpEntity, primaryKeyFields[count].get(primaryKey));
			}
		} else {
			ejbPrimaryKeyFields = getEjbPrimaryKeyFields();
			// With a simple key, the key object itself becomes the value of the bean's single key
			// field.
			ejbPrimaryKeyFields[0].set(newWdiCmpEntity, primaryKey);
		}

		return newWdiCmpEntity;
	}
	public Object createKeyUsingBean(WdiCmpEntity bean) throws Exception {
		Object newPrimaryKey = null;
		Field[] primaryKeyFields = null;
		Field[] ejbPrimaryKeyFields = null;

		if (hasCustomPrimaryKey()) {
			// The custom key class needs an accessible no-argument constructor for newInstance.
			newPrimaryKey = getPrimaryKeyClass().newInstance();
			primaryKeyFields = getPrimaryKeyFields();
			ejbPrimaryKeyFields = getEjbPrimaryKeyFields();
			for (int count = 0; count < ejbPrimaryKeyFields.length; count++) {
				primaryKeyFields[count].set(newPrimaryKey, ejbPrimaryKeyFields[count].get(bean));
			}
		} else {
			ejbPrimaryKeyFields = getEjbPrimaryKeyFields();
			// Reverse of the simple case in createBeanUsingKey: the value of the bean's key field
			// is returned as the key.
			newPrimaryKey = ejbPrimaryKeyFields[0].get(bean);
		}

		return newPrimaryKey;
	}

	protected PersistenceManagerBase getPersistenceManager(){
		return persistenceManager;
	}
	public abstract EJBObject getEJBObjectFor(WdiCmpEntity aWdiCmpEntity);
	public abstract EJBLocalObject getEJBLocalObjectFor(WdiCmpEntity aWdiCmpEntity);
	protected Field[] getEjbPrimaryKeyFields() {
		return ejbPrimaryKeyFields;
	}
	protected Class getPrimaryKeyClass() {
		return primaryKeyClass;
	}
	protected Field[] getPrimaryKeyFields() {
		return primaryKeyFields;
	}
	public boolean hasCustomPrimaryKey() {
		return hasCustomPrimaryKey;
	}
	protected void initializePrimaryKeyFields(BeanMetaData beanMetaData) {
		try {
			Class pkClass = beanMetaData.getPrimaryKeyClass();
			Class concreteBeanClass = beanMetaData.getConcreteBeanClass();

			Field[] newPrimaryKeyFields = null;
			Field[] newEjbPrimaryKeyFields = null;
			// getField finds only public fields, including inherited ones, so every key name must
			// be a public field on the bean class and, for a custom key, on the key class.
			int size = getPrimaryKeyFieldNames(beanMetaData).size();
			int count = 0;
			
			newPrimaryKeyFields = new Field[size];
			newEjbPrimaryKeyFields = new Field[size];

			Iterator it = getPrimaryKeyFieldNames(beanMetaData).iterator();

			while (it.hasNext()) {
				String fieldName = (String) it.next();
				// For a simple key, the key-class array keeps null entries, which the copy methods
				// here never read.
				if (hasCustomPrimaryKey()) {
					newPrimaryKeyFields[count] = pkClass.getField(fieldName);
				}
				newEjbPrimaryKeyFields[count] = concreteBeanClass.getField(fieldName);
				count++;
			}
			setPrimaryKeyFields(newPrimaryKeyFields);
			setEjbPrimaryKeyFields(newEjbPrimaryKeyFields);
		} catch (NoSuchFieldException noEx) {
			// A name missing from either class is reported through EJBExceptionFactory together
			// with the bean's remote interface class.
			throw EJBExceptionFactory.errorUsingPrimaryKey(beanMetaData.getRemoteInterfaceClass(), noEx);
		}
	}

	private Collection getPrimaryKeyFieldNames(BeanMetaData metaData) {
		Vector vector = new Vector();
		if (hasCustomPrimaryKey()) {
			// getFields lists the key class's public fields; apart from the excluded name, which
			// is matched case-insensitively, each one must also exist on the bean class.
			Field[] primaryKeyFields = metaData.getPrimaryKeyClass().getFields();

			for (int i = 0; i < primaryKeyFields.length; i++) {
				String fieldName = primaryKeyFields[i].getName();
// Don't add the temporary field.
				if(!fieldName.equalsIgnoreCase("_someRejectedName")){
					vector.add(fieldName);
				}
			}
			return vector;
		} else {
			// A simple key contributes only the metadata's single field name.
			vector.add(metaData.getPrimaryKeyFieldName());
			return vector;
		}
	}
	protected void setPersistenceManager(PersistenceManagerBase aPersistenceManager){
		persistenceManager = aPersistenceManager;
	}
	protected void setEjbPrimaryKeyFields(Field[] newEjbPrimaryKeyFields) {
		ejbPrimaryKeyFields = newEjbPrimaryKeyFields;
	}
	protected void setHasCustomPrimaryKey(boolean newHasCustomPrimaryKey) {
		hasCustomPrimaryKey = newHasCustomPrimaryKey;
	}
	protected void setPrimaryKeyClass(Class newPrimaryKeyClass) {
		primaryKeyClass = newPrimaryKeyClass;
	}
	protected void setPrimaryKeyFields(Field[] newPrimaryKeyFields) {
		primaryKeyFields = newPrimaryKeyFields;
	}
	public void setBeanMetaData(BeanMetaData beanMetaData) {
		this.beanMetaData = beanMetaData;
	}
	public BeanMetaData getBeanMetaData() {
		return beanMetaData;
	}
}
