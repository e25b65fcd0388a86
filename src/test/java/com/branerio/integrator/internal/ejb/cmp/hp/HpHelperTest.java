/*
 * Checks the signature strings built for finder and select methods, and which classes count as
 * bean interfaces.
 */
package com.branerio.integrator.internal.ejb.cmp.hp;

import static org.junit.Assert.*;

import example.Account;
import example.AccountBean;
import example.AccountHome;

import javax.ejb.EJBObject;

import org.junit.Test;

public class HpHelperTest {

	@Test
	public void signaturesAndBeanTypes() throws Exception {
		// A primitive parameter is added as _double, while findByOwner's String parameter adds
		// nothing.
		assertEquals("fByOwner", HpHelper.getFinderMethodSignatureAsString(AccountHome.class.getMethod("findByOwner", String.class)));
		assertEquals("selectRich_double", HpHelper.getSelectMethodSignatureAsString(AccountBean.class.getMethod("ejbSelectRich", double.class)));
		assertEquals("selectOwners", HpHelper.getSelectMethodSignatureAsString(AccountBean.class.getMethod("ejbSelectOwners")));
		// The local interface and EJBObject count as beans; the bean implementation class does
		// not.
		assertTrue(HpHelper.isBean(Account.class));
		assertTrue(HpHelper.isBean(EJBObject.class));
		assertFalse(HpHelper.isBean(AccountBean.class));
	}
}
