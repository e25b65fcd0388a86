package com.branerio.integrator.internal.ejb.cmp.hp;

/**
 * Test only: begins a test behind the licence check, as DESIGN's licence section allows, by
 * installing a default environment that was never initialized.
 */
public class LicensedEnvironment extends HpCmpEnvironment {

	public static void install() {
		defaultEnv = new HpCmpEnvironment();
		licenseValidationException = null;
	}
}
