/*
 * Describes one bean for a PersistenceManager: its name, abstract and concrete classes, each
 * interface with its implementation class, primary key class and field, container-managed field
 * names, and environment map.
 */
package com.branerio.integrator.internal.ejb.cmp.api;

import java.util.Collection;
import java.util.Map;

public interface BeanMetaData {
 
  public String getBeanName();
  
  public Class getAbstractBeanClass();  
  public Class getConcreteBeanClass();  
  
  public Class getRemoteInterfaceClass();  
  public Class getRemoteImplClass();
  public Class getLocalInterfaceClass();  
  public Class getLocalImplClass();
  public Class getHomeInterfaceClass();
  public Class getHomeImplClass();
  public Class getLocalHomeInterfaceClass();
  public Class getLocalHomeImplClass();

  public Class getPrimaryKeyClass();
  public String getPrimaryKeyFieldName();
  public Collection getContainerManagedFieldNames();
  
  public Map getEnvironment();
  
}
