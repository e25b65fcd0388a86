/*
 * Client view for creating customers with an explicit id and finding them by key or all at once.
 */
package example;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the sample customer bean.
 */
public interface CustomerHome extends EJBLocalHome {
  public Customer create(Integer id, String name) throws CreateException;
  public Customer findByPrimaryKey(Integer id) throws FinderException;
  public Collection findAll() throws FinderException;
}
