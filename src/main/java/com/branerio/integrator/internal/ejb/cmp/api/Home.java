/*
 * Container services handed to PersistenceManager.deployEJB as remote and local homes: transaction
 * manager, allocation of EJB objects and entity contexts, and an accessibility flag per primary
 * key.
 */
package com.branerio.integrator.internal.ejb.cmp.api;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityContext;
import javax.transaction.TransactionManager;

public interface Home {
  public TransactionManager getTransactionManager();
  public EJBObject allocateEjbObject(CmpEntity entityBean);
  public EJBLocalObject allocateEjbLocalObject(CmpEntity entityBean);
  public EntityContext allocateEntityContext();
  public boolean isAccessible(Object primaryKey);
  public void setAccessible(Object primaryKey, boolean isAccessible);
}
