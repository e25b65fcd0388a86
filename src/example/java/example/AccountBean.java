package example;

import java.util.Collection;
import java.util.Vector;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

/**
 * Sample CMP bean: an account keyed by a sequence number, with ejbSelects and a home method. Its
 * lifecycle callbacks are recorded in calls.
 */
public abstract class AccountBean implements EntityBean {

  /** The callbacks that ran, as "ejbStore 101", for tests to observe. */
  public static Vector calls = new Vector();

  public abstract Integer getId();
  public abstract void setId(Integer id);
  public abstract String getOwner();
  public abstract void setOwner(String owner);
  public abstract double getBalance();
  public abstract void setBalance(double balance);
  public abstract Customer getCustomer();
  public abstract void setCustomer(Customer customer);

  public abstract Collection ejbSelectOwners() throws FinderException;
  public abstract Collection ejbSelectRich(double minimum) throws FinderException;

  public Integer ejbCreate(String owner, double balance) {
    setOwner(owner);
    setBalance(balance);
    return null;
  }
  public void ejbPostCreate(String owner, double balance) { }

  public int ejbHomeCountOwners() throws FinderException {
    return ejbSelectOwners().size();
  }

  public void setEntityContext(EntityContext context) { }
  public void unsetEntityContext() { }
  public void ejbActivate() { calls.add("ejbActivate " + getId()); }
  public void ejbPassivate() { calls.add("ejbPassivate " + getId()); }
  public void ejbLoad() { calls.add("ejbLoad " + getId()); }
  public void ejbStore() { calls.add("ejbStore " + getId()); }
  public void ejbRemove() { calls.add("ejbRemove " + getId()); }
}
