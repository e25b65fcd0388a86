/*
 * Platform persistence manager for container-managed entity beans. It generates concrete bean
 * source; deploys a bean by reading its descriptor and passing homes and loaders to the base
 * setup; and serves finders, creation, removal and transaction binding. Code generation and
 * deployment both initialize the shared default environment first. Homes live in the HpEJBFactory
 * built by createEJBFactory, and getHome, setBeanInaccessible and isInTransaction reach them
 * through that factory. findByPrimaryKey and findAndRegister write the requested key onto the
 * entity they return.
 */
package com.branerio.integrator.internal.ejb.cmp.hp;

import com.branerio.integrator.internal.ejb.cmp.CmpOutputLog;
import com.branerio.integrator.internal.ejb.cmp.EJBExceptionFactory;
import com.branerio.integrator.internal.ejb.cmp.EJBFactory;
import com.branerio.integrator.internal.ejb.cmp.LifeCycleManager;
import com.branerio.integrator.internal.ejb.cmp.PersistenceManagerBase;
import com.branerio.integrator.internal.ejb.cmp.WdiCmpEntity;
import com.branerio.integrator.internal.ejb.cmp.api.BeanMetaData;
import com.branerio.integrator.internal.ejb.cmp.api.CmpEntity;
import com.branerio.integrator.internal.ejb.cmp.api.Home;
import com.branerio.integrator.internal.ejb.cmp.api.PersistenceManager;
import com.branerio.integrator.tools.ejb.codegen.ConcreteClassGenerator;

import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

public class HpPersistenceManager extends PersistenceManagerBase implements PersistenceManager {

  /**
   * Parent of the loader passed to deployEJB. getClassLoader returns it, and it is passed to setup
   * as the bean loader.
   */
  protected ClassLoader beanClassLoader = null;

  /**
   * Loader passed to deployEJB; the descriptor DOM is read through it.
   */
  protected ClassLoader resourceLoader = null;

public HpPersistenceManager() {
  super();
}

protected CmpOutputLog createOutputLog() {
  // No log is created here; the methods below log through CmpOutputLog.getLog().
  return null;
}

public void codeGenerateEJBImpl(
			BeanMetaData beanMetaData, 
			ClassLoader classLoader, 
			String suffix,
			Writer output) {
	
	HpCmpEnvironment.initializeDefault();
	
	Class abstractBean = beanMetaData.getAbstractBeanClass();

	// A NullPointerException from the metadata is treated as "no remote home", and the same is
	// done for the local home below. The generator then receives null for that interface.
	Class remoteInterface = null;
	try {
		remoteInterface = beanMetaData.getHomeInterfaceClass();
	}catch(NullPointerException e){
		remoteInterface = null;
	}

	Class localInterface = null;
	try {
		localInterface = beanMetaData.getLocalHomeInterfaceClass();
	}catch(NullPointerException e){
		localInterface = null;
	}
	
	CmpOutputLog.getLog().debug("codeGenerateEJBImpl call", abstractBean, suffix);
	CmpOutputLog.getLog().debug("remote and local homes: ",remoteInterface,localInterface);
	
	// The generated class is named after the abstract bean plus the given suffix. For example,
	// Order with _Wdi_Cmp gives Order_Wdi_Cmp, which is the name logged on return.
	ConcreteClassGenerator generator = new ConcreteClassGenerator(new HpCodeGenPlatform(suffix));
	try {
		generator.generateConcreteClass(abstractBean, remoteInterface, localInterface, output);
	} catch (Exception e) {
		// Any generator failure is wrapped by EJBExceptionFactory.errorDuringCodeGen and rethrown.
		throw EJBExceptionFactory.errorDuringCodeGen(e);
	}

	CmpOutputLog.getLog().debug("codeGenerateEJBImpl return", abstractBean.getName()+suffix);
}

public void deployEJB(BeanMetaData beanMetaData, ClassLoader resourceLoader, Home remoteHome, Home localHome) {

	HpCmpEnvironment.initializeDefault();

	Class abstractBean = beanMetaData.getAbstractBeanClass();
	Class concreteBean = beanMetaData.getConcreteBeanClass();

	CmpOutputLog.getLog().debug("deployEJB call", abstractBean.getName());
	CmpOutputLog.getLog().debug("passed loader", resourceLoader);
	CmpOutputLog.getLog().debug("abstract bean loader", abstractBean.getName(), abstractBean.getClassLoader());
	CmpOutputLog.getLog().debug("concrete bean loader", concreteBean.getName(), concreteBean.getClassLoader());
	CmpOutputLog.getLog().debug("env initialized, setting txn mgr");

	// Only the first deployment sets the environment's transaction manager. The remote home is
	// preferred, and the local home is used when the remote one is null, so at least one of them
	// must be non-null.
	if (HpCmpEnvironment.getDefault().getTransactionManager() == null )
		HpCmpEnvironment.getDefault().setTransactionManager( 
			remoteHome != null ? 
			remoteHome.getTransactionManager() :
			localHome.getTransactionManager() );

  // resourceLoader must be non-null because its parent is read next. A loader with no parent would
  // leave beanClassLoader null.
  this.resourceLoader = resourceLoader;

  // beans are loaded by the parent of the resource loader
  beanClassLoader = resourceLoader.getParent();
  
  // The descriptor is read from the resource loader while this DOM is built, before setup receives
  // it.
  HpWdiCmpDom dom = new HpWdiCmpDom(this.resourceLoader);

  CmpOutputLog.getLog().debug("successfully read wdi-ejb-jar.xml");

  // setup receives the parent loader, not the resource loader, as the bean loader.
  super.setup(beanMetaData, dom, remoteHome, localHome, beanClassLoader);
  
  CmpOutputLog.getLog().debug("deployEJB return", abstractBean.getName());
}

public void undeployEJB() {

  // Only logs; nothing is released. shutDown relies on this method alone.
  CmpOutputLog.getLog().debug("undeployEJB", beanMetaData.getConcreteBeanClass().getName());

}

public CmpEntity findByPrimaryKey(Object primaryKey) throws FinderException {
  
  CmpOutputLog.getLog().debug("findByPrimaryKey call", primaryKey);
  
  // The lookup runs against whatever session or unit of work getSessionOrUnitOfWork returns at
  // call time.
  WdiCmpEntity instance = getFinderManager().findByPrimaryKey(primaryKey,getSessionOrUnitOfWork());
  
  // Stamps the requested key on the found entity before it is returned.
  instance.setPrimaryKeyWDI(primaryKey);
  
  CmpOutputLog.getLog().debug("findByPrimaryKey return", primaryKey);

  return instance;
}

public Object invokeFindOne(Method finder, Object[] finderParams) throws FinderException, ObjectNotFoundException {

  CmpOutputLog.getLog().debug("invokeFindOne call", beanMetaData.getConcreteBeanClass().getName());

  // Unlike findByPrimaryKey, the result is returned unchanged and no key is set on it.
  Object result = getFinderManager().findOne(finder,
                                      finderParams,
                                      getSessionOrUnitOfWork());
  CmpOutputLog.getLog().debug("invokeFindOne return", result);

  return result;

}

public Collection invokeFindMany(Method finder, Object[] finderParams) throws FinderException {

  CmpOutputLog.getLog().debug("invokeFindMany call", beanMetaData.getConcreteBeanClass().getName());

  Collection result = (Collection)getFinderManager().findMany(finder, 
                                                           finderParams,
                                                           getSessionOrUnitOfWork());

  CmpOutputLog.getLog().debug("invokeFindMany return", result);

  return result;

}
/**
 * @param createMethod java.lang.reflect.Method
 * @param args java.lang.Object[]
 */
public CmpEntity createEJB(Method createMethod, Object[] args) throws CreateException {
	// Delegates entirely to the base class create.
	return super.create(createMethod, args);
}
/**
 * @param bean com.branerio.integrator.internal.ejb.cmp.WdiCmpEntity
 */
protected void assignPrimaryKeyToBean(WdiCmpEntity bean, Object key) {
	bean.setPrimaryKeyWDI(key);
}

public void removeEJB(Object primaryKey) throws RemoveException {
	super.removeEJB(primaryKey);
}

/**
 * Marks the key inaccessible in each home that exists. The generated setters ask
 * getHome().isAccessible before storing a bean reference, so a reference to a removed bean is
 * rejected with IllegalArgumentException.
 */
protected void setBeanInaccessible(Object primaryKey){
	if (((HpEJBFactory) getEJBFactory()).getLocalHome() != null){
		((HpEJBFactory)getEJBFactory()).getLocalHome().setAccessible(primaryKey,false);
	}
	if (((HpEJBFactory) getEJBFactory()).getRemoteHome() != null){
		((HpEJBFactory)getEJBFactory()).getRemoteHome().setAccessible(primaryKey,false);
	}
}

/**
 * instance is passed to findAndRegister as a primary key. Any failure is rethrown to the caller.
 */
public CmpEntity bindToTransaction(Object instance) {
  CmpOutputLog.getLog().debug("bindToTransaction call",instance);
  CmpEntity bean = null;

  try {
    bean = findAndRegister(instance);
  } catch (Exception e) {
    e.printStackTrace(System.err);
    // The stack trace goes to standard error, and then the same exception propagates. The try body
    // can throw only unchecked exceptions, so rethrowing e needs no throws clause.
    throw e;
  }

  CmpOutputLog.getLog().debug("bindToTransaction return",bean);

  return bean;
}

public WdiCmpEntity findAndRegister(Object primaryKey) throws NoSuchEntityException {
	WdiCmpEntity instance = super.findAndRegister(primaryKey);

	CmpOutputLog.getLog().debug("findAndRegister query", primaryKey, instance);

	// Overwrites the entity's key with the one requested, as findByPrimaryKey does.
	instance.setPrimaryKeyWDI(primaryKey);

	return instance;
}

public void shutDown() {

  CmpOutputLog.getLog().debug("shutDown");
  undeployEJB();

}
/**
 * @return boolean
 */
protected boolean isInTransaction() {
	Transaction txn = null;
	try {
		// A transaction is in progress when the home's transaction manager reports a non-null
		// current transaction. A SystemException is wrapped together with the abstract bean class.
		txn = getHome().getTransactionManager().getTransaction();
	} catch (SystemException e) {
		throw EJBExceptionFactory.errorObtainingTransaction(getAbstractBeanClass(), e);
	}
	if (txn != null) {
		return true;
	} else {
		return false;
	}
}
/**
 * @return java.lang.ClassLoader
 */
public ClassLoader getClassLoader() {
	return beanClassLoader;
}
/**
 * @param newBeanClassLoader java.lang.ClassLoader
 */
protected void setBeanClassLoader(ClassLoader newBeanClassLoader) {
	beanClassLoader = newBeanClassLoader;
}
/**
 * @return java.lang.Class
 */
public Class getAbstractBeanClass(){
	return getBeanMetaData().getAbstractBeanClass();
}
/**
 * Returns the remote home if there is one, otherwise the local home.
 */
public Home getHome(){

	// The remote home wins when both exist; with neither, null is returned.
	if (((HpEJBFactory) getEJBFactory()).getRemoteHome() != null)
		return ((HpEJBFactory) getEJBFactory()).getRemoteHome();

	return ((HpEJBFactory) getEJBFactory()).getLocalHome();
}

protected Class getProjectDeploymentClass() {

	return HpProjectDeployment.class;

}

protected EJBFactory createEJBFactory(Object remoteHome, Object localHome) {

	// The untyped homes are cast to Home here, so any other type fails with ClassCastException.
	return new HpEJBFactory(this,getBeanMetaData(),(Home)remoteHome,(Home)localHome);

}

protected LifeCycleManager createLifeCycleManager() {
	// Each persistence manager gets its own life cycle manager bound to itself.
	return new HpLifeCycleManager(this);
}
}
