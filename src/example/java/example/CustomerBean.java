/*
 * Abstract CMP bean for customers, with its accessors left to the concrete class generated from
 * it. Unlike accounts, the caller supplies the key in ejbCreate, and every lifecycle callback is
 * empty.
 */
package example;

import java.util.Collection;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/**
 * Sample CMP bean: a customer keyed by id, owning its accounts.
 */
public abstract class CustomerBean implements EntityBean {

  public abstract Integer getId();
  public abstract void setId(Integer id);
  public abstract String getName();
  public abstract void setName(String name);
  public abstract Collection getAccounts();
  public abstract void setAccounts(Collection accounts);

  /**
   * Stores the caller's id as the key; it returns null, as CMP ejbCreate methods do.
   */
  public Integer ejbCreate(Integer id, String name) {
    setId(id);
    setName(name);
    return null;
  }
  public void ejbPostCreate(Integer id, String name) { }

  public void setEntityContext(EntityContext context) { }
  public void unsetEntityContext() { }
  public void ejbActivate() { }
  public void ejbPassivate() { }
  public void ejbLoad() { }
  public void ejbStore() { }
  public void ejbRemove() { }
}
