/*
 * Client view for savings accounts; create adds a rate to owner and balance and maps to the
 * three-argument ejbCreate.
 */
package example;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the sample savings account bean.
 */
public interface SavingsAccountHome extends EJBLocalHome {
  public SavingsAccount create(String owner, double balance, double rate) throws CreateException;
  public SavingsAccount findByPrimaryKey(Integer id) throws FinderException;
  public Collection findAll() throws FinderException;
}
