package com.branerio.integrator.internal.ejb.cmp.hp;

import com.branerio.integrator.ejb.DeploymentException;
import com.branerio.integrator.internal.ejb.cmp.CmpOutputLog;
import com.branerio.integrator.internal.ejb.cmp.PersistenceManagerBase;
import com.branerio.integrator.internal.ejb.cmp.ProjectDeployment;
import com.branerio.integrator.internal.ejb.cmp.WdiCmpDom;
import com.branerio.integrator.internal.helper.ConversionManager;
import com.branerio.integrator.jts.JTSExternalTransactionController;
import com.branerio.integrator.jts.JTSSynchronizationListener;
import com.branerio.integrator.publicinterface.Session;
import com.branerio.integrator.sessions.DatabaseLogin;

import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 *  Handles deploying a persistence manager and its associated descriptor.
 *  @see ProjectDeployment
 *  @see DatabaseLogin
 */
public class HpProjectDeployment extends ProjectDeployment {
  /**
   * Holds class names, not Class objects.
   */
  protected Set deployedBeanNames = new HashSet<>();
  protected RuntimeException deploymentException;
/**
 * Add a deployed bean class name for tracking.
 * @param beanClass Class
 */
protected void addDeployedBean(Class beanClass) {
    getDeployedBeanNames().add(beanClass.getName());
}
/**
 * Return the WDI home directory.
 */
protected String getWdiHomeDir() {
    return HpCmpEnvironment.getDefault().getWdiHomeDir();
}
/**
 * Return the CMP subclass suitable for instantiation.
 *   Without AS level support to hook into (in this case),
 * we are going to assume a standard naming convention w/
 * code generation. If it is not there null is returned.
 * @param beanClass Class
 * @param sessionName String
 * @return Class
 */
protected Class getCMPSubclass(Class beanClass, String sessionName)  {
    if (beanClass == null) {
        return null;
    }
    if (Modifier.isAbstract(beanClass.getModifiers())) {
        // Only abstract bean classes get a concrete subclass, found by appending the code-gen
        // suffix to the full class name. A missing class yields null rather than an error.
        String name = beanClass.getName() + new HpCodeGenPlatform().getConcreteClassNameSuffix();
        try {
            return ConversionManager.getDefaultLoader().loadClass(name);
        } catch (ClassNotFoundException e) {}
    }
    return null;
}
/**
 *   The deployBean will attempt to itself to log in to pull
 * the DBPlatform. This should not be necessary on a TopLink
 * Running withing a Container scenario. Here we are configured
 * to provide our own DB connection. We still need to let the
 * project know which platformClass to use from in the descriptor.
 * @param login DatabasedLogin
 */
protected void configureLogin(DatabaseLogin login) {
    CmpOutputLog.getLog().debug("ProjectDeployment.configureLogin enter");
    super.configureLogin(login);
    CmpOutputLog.getLog().debug("Using DataSource: ", getCmpDom().getProjectDataSource());
    configureDataSource(login, getCmpDom().getProjectDataSource());
    CmpOutputLog.getLog().debug("ProjectDeployment.configureLogin return");
}
/**
 * Configure a login for a non-JTS DataSource.
 * @param login The DatabasedLogin to configure
 */
protected void configureReadLogin(DatabaseLogin login) {
    CmpOutputLog.getLog().debug("ProjectDeployment.configureReadLogin enter");
    super.configureReadLogin(login);
    String dataSourceName = getCmpDom().getNonJtsDataSource();
    // Without a non-JTS data source name, the read login keeps only what the superclass set.
    if (dataSourceName != null) {
        CmpOutputLog.getLog().debug("Using nonJtsDataSource: ", dataSourceName);
        configureDataSource(login, dataSourceName);
    }
    CmpOutputLog.getLog().debug("ProjectDeployment.configureReadLogin return");
}
/**
 *   HP domains use the JTSExternalTransactionController.
 * Here we simply set the global transaction manager.
 * @param session com.branerio.integrator.publicinterface.Session
 */
protected void setExternalTransactionControllerAndListener(Session session) {
    // The transaction manager is set statically, so it is shared by every session, and it is set
    // before the controller is installed.
    JTSSynchronizationListener.setTransactionManager(HpCmpEnvironment.getDefault().getTransactionManager());
    session.setExternalTransactionController(new JTSExternalTransactionController());
}
/**
 * Return the deployedBeanNames.
 * @return java.util.Set
 */
private Set getDeployedBeanNames() {
    return deployedBeanNames;
}
/**
 * Return any caught deployment exceptions.
 * @return RuntimeException
 */
public RuntimeException getDeploymentException() {
    return deploymentException;
}
/**
 * Determine if the indicated Bean would be a redeploy.
 * @param aClass Class
 * @return boolean, true would indicate a redeploy
 */
protected boolean isBeanRedeploy(Class aClass) {
    return getDeployedBeanNames().contains(aClass.getName());
}
/**
 *   Records whether a deployment error has been detected.
 * @return boolean
 */
public boolean isDeploymentExceptionDetected() {
    return deploymentException != null;
}
/**
 * Set a deployed deployException.
 * @param anException RuntimeException
 */
protected void setDeploymentException(RuntimeException anException) {
    deploymentException = anException;
}
/**
 * Set the deployed bean names
 * @param deployedBeanNames java.util.Set
 */
protected void setDeployedBeanNames(Set deployedBeanNames) {
    this.deployedBeanNames = deployedBeanNames;
}
/**
 *   If a re-deploy is detected an undeploy occurs first, and the deployment starts afresh. Once a
 * deployment exception has been recorded, every further deployment
 * rethrows it.
 * @param aPersistenceManager PersistenceManagerBase
 * @param dom WdiCmpDom
 */
public synchronized void deployEJB(PersistenceManagerBase aPersistenceManager, WdiCmpDom dom) {
    // Names are compared as strings, so a class reloaded under the same name still counts as a
    // redeploy and triggers undeploy() before the bean is deployed again.
    if (isBeanRedeploy(aPersistenceManager.getBeanMetaData().getConcreteBeanClass())) {
        undeploy();
        // Unless it failed, the deployment starts afresh under its identifier, so that every bean
        // deployed again shares one new session.
        if (!isDeploymentExceptionDetected()) {
            setIsInitialized(false);
            setDeployedBeanNames(new HashSet());
            getDeployedProjects().put(getProjectIdentifier(), this);
        }
    }
    // The name is recorded before the failure check, so a bean refused because of an earlier
    // failure still counts as deployed, and its next deployment also calls undeploy().
    addDeployedBean(aPersistenceManager.getBeanMetaData().getConcreteBeanClass());
    // A recorded failure is never cleared here: every later call rethrows the same instance
    // without trying to deploy. Only setDeploymentException can reset it.
    if (isDeploymentExceptionDetected()) {
        throw getDeploymentException();
    } else {
        try {
        super.deployEJB(aPersistenceManager, dom);
        } catch (Exception ex) {
            // A DeploymentException is kept as is. Any other exception is wrapped in a new
            // DeploymentException that carries it as the cause.
            setDeploymentException(ex instanceof DeploymentException ? (RuntimeException) ex : new DeploymentException("", ex));
            getDeploymentException().printStackTrace(System.err);
            throw getDeploymentException();
        }
    }
}
}
