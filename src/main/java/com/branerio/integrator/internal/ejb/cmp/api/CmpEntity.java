/*
 * Entity bean contract exposing its primary key and entity context.
 */
package com.branerio.integrator.internal.ejb.cmp.api;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

public interface CmpEntity extends EntityBean {
  public Object getPrimaryKeyWDI();
  public EntityContext getEntityContextWDI();
}
