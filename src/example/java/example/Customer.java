package example;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * Local interface of the sample customer bean.
 */
public interface Customer extends EJBLocalObject {
  public Integer getId();
  public String getName();
  public void setName(String name);
  public Collection getAccounts();
  public void setAccounts(Collection accounts);
}
