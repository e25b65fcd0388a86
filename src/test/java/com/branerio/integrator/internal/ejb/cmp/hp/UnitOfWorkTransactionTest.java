package com.branerio.integrator.internal.ejb.cmp.hp;

import static org.junit.Assert.*;

import com.branerio.integrator.indirection.IndirectList;

import example.Account;
import example.AccountBean;
import example.AccountHome;
import example.Customer;
import example.CustomerBean;
import example.CustomerHome;
import example.ExampleContainer;
import example.SavingsAccountHome;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.transaction.TransactionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Create, bind and update, remove and relationship writes in JTA transactions, on
 * customers 600 to 649 and accounts created here.
 */
public class UnitOfWorkTransactionTest {
	private ExampleContainer container;
	private TransactionManager tm;
	private CustomerHome customers;
	private AccountHome accounts;

	@Before
	public void deploy() throws Exception {
		container = LicensedEnvironment.deployedContainer();
		tm = container.getTransactionManager();
		customers = (CustomerHome) container.getLocalHome("Customer");
		accounts = (AccountHome) container.getLocalHome("Account");
		AccountBean.calls.clear();
	}

	/** A failed test leaves no transaction behind for the next one. */
	@After
	public void endTransaction() throws Exception {
		if (tm.getTransaction() != null) tm.rollback();
	}

	private Object value(String sql) throws Exception {
		try (Connection c = container.getDataSource().getConnection(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getObject(1) : "no row";
		}
	}

	private void update(String sql) throws Exception {
		try (Connection c = container.getDataSource().getConnection()) {
			c.createStatement().executeUpdate(sql);
		}
	}

	private HpPersistenceManager pm(String bean) {
		return container.getPersistenceManager(bean);
	}

	private static int key(Object local) {
		return ((Integer) ((javax.ejb.EJBLocalObject) local).getPrimaryKey()).intValue();
	}

	@Test
	public void createInsertsAtCommitWithSequenceNumbersAndNothingOnRollback() throws Exception {
		tm.begin();
		int first = key(accounts.create("t6-create", 1.5));
		int second = key(accounts.create("t6-create", 2.5));
		assertEquals(first + 1, second);
		assertEquals("no row", value("SELECT OWNER FROM ACCOUNT WHERE ID = " + first));
		tm.commit();
		assertEquals("t6-create", value("SELECT OWNER FROM ACCOUNT WHERE ID = " + first));
		assertEquals(2.5, value("SELECT BALANCE FROM ACCOUNT WHERE ID = " + second));

		tm.begin();
		customers.create(600, "Rolled back");
		tm.rollback();
		assertEquals("no row", value("SELECT NAME FROM CUSTOMER WHERE ID = 600"));
		// Nothing of the rolled-back create is left to make the key a duplicate.
		customers.create(600, "Committed");
		assertEquals("Committed", value("SELECT NAME FROM CUSTOMER WHERE ID = 600"));
	}

	@Test
	public void createOfAnExistingKeyIsADuplicateUnlessDeletedFirstInTheTransaction() throws Exception {
		customers.create(601, "First");
		tm.begin();
		try {
			assertDuplicate(601);
			customers.remove(601);
			assertDuplicate(601); // deleted, but deletes are not performed first
		} finally {
			tm.rollback();
		}
		tm.begin();
		pm("Customer").getUOWManager().getOrCreateActiveUnitOfWork().setShouldPerformDeletesFirst(true);
		assertDuplicate(601); // deletes first, but not deleted
		customers.remove(601);
		customers.create(601, "Again");
		tm.commit();
		assertEquals("Again", value("SELECT NAME FROM CUSTOMER WHERE ID = 601"));
	}

	private void assertDuplicate(int id) throws Exception {
		try {
			customers.create(id, "Duplicate");
			fail("created " + id + " twice");
		} catch (DuplicateKeyException expected) {
		}
	}

	@Test
	public void aReadOnlyClassRefusesCreateAndWritesNoChange() throws Exception {
		Customer kept = customers.create(603, "Kept");
		Vector readOnly = pm("Customer").getSession().getProject().getDefaultReadOnlyClasses();
		Class concrete = container.getMetaData("Customer").concreteBean;
		readOnly.add(concrete);
		tm.begin();
		try {
			customers.create(602, "Read only");
			fail();
		} catch (CreateException expected) {
			assertFalse(expected instanceof DuplicateKeyException);
			kept.setName("Changed");
			tm.commit();
		} finally {
			readOnly.remove(concrete);
		}
		assertEquals("no row", value("SELECT NAME FROM CUSTOMER WHERE ID = 602"));
		assertEquals("Kept", value("SELECT NAME FROM CUSTOMER WHERE ID = 603"));
	}

	@Test
	public void bindWritesChangedFieldsAtCommitAndMergesIntoTheCache() throws Exception {
		Integer id = (Integer) accounts.create("t6-bind", 10.0).getPrimaryKey();
		HpPersistenceManager pm = pm("Account");
		AccountBean original = (AccountBean) pm.findByPrimaryKey(id);
		AccountBean.calls.clear();

		tm.begin();
		AccountBean bound = (AccountBean) pm.bindToTransaction(id);
		assertNotSame(original, bound);
		assertEquals(Arrays.asList("ejbActivate " + id, "ejbLoad " + id), AccountBean.calls);
		assertSame(bound, pm.findByPrimaryKey(id));
		bound.setBalance(20.0);
		update("UPDATE ACCOUNT SET OWNER = 't6-other' WHERE ID = " + id);
		assertEquals(10.0, value("SELECT BALANCE FROM ACCOUNT WHERE ID = " + id));
		assertFalse(AccountBean.calls.contains("ejbStore " + id));
		tm.commit();
		assertEquals(20.0, value("SELECT BALANCE FROM ACCOUNT WHERE ID = " + id));
		assertEquals("t6-other", value("SELECT OWNER FROM ACCOUNT WHERE ID = " + id));
		assertTrue(AccountBean.calls.contains("ejbStore " + id));
		assertTrue(AccountBean.calls.contains("ejbPassivate " + id));
		assertSame(original, pm.findByPrimaryKey(id));
		assertEquals(20.0, original.getBalance(), 0);

		tm.begin();
		((AccountBean) pm.bindToTransaction(id)).setBalance(99.0);
		try {
			pm.bindToTransaction(Integer.valueOf(-6));
			fail();
		} catch (NoSuchEntityException e) {
		}
		tm.rollback();
		assertEquals(20.0, value("SELECT BALANCE FROM ACCOUNT WHERE ID = " + id));
		assertEquals(20.0, original.getBalance(), 0);

		tm.begin();
		Integer created = (Integer) accounts.create("t6-new", 1.0).getPrimaryKey();
		assertEquals("t6-new", ((AccountBean) pm.findByPrimaryKey(created)).getOwner());
		assertSame(pm.bindToTransaction(created), pm.findByPrimaryKey(created));
		tm.rollback();
	}

	@Test
	public void removingACustomerRemovesItsAccountsAtCommit() throws Exception {
		Customer customer = customers.create(610, "Owner");
		tm.begin();
		Account first = accounts.create("t6-remove", 1.0);
		Account second = accounts.create("t6-remove", 2.0);
		first.setCustomer(customer);
		second.setCustomer(customer);
		tm.commit();
		AccountBean.calls.clear();

		tm.begin();
		customer.remove();
		assertEquals(Arrays.asList("ejbActivate " + key(first), "ejbLoad " + key(first), "ejbRemove " + key(first),
				"ejbActivate " + key(second), "ejbLoad " + key(second), "ejbRemove " + key(second)), sorted(AccountBean.calls));
		assertEquals("Owner", value("SELECT NAME FROM CUSTOMER WHERE ID = 610"));
		tm.commit();
		assertEquals("no row", value("SELECT NAME FROM CUSTOMER WHERE ID = 610"));
		assertEquals("no row", value("SELECT OWNER FROM ACCOUNT WHERE ID = " + key(first)));
		assertEquals("no row", value("SELECT OWNER FROM ACCOUNT WHERE ID = " + key(second)));
		assertFalse(container.getHome("Customer").isAccessible(610));
		assertFalse(container.getHome("Account").isAccessible(key(first)));
	}

	/** The calls grouped by key, in the order they ran for each key. */
	private static Vector sorted(Vector calls) {
		Vector result = new Vector(calls);
		result.sort((a, b) -> ((String) a).substring(((String) a).indexOf(' ')).compareTo(((String) b).substring(((String) b).indexOf(' '))));
		return result;
	}

	@Test
	public void removingAnAccountClearsItsCustomer() throws Exception {
		Customer customer = customers.create(611, "Owner");
		tm.begin();
		Account account = accounts.create("t6-clear", 1.0);
		account.setCustomer(customer);
		tm.commit();

		tm.begin();
		assertEquals(Arrays.asList(account), new Vector(customer.getAccounts()));
		AccountBean bound = (AccountBean) pm("Account").bindToTransaction(key(account));
		assertEquals(customer, bound.getCustomer());
		account.remove();
		assertNull(bound.getCustomer());
		tm.commit();
		assertTrue(customer.getAccounts().isEmpty());
		assertEquals("no row", value("SELECT OWNER FROM ACCOUNT WHERE ID = " + key(account)));
		assertEquals("Owner", value("SELECT NAME FROM CUSTOMER WHERE ID = 611"));
		try {
			pm("Account").findByPrimaryKey(key(account));
			fail("the removed account is still cached");
		} catch (ObjectNotFoundException expected) {
		}
	}

	@Test
	public void removingASavingsAccountThroughTheAccountHomeDeletesItsRow() throws Exception {
		Customer customer = customers.create(612, "Owner");
		tm.begin();
		Account savings = ((SavingsAccountHome) container.getLocalHome("SavingsAccount")).create("t6-savings", 1.0, 0.5);
		savings.setCustomer(customer);
		tm.commit();

		tm.begin();
		accounts.findByPrimaryKey(key(savings)).remove();
		tm.commit();
		assertEquals("no row", value("SELECT OWNER FROM ACCOUNT WHERE ID = " + key(savings)));
		tm.begin();
		assertTrue(customer.getAccounts().isEmpty());
		tm.commit();
	}

	@Test
	public void removeRejectsANullKeyAReadOnlyClassAndAMissingRow() throws Exception {
		Integer id = (Integer) accounts.create("t6-keep", 1.0).getPrimaryKey();
		HpPersistenceManager pm = pm("Account");
		Vector readOnly = pm.getSession().getProject().getDefaultReadOnlyClasses();
		Class concrete = container.getMetaData("Account").concreteBean;
		tm.begin();
		try {
			assertRemoveFails(pm, null);
			assertRemoveFails(pm, Integer.valueOf(-6));
			readOnly.add(concrete);
			assertRemoveFails(pm, id);
		} finally {
			readOnly.remove(concrete);
			tm.rollback();
		}
		assertEquals("t6-keep", value("SELECT OWNER FROM ACCOUNT WHERE ID = " + id));
	}

	private static void assertRemoveFails(HpPersistenceManager pm, Object key) {
		try {
			pm.removeEJB(key);
			fail("removed " + key);
		} catch (RemoveException expected) {
		}
	}

	@Test
	public void settingTheCustomerWritesItsKeyAsForeignKey() throws Exception {
		Customer first = customers.create(620, "First");
		Customer second = customers.create(621, "Second");
		tm.begin();
		Account account = accounts.create("t6-fk", 1.0);
		account.setCustomer(first);
		tm.commit();
		assertEquals(620, value("SELECT CUSTOMER_ID FROM ACCOUNT WHERE ID = " + key(account)));

		tm.begin();
		account.setCustomer(second);
		tm.commit();
		assertEquals(621, value("SELECT CUSTOMER_ID FROM ACCOUNT WHERE ID = " + key(account)));
		assertEquals(second, account.getCustomer());
		assertTrue(first.getAccounts().isEmpty());
		assertEquals(Arrays.asList(account), new Vector(second.getAccounts()));
		first.remove();
		assertEquals(621, value("SELECT CUSTOMER_ID FROM ACCOUNT WHERE ID = " + key(account)));

		account.setCustomer(null);
		assertNull(value("SELECT CUSTOMER_ID FROM ACCOUNT WHERE ID = " + key(account)));
		assertTrue(second.getAccounts().isEmpty());
	}

	@Test
	public void removingACustomerRemovesAnAccountGivenToItInTheSameTransaction() throws Exception {
		Customer customer = customers.create(622, "Owner");
		tm.begin();
		assertTrue(customer.getAccounts().isEmpty());
		Account account = accounts.create("t6-given", 1.0);
		account.setCustomer(customer);
		customer.remove();
		tm.commit();
		assertEquals("no row", value("SELECT NAME FROM CUSTOMER WHERE ID = 622"));
		assertEquals("no row", value("SELECT OWNER FROM ACCOUNT WHERE ID = " + key(account)));
	}

	@Test
	public void collectionChangesWriteThePartnersForeignKeyAtCommit() throws Exception {
		Customer customer = customers.create(623, "Owner");
		Account first = accounts.create("t6-add", 1.0);
		Account second = accounts.create("t6-add", 2.0);
		tm.begin();
		CustomerBean bound = (CustomerBean) pm("Customer").bindToTransaction(623);
		assertFalse(((IndirectList) bound.getAccounts()).isInstantiated());
		customer.getAccounts().add(first);
		assertEquals(customer, first.getCustomer());
		tm.commit();
		assertEquals(623, value("SELECT CUSTOMER_ID FROM ACCOUNT WHERE ID = " + key(first)));
		assertEquals(Arrays.asList(first), new Vector(customer.getAccounts()));

		tm.begin();
		customer.setAccounts(Arrays.asList(second));
		tm.commit();
		assertNull(value("SELECT CUSTOMER_ID FROM ACCOUNT WHERE ID = " + key(first)));
		assertEquals(623, value("SELECT CUSTOMER_ID FROM ACCOUNT WHERE ID = " + key(second)));
		assertNull(first.getCustomer());
		assertEquals(Arrays.asList(second), new Vector(customer.getAccounts()));

		tm.begin();
		customer.getAccounts().remove(second);
		tm.commit();
		assertNull(value("SELECT CUSTOMER_ID FROM ACCOUNT WHERE ID = " + key(second)));
		assertNull(second.getCustomer());

		tm.begin();
		customer.getAccounts().add(first);
		tm.rollback();
		assertNull(value("SELECT CUSTOMER_ID FROM ACCOUNT WHERE ID = " + key(first)));
		assertNull(first.getCustomer());
		assertTrue(customer.getAccounts().isEmpty());
	}
}
