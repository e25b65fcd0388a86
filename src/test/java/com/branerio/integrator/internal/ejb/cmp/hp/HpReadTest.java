/*
 * Reads the seeded rows through the persistence managers of the shared licensed deployment,
 * outside transactions. It checks primary-key and find-all lookups, relationship fields, the
 * savings subclass chosen by its class indicator, the non-synchronized client session and SQL
 * logging. setUp reuses the deployed container and reseeds the rows with the helper from
 * HpDeployTest, so the keys A, C and S exist in every test.
 */
package com.branerio.integrator.internal.ejb.cmp.hp;

import static com.branerio.integrator.internal.ejb.cmp.hp.HpDeployTest.*;
import static org.junit.Assert.*;

import com.branerio.integrator.internal.ejb.cmp.CmpOutputLog;
import com.branerio.integrator.internal.ejb.cmp.WdiCmpEntity;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.sessions.DefaultSessionLog;

import example.Account;
import example.AccountBean;
import example.Customer;
import example.CustomerBean;
import example.ExampleContainer;
import example.SavingsAccountBean;

import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.junit.Before;
import org.junit.Test;

/** Reads on the shared deployment, outside transactions. */
public class HpReadTest {
  ExampleContainer c;

  @Before
  public void setUp() throws Exception {
    c = LicensedEnvironment.deployedContainer();
    rows(c);
  }

  HpPersistenceManager pm(String bean) {
    return c.getPersistenceManager(bean);
  }

  Collection findAll() throws Exception {
    // Calls the generated ejbFindAll through the manager; the result holds primary keys, which
    // findAllReturnsEveryKey compares with the table's ids.
    return pm("Account").invokeFindMany(c.getMetaData("Account").concreteBean.getMethod("ejbFindAll"), new Object[0]);
  }

  @Test
  public void findByPrimaryKeyBuildsTheBeanFromItsRowAndCachesIt() throws Exception {
    AccountBean bean = (AccountBean) pm("Account").findByPrimaryKey(A);
    assertEquals(c.getMetaData("Account").concreteBean, bean.getClass());
    assertEquals(A, bean.getId());
    assertEquals("T4", bean.getOwner());
    assertEquals(44.0, bean.getBalance(), 0);
    // The entity context is a proxy whose handler is the Account home.
    assertSame(c.getHome("Account"), Proxy.getInvocationHandler(((WdiCmpEntity) bean).getEntityContextWDI()));
    // A second lookup returns the same cached instance.
    assertSame(bean, pm("Account").findByPrimaryKey(A));
    try {
      pm("Account").findByPrimaryKey(null);
      fail();
    } catch (FinderException e) {
      // A null key raises a plain FinderException, not a subclass such as ObjectNotFoundException.
      assertEquals(FinderException.class, e.getClass());
    }
    try {
      // 4499 has no row, so the more specific ObjectNotFoundException is expected.
      pm("Account").findByPrimaryKey(Integer.valueOf(4499));
      fail();
    } catch (ObjectNotFoundException e) {
    }
  }

  @Test
  public void findAllReturnsEveryKey() throws Exception {
    Set keys = new HashSet();
    // The expected keys are read straight from the table, so rows from other tests are counted
    // too.
    try (Connection k = c.getDataSource().getConnection(); ResultSet rs = k.createStatement().executeQuery("SELECT ID FROM ACCOUNT")) {
      while (rs.next()) keys.add(rs.getInt(1));
    }
    Collection found = findAll();
    assertEquals(keys.size(), found.size());
    assertEquals(keys, new HashSet(found));
  }

  @Test
  public void relationshipFieldsHoldLocalObjects() throws Exception {
    Customer customer = ((AccountBean) pm("Account").findByPrimaryKey(A)).getCustomer();
    assertEquals("Customer(4400)", customer.toString());
    assertEquals(C, customer.getPrimaryKey());
    Set keys = new HashSet();
    // Customer 4400 has both the plain account and the savings account.
    for (Object account : ((CustomerBean) pm("Customer").findByPrimaryKey(C)).getAccounts()) keys.add(((Account) account).getPrimaryKey());
    assertEquals(new HashSet(Arrays.asList(A, S)), keys);
  }

  @Test
  public void savingsRowIsBuiltAsItsConcreteClass() throws Exception {
    Class savings = c.getMetaData("SavingsAccount").concreteBean;
    // Looking up the savings key through the Account manager still builds the savings class, and
    // the same instance is shared with the SavingsAccount manager.
    SavingsAccountBean bean = (SavingsAccountBean) pm("Account").findByPrimaryKey(S);
    assertEquals(savings, bean.getClass());
    assertEquals(0.03, bean.getRate(), 0);
    assertSame(bean, pm("SavingsAccount").findByPrimaryKey(S));
    assertSame(bean, pm("Account").findByPrimaryKey(S));
    Collection keys = pm("SavingsAccount").invokeFindMany(savings.getMethod("ejbFindAll"), new Object[0]);
    // The savings finder returns savings rows only.
    assertTrue(keys.contains(S) && !keys.contains(A));
    try {
      pm("SavingsAccount").findByPrimaryKey(A);
      fail();
    } catch (ObjectNotFoundException e) {
    }
    Hashtable indicators = pm("Account").getDescriptor().getInheritancePolicy().getClassIndicatorMapping();
    // The indicator S maps to the savings class and A to the account class, matching the fifth
    // column of the seeded rows.
    assertEquals(savings, indicators.get("S"));
    assertEquals(c.getMetaData("Account").concreteBean, indicators.get("A"));
  }

  @Test
  public void nonSynchronizedClientHasNoTransactionController() {
    Session client = pm("Account").getUOWManager().acquireNonSynchronizedClient();
    assertTrue(client.isClientSession());
    // The ordinary session keeps its external transaction controller, while the non-synchronized
    // client has none.
    assertNull(client.getExternalTransactionController());
    assertNotNull(pm("Account").getSession().getExternalTransactionController());
  }

  @Test
  public void eachSelectReachesTheLog() throws Exception {
    Session session = pm("Account").getSession();
    // The session log is swapped for one that writes to a string, and restored in finally so later
    // tests keep the original.
    DefaultSessionLog old = session.getSessionLog();
    CmpOutputLog log = new CmpOutputLog(CmpOutputLog.SYSTEM_OUT);
    StringWriter out = new StringWriter();
    log.setWriter(out);
    session.setSessionLog(log);
    try {
      findAll();
    } finally {
      session.setSessionLog(old);
    }
    // (?s) lets .* cross line ends, so the SELECT may appear anywhere in the output.
    assertTrue(out.toString(), out.toString().matches("(?s).*SELECT .*FROM ACCOUNT.*"));
  }
}
