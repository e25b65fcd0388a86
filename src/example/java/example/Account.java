/*
 * Client view of an account entity: a read-only key, plus getters and setters for owner, balance
 * and linked customer.
 */
package example;

import javax.ejb.EJBLocalObject;

/**
 * Local interface of the sample account bean.
 */
public interface Account extends EJBLocalObject {
  public Integer getId();
  public String getOwner();
  public void setOwner(String owner);
  public double getBalance();
  public void setBalance(double balance);
  public Customer getCustomer();
  public void setCustomer(Customer customer);
}
