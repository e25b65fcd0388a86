/*
 * Container-facing side of a CMP entity, adding setters for its persistence manager, entity
 * context and primary key plus an original flag.
 */
package com.branerio.integrator.internal.ejb.cmp;

import com.branerio.integrator.internal.ejb.cmp.api.CmpEntity;

import javax.ejb.EntityContext;

public interface WdiCmpEntity extends CmpEntity {
  public PersistenceManagerBase getPersistenceManagerWDI();
  public void setPersistenceManagerWDI(PersistenceManagerBase pm); 
  public void setEntityContextWDI(EntityContext entityContext); 
  public void setPrimaryKeyWDI(Object key); 
  public boolean isOriginalWDI(); 
  public void setIsOriginalWDI(boolean isOriginal); 
}
