/*
 * Keeps one shared default environment for this platform, creates its output logs as HpOutputLog,
 * reports version and feature strings, and holds the transaction manager that deployment installs.
 * getDefault returns null until initializeDefault has run. The persistence manager calls
 * initializeDefault before both code generation and deployment.
 */
package com.branerio.integrator.internal.ejb.cmp.hp;

import com.branerio.integrator.internal.databaseaccess.DatabaseAccessor;
import com.branerio.integrator.internal.ejb.cmp.CmpEnvironment;
import com.branerio.integrator.internal.ejb.cmp.CmpOutputLog;

import java.text.MessageFormat;

import javax.transaction.TransactionManager;

public class HpCmpEnvironment extends CmpEnvironment {

	private static final String DIhpBuildNumber = "331a";

	private static final String PRODUCT_LABEL = "TopLink for HP-AS";
	private static final String VERSION_LABEL = "4.0 Beta3";
	
	private static final String VERSION_STRING_TEMPLATE = "{0} - {1} (Build {2})";
	
	public static final String VERSION_NUMBER_STRING = "4.0";
	
	/**
	 * Created and initialized once by initializeDefault; null before that.
	 */
	protected static HpCmpEnvironment defaultEnv;	
	/**
	 * Set by HpPersistenceManager.deployEJB only while still null, so the home of the first
	 * deployed bean supplies it.
	 */
	protected TransactionManager transactionManager;

public HpCmpEnvironment() {
  super();
}

public static HpCmpEnvironment getDefault() {
  return HpCmpEnvironment.defaultEnv;
}

/**
 * Synchronized so that concurrent callers create and initialize only one default. Any later call
 * returns at once, or throws the inherited licenseValidationException if that is set.
 */
public static synchronized void initializeDefault() {
	if ( HpCmpEnvironment.defaultEnv != null ) {
		if ( licenseValidationException != null ) {
			throw licenseValidationException;
		} else {
			return;
		}
	}

	HpCmpEnvironment.defaultEnv = new HpCmpEnvironment();
	HpCmpEnvironment.defaultEnv.initialize();

}

protected CmpOutputLog newOutputLog(int logType,String className) {
  return new HpOutputLog(logType,className);
}

public void initialize() {
  super.initialize();
}

public String getVersionString() {
	// The template slots {0}, {1} and {2} are filled with the product label, the version label and
	// the build label, in that order.
	return MessageFormat.format(VERSION_STRING_TEMPLATE, new Object[]{PRODUCT_LABEL, VERSION_LABEL, DIhpBuildNumber});	
}

public String getVersionNumberString() {
	return VERSION_NUMBER_STRING;
}

public String getDeveloperFeature(){
	return DatabaseAccessor.integratorJFLDeveloperFeature;
}

public String getRuntimeFeature(){
	return DatabaseAccessor.integratorJFLRuntimeFeature; 
}
/**
 * @return javax.transaction.TransactionManager
 */
public TransactionManager getTransactionManager() {
	return transactionManager;
}
/**
 * @param newTransactionManager javax.transaction.TransactionManager
 */
public void setTransactionManager(TransactionManager newTransactionManager) {
	transactionManager = newTransactionManager;
}
}
