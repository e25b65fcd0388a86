/*
 * Declares how clients create and look up accounts. ExampleHome dispatches each call by its name:
 * create goes to the bean's ejbCreate, find... goes to the matching ejbFind... method, and any
 * other name, such as countOwners, goes to ejbHomeCountOwners.
 */
package example;

import com.branerio.integrator.queryframework.DatabaseQuery;

import java.util.Collection;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the sample account bean: named and dynamic finders and a home method.
 */
public interface AccountHome extends EJBLocalHome {
  public Account create(String owner, double balance) throws CreateException;
  public Account findByPrimaryKey(Integer id) throws FinderException;
  public Collection findAll() throws FinderException;
  public Collection findByOwner(String owner) throws FinderException;
  /**
   * Returns one Account rather than a Collection, so ExampleHome takes its single-key finder path.
   */
  public Account findByMinimumBalance(double minimum) throws FinderException;
  /**
   * Dynamic finders take the query text and its arguments from the caller; they map to ejbFind...
   * methods exactly as the named finders do.
   */
  public Account findOneByEJBQL(String ejbql, Vector args) throws FinderException;
  public Collection findManyByEJBQL(String ejbql, Vector args) throws FinderException;
  public Account findOneBySQL(String sql, Vector args) throws FinderException;
  public Collection findManyBySQL(String sql) throws FinderException;
  public Collection findManyBySQL(String sql, Vector args) throws FinderException;
  public Account findOneByQuery(DatabaseQuery query) throws FinderException;
  public Collection findManyByQuery(DatabaseQuery query, Vector args) throws FinderException;
  public int countOwners() throws FinderException;
}
