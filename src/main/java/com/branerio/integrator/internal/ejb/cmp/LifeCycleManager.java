package com.branerio.integrator.internal.ejb.cmp;

import com.branerio.integrator.descriptors.DescriptorEventAdapter;
import com.branerio.integrator.publicinterface.DescriptorEvent;

import java.rmi.RemoteException;

import javax.ejb.EntityBean;

/**

 * This class should not be used outside of the EJB runtime.
 * Maps events relevent to the lifecycle of beans to their implementation class.
 */
public class LifeCycleManager extends DescriptorEventAdapter {
  /** Holds root class to use in the system. */
  protected PersistenceManagerBase persistenceManager = null;

  /**
   * Construct using persistence manager.
   */
  public LifeCycleManager(PersistenceManagerBase persistenceManager) {
    super();
    this.setPersistenceManager(persistenceManager);
  }

  /**
   * Return the associated persistence manager.
   */
  protected PersistenceManagerBase getPersistenceManager() {
    return persistenceManager;
  }

  /**
   * Set the assocated persistence manager.
   */
  protected void setPersistenceManager(PersistenceManagerBase aPersistenceManager) {
    persistenceManager = aPersistenceManager;
  }

  /**
   * Invoke ejbActivate and ejbLoad on bean for post clone.
   */
  public void postClone(DescriptorEvent event) {
    EntityBean bean = (EntityBean) event.getObject();
    try {
      // The clone is treated as a freshly activated instance, so ejbActivate runs before ejbLoad
      // reads its state.
      bean.ejbActivate();
      bean.ejbLoad();
    } catch (RemoteException exception) {
      throw EJBExceptionFactory.lifeCycleRemoteException(bean.getClass().getName(), "ejbLoad()", exception);
    }
  }

  /**
   * Invoke ejbPassivate on bean for post merge.
   */
  public void postMerge(DescriptorEvent event) {
    EntityBean bean = (EntityBean) event.getObject();
    try {
      // The merged copy is done with, so it is passivated.
      bean.ejbPassivate();
    } catch (RemoteException exception) {
      throw EJBExceptionFactory.lifeCycleRemoteException(bean.getClass().getName(), "ejbLoad()", exception);
    }
  }

  /**
   * Invoke ejbStore on bean, for pre write.
   */
  public void preWrite(DescriptorEvent event) {
    EntityBean bean = (EntityBean) event.getObject();

    try {
      // ejbStore runs before the write, so any field changes the bean makes there are included in
      // what is written.
      bean.ejbStore();
    } catch (java.rmi.RemoteException remoteException) {
      throw EJBExceptionFactory.lifeCycleRemoteException(bean.getClass().getName(), "ejbStore()", remoteException);
    }
  }

  /**
   * Allocate an entity context for the newly built bean if required.
   */
  public void postBuild(DescriptorEvent event) {
    WdiCmpEntity bean = (WdiCmpEntity) event.getObject();
    // No EJBObject is passed; whether a context is allocated is left to the factory.
    getPersistenceManager().getEJBFactory().allocateContextIfRequired(bean, (javax.ejb.EJBObject)null);
  }
}
