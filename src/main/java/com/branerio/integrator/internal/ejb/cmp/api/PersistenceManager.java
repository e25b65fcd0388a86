/*
 * Persistence back end for CMP beans. It writes generated implementation source to a Writer and
 * deploys against a BeanMetaData with remote and local Home objects. It then serves home, finder,
 * create, remove and transaction-binding calls, which take reflected Method objects with argument
 * arrays. Undeploy and shutdown release it.
 */
package com.branerio.integrator.internal.ejb.cmp.api;

import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

public interface PersistenceManager {
  public void codeGenerateEJBImpl(BeanMetaData bmd, ClassLoader loader, String suffix, Writer out);
  public void deployEJB(BeanMetaData bmd, ClassLoader loader, Home remoteHome, Home localHome);
  public void undeployEJB();
  public Object invokeHomeMethod(Method method, Object[] methodParams);
  public CmpEntity findByPrimaryKey(Object primaryKey) throws FinderException, ObjectNotFoundException;
  public Object invokeFindOne(Method method, Object[] methodParams) throws FinderException, ObjectNotFoundException;
  public Collection invokeFindMany(Method method, Object[] methodParams) throws FinderException;
  public CmpEntity createEJB(Method createMethod, Object[] createParams) throws CreateException;
  public void removeEJB(Object primaryKey) throws RemoveException;
  public CmpEntity bindToTransaction(Object primaryKey);
  public void shutDown();
}
