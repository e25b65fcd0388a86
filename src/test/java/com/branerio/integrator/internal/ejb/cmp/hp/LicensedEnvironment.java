package com.branerio.integrator.internal.ejb.cmp.hp;

import example.ExampleContainer;

/**
 * Test only: begins a test behind the licence check, as DESIGN's licence section allows, by
 * installing a default environment that was never initialized.
 */
public class LicensedEnvironment extends HpCmpEnvironment {
	private static ExampleContainer container;

	public static void install() {
		defaultEnv = new HpCmpEnvironment();
		licenseValidationException = null;
	}

	/** Forgets the default environment, so that the next initializeDefault() checks the licence. */
	public static void uninstall() {
		defaultEnv = null;
		licenseValidationException = null;
	}

	/** The sample beans, generated and deployed once per test run behind the licence check. */
	public static synchronized ExampleContainer deployedContainer() throws Exception {
		install();
		if (container == null) {
			ExampleContainer started = new ExampleContainer();
			started.generate();
			started.deploy();
			container = started;
		}
		return container;
	}
}
