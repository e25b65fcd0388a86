/*
 * Tests the concrete beans that HpPersistenceManager generates for the example container. Each
 * generated class is checked for its name, superclass and interfaces, and for its fields and
 * accessors. It is also checked for relationship handling, one ejbFind method per local-home
 * finder, ejbSelect calls routed to the persistence manager, and clone. The second test generates
 * source text directly, counting finder methods and showing that a bean whose home lacks
 * findByPrimaryKey cannot be generated.
 */
package com.branerio.integrator.internal.ejb.cmp.hp;

import static org.junit.Assert.*;

import com.branerio.integrator.indirection.ValueHolderInterface;
import com.branerio.integrator.internal.ejb.cmp.WdiCmpEntity;

import example.*;

import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.*;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

import org.junit.Test;

public class ConcreteBeanGenerationTest {

	/** Records the ejbSelect call that a generated bean makes. */
	static class SelectRecorder extends HpPersistenceManager {
		/**
		 * call holds the select name, the argument Vector and the requested type, in the order the
		 * test compares them.
		 */
		List call;
		Vector result = new Vector();
		public Object ejbSelect(boolean local, Class type, String select, Vector arguments) {
			call = Arrays.asList(select, arguments, type);
			// The same Vector is returned every time, so the test can check identity with
			// assertSame.
			return result;
		}
	}

	/**
	 * A home with a finder but no findByPrimaryKey, used for the failure case.
	 */
	public interface NoKeyHome extends EJBLocalHome {
		Collection findAll() throws FinderException;
	}

	private static Object[] defaults(Class[] types) {
		Object[] values = new Object[types.length];
		// A one-element array of the type holds that type's default, so int gives 0, boolean gives
		// false and String gives null.
		for (int i = 0; i < types.length; i++) values[i] = Array.get(Array.newInstance(types[i], 1), 0);
		return values;
	}

	@Test
	public void generatedBeansKeepWhatIsSetSelectThroughTheManagerAndClone() throws Exception {
		ExampleContainer container = LicensedEnvironment.deployedContainer();
		Customer customer = ((CustomerHome) container.getLocalHome("Customer")).create(2301, "T23");
		for (String name : ExampleContainer.BEANS) {
			ExampleBeanMetaData md = container.getMetaData(name);
			Class bean = md.concreteBean;
			// The concrete class is the abstract bean's binary name plus "_Wdi_Cmp".
			assertEquals(md.abstractBean.getName() + "_Wdi_Cmp", bean.getName());
			assertSame(md.abstractBean, bean.getSuperclass());
			assertTrue(Cloneable.class.isAssignableFrom(bean) && WdiCmpEntity.class.isAssignableFrom(bean));
			WdiCmpEntity b = (WdiCmpEntity) bean.getConstructor().newInstance();
			for (Object field : md.fields) {
				// The field name is capitalized to find its getter, so "owner" gives getOwner.
				Method getter = bean.getMethod("get" + Character.toUpperCase(((String) field).charAt(0)) + ((String) field).substring(1));
				Class type = getter.getReturnType();
				Object value = type == String.class ? "v" : type == Integer.class ? (Object) 7 : (Object) 2.5;
				// Replacing the first letter "g" by "s" turns getOwner into setOwner.
				bean.getMethod("s" + getter.getName().substring(1), type).invoke(b, value);
				assertEquals(value, getter.invoke(b));
				// The value must also sit directly in a public field named after the attribute.
				assertEquals(value, bean.getField((String) field).get(b));
			}
			// getField throws when a field is absent, so this loop asserts that all four public
			// fields exist.
			for (String f : new String[] { "persistenceManagerWDI", "pkWDI", "entityContextWDI", "isOriginalWDI" }) bean.getField(f);
			if (name.equals("Customer")) {
				Collection accounts = ((CustomerBean) b).getAccounts();
				((CustomerBean) b).setAccounts(Arrays.asList("a1"));
				// The test expects the same collection instance back, with its contents replaced
				// by the set value.
				assertSame(accounts, ((CustomerBean) b).getAccounts());
				assertEquals(Arrays.asList("a1"), new ArrayList(accounts));
			} else {
				b.setPersistenceManagerWDI(container.getPersistenceManager(name));
				((AccountBean) b).setCustomer(customer);
				assertSame(customer, ((AccountBean) b).getCustomer());
				// The customer is held in a value holder in the public customer field.
				assertSame(customer, ((ValueHolderInterface) bean.getField("customer").get(b)).getValue());
				// With key 2301 made inaccessible, setCustomer must throw and leave the earlier
				// customer in place; access is restored afterwards.
				container.getHome(name).setAccessible(2301, false);
				try {
					((AccountBean) b).setCustomer(customer);
					fail();
				} catch (IllegalArgumentException e) {
					assertSame(customer, ((AccountBean) b).getCustomer());
				}
				container.getHome(name).setAccessible(2301, true);
			}
			// finders is incremented per local-home find method and decremented per declared
			// ejbFind method, so zero means one generated finder for each.
			int finders = 0;
			for (Method m : md.localHome.getMethods()) {
				if (!m.getName().startsWith("find")) continue;
				finders++;
				// "ejbF" plus the name without its first letter maps findAll to ejbFindAll, which
				// must return null for default arguments.
				assertNull(bean.getMethod("ejbF" + m.getName().substring(1), m.getParameterTypes()).invoke(b, defaults(m.getParameterTypes())));
			}
			for (Method m : bean.getDeclaredMethods()) if (m.getName().startsWith("ejbFind")) finders--;
			assertEquals(0, finders);
			SelectRecorder pm = new SelectRecorder();
			b.setPersistenceManagerWDI(pm);
			for (Method m : md.abstractBean.getMethods()) {
				if (!m.getName().startsWith("ejbSelect") || !Modifier.isAbstract(m.getModifiers())) continue;
				Object[] args = defaults(m.getParameterTypes());
				assertSame(pm.result, m.invoke(b, args));
				// The recorded call must be the method name, the arguments as a Vector and the
				// method's declared return type.
				assertEquals(Arrays.asList(m.getName(), new Vector(Arrays.asList(args)), m.getReturnType()), pm.call);
			}
			b.setIsOriginalWDI(true);
			b.setPrimaryKeyWDI(9);
			// The clone must be a new object that keeps the key 9 but clears isOriginalWDI,
			// leaving the source bean's flag set.
			WdiCmpEntity copy = (WdiCmpEntity) bean.getMethod("clone").invoke(b);
			assertNotSame(b, copy);
			assertFalse(copy.isOriginalWDI());
			assertTrue(b.isOriginalWDI());
			assertEquals(9, copy.getPrimaryKeyWDI());
		}
	}

	@Test
	public void generatesEachFinderOnceAndFailsWithoutFindByPrimaryKey() throws Exception {
		LicensedEnvironment.install();
		ExampleBeanMetaData md = new ExampleBeanMetaData("Customer", CustomerBean.class, Customer.class, CustomerHome.class, new String[0]);
		// The remote home is also CustomerHome, so both homes declare the same finders.
		md.home = CustomerHome.class;
		StringWriter source = new StringWriter();
		new HpPersistenceManager().codeGenerateEJBImpl(md, getClass().getClassLoader(), "_Wdi_Cmp", source);
		// Splitting on "ejbFindAll(" yields one more part than there are occurrences, so 1 means
		// the finder is written once despite both homes declaring it.
		assertEquals(1, source.toString().split("ejbFindAll\\(").length - 1);
		assertEquals(1, source.toString().split("ejbFindByPrimaryKey\\(").length - 1);
		// NoKeyHome has no findByPrimaryKey, so generation must fail with a message naming it.
		md = new ExampleBeanMetaData("NoKey", AccountBean.class, Account.class, NoKeyHome.class, new String[0]);
		try {
			new HpPersistenceManager().codeGenerateEJBImpl(md, getClass().getClassLoader(), "_Wdi_Cmp", new StringWriter());
			fail();
		} catch (EJBException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("findByPrimaryKey"));
		}
	}
}
